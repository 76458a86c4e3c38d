/*
 * Exercises PayloadController against in-memory fakes. setUp builds a sender that records every
 * outgoing board frame in toBoard, a receiver that keeps its handlers in a list, and a station
 * sink that appends to toStation, then registers the controller as one of those handlers. Board
 * traffic enters through fromBoard, which rebuilds each frame from its byte form before handing it
 * to every handler. Station traffic enters through processAsync. Some sends happen after the
 * triggering call has returned, so results are polled: waitForBoard and the disconnect loop sleep
 * in short, bounded steps. The last test checks DjiOnboardMessageSender on its own, outside the
 * shared fixture.
 */
package com.dalrevo.android.vsm.dji.gpr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Base64;

import com.dalrevo.android.connector.PeerInfo;
import com.dalrevo.android.connector.proto.Subsystem;
import com.dalrevo.android.connector.vsm.MessageSessionWrapper;
import com.dalrevo.android.connector.vsm.VsmToUcsConnector;
import com.dalrevo.android.connector.vsm.task.AbstractProtoTask;
import com.dalrevo.android.model.vehicle.VehicleModel;
import com.dalrevo.android.model.vehicle.VehicleModelContainer;
import com.dalrevo.android.model.vehicle.type.VehicleType;
import com.dalrevo.android.shared.resources.AndroidResourcesAccessor;
import com.dalrevo.android.vsm.dji.gpr.implementation.DjiOnboardMessageSender;
import com.dalrevo.android.vsm.dji.gpr.implementation.DjiSdkConvertor;
import com.dalrevo.android.vsm.dji.gpr.implementation.UcsSenderImplementation;
import com.dalrevo.android.vsm.dji.gpr.logic.OnboardMessageReceiver;
import com.dalrevo.android.vsm.dji.gpr.logic.OnboardMessageSender;
import com.dalrevo.android.vsm.dji.gpr.logic.PayloadController;
import com.dalrevo.android.vsm.dji.gpr.logic.handlers.OnboardMessageHandler;
import com.dalrevo.android.vsm.dji.gpr.messaging.SkyhubSubsystem;
import com.dalrevo.android.vsm.dji.gpr.protocol.conversion.PayloadSubsystem;
import com.dalrevo.android.vsm.dji.gpr.protocol.diagnostics.MessageIdentity;
import com.dalrevo.android.vsm.dji.gpr.protocol.onboard.OnboardMessage;
import com.dalrevo.android.vsm.dji.gpr.protocol.onboard.PayloadMessage;
import com.dalrevo.android.vsm.dji.utils.prefs.DjiVsmPrefs;
import com.dalrevo.messaging.api.MessageSession;
import com.dalrevo.ucs.vsm.proto.VsmDefinitionsProto;
import com.dalrevo.ucs.vsm.proto.VsmMessagesProto;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import dji.sdk.flightcontroller.FlightController;

import org.jetbrains.annotations.NotNull;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

@RunWith(RobolectricTestRunner.class)
public class PayloadControllerTest {
    /**
     * Copy-on-write lists hold what the fakes record. Tests read them while other threads may
     * still add to them, and iterating a snapshot never throws ConcurrentModificationException.
     */
    private final List<OnboardMessage> toBoard = new CopyOnWriteArrayList<>();
    private final List<VsmMessagesProto.Vsm_message> toStation = new CopyOnWriteArrayList<>();
    /**
     * The handlers the controller registered through the fake receiver. fromBoard delivers frames
     * to every entry.
     */
    private final List<OnboardMessageHandler> handlers = new CopyOnWriteArrayList<>();
    private VehicleModel vm;
    private DjiVsmPrefs prefs;
    private PayloadController controller;

