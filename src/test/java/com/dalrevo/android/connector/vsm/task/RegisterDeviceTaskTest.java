/*
 * Runs RegisterDeviceTask over MessageSession proxies made with java.lang.reflect.Proxy, so
 * registration needs no network or station. One proxy answers every sendAsync at once with
 * STATUS_OK and keeps the request in the sent field. The other cancels the task instead of
 * answering. The tests check two things: a round that ends without an answer still fails after an
 * earlier round succeeded, and the registration message lists each telemetry field and the
 * expected commands under their constants.
 */
package com.dalrevo.android.connector.vsm.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.dalrevo.android.connector.PeerInfo;
import com.dalrevo.android.connector.proto.ProtoFieldConstants.Commands;
import com.dalrevo.android.connector.proto.ProtoFieldConstants.Telemetry;
import com.dalrevo.android.connector.proto.ProtoFieldConstants.TelemetryField;
import com.dalrevo.android.connector.vsm.MessageSessionWrapper;
import com.dalrevo.android.model.vehicle.VehicleModel;
import com.dalrevo.android.model.vehicle.VehicleModelContainer;
import com.dalrevo.android.model.vehicle.type.VehicleType;
import com.dalrevo.messaging.api.MessageEvent;
import com.dalrevo.messaging.api.MessageListener;
import com.dalrevo.messaging.api.MessageSession;
import com.dalrevo.ucs.vsm.proto.VsmDefinitionsProto;
import com.dalrevo.ucs.vsm.proto.VsmMessagesProto.Device_response;
import com.dalrevo.ucs.vsm.proto.VsmMessagesProto.Register_command;
import com.dalrevo.ucs.vsm.proto.VsmMessagesProto.Register_device;
import com.dalrevo.ucs.vsm.proto.VsmMessagesProto.Register_field;
import com.dalrevo.ucs.vsm.proto.VsmMessagesProto.Register_subsystem;
import com.dalrevo.ucs.vsm.proto.VsmMessagesProto.Vsm_message;

import org.junit.Test;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

public class RegisterDeviceTaskTest {
    /**
     * The last message the answering session sent. It is overwritten on each sendAsync and read by
     * the tests after registerDevice returns.
     */
    private Vsm_message sent;

    /**
     * A session whose station answers each request at once with STATUS_OK.
     */
    private MessageSession answeringSession(RegisterDeviceTask task) {
        return (MessageSession) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{MessageSession.class},
                (proxy, method, args) -> {
                    // The reply is delivered inside sendAsync, before the completed future is
                    // returned, so the task gets STATUS_OK while its own send is still running.
                    // The reply echoes the request's message id and device id.
                    if (method.getName().equals("sendAsync")) {
                        sent = (Vsm_message) args[0];
                        ((MessageListener) task).messageReceived(new MessageEvent(this, (MessageSession) proxy,
                                Vsm_message.newBuilder().setMessageId(sent.getMessageId()).setDeviceId(sent.getDeviceId())
                                        .setDeviceResponse(Device_response.newBuilder().setCode(VsmDefinitionsProto.Status_code.STATUS_OK))
                                        .build()));
                        return CompletableFuture.completedFuture(null);
                    }
                    // Any other interface method that returns boolean answers true. Every other
                    // method answers null, which also covers void methods.
                    return method.getReturnType() == boolean.class ? Boolean.TRUE : null;
                });
    }

    /**
     * A session whose listener is cancelled at once, so the round ends without any answer.
     */
    private static MessageSession cancellingSession(RegisterDeviceTask task) {
        return (MessageSession) Proxy.newProxyInstance(RegisterDeviceTaskTest.class.getClassLoader(), new Class<?>[]{MessageSession.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("sendAsync")) {
                        // The task is told it is cancelled while its request is being sent, and no
                        // MessageEvent ever follows, so the round ends with no answer at all.
                        task.cancelled();
                        return CompletableFuture.completedFuture(null);
                    }
                    return method.getReturnType() == boolean.class ? Boolean.TRUE : null;
                });
    }

    @Test
    public void roundEndedWithoutAnswerFailsAfterAnEarlierSuccess() throws Exception {
        final RegisterDeviceTask task = new RegisterDeviceTask();
        final VehicleModel vm = new VehicleModelContainer().connect(VehicleType.EMU_COPTER, "sn-7");
        final PeerInfo peer = new PeerInfo(5, 3, 4, "0");
        // The first round succeeds and leaves the task after one OK answer; the same task is then
        // used again.
        task.registerDevice(new MessageSessionWrapper(answeringSession(task), peer), vm);

        // The task, vehicle and peer are all reused, so an OK left over from the first round must
        // not let the cancelled round pass. The round has to end in this exception with exactly
        // this message.
        final RuntimeException error = assertThrows(RuntimeException.class,
                () -> task.registerDevice(new MessageSessionWrapper(cancellingSession(task), peer), vm));
        assertEquals("The server returned the error on register device request.", error.getMessage());
    }

    @Test
    public void registrationNamesEveryFieldAndCommandByItsConstant() throws Exception {
        final RegisterDeviceTask task = new RegisterDeviceTask();
        final VehicleModel vm = new VehicleModelContainer().connect(VehicleType.EMU_COPTER, "sn-7");
        task.registerDevice(new MessageSessionWrapper(answeringSession(task), new PeerInfo(5, 3, 4, "0")), vm);

        // The device is addressed by the vehicle's session id, not by its serial number.
        assertEquals(vm.droneInfo.vehicleSessionId, sent.getDeviceId());
        final Register_device device = sent.getRegisterDevice();
        final Map<Integer, String> telemetry = new HashMap<>();
        final Map<String, Integer> commands = new HashMap<>();
        for (Register_subsystem subsystem : device.getSubsystemsList()) {
            for (Register_field field : subsystem.getTelemetryFieldsList()) {
                // put returns null only for an id not seen before, so this fails when the same
                // telemetry field id is registered twice, in one subsystem or in two.
                assertEquals(null, telemetry.put(field.getFieldId(), field.getName()));
            }
            for (Register_command command : subsystem.getCommandsList()) {
                // Commands are keyed by name, so the checks below can look each one up by its
                // constant's key and compare ids.
                commands.put(command.getName(), command.getId());
            }
        }
        // Equal sizes plus one lookup per constant mean the registered ids are exactly those of
        // ALL_TELEMETRY_FIELDS, each under its constant's key.
        assertEquals(Telemetry.ALL_TELEMETRY_FIELDS.size(), telemetry.size());
        for (TelemetryField field : Telemetry.ALL_TELEMETRY_FIELDS) {
            assertEquals(field.key, telemetry.get(field.id));
        }
        assertEquals(Integer.valueOf(Commands.MISSION_UPLOAD.id), commands.get(Commands.MISSION_UPLOAD.key));
        assertEquals(Integer.valueOf(Commands.DIRECT_PAYLOAD_CONTROL.id), commands.get(Commands.DIRECT_PAYLOAD_CONTROL.key));
        // For an EMU_COPTER no recording-control command may be registered, even though the other
        // commands are.
        assertTrue(!commands.containsKey(Commands.RECORDING_CONTROL.key));
    }
}
