// Run-time stand-in for the DJI SDK's dji.internal.analytics.DJIAnalyticsEngine: only the event
// category the UX SDK's analytics events are posted under (nothing is sent).
package dji.internal.analytics;

public class DJIAnalyticsEngine {
    public static final String SESSION_EVENT_CATEGORY = "Session";
}