    @Before
    public void setUp() {
        final Context context = RuntimeEnvironment.getApplication();
        prefs = new DjiVsmPrefs(context);
        // Payload communication starts enabled for every test. The failure-path test turns it off
        // again after setUp.
        prefs.setDroneCustomPayloadEnabled(true);
        final VehicleModelContainer vmc = new VehicleModelContainer();
        // The vehicle model the controller works with. Its droneInfo.vehicleSessionId is the
        // device id the tests expect on station messages.
        vm = vmc.connect(VehicleType.EMU_COPTER, "sn-1");
        final OnboardMessageSender sender = new OnboardMessageSender() {
            @NotNull
            @Override
            public State getState() {
                return State.ReadyToTransfer;
            }

            @Override
            public int getPackageMaxSizeBytes() {
                // The controller sees a package limit of 100 bytes through this method.
                return 100;
            }

            @Override
            public Object sendMessage(@NotNull OnboardMessage message, @NotNull Continuation<? super Unit> continuation) {
                toBoard.add(message);
                return Unit.INSTANCE;
            }
        };
        final OnboardMessageReceiver receiver = new OnboardMessageReceiver() {
            @Override
            public void addHandler(@NotNull OnboardMessageHandler h) {
                handlers.add(h);
            }

            @Override
            public void removeHandler(@NotNull OnboardMessageHandler h) {
                handlers.remove(h);
            }
        };
        final AbstractProtoTask.TaskSupport taskSupport = new AbstractProtoTask.TaskSupport() {
            public int getConnectorId() {
                return 1;
            }

            public VehicleModel getVehicleModel() {
                return vm;
            }

            // The controller is given no connected sessions through this support object. Station
            // answers reach the test only through the session proxy passed to processAsync or
            // through toStation.
            public List<MessageSessionWrapper> getConnectedSessions() {
                return null;
            }

            public String getReachedWpTextMsg(int wpNumber) {
                return null;
            }
        };
        controller = new PayloadController(new DjiSdkConvertor(), sender, receiver, toStation::add, taskSupport,
                prefs, vmc, null, new AndroidResourcesAccessor(context));
        // Without this registration the handlers list stays empty and fromBoard would reach
        // nothing.
        receiver.addHandler(controller);
    }

    /**
     * Serializes and re-parses the frame, so handlers get what OnboardMessage.parseMessage
     * produces from the bytes, not the object that was built here.
     */
    private void fromBoard(byte id, byte[] payload) {
        final OnboardMessage frame = OnboardMessage.parseMessage(
                new OnboardMessage(id, payload, MessageIdentity.Incoming.next()).toByteArray());
        for (OnboardMessageHandler h : handlers) {
            h.handle(frame);
        }
    }

    private void pong() {
        // Frame id 4 with a 10-byte body: the long 1000 in OnboardMessage.BYTE_ORDER (8 bytes),
        // then bytes 0 and 3, which fill the buffer exactly. The connect test expects byte 9 of
        // the ping answer to hold the same 3.
        fromBoard((byte) 4, ByteBuffer.allocate(10).order(OnboardMessage.BYTE_ORDER).putLong(1000L).put((byte) 0).put((byte) 3).array());
    }

    /**
     * Looks up the controller's subsystem whose payload id equals the enum's id. If none matches,
     * the test fails with an AssertionError that names the enum.
     */
    private PayloadSubsystem subsystem(SkyhubSubsystem s) {
        for (PayloadSubsystem ss : controller.getSubsystems()) {
            if (ss.getPayloadId() == s.getId()) {
                return ss;
            }
        }
        throw new AssertionError(s);
    }

