/*
 * Fans a ground-station message out over the connector's sessions. It sends through each session
 * that has the message's device id registered and skips the rest, so two stations registered for
 * the same device both get the message.
 */
package com.dalrevo.android.vsm.dji.gpr.implementation;

import com.dalrevo.android.connector.vsm.MessageSessionWrapper;
import com.dalrevo.android.connector.vsm.VsmToUcsConnector;
import com.dalrevo.android.vsm.dji.gpr.logic.UcsSender;
import com.dalrevo.ucs.vsm.proto.VsmMessagesProto;

import org.jetbrains.annotations.NotNull;

import java.util.List;

/**
 * Sends to every connected ground station that registered the message's device; nowhere while
 * no station is connected.
 */
public class UcsSenderImplementation implements UcsSender {
    private final VsmToUcsConnector connector;

    public UcsSenderImplementation(VsmToUcsConnector connector) {
        this.connector = connector;
    }

    @Override
    public void sendMessage(@NotNull VsmMessagesProto.Vsm_message message) {
        final List<MessageSessionWrapper> sessions = connector.getConnectedSessions();
        // A null session list means nothing is connected, and the message is dropped without an
        // error.
        if (sessions == null) {
            return;
        }
        for (final MessageSessionWrapper wrapper : sessions) {
            if (wrapper.isVehicleWithIdRegistered(message.getDeviceId())) {
                wrapper.messageSession.sendAsync(message);
            }
        }
    }
}
