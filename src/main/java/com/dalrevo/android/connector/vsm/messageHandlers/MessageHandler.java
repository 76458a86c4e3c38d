package com.dalrevo.android.connector.vsm.messageHandlers;

import com.dalrevo.android.connector.vsm.MessageSessionWrapper;
import com.dalrevo.android.domain.VsmException;
import com.dalrevo.android.model.vehicle.VehicleModelContainer;
import com.dalrevo.messaging.api.MessageSession;
import com.dalrevo.ucs.vsm.proto.VsmDefinitionsProto;
import com.dalrevo.ucs.vsm.proto.VsmMessagesProto;

import java8.util.concurrent.CompletableFuture;
import timber.log.Timber;

/**
 * Handles the messages the ground station sends on a registered session. Every handler gets
 * every message; a handler answers the commands it owns through the helpers below.
 */
public abstract class MessageHandler {

    protected final VehicleModelContainer vehicleModelContainer;

    protected MessageHandler(VehicleModelContainer vehicleModelContainer) {
        this.vehicleModelContainer = vehicleModelContainer;
    }

    /**
     * Every handler is called for every message, so one that does not own the message should do
     * nothing and return a completed future, as PingMessageHandler does.
     */
    public abstract CompletableFuture<Void> processAsync(VsmMessagesProto.Vsm_message message, MessageSessionWrapper wrapper);

    /**
     * The message id for log lines, or "-" when the message has none.
     */
    protected static String getIdFormatted(VsmMessagesProto.Vsm_message message) {
        return message.hasMessageId() ? String.valueOf(message.getMessageId()) : "-";
    }

    /**
     * Sends the response with the request's message id and device id. A failure to send is only
     * logged.
     */
    protected void trySendResponse(MessageSession session, VsmMessagesProto.Vsm_message request,
                                   VsmMessagesProto.Device_response response) {
        // The request's message id lets the ground station match this response to its request;
        // when the request has none, the field's default value is sent.
        final VsmMessagesProto.Vsm_message.Builder builder = VsmMessagesProto.Vsm_message.newBuilder()
                .setMessageId(request.getMessageId())
                .setDeviceResponse(response);
        // Copied only when present, so a request without a device id gets a response without one.
        if (request.hasDeviceId()) {
            builder.setDeviceId(request.getDeviceId());
        }
        // Only an exception thrown by the call itself is caught here; the send is not awaited, so
        // a later failure goes unseen.
        try {
            session.sendAsync(builder.build());
        } catch (Exception e) {
            Timber.e(e, "Failed to send the response to message #%s.", getIdFormatted(request));
        }
    }

    /**
     * STATUS_OK with the warning as its status text.
     */
    public void sendCommandResultSuccess(MessageSession session, VsmMessagesProto.Vsm_message request, String warning) {
        // Protobuf setters throw on null, so warning must not be null; pass an empty string when
        // there is nothing to warn about.
        trySendResponse(session, request, VsmMessagesProto.Device_response.newBuilder()
                .setCode(VsmDefinitionsProto.Status_code.STATUS_OK)
                .setStatus(warning)
                .build());
    }

    /**
     * STATUS_FAILED with the error's localized message as its status text.
     */
    public void sendCommandResultFailure(MessageSession session, VsmMessagesProto.Vsm_message request, VsmException error) {
        // May be null; it is sent as an empty status text because protobuf setters reject null.
        final String status = error.getLocalizedMessage();
        trySendResponse(session, request, VsmMessagesProto.Device_response.newBuilder()
                .setCode(VsmDefinitionsProto.Status_code.STATUS_FAILED)
                .setStatus(status == null ? "" : status)
                .build());
    }
}
