// Run-time stand-in for the DJI SDK's dji.common.airlink.ChannelSelectionMode: how the air link picks its channel.
package dji.common.airlink;

public enum ChannelSelectionMode {
    AUTO, MANUAL, UNKNOWN
}
