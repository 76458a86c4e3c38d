/*
 * Sends SSDP announcements to the multicast group on every active interface, through the ports
 * monitor that owns the sockets. startNotifications schedules a repeating timer. On each tick, its
 * task checks the provider and starts a new thread that asks the provider for payloads per
 * interface and sends them. sendNotification instead sends one given payload once, after a one
 * second delay, on a single worker thread, and stopNotifications cancels only the repeating part.
 */
package com.dalrevo.android.connector.ssdp;

import com.dalrevo.android.connector.network.NetworkUtils;
import com.dalrevo.android.connector.ssdp.common.net.SsdpParty;

import java.net.DatagramPacket;
import java.net.Inet4Address;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class SsdpNotifier {

    interface SsdpNotificationsConfigurationProvider extends SsdpPortsMonitor.SsdpConfigurationProvider {
        boolean isNotificationSendingAllowed();
        List<String> prepareNotificationPayloads(Inet4Address address);
    }

    private final SsdpNotificationsConfigurationProvider provider;
    private final SsdpPortsMonitor monitor;

    /**
     * Single thread, so one-off sends queue up and go out in submission order.
     */
    private final ScheduledExecutorService worker;
    /**
     * Null whenever notifications are stopped; isNotificationsRunning depends on this.
     */
    private Timer notificationTimer;

    SsdpNotifier(SsdpNotificationsConfigurationProvider provider, SsdpPortsMonitor monitor) {
        this.provider = provider;
        this.monitor = monitor;
        worker = Executors.newSingleThreadScheduledExecutor();
    }

    /**
     * Replaces any running timer, so calling twice never leaves two schedules. The first send
     * comes after 14 s, then repeats at a fixed delay of the given period, or 15 s when null; with
     * the defaults, sends come at about 14 s, 29 s and 44 s.
     */
    public void startNotifications(Long notifyIntervalInMS) {
        destroySsdpNotificationTimer();
        notificationTimer = new Timer();

        notificationTimer.schedule(new SendSsdpNotificationTask(),
                14*1000,  // first message delay
                notifyIntervalInMS != null ? notifyIntervalInMS : 15*1000);
    }

    public void stopNotifications() {
        destroySsdpNotificationTimer();
    }

    private void destroySsdpNotificationTimer() {
        if (notificationTimer != null) {
            // purge drops cancelled tasks. Setting the field to null lets a later start build a
            // fresh Timer, since a cancelled Timer cannot schedule again.
            notificationTimer.cancel();
            notificationTimer.purge();
            notificationTimer = null;
        }
    }

    public boolean isNotificationsRunning() {
        return notificationTimer != null;
    }

    /**
     * Sends the same bytes to the group on every interface without checking
     * isNotificationSendingAllowed, unlike the periodic path.
     */
    public void sendNotification(String payload) {
        worker.schedule(()->{
            byte[] bytes = payload.getBytes(StandardCharsets.UTF_8);
            DatagramPacket datagram = new DatagramPacket(bytes, bytes.length, provider.getMulticastGroupAddress());
            monitor.sendToAllActiveParties(datagram);
        }, 1, TimeUnit.SECONDS);
    }

    private class SendSsdpNotificationTask extends TimerTask {
        @Override
        public void run() {
            if (!provider.isNotificationSendingAllowed()) {
                return;
            }
            // Sending runs on its own thread so the Timer thread is not held up by socket work or
            // the monitor lock.
            Runnable task = () -> SsdpNotifier.this.sendNotificationNow();
            new Thread(task).start();
        }
    }

    private void sendNotificationNow() {
        // Checked again because the setting may change between the tick and this thread running.
        if (!provider.isNotificationSendingAllowed())
            return;

        monitor.sendToAllActiveParties((iface, party) -> {
            // prepare payload
            Inet4Address inetAddress = NetworkUtils.getInet4Address(iface);
            if (inetAddress == null) {
                // do not process
                return null;
            }
            List<String> payloads = provider.prepareNotificationPayloads(inetAddress);

            // Otherwise each payload becomes one packet, so two payloads send two packets on this
            // interface.
            if (payloads == null || payloads.size() == 0) {
                return null;
            }
            List<DatagramPacket> packets = new ArrayList<>(payloads.size());
            for (String payload : payloads) {
                byte[] bytes = payload.getBytes(StandardCharsets.UTF_8);
                DatagramPacket notificationPacket = new DatagramPacket(bytes, bytes.length, provider.getMulticastGroupAddress());
                packets.add(notificationPacket);
            }
            return packets;
        });
    }
}
