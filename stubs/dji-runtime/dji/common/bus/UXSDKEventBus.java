// Run-time stand-in for the DJI SDK's dji.common.bus.UXSDKEventBus: the UX SDK's event bus and
// its named event.
package dji.common.bus;

import java.util.Map;

public class UXSDKEventBus {
    private static final EventBus<Object> INSTANCE = new EventBus<>();

    public static EventBus<Object> getInstance() {
        return INSTANCE;
    }

    public static final class UXSDKEvent {
        private final String eventName;
        private final String categoryName;
        private final Map<String, Object> extras;

        public UXSDKEvent(String eventName, String categoryName, Map<String, Object> extras) {
            this.eventName = eventName;
            this.categoryName = categoryName;
            this.extras = extras;
        }

        public String getEventName() {
            return eventName;
        }

        public String getCategoryName() {
            return categoryName;
        }

        public Map<String, Object> getExtras() {
            return extras;
        }
    }
}
