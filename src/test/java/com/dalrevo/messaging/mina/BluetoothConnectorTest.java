/*
 * Runs the Bluetooth connector under Robolectric against a shadowed, bonded device and checks that
 * one session carries a protobuf message each way. The SocketKeepingDevice shadow stores the
 * RFCOMM socket the connector opens. The test then reads the connector's outgoing frame from that
 * socket's output sink. It plays the station by writing an encoded frame into the socket's input
 * feeder.
 */
package com.dalrevo.messaging.mina;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.dalrevo.android.connector.bluetooth.BluetoothAddress;
import com.dalrevo.messaging.api.MessageFuture;
import com.dalrevo.messaging.api.MessageSession;
import com.dalrevo.ucs.vsm.proto.VsmMessagesProto.Vsm_message;
import com.dalrevo.ucs.vsm.proto.codec.ProtoCodecFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.IOException;
import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = BluetoothConnectorTest.SocketKeepingDevice.class)
public class BluetoothConnectorTest {
    @Test
    public void sessionToAPairedDeviceCarriesFramesBothWays() throws Exception {
        // Android requires BLUETOOTH_CONNECT on newer API levels to list bonded devices and open
        // sockets, so it is granted before the connector runs.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        final BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:AA:BB");
        shadowOf(device).setName("UCS");
        // The address given to connect below is the name UCS, the same name set on this only
        // bonded device.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(device));
        final MinaConnector connector = new MinaConnector(new ProtoCodecFactory(), MinaConnector.createBluetoothConnector(), 2);
        try {
            final MessageSession session = connector.connect(new BluetoothAddress("UCS"));
            // Created before any data is fed in, so the station's frame cannot arrive before the
            // future listens; its filter accepts every message.
            final MessageFuture received = new MessageFuture(session, message -> true);
            final Vsm_message toStation = Vsm_message.newBuilder().setMessageId(1).build();
            final Vsm_message fromStation = Vsm_message.newBuilder().setMessageId(2).build();

            // Waiting for the send to complete makes sure the frame is in the output sink before
            // it is parsed.
            session.sendAsync(toStation).get(5, TimeUnit.SECONDS);
            // Whatever is written to the feeder is what the connector reads from the socket, as if
            // the station had sent it.
            shadowOf(SocketKeepingDevice.socket).getInputStreamFeeder().write(new ProtoCodecFactory().getEncoder().encode(fromStation));

            // parseDelimitedFrom reads a varint length prefix first, so this also checks that the
            // encoder frames messages that way.
            assertEquals(toStation, Vsm_message.parseDelimitedFrom(shadowOf(SocketKeepingDevice.socket).getOutputStreamSink()));
            assertEquals(fromStation, received.get(5, TimeUnit.SECONDS));
        } finally {
            connector.close();
        }
    }

    /**
     * Keeps the socket the connector opens, so the test can play the station's side of it.
     */
    @Implements(BluetoothDevice.class)
    public static class SocketKeepingDevice extends ShadowBluetoothDevice {
        /**
         * Holds the last socket created through this shadow; static so the test can reach it
         * without looking up the shadow instance.
         */
        static BluetoothSocket socket;

        @Implementation
        @Override
        protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
            // Delegates to Robolectric's own shadow so the socket keeps its feeder and sink, and
            // only stores the result.
            socket = super.createRfcommSocketToServiceRecord(uuid);
            return socket;
        }
    }
}
