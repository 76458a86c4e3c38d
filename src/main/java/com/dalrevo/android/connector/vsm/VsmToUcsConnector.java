/*
 * Contract for the component that links this app to UCS peers. It covers the start and stop
 * lifecycle, direct and Bluetooth links with a retry interval, message handlers and subsystem
 * registrators. It also sends waypoint, telemetry and notification messages to connected sessions,
 * and reports connection changes through a listener.
 */
package com.dalrevo.android.connector.vsm;

import android.content.Intent;

import com.dalrevo.android.connector.PeerInfo;
import com.dalrevo.android.connector.vsm.commandHandlers.CommandHandler;
import com.dalrevo.android.connector.vsm.messageHandlers.MessageHandler;
import com.dalrevo.android.connector.vsm.task.AbstractProtoTask;
import com.dalrevo.android.connector.vsm.task.RegisterDeviceTask;
import com.dalrevo.android.model.vehicle.VehicleModel;

import java.io.IOException;
import java.util.List;

public interface VsmToUcsConnector {
    String EVENT_UCS_CONNECTION_CHANGE = "com.dalrevo.android.connector.vsm.VsmToUcsConnector.UCS_CONNECTION_CHANGE";

    void start() throws IOException;

    void stop() throws Exception;

    boolean hasConnectedApps();

    int getConnectorId();

    PeerInfo getConnectorInfo();

    Integer getConnectionPort();

    List<MessageSessionWrapper> getConnectedSessions();

    /**
     * RetryConnector calls onVsmToUcsConnectorStarted after each successful connect, from its
     * worker thread.
     */
    interface VsmToUcsConnectorListener {
        void onVsmToUcsConnectorStarted();

        void onVsmToUcsConnectorStopped();

        void onConnectionsChanged();
    }

    void setVsmToUcsConnectorListener(VsmToUcsConnectorListener listener);

    void onBroadcastReceive(Intent intent);

    void addHandler(MessageHandler handler);

    void removeHandler(MessageHandler handler);

    void onDroneConnected(VehicleModel drone, CommandHandler commandHandler);

    void onDroneDisconnected();

    void sendWpReached(int levelNumber, int missionId, int itemId);

    void sendStartMovingToWp(int numWp, int levelNumber);

    void sendNotificationToUcs(MessageSessionWrapper session, String notification);

    void sendTelemetry(MessageSessionWrapper session, boolean targetTakenPicture);

    void addSubsystemRegistrator(RegisterDeviceTask.ICustomSubsystemRegistrator subsystemRegistrator);

    void removeSubsystemRegistrator(RegisterDeviceTask.ICustomSubsystemRegistrator subsystemRegistrator);

    String getLastConnectionErrorMessageAndClearIt();

    AbstractProtoTask.TaskSupport getTaskSupport();

    /**
     * RetryConnector, which takes a retry interval in milliseconds, does not retry when that
     * interval is zero or less.
     */
    void startDirect(String ip, int port, long retryInterval);

    void stopDirect();

    void startBluetooth(String address, long retryInterval);

    void stopBluetooth();
}
