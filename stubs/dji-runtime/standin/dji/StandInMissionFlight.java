// The stand-in aircraft flying its executing waypoint mission (no SDK class): the mission operator
// that starts or resumes a mission hands its step here (fly to the next waypoint), and the step
// runs once a period on a daemon thread until it answers that no mission executes; a pause stops
// it. A period of 0 leaves the flight to the caller's standInReachNextWaypoint() calls.
package standin.dji;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

public final class StandInMissionFlight {
    /** One waypoint a second, so that a run followed from the station stand-in shows each one. */
    public static final long DEFAULT_PERIOD_MILLIS = 1000;

    private static final ScheduledExecutorService FLIGHT = Executors.newSingleThreadScheduledExecutor(runnable -> {
        final Thread thread = new Thread(runnable, "stand-in mission flight");
        thread.setDaemon(true);
        return thread;
    });
    private static long periodMillis = DEFAULT_PERIOD_MILLIS;
    private static ScheduledFuture<?> flight;

    private StandInMissionFlight() {
    }

    /** Milliseconds per waypoint; 0: the mission advances only by standInReachNextWaypoint(). */
    public static synchronized void setPeriodMillis(long millis) {
        periodMillis = millis;
    }

    /** Flies the operator's mission (the one the aircraft flies from now on). */
    public static synchronized void start(BooleanSupplier nextWaypoint) {
        stop();
        if (periodMillis <= 0) {
            return;
        }
        final AtomicReference<ScheduledFuture<?>> self = new AtomicReference<>();
        self.set(FLIGHT.scheduleWithFixedDelay(() -> {
            final ScheduledFuture<?> own = self.get();
            if (!nextWaypoint.getAsBoolean() && own != null) {
                own.cancel(false);
            }
        }, periodMillis, periodMillis, TimeUnit.MILLISECONDS));
        flight = self.get();
    }

    /** The aircraft holds where it is. */
    public static synchronized void stop() {
        if (flight != null) {
            flight.cancel(false);
            flight = null;
        }
    }

    static synchronized void reset() {
        stop();
        periodMillis = DEFAULT_PERIOD_MILLIS;
    }
}
