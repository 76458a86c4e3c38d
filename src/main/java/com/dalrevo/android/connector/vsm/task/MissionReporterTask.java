/*
 * Sends mission progress as plain status text messages to UCS sessions. The generic send and
 * createMessage paths route to AppUtils.forbiddenMethod, so callers use reportMovingToWp and
 * reportWpReached instead. Each report builds one text and collects the target sessions, and
 * sendTextNotificationToUcs wraps the text in a single Vsm_message sent to all of them. The two
 * reports get their model and sessions from different places: the constructor's container and
 * connector, or a TaskSupport passed on each call.
 */
package com.dalrevo.android.connector.vsm.task;

import android.content.Context;

import com.dalrevo.android.connector.R;
import com.dalrevo.android.connector.vsm.MessageSessionWrapper;
import com.dalrevo.android.connector.vsm.VsmToUcsConnector;
import com.dalrevo.android.model.utils.AppUtils;
import com.dalrevo.android.model.vehicle.VehicleModel;
import com.dalrevo.android.model.vehicle.VehicleModelContainer;
import com.dalrevo.messaging.api.MessageSession;
import com.dalrevo.ucs.vsm.proto.VsmMessagesProto;

import java.util.ArrayList;
import java.util.List;

public class MissionReporterTask extends AbstractProtoTask {

    /**
     * Text passed to AppUtils.forbiddenMethod by each of the three inherited entry points.
     */
    private static final String ERROR = "MissionReporterTask don't support standard AbstractProtoTask methods";
    private final VehicleModelContainer modelContainer;
    private final Context context;
    private final VsmToUcsConnector connector;

    public MissionReporterTask(final VehicleModelContainer modelContainer, final Context context, final VsmToUcsConnector connector) {
        this.modelContainer = modelContainer;
        this.context = context;
        this.connector = connector;
    }

    @Override
    public void send(final TaskSupport taskSupport, final boolean firstSend) {
        AppUtils.forbiddenMethod(ERROR);
    }

    @Override
    public void send(final MessageSessionWrapper wrapper, final TaskSupport taskSupport, final boolean firstSend) {
        AppUtils.forbiddenMethod(ERROR);
    }

    @Override
    protected VsmMessagesProto.Vsm_message createMessage(final MessageSessionWrapper connectedWrapper, final VehicleModel vehicleModel, final boolean firstSend) {
        AppUtils.forbiddenMethod(ERROR);
        return null;
    }

    /**
     * Reads the model from modelContainer and the sessions from connector, not from a TaskSupport;
     * a null model or an empty session list sends nothing.
     */
    public void reportMovingToWp(final int missionNumber, final int targetWpNumber) {
        final VehicleModel vehicleModel = modelContainer.getVehicleModel();
        if (vehicleModel == null) {
            return;
        }

        final List<MessageSessionWrapper> connectedSessions = connector.getConnectedSessions();
        if (connectedSessions != null && !connectedSessions.isEmpty()) {
            // targetWpNumber is turned into a one-based number for the text, so the formatted
            // string gets 1 for index 0.
            final String textMsg = context.getString(R.string.vsm_to_ucs_wp_mission_waypoint_moving_to, targetWpNumber + 1);
            final List<MessageSession> targetSessions = new ArrayList<>();
            for (final MessageSessionWrapper wrapper : connectedSessions) {
                // Only sessions with this vehicle registered are targeted here.
                if (wrapper.isVehicleWithIdRegistered(vehicleModel.droneInfo.vehicleSessionId)) {
                    targetSessions.add(wrapper.messageSession);
                }
            }

            sendTextNotificationToUcs(vehicleModel, textMsg, targetSessions);
        }
    }

    /**
     * The text comes from taskSupport.getReachedWpTextMsg with wpIndex + 1, so index 2 is reported
     * as 3. Unlike reportMovingToWp, every connected session is targeted, with no registration
     * check.
     */
    public void reportWpReached(final TaskSupport taskSupport, final int missionNumber, final int wpIndex, final int wpCount) {
        final VehicleModel vehicleModel = taskSupport.getVehicleModel();
        if (vehicleModel == null) {
            return;
        }
        final List<MessageSessionWrapper> connectedSessions = taskSupport.getConnectedSessions();
        if (connectedSessions != null && !connectedSessions.isEmpty()) {
            final String textMsg = taskSupport.getReachedWpTextMsg(wpIndex + 1);
            final List<MessageSession> targetSessions = new ArrayList<>();
            for (final MessageSessionWrapper wrapper : connectedSessions) {
                targetSessions.add(wrapper.messageSession);
            }

            sendTextNotificationToUcs(vehicleModel, textMsg, targetSessions);
        }
    }

    /**
     * The message is built once and the same instance goes to each session; the device id is the
     * vehicle's vehicleSessionId, and the text is the only status message, with no severity
     * attached.
     */
    private void sendTextNotificationToUcs(final VehicleModel vehicleModel, final String textMsg, final List<MessageSession> targetSessions) {
        final VsmMessagesProto.Vsm_message msgToSent = VsmMessagesProto.Vsm_message.newBuilder()
                .setDeviceId(vehicleModel.droneInfo.vehicleSessionId)
                .setDeviceStatus(VsmMessagesProto.Device_status.newBuilder()
                        .addStatusMessages(textMsg)
                        .build())
                .build();
        for (final MessageSession session : targetSessions) {
            session.sendAsync(msgToSent);
        }
    }
}
