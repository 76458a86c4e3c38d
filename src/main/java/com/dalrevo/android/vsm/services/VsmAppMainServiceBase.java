/*
 * A base Android service that builds the app's shared objects in a fixed order and then listens
 * for broadcasts. onCreate creates the vehicle model container, the mission proxy and the
 * elevation service, and then calls the subclass's initialize hook. Only after that does it mark
 * the service initialized and register the subclass's receiver. The receiver is registered with
 * both the local broadcast manager and the context, and onDestroy removes both registrations.
 * Subclasses supply the filter actions, the receiver and the setup through abstract hooks, and can
 * refresh the foreground notification with updateForegroundNotification.
 */
package com.dalrevo.android.vsm.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dalrevo.android.maps.mission.MissionProxy;
import com.dalrevo.android.model.utils.VehicleModelUtils;
import com.dalrevo.android.model.vehicle.VehicleModel;
import com.dalrevo.android.model.vehicle.VehicleModelContainer;
import com.dalrevo.android.shared.io.UgcsMissionReadWriter;
import com.dalrevo.android.shared.services.ApplicationMainServiceBase;
import com.dalrevo.android.vsm.services.spatial.ElevationService;
import com.dalrevo.android.vsm.services.spatial.ElevationServiceImpl;

import java.io.File;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public abstract class VsmAppMainServiceBase extends ApplicationMainServiceBase implements VsmAppMainService {
    /**
     * Every call to updateForegroundNotification reuses this one channel ID, so all notifications
     * from these services share one channel.
     */
    private static final String CHANNEL_ID = "VsmAppMainServiceBase.CHANNEL_ID";

    private LocalBroadcastManager broadcastManager;
    private BroadcastReceiver broadcastReceiver;
    protected VehicleModelContainer vehicleModelContainer;
    protected MissionProxy missionProxy;
    protected ElevationService elevationService;
    /**
     * Static, so a single scheduler thread is shared by every instance of every subclass in the
     * process.
     */
    protected static final ScheduledExecutorService WORKER = Executors.newSingleThreadScheduledExecutor();
    /**
     * Becomes true only after initialize() returns in onCreate and is never reset.
     */
    private boolean isInitialized = false;

    @Override
    public final void onCreate() {
        super.onCreate();

        IntentFilter intentFilter = new IntentFilter();
        // The subclass fills the filter before any receiver exists, so it can't depend on the
        // receiver or on the objects built below.
        addFilterActions(intentFilter);


        vehicleModelContainer = new VehicleModelContainer();
        final UgcsMissionReadWriter ugcsMissionReadWriter = new UgcsMissionReadWriter(this);
        this.missionProxy = new MissionProxy(this, ugcsMissionReadWriter);
        // Elevation tiles live under the mission reader's temporary tile directory, and
        // ElevationServiceImpl wipes and recreates that folder when it loads data.
        File elevationStoragePath = new File(ugcsMissionReadWriter.getMissionTileTempDirPath());
        this.elevationService = new ElevationServiceImpl(elevationStoragePath);
        this.broadcastManager = LocalBroadcastManager.getInstance(this);

        // Runs after every field above is set, so the subclass's initialize can use the container,
        // the mission proxy, the elevation service and the broadcast manager.
        this.initialize();

        this.isInitialized = true;

        // The receiver is created and registered only after initialization, so no broadcast
        // reaches it while initialize is still running.
        this.broadcastReceiver = createBroadcastReceiver();
        // The same receiver object serves both registrations, so its onReceive must handle local
        // actions and connectivity changes.
        this.broadcastManager.registerReceiver(this.broadcastReceiver, intentFilter);
        // The system's connectivity change never reaches the local manager.
        this.registerReceiver(this.broadcastReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
    }

    protected abstract void addFilterActions(IntentFilter intentFilter);

    protected abstract BroadcastReceiver createBroadcastReceiver();

    protected abstract void onDroneConnectionChanged();

    protected abstract void initialize();

    @Override
    public void onDestroy() {
        // Must match the registrations in onCreate.
        this.getBroadcastManager().unregisterReceiver(this.broadcastReceiver);
        this.unregisterReceiver(this.broadcastReceiver);
        // Passing true also removes the foreground notification posted by
        // updateForegroundNotification.
        stopForeground(true);
        super.onDestroy();
    }

    /**
     * instanceNo may be null; titleId, channelNameId and channelDescriptionId are string resource
     * IDs and imageId is the small icon. Calling again with the same idNotification replaces the
     * shown notification.
     */
    protected void updateForegroundNotification(
            Integer instanceNo,
            int titleId,
            int imageId,
            int idNotification,
            int channelNameId,
            int channelDescriptionId) {
        Context appContext = this.getApplicationContext();

        Notification.Builder notificationBuilder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // NotificationChannel exists only from API 26, so the channel is created here on each
            // call; re-creating an existing channel ID updates its name and description.
            createChannel(channelNameId, channelDescriptionId);
            notificationBuilder = new Notification.Builder(appContext, CHANNEL_ID);
        } else {
            notificationBuilder = new Notification.Builder(appContext);
        }

        if (instanceNo != null) {
            // For example, a title of "Main" with instance 2 becomes "Main(2)"; there is no space
            // before the parenthesis.
            notificationBuilder.setContentTitle(this.getString(titleId) + "(" + instanceNo + ")");
        } else {
            notificationBuilder.setContentTitle(this.getString(titleId));
        }

        notificationBuilder.setSmallIcon(imageId);

        final VehicleModel vehicleModel = this.vehicleModelContainer.getVehicleModel();
        // With no vehicle model the notification shows only the title and has no content text.
        if (vehicleModel != null) {
            final String vehicleName = VehicleModelUtils.getVehicleName(vehicleModel.droneInfo.vehicleType, this);
            // A vehicle name "X" with serial "123" gives the text "X-123".
            notificationBuilder.setContentText(vehicleName + "-" + vehicleModel.droneInfo.serialNumber);
        }

        final Notification notification = notificationBuilder.build();
        this.startForeground(idNotification, notification);
    }

    private void createChannel(int nameId, int descriptionId) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            // A failure here fails updateForegroundNotification before startForeground is called.
            throw new IllegalStateException("Notification service is not available.");
        }

        CharSequence name = this.getString(nameId);
        String description = this.getString(descriptionId);
        // Low importance shows the notification without sound.
        int importance = NotificationManager.IMPORTANCE_LOW;

        NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
        channel.setDescription(description);

        notificationManager.createNotificationChannel(channel);
    }

    @Override
    public VehicleModelContainer getVehicleModelContainer() {
        return vehicleModelContainer;
    }

    protected LocalBroadcastManager getBroadcastManager() {
        return broadcastManager;
    }

    @Override
    public MissionProxy getMissionProxy() {
        return missionProxy;
    }

    @Override
    public ElevationService getElevationService() {
        return elevationService;
    }

    @Override
    public boolean isInitialized() {
        return this.isInitialized;
    }
}
