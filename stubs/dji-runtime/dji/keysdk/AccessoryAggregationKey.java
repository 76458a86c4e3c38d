// Run-time stand-in for the DJI SDK's dji.keysdk.AccessoryAggregationKey (the speaker keys the UX SDK's speaker widget uses).
package dji.keysdk;

public class AccessoryAggregationKey extends DJIKey {
    public static final String CONNECTION = "Connection";
    public static final String SPEAKER_STATE = "SpeakerState";

    private AccessoryAggregationKey(String subComponent, String paramKey) {
        super("AccessoryAggregation", 0, subComponent, 0, paramKey);
    }

    public static AccessoryAggregationKey createSpeakerKey(String paramKey) {
        return new AccessoryAggregationKey("Speaker", paramKey);
    }
}