    /**
     * Polls toBoard for a frame with the given id: 150 rounds of 20 ms, about 3 s, before failing.
     * The first match in send order is returned.
     */
    private OnboardMessage waitForBoard(int id) throws InterruptedException {
        for (int i = 0; i < 150; i++) {
            for (OnboardMessage m : toBoard) {
                if (m.getId() == id) return m;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("No message " + id + " sent to the board.");
    }

    @Test
    public void skyhubTelemetryBecomesStationFields() {
        final byte[] body = {SkyhubSubsystem.FlightController.getId(), 2, 1, 1};
        // The 4-byte body fits well under the 96-byte limit, so splitDataBlock yields a single
        // chunk, and [0] takes it.
        final PayloadMessage chunk = PayloadMessage.splitDataBlock((byte) 3, SkyhubSubsystem.FlightController.getId(), body, 96,
                new MessageIdentity.Activity("test"))[0];
        // Arrives as board frame id 2. The test then expects exactly one station message, carrying
        // the telemetry decoded from the body.
        fromBoard((byte) 2, chunk.generateArray());

        assertEquals(1, toStation.size());
        final VsmMessagesProto.Vsm_message msg = toStation.get(0);
        assertEquals(vm.droneInfo.vehicleSessionId, msg.getDeviceId());
        final PayloadSubsystem skyhub = subsystem(SkyhubSubsystem.FlightController);
        // Field ids are looked up by name from the Skyhub subsystem rather than fixed, so the loop
        // below matches whatever ids the subsystem assigns.
        final int availableId = skyhub.findTelemetry("mission_execution_available").field.id;
        final int nameId = skyhub.findTelemetry("subsystem_name").field.id;
        boolean available = false;
        String name = null;
        for (VsmMessagesProto.Telemetry_field f : msg.getDeviceStatus().getTelemetryFieldsList()) {
            if (f.getFieldId() == availableId) available = f.getValue().getBoolValue();
            if (f.getFieldId() == nameId) name = f.getValue().getStringValue();
        }
        assertTrue(available);
        assertEquals("Skyhub", name);
    }

    @Test
    public void boardMessageWithoutAStationGoesNowhere() {
        // No station connected: the connector has no session list.
        final VsmToUcsConnector noStation = (VsmToUcsConnector) Proxy.newProxyInstance(VsmToUcsConnector.class.getClassLoader(),
                new Class<?>[]{VsmToUcsConnector.class}, (proxy, method, args) -> null);
        new UcsSenderImplementation(noStation).sendMessage(VsmMessagesProto.Vsm_message.newBuilder().setDeviceId(vm.droneInfo.vehicleSessionId).build());
    }

    /**
     * A station message with the GPR payload command 118 carrying "scan".
     */
    private VsmMessagesProto.Vsm_message scanCommand(int messageId) {
        // Base64.DEFAULT appends a line break to the encoded text. The board-side test still
        // expects the decoded bytes to read exactly "scan".
        return VsmMessagesProto.Vsm_message.newBuilder()
                .setMessageId(messageId)
                .setDeviceId(vm.droneInfo.vehicleSessionId)
                .addDeviceCommands(VsmMessagesProto.Device_command.newBuilder()
                        .setCommandId(118)
                        .addParameters(VsmMessagesProto.Parameter_field.newBuilder()
                                .setValue(VsmMessagesProto.Field_value.newBuilder()
                                        .setStringValue(Base64.encodeToString("scan".getBytes(StandardCharsets.US_ASCII), Base64.DEFAULT)))))
                .build();
    }

    @Test
    public void stationPayloadCommandGoesToTheBoard() throws Exception {
        // The pong comes first so the controller counts the board as connected before the command
        // is sent.
        pong();
        final Subsystem.Command command = subsystem(SkyhubSubsystem.Gpr).findCommand(118);
        assertNotNull(command);
        final VsmMessagesProto.Vsm_message msg = scanCommand(0);
        final MessageSession session = (MessageSession) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{MessageSession.class}, (proxy, method, args) -> null);
        // The peer values are only what the wrapper needs; this session proxy answers nothing.
        controller.processAsync(msg, new MessageSessionWrapper(session, new PeerInfo(5, 3, 4, "0")));

        // The command reaches the board asynchronously, so the test polls for frame id -4. It then
        // expects the chunk's type, the Gpr payload id and the decoded "scan" bytes.
        final OnboardMessage sent = waitForBoard(-4);
        final PayloadMessage chunk = PayloadMessage.parseMessageData(sent.getPayload());
        assertEquals((byte) 0x80, chunk.getType());
        assertEquals(SkyhubSubsystem.Gpr.getId(), chunk.getPayloadId());
        assertEquals("scan", new String(chunk.getData(), StandardCharsets.US_ASCII));
    }

    @Test
    public void payloadCommandWhileCommunicationIsOffIsAnsweredAsFailed() {
        // Turned off after setUp enabled it, so only this test sees communication off.
        prefs.setDroneCustomPayloadEnabled(false);
        final VsmMessagesProto.Vsm_message msg = scanCommand(9);
        final List<VsmMessagesProto.Vsm_message> answers = new CopyOnWriteArrayList<>();
        final MessageSession session = (MessageSession) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{MessageSession.class}, (proxy, method, args) -> {
                    // Only sendAsync calls are recorded; every other session method returns null.
                    if (method.getName().equals("sendAsync")) answers.add((VsmMessagesProto.Vsm_message) args[0]);
                    return null;
                });
        controller.processAsync(msg, new MessageSessionWrapper(session, new PeerInfo(5, 3, 4, "0")));

        // Checked right after processAsync with no wait, so the failed answer must already have
        // been sent by the time the call returns. Its message id 9 echoes the command, and nothing
        // may reach the board.
        assertEquals(1, answers.size());
        assertEquals(9, answers.get(0).getMessageId());
        assertEquals(VsmDefinitionsProto.Status_code.STATUS_FAILED, answers.get(0).getDeviceResponse().getCode());
        assertTrue(toBoard.isEmpty());
    }

