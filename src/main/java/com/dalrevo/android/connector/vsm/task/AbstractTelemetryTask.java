/*
 * Adds a first-send gate to the base send methods: a session receives telemetry only once a send
 * with firstSend true has reached it, and that send marks the session through its
 * initialTelemetrySent flag.
 */
package com.dalrevo.android.connector.vsm.task;

import com.dalrevo.android.connector.vsm.MessageSessionWrapper;
import com.dalrevo.android.model.vehicle.VehicleModel;
import com.dalrevo.ucs.vsm.proto.VsmMessagesProto;

import java.util.List;

abstract public class AbstractTelemetryTask extends AbstractProtoTask {
    @Override
    public void send(final TaskSupport taskSupport, final boolean firstSend) {
        final VehicleModel vehicleModel = taskSupport.getVehicleModel();
        if (vehicleModel == null) {
            return;
        }

        final List<MessageSessionWrapper> connectedSessions = taskSupport.getConnectedSessions();
        if (connectedSessions != null && !connectedSessions.isEmpty()) {
            for (final MessageSessionWrapper wrapper : connectedSessions) {
                // Example: a new wrapper with initialTelemetrySent false is skipped when firstSend
                // is false; a call with firstSend true sends and sets the flag, after which later
                // calls reach it too.
                if (wrapper.isVehicleWithIdRegistered(vehicleModel.droneInfo.vehicleSessionId)
                    && (wrapper.initialTelemetrySent || firstSend)) {
                    final VsmMessagesProto.Vsm_message msg = createMessage(wrapper, vehicleModel, firstSend);
                    if (msg == null) {
                        return;
                    }

                    wrapper.messageSession.sendAsync(msg);
                    // The flag is set only after sendAsync is called, so a session skipped by the
                    // registration check stays unmarked.
                    if (firstSend) {
                        wrapper.initialTelemetrySent = true;
                    }
                }
            }
        }
    }

    @Override
    public void send(final MessageSessionWrapper wrapper, final TaskSupport taskSupport, final boolean firstSend) {
        final VehicleModel vehicleModel = taskSupport.getVehicleModel();
        if (vehicleModel == null) {
            return;
        }

        // As in the base class, the message is built before the registration and flag checks
        // decide whether it is sent.
        final VsmMessagesProto.Vsm_message msg = createMessage(wrapper, vehicleModel, firstSend);
        if (msg == null) {
            return;
        }

        if (wrapper.isVehicleWithIdRegistered(vehicleModel.droneInfo.vehicleSessionId)
            && (wrapper.initialTelemetrySent || firstSend)) {
            wrapper.messageSession.sendAsync(msg);
            if (firstSend) {
                wrapper.initialTelemetrySent = true;
            }
        }
    }

}
