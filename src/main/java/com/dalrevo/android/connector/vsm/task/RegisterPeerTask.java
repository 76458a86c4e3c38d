/*
 * Announces this Android VSM to a UCS session with a Register_peer message. The message carries
 * the version from PeerInfo, the peer type and the connector id from TaskSupport, and it always
 * asks for a response. sendId also stamps a fresh message id and returns it to the caller; the
 * plain send omits the id. Broadcasting and the vehicle-based createMessage route to
 * AppUtils.forbiddenMethod, and neither registration path reads a VehicleModel.
 */
package com.dalrevo.android.connector.vsm.task;

import com.dalrevo.android.connector.PeerInfo;
import com.dalrevo.android.connector.vsm.MessageSessionWrapper;
import com.dalrevo.android.model.utils.AppUtils;
import com.dalrevo.android.model.vehicle.VehicleModel;
import com.dalrevo.ucs.vsm.proto.VsmDefinitionsProto;
import com.dalrevo.ucs.vsm.proto.VsmMessagesProto;

public class RegisterPeerTask extends AbstractProtoTask {

    private final PeerInfo androidVsmVersion;

    /**
     * The lock is static and shared by all instances, while messageId belongs to each instance, so
     * separate instances hand out overlapping ids starting at 0.
     */
    private static final Object syncId = new Object();
    private int messageId = 0;

    public RegisterPeerTask(final PeerInfo androidVsmVersion) {
        this.androidVsmVersion = androidVsmVersion;
    }

    @Override
    public void send(TaskSupport taskSupport, boolean firstSend) {
        AppUtils.forbiddenMethod("RegisterPeerTask should not spam to all sessions");
    }

    /**
     * Takes the next id under the lock, so concurrent calls on one instance get distinct ids: the
     * first call gets 0, the next 1, and so on. The int wraps to negative past Integer.MAX_VALUE,
     * and firstSend is ignored.
     */
    public int  sendId(final MessageSessionWrapper wrapper, final TaskSupport taskSupport, final boolean firstSend) {
        int id;
        synchronized (syncId) {
            id = messageId;
            messageId++;
        }

        final int peerId = taskSupport.getConnectorId();

        final VsmMessagesProto.Vsm_message msg = createMessage(peerId, id);
        wrapper.messageSession.sendAsync(msg);
        return id;
    }


    /**
     * The device id is fixed at 0 rather than taken from a vehicle.
     */
    private VsmMessagesProto.Vsm_message createMessage(final int peerId, final int id) {
        return VsmMessagesProto.Vsm_message.newBuilder()
                .setDeviceId(0)
                .setRegisterPeer(VsmMessagesProto.Register_peer.newBuilder()
                        .setVersionMajor(androidVsmVersion.major)
                        .setVersionMinor(androidVsmVersion.minor)
                        .setVersionBuild(androidVsmVersion.build)
                        .setPeerType(VsmDefinitionsProto.Peer_type.PEER_TYPE_VSM_ANDROID)
                        .setPeerId(peerId)
                ).setResponseRequired(true)
                .setMessageId(id)
                .build();
    }


    /**
     * Same registration without a message id; firstSend is ignored.
     */
    @Override
    public void send(final MessageSessionWrapper wrapper, final TaskSupport taskSupport, final boolean firstSend) {
        final int peerId = taskSupport.getConnectorId();

        final VsmMessagesProto.Vsm_message msg = createMessage(peerId);
        wrapper.messageSession.sendAsync(msg);
    }

    private VsmMessagesProto.Vsm_message createMessage(final int peerId) {
        return VsmMessagesProto.Vsm_message.newBuilder()
                .setDeviceId(0)
                .setRegisterPeer(VsmMessagesProto.Register_peer.newBuilder()
                        .setVersionMajor(androidVsmVersion.major)
                        .setVersionMinor(androidVsmVersion.minor)
                        .setVersionBuild(androidVsmVersion.build)
                        .setPeerType(VsmDefinitionsProto.Peer_type.PEER_TYPE_VSM_ANDROID)
                        .setPeerId(peerId)
                ).setResponseRequired(true)
                .build();
    }

    @Override
    protected VsmMessagesProto.Vsm_message createMessage(MessageSessionWrapper wrapper, VehicleModel vehicleModel, boolean firstSend) {
        AppUtils.forbiddenMethod("RegisterPeerTask is not dependent on VehicleModel");
        return null;
    }
}
