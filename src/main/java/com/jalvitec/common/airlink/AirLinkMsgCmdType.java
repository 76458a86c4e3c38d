/*
 * Message and command id constants; the two groups reuse 254 and 255, so which group applies
 * decides the meaning.
 */
package com.jalvitec.common.airlink;

public final class AirLinkMsgCmdType {

    public static final int MSG_CMD_RESULT = 255;
    public static final int MSG_TEXT = 254;

    public static final int CMD_PING = 254;
    public static final int CMD_TEXT = 253;
    public static final int CMD_PERIOD = 252;
    public static final int CMD_POWER = 255;

    private AirLinkMsgCmdType() {
    }
}
