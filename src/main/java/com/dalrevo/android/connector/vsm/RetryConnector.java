/*
 * Keeps a messaging Connector open to an address built from parameters, reconnecting after a fixed
 * delay when a connect fails or a session closes. start and stop only record state and queue
 * tasks; connecting and closing run on the worker. parameters acts as the wanted flag: stop clears
 * it, and connectNow and launchRetry then do nothing. The listener is called after each successful
 * connect, so it must be set before start.
 */
package com.dalrevo.android.connector.vsm;

import com.dalrevo.android.model.utils.threads.MyScheduledExecutorService;
import com.dalrevo.messaging.api.Connector;
import com.dalrevo.messaging.api.MessageSessionEvent;
import com.dalrevo.messaging.api.MessageSessionListener;
import com.dalrevo.messaging.api.MessageSessionListenerAdapter;

import java.io.IOException;
import java.net.SocketAddress;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

/**
 * Responsibilities:
 *  - creates connection if possible
 *  - listens to connection lost event, and initiates retry-connection procedure.
 */
class RetryConnector<P> implements MessageSessionListener {
    /**
     * Runs connectNow, stopNow and scheduled retries.
     */
    private final MyScheduledExecutorService worker;
    /**
     * Added to every new connector before connect, so it also sees events from attempts that fail.
     */
    private final MessageSessionListenerAdapter msa;
    private final ConnectorCreator<P> connectorCreator;

    // Retry attempt time in milliseconds (1min = 60000)
    private long retryInterval;

    /**
     * Null means no connection is wanted.
     */
    private P parameters;

    /**
     * Non-null only while a connection is established; connectNow returns early when it is set.
     */
    private Connector connector;
    /**
     * The pending immediate or delayed connect task; it is cleared once a connect succeeds.
     */
    private Future<?> startFuture;
    private Future<?> stopFuture;

    private VsmToUcsConnector.VsmToUcsConnectorListener vsmToUcsConnectorListener;

    RetryConnector(MyScheduledExecutorService worker, ConnectorCreator<P> connectorCreator, MessageSessionListenerAdapter msa) {
        this.worker = worker;
        this.connectorCreator = connectorCreator;
        this.msa = msa;
    }

    public void start(P parameters, long retryInterval) {
        this.parameters = parameters;
        this.retryInterval = retryInterval;

        // cancel old job
        if (startFuture != null) {
            // cancel(false) does not interrupt a connect that is already running; that attempt
            // relies on the parameters check instead.
            startFuture.cancel(false);
            startFuture = null;
        }
        startFuture = worker.submit(this::connectNow);
    }

    public void stop() {
        // cancel all possible scheduled starts, we are stopping.
        if (startFuture != null) {
            Timber.i("stopDirect - StartDirectFuture is running. must be stopped.");
            startFuture.cancel(false);
            startFuture = null;
        }

        // Clearing this before stopNow runs turns any connect or retry that escaped cancellation
        // into a no-op.
        parameters = null;

        // Only one stop task is queued at a time; the task clears stopFuture itself once it has
        // run, or is done before its future is stored.
        if (stopFuture == null || stopFuture.isDone()) {
            stopFuture = worker.submit(() -> {
                stopNow();
                stopFuture = null;
            });
        } else {
            Timber.i("stopDirect - task is scheduled already.");
        }
    }

    public void setVsmToUcsConnectorListener(VsmToUcsConnector.VsmToUcsConnectorListener vsmToUcsConnectorListener) {
        this.vsmToUcsConnectorListener = vsmToUcsConnectorListener;
    }

    private void connectNow() {
        if (parameters == null || connector != null) {
            return;
        }

        Timber.i("Attempt to connect to direct UCS with parameters %s (retry %d MILLISECONDS)", parameters.toString(), retryInterval);

        // A fresh address and connector are built on every attempt, so a retry never reuses a
        // connector closed on failure.
        SocketAddress address = connectorCreator.createSocketAddress(parameters);
        Connector connector = connectorCreator.createConnector();
        connector.addSessionListener(msa);

        try {
            connector.connect(address);
            Timber.i("Direct connection SUCCESS");
        } catch (IOException e) {
            Timber.e(e, "Direct connection FAILURE - %s", e.getMessage());
            // This instance is not registered yet, so closing fires no sessionClosed back here;
            // launchRetry schedules the next attempt directly.
            connector.close();

            launchRetry();
            return;
        }
        // MUST be after "connect" call to avoid endless loop:
        // connector.close will fire sessionClosed event.
        connector.addSessionListener(this);

        startFuture = null;

        this.connector = connector;

        // Runs on the worker thread, once per successful connect, including reconnects.
        vsmToUcsConnectorListener.onVsmToUcsConnectorStarted();
    }

    private void stopNow() {
        if (connector != null) {
            Timber.i("stopDirect - network connector opened. must be stopped.");

            // Deregistering before close keeps the close from firing sessionClosed into
            // launchRetry.
            connector.removeSessionListener(this);
            connector.close();
            connector = null;
            Timber.i("stopDirect - network connector closed.");
        } else {
            Timber.i("stopDirect - network connector is NULL - nothing to stop.");
        }
    }

    private void launchRetry() {
        // Retries only while parameters is set and the interval is positive. Example: 60000
        // schedules the next attempt one minute later; 0 gives up after the first failure.
        if (!(parameters == null || retryInterval <= 0)) {
            Timber.i("Retry Direct connection in %d ms ", retryInterval);

            // avoid multiple session-closed events spam
            stopNow();

            // Storing the scheduled task lets a later start or stop cancel it.
            startFuture = worker.schedule(this::connectNow, retryInterval, TimeUnit.MILLISECONDS);
        } else {
            Timber.i("No need to Retry Direct connection ");
        }
    }

    @Override
    public void sessionOpened(MessageSessionEvent e) {
    }

    @Override
    public void sessionClosed(MessageSessionEvent e) {
        // A lost session closes the old connector through stopNow and schedules a reconnect,
        // unless stop has already cleared parameters.
        launchRetry();
    }

    @Override
    public void sessionIdle(MessageSessionEvent e) {
    }

    @Override
    public void sessionError(MessageSessionEvent e) {
    }

    /**
     * Supplies a new Connector for each attempt and turns parameters into the address to connect
     * to.
     */
    public interface ConnectorCreator<P> {
        Connector createConnector();
        SocketAddress createSocketAddress(P parameters);
    }
}