    @Test
    public void pongConnectsAndSilenceDisconnects() throws Exception {
        // A fresh controller starts disconnected, and one pong is enough to connect it.
        assertFalse(controller.isConnected());
        pong();
        assertTrue(controller.isConnected());

        final OnboardMessage ping = waitForBoard(-2);
        assertEquals(-2, ping.getId());
        assertEquals(3, ping.getPayload()[9]);

        // No further pongs are sent. The loop waits up to 60 × 100 ms = 6 s for the controller to
        // drop the link, and exits early once it has.
        for (int i = 0; i < 60 && controller.isConnected(); i++) {
            Thread.sleep(100);
        }
        assertFalse(controller.isConnected());
    }

    @Test
    public void djiChannelCarriesFramesBothWays() throws Exception {
        final FlightController fc = new FlightController("fc-1", "1.0", 0.0, 0.0);
        final List<byte[]> onDevice = new CopyOnWriteArrayList<>();
        final DjiOnboardMessageSender channel = new DjiOnboardMessageSender(
                LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()), new VehicleModelContainer(), 100);
        channel.setUpKeyListeners(fc);
        // With no onboard device attached the channel reports NotConnected. Attaching one through
        // setStandInOnboardDevice switches it to ReadyToTransfer.
        assertEquals(OnboardMessageSender.State.NotConnected, channel.getState());
        fc.setStandInOnboardDevice(onDevice::add);
        assertEquals(OnboardMessageSender.State.ReadyToTransfer, channel.getState());

        // runBlocking drives the suspend sendMessage from plain Java and returns once the send has
        // completed. That is why onDevice can be read right after it.
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, cont) -> channel.sendMessage(
                new OnboardMessage((byte) -2, new byte[]{7}, MessageIdentity.Outgoing.nextForSingleMessageActivity("ping")), cont));
        final OnboardMessage received = OnboardMessage.parseMessage(onDevice.get(0));
        assertTrue(received.isValid());
        assertEquals(-2, received.getId());

        final List<OnboardMessage> handled = new CopyOnWriteArrayList<>();
        channel.addHandler(handled::add);
        // handled is read at once with no wait, so the frame must reach the added handler on the
        // calling thread.
        fc.sendDataFromStandInOnboardDevice(new OnboardMessage((byte) 4, new byte[]{1}, MessageIdentity.Incoming.next()).toByteArray());
        assertEquals(4, handled.get(0).getId());
    }
}
