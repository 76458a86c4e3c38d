/*
 * Base for tasks that turn the current VehicleModel into a Vsm_message and push it asynchronously
 * to UCS message sessions. A subclass supplies createMessage. The two send methods fetch the model
 * through TaskSupport, call createMessage for each eligible session, and pass the result to that
 * session's sendAsync. A session is eligible only when it reports the vehicle's vehicleSessionId
 * as registered. The static helpers build the protobuf pieces that subclasses assemble: telemetry
 * fields with a field id, one typed value and a millisecond timestamp, plus command availability
 * entries.
 */
package com.dalrevo.android.connector.vsm.task;

import com.dalrevo.android.connector.vsm.MessageSessionWrapper;
import com.dalrevo.android.model.vehicle.VehicleModel;
import com.dalrevo.ucs.vsm.proto.VsmDefinitionsProto;
import com.dalrevo.ucs.vsm.proto.VsmMessagesProto;

import java.util.List;

public abstract class AbstractProtoTask {
    /**
     * Gives a task the connector id, the current vehicle model, the live sessions and the
     * reached-waypoint text; send reads the model and the session list afresh on each call.
     */
    public interface TaskSupport{
        int getConnectorId();
        VehicleModel getVehicleModel();
        List<MessageSessionWrapper> getConnectedSessions();
        String getReachedWpTextMsg(final int wpNumber);
    }

    /**
     * Broadcasts to every connected session that has this vehicle registered; a null model or a
     * null or empty session list sends nothing. createMessage is called once per eligible session,
     * so it can tailor the message to that wrapper.
     */
    public void send(final TaskSupport taskSupport, final boolean firstSend) {
        final VehicleModel vehicleModel = taskSupport.getVehicleModel();
        if (vehicleModel == null) {
            return;
        }

        final List<MessageSessionWrapper> connectedSessions = taskSupport.getConnectedSessions();
        if (connectedSessions != null && !connectedSessions.isEmpty()) {
            for (final MessageSessionWrapper wrapper : connectedSessions) {
                if (wrapper.isVehicleWithIdRegistered(vehicleModel.droneInfo.vehicleSessionId)) {
                        final VsmMessagesProto.Vsm_message msg = createMessage(wrapper, vehicleModel, firstSend);
                        // A null message ends the whole method, not just this iteration, so
                        // sessions later in the list get nothing on this call.
                        if (msg == null) {
                            return;
                        }

                        wrapper.messageSession.sendAsync(msg);
                    }
            }
        }
    }

    /**
     * Sends to one given session; here createMessage runs before the registration check, so it is
     * called even when the wrapper then receives nothing.
     */
    public void send(final MessageSessionWrapper wrapper, final TaskSupport taskSupport, final boolean firstSend) {
        VehicleModel vehicleModel = taskSupport.getVehicleModel();
        if (vehicleModel == null) {
            return;
        }

        final VsmMessagesProto.Vsm_message msg = createMessage(wrapper, vehicleModel, firstSend);
        if (msg == null) {
            return;
        }

        if (wrapper.isVehicleWithIdRegistered(vehicleModel.droneInfo.vehicleSessionId)) {
            wrapper.messageSession.sendAsync(msg);
        }
    }

    /**
     * Builds the message for one session; returning null makes send skip the send, and in the
     * broadcast form stop at that session.
     */
    protected abstract VsmMessagesProto.Vsm_message createMessage(final MessageSessionWrapper connectedWrapper, final VehicleModel vehicleModel, final boolean firstSend);

    /**
     * Wraps an int as a telemetry field with its id, the value and sinceEpoch as milliseconds
     * since the epoch.
     */
    public static VsmMessagesProto.Telemetry_field buildInt(final int id, final int value, final long sinceEpoch) {
        return VsmMessagesProto.Telemetry_field.newBuilder()
                .setFieldId(id)
                .setValue(buildIntValue(value))
                .setMsSinceEpoch(sinceEpoch)
                .build();
    }

    public static VsmMessagesProto.Field_value buildIntValue(final int value) {
        return VsmMessagesProto.Field_value.newBuilder()
                .setIntValue(value)
                .build();
    }

    /**
     * Same shape as buildInt for a double; setValue takes the unbuilt Field_value builder, which
     * protobuf builds along with the outer message.
     */
    public static VsmMessagesProto.Telemetry_field buildDouble(final int id, final double value, final long sinceEpoch) {
        return VsmMessagesProto.Telemetry_field.newBuilder()
                .setFieldId(id)
                .setValue(VsmMessagesProto.Field_value.newBuilder()
                        .setDoubleValue(value))
                .setMsSinceEpoch(sinceEpoch)
                .build();
    }

    public static VsmMessagesProto.Telemetry_field buildFloat(final int id, final float value, final long sinceEpoch) {
        return VsmMessagesProto.Telemetry_field.newBuilder()
                .setFieldId(id)
                .setValue(VsmMessagesProto.Field_value.newBuilder()
                        .setFloatValue(value))
                .setMsSinceEpoch(sinceEpoch)
                .build();
    }

    public static VsmMessagesProto.Telemetry_field buildBoolean(final int id, final boolean value, final long sinceEpoch) {
        return VsmMessagesProto.Telemetry_field.newBuilder()
                .setFieldId(id)
                .setValue(buildBooleanValue(value))
                .setMsSinceEpoch(sinceEpoch)
                .build();
    }

    public static VsmMessagesProto.Field_value buildBooleanValue(final boolean value) {
        return VsmMessagesProto.Field_value.newBuilder()
                .setBoolValue(value)
                .build();
    }

    public static VsmMessagesProto.Telemetry_field buildString(final int id, final String value, final long sinceEpoch) {
        return VsmMessagesProto.Telemetry_field.newBuilder()
                .setFieldId(id)
                .setValue(VsmMessagesProto.Field_value.newBuilder()
                        .setStringValue(value))
                .setMsSinceEpoch(sinceEpoch)
                .build();
    }

    /**
     * Entry for command id with two separate flags, whether it is available and whether it is
     * enabled.
     */
    public static VsmMessagesProto.Command_availability buildCommandAvailability(final int id, final boolean isAvailable, final boolean isEnabled) {
        return VsmMessagesProto.Command_availability.newBuilder()
                .setId(id)
                .setIsAvailable(isAvailable)
                .setIsEnabled(isEnabled)
                .build();
    }

    /**
     * Telemetry field that carries the META_VALUE_NA meta value in place of a typed value.
     */
    public static VsmMessagesProto.Telemetry_field buildNan(final int id, final long sinceEpoch) {
        return VsmMessagesProto.Telemetry_field.newBuilder()
                .setFieldId(id)
                .setValue(buildNaValue())
                .setMsSinceEpoch(sinceEpoch)
                .build();
    }

    public static VsmMessagesProto.Field_value buildNaValue() {
        return VsmMessagesProto.Field_value.newBuilder()
                .setMetaValue(VsmDefinitionsProto.Meta_value.META_VALUE_NA)
                .build();
    }



}
