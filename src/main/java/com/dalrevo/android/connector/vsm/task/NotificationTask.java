/*
 * Sends free-text status notifications for the vehicle to UCS sessions. The inherited send and
 * createMessage route to AppUtils.forbiddenMethod. The overloads here take the text, and
 * optionally a severity, and build one Device_status message with the vehicle's vehicleSessionId
 * as device id. There are three delivery modes: broadcast to registered sessions, one wrapper if
 * it is registered, or a bare MessageSession with no registration check and no severity.
 */
package com.dalrevo.android.connector.vsm.task;

import com.dalrevo.android.connector.vsm.MessageSessionWrapper;
import com.dalrevo.android.model.utils.AppUtils;
import com.dalrevo.android.model.vehicle.VehicleModel;
import com.dalrevo.messaging.api.MessageSession;
import com.dalrevo.ucs.vsm.proto.VsmDefinitionsProto;
import com.dalrevo.ucs.vsm.proto.VsmMessagesProto;

import java.util.List;

public class NotificationTask extends AbstractProtoTask {

    private static final String ERROR = "NotificationTask don't support standard AbstractProtoTask methods";

    @Override
    public void send(TaskSupport taskSupport, boolean firstSend) {
        AppUtils.forbiddenMethod(ERROR);
    }

    @Override
    public void send(final MessageSessionWrapper wrapper, final TaskSupport taskSupport, final boolean firstSend) {
        AppUtils.forbiddenMethod(ERROR);
    }

    @Override
    protected VsmMessagesProto.Vsm_message createMessage(MessageSessionWrapper connectedWrapper, VehicleModel vehicleModel, boolean firstSend) {
        AppUtils.forbiddenMethod(ERROR);
        return null;
    }

    /**
     * Builds the message once, before looking at sessions, and sends the same instance to every
     * connected session that has this vehicle registered; a null model sends nothing.
     */
    public void send(final TaskSupport taskSupport, final String notification, final VsmDefinitionsProto.Severity_code severity) {
        final VehicleModel vehicleModel = taskSupport.getVehicleModel();
        if (vehicleModel == null) {
            return;
        }

        final VsmMessagesProto.Vsm_message msg = createMessage(vehicleModel, notification, severity);

        final List<MessageSessionWrapper> connectedSessions = taskSupport.getConnectedSessions();
        if (connectedSessions != null && !connectedSessions.isEmpty()) {
            for (final MessageSessionWrapper wrapper : connectedSessions) {
                if (wrapper.isVehicleWithIdRegistered(vehicleModel.droneInfo.vehicleSessionId)) {
                    wrapper.messageSession.sendAsync(msg);
                }
            }
        }
    }

    /**
     * Single-session form: the message is built first, then sent only if this wrapper has the
     * vehicle registered.
     */
    public void send(final MessageSessionWrapper wrapper, final TaskSupport taskSupport, final String notification, final VsmDefinitionsProto.Severity_code severity) {
        VehicleModel vehicleModel = taskSupport.getVehicleModel();
        if (vehicleModel == null) {
            return;
        }

        final VsmMessagesProto.Vsm_message msg = createMessage(vehicleModel, notification, severity);
        if (wrapper.isVehicleWithIdRegistered(vehicleModel.droneInfo.vehicleSessionId)) {
            wrapper.messageSession.sendAsync(msg);
        }
    }

    /**
     * Sends to a bare MessageSession, not a wrapper, so there is no registration check and the
     * message carries no severity.
     */
    public void send(final MessageSession outerMessageSession, final TaskSupport taskSupport, final String notification) {
        final VehicleModel vehicleModel = taskSupport.getVehicleModel();
        if (vehicleModel == null) {
            return;
        }

        outerMessageSession.sendAsync(createMessage(vehicleModel, notification));
    }


    /**
     * Text-only variant: the status message list gets the notification and the severity list stays
     * empty.
     */
    private VsmMessagesProto.Vsm_message createMessage(final VehicleModel vehicleModel, final String notification) {
        vehicleModel.droneInfo.getSinceEpoch();
        return VsmMessagesProto.Vsm_message.newBuilder()
                .setDeviceId(vehicleModel.droneInfo.vehicleSessionId)
                .setDeviceStatus(VsmMessagesProto.Device_status.newBuilder()
                        .addStatusMessages(notification))
                .build();
    }

    /**
     * Text and severity go into two parallel repeated fields, each holding one entry at index 0.
     */
    private VsmMessagesProto.Vsm_message createMessage(final VehicleModel vehicleModel, final String notification, final VsmDefinitionsProto.Severity_code severity) {
        return VsmMessagesProto.Vsm_message.newBuilder()
                .setDeviceId(vehicleModel.droneInfo.vehicleSessionId)
                .setDeviceStatus(VsmMessagesProto.Device_status.newBuilder()
                                .addStatusMessages(notification)
                                .addMessagesSeverity(severity)
                )
                .build();
    }

}
