// Run-time stand-in for the DJI SDK's dji.common.bus.LogicEventBus: the SDK's internal event bus
// (used by the UX SDK's widgets).
package dji.common.bus;

public class LogicEventBus {
    private static final EventBus<Object> INSTANCE = new EventBus<>();

    public static EventBus<Object> getInstance() {
        return INSTANCE;
    }
}
