/*
 * Runs a background check on a single-thread scheduler between start and stop. Each check asks the
 * connector for its connected sessions and removes every wrapper whose message session no longer
 * reports itself opened. processAsync completes at once with null for every message. start and
 * stop guard the scheduler field under the object's lock.
 */
package com.dalrevo.android.connector.vsm.messageHandlers;

import com.dalrevo.android.connector.vsm.MessageSessionWrapper;
import com.dalrevo.android.connector.vsm.VsmToUcsConnectorModifiable;
import com.dalrevo.android.model.vehicle.VehicleModelContainer;
import com.dalrevo.ucs.vsm.proto.VsmMessagesProto;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import java8.util.concurrent.CompletableFuture;
import timber.log.Timber;

/**
 * Keeps the connector's session list alive: while started it checks every few seconds that the
 * registered sessions are still open and drops the ones that are not. The protocol has no ping
 * message, so incoming messages need nothing from it.
 */
public class PingMessageHandler extends MessageHandler {

    /**
     * This is both the first delay and the gap from the end of one check to the start of the next,
     * so a check runs about 5 s after start and then 5 s after each one ends.
     */
    private static final long CHECK_PERIOD_MS = 5000;

    private final VsmToUcsConnectorModifiable connector;
    /**
     * Null while stopped; start returns early while it is set, so repeated starts add no second
     * schedule.
     */
    private ScheduledExecutorService scheduler;

    public PingMessageHandler(VehicleModelContainer vehicleModelContainer, VsmToUcsConnectorModifiable connector) {
        super(vehicleModelContainer);
        this.connector = connector;
    }

    @Override
    public CompletableFuture<Void> processAsync(VsmMessagesProto.Vsm_message message, MessageSessionWrapper wrapper) {
        return CompletableFuture.completedFuture(null);
    }

    public synchronized void start() {
        if (scheduler != null) {
            return;
        }
        scheduler = Executors.newSingleThreadScheduledExecutor();
        scheduler.scheduleWithFixedDelay(this::removeClosedSessions, CHECK_PERIOD_MS, CHECK_PERIOD_MS, TimeUnit.MILLISECONDS);
    }

    public synchronized void stop() {
        if (scheduler != null) {
            // A shut-down executor takes no new tasks, so the field is cleared and a later start
            // builds a fresh one.
            scheduler.shutdownNow();
            scheduler = null;
        }
    }

    private void removeClosedSessions() {
        // Catching here keeps the checks going, because an exception leaving a task run by
        // scheduleWithFixedDelay cancels all its later runs.
        try {
            final List<MessageSessionWrapper> sessions = connector.getConnectedSessions();
            if (sessions == null) {
                return;
            }
            for (MessageSessionWrapper wrapper : sessions) {
                if (!wrapper.messageSession.isOpened()) {
                    Timber.i("Session with peer %d is closed, removing it.", wrapper.peerInfo.peerId);
                    connector.removeSession(wrapper.messageSession);
                }
            }
        } catch (Exception e) {
            Timber.e(e, "Session check failed.");
        }
    }
}
