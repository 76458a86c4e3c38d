/*
 * Mutable holder the parser fills field by field: sender system id, sequence number, message
 * instance, declared length and received CRC.
 */
package com.jalvitec.common.airlink;

import com.jalvitec.common.airlink.msg.AirLinkMsg;

public class AirLinkPacket {

    public final int systemId;
    public int seqNumber = 0;
    public AirLinkMsg payload;
    public int receivedPayloadLng = 0;
    public int receivedCrc = 0;

    AirLinkPacket(int systemId) {
        this.systemId = systemId;
    }
}
