/*
 * Stand-in for the ground-control station (a server that commands vehicles, not rebuilt here): a
 * small program speaking the project's vehicle protocol on loopback. It connects to the app's port
 * (or finds the app by SSDP), sends Register_peer, answers Register_device, prints the telemetry,
 * notifications and responses it receives, and sends the commands its arguments name.
 */
package standin.station;

import com.dalrevo.ucs.vsm.proto.VsmDefinitionsProto.Field_semantic;
import com.dalrevo.ucs.vsm.proto.VsmDefinitionsProto.Peer_type;
import com.dalrevo.ucs.vsm.proto.VsmDefinitionsProto.Status_code;
import com.dalrevo.ucs.vsm.proto.VsmMessagesProto.Device_command;
import com.dalrevo.ucs.vsm.proto.VsmMessagesProto.Device_response;
import com.dalrevo.ucs.vsm.proto.VsmMessagesProto.Device_status;
import com.dalrevo.ucs.vsm.proto.VsmMessagesProto.Field_value;
import com.dalrevo.ucs.vsm.proto.VsmMessagesProto.Parameter_field;
import com.dalrevo.ucs.vsm.proto.VsmMessagesProto.Register_command;
import com.dalrevo.ucs.vsm.proto.VsmMessagesProto.Register_device;
import com.dalrevo.ucs.vsm.proto.VsmMessagesProto.Register_field;
import com.dalrevo.ucs.vsm.proto.VsmMessagesProto.Register_peer;
import com.dalrevo.ucs.vsm.proto.VsmMessagesProto.Register_subsystem;
import com.dalrevo.ucs.vsm.proto.VsmMessagesProto.Telemetry_field;
import com.dalrevo.ucs.vsm.proto.VsmMessagesProto.Vsm_message;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Usage: StationStandIn [--host H] [--port P | --ssdp] [--version MAJOR.MINOR] [--quiet] [--stay S]
 * [command[:arg=value,...] [+sub_command[:arg=value,...] ...] ...]
 * <p>
 * Commands and arguments are named as the app registers them (e.g. takeoff, land, return_home,
 * waypoint:latitude=0.9931,longitude=0.4206,altitude_amsl=120); a "+" token is a sub-command of
 * the command before it (the items of mission_upload). Values go as the protocol carries them:
 * angles, latitudes and longitudes in radians; true/false as booleans, anything not numeric as
 * text. Commands are sent one by one, each after the answer to the one before, once the vehicle
 * is registered; the program then stays S seconds (default 10) and exits.
 */
public final class StationStandIn {
    private static final String SSDP_GROUP = "239.198.46.46";
    private static final int SSDP_PORT = 1991;

    private final Map<String, Register_command> commands = new HashMap<>();
    private final Map<Integer, String> commandNames = new HashMap<>();
    private final Map<Integer, Register_field> telemetryFields = new HashMap<>();
    private final Map<Integer, CompletableFuture<Device_response>> pending = new ConcurrentHashMap<>();
    private final CompletableFuture<Integer> registeredDevice = new CompletableFuture<>();
    private final AtomicInteger messageIds = new AtomicInteger(1000);
    private OutputStream output;
    private boolean quiet;

    public static void main(String[] args) throws Exception {
        new StationStandIn().run(args);
    }

    private void run(String[] args) throws Exception {
        String host = "127.0.0.1";
        int port = 54322;
        boolean ssdp = false;
        String version = "4.0";
        long staySeconds = 10;
        final List<Device_command.Builder> toSend = new ArrayList<>();
        final List<String> pendingTokens = new ArrayList<>();
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--host": host = args[++i]; break;
                case "--port": port = Integer.parseInt(args[++i]); break;
                case "--ssdp": ssdp = true; break;
                case "--version": version = args[++i]; break;
                case "--quiet": quiet = true; break;
                case "--stay": staySeconds = Long.parseLong(args[++i]); break;
                default: pendingTokens.add(args[i]);
            }
        }
        final InetSocketAddress address = ssdp ? findBySsdp() : new InetSocketAddress(host, port);
        System.out.println("Connecting to the app at " + address);
        try (Socket socket = new Socket(address.getAddress(), address.getPort())) {
            output = socket.getOutputStream();
            final Thread reader = new Thread(() -> read(socket), "station-reader");
            reader.setDaemon(true);
            reader.start();

            final String[] majorMinor = version.split("\\.");
            send(Vsm_message.newBuilder().setMessageId(messageIds.incrementAndGet()).setDeviceId(0)
                    .setRegisterPeer(Register_peer.newBuilder().setPeerId((int) (ProcessHandle.current().pid() & 0x7fffffff))
                            .setVersionMajor(Integer.parseInt(majorMinor[0])).setVersionMinor(Integer.parseInt(majorMinor[1]))
                            .setVersionBuild(version + ".0").setPeerType(Peer_type.PEER_TYPE_SERVER)).build());

            if (!pendingTokens.isEmpty()) {
                System.out.println("Waiting for the vehicle to register...");
                final int deviceId = registeredDevice.get(10, TimeUnit.MINUTES);
                for (String token : pendingTokens) {
                    if (token.startsWith("+") && !toSend.isEmpty()) {
                        toSend.get(toSend.size() - 1).addSubCommands(parseCommand(token.substring(1)));
                    } else {
                        toSend.add(parseCommand(token));
                    }
                }
                for (Device_command.Builder command : toSend) {
                    sendCommand(deviceId, command.build());
                }
            }
            Thread.sleep(TimeUnit.SECONDS.toMillis(staySeconds));
        }
    }

    /**
     * Waits for the app's announcement (NOTIFY) or its answer to an M-SEARCH for ugcs:vsm.
     */
    private static InetSocketAddress findBySsdp() throws IOException {
        try (MulticastSocket socket = new MulticastSocket(SSDP_PORT)) {
            final InetAddress group = InetAddress.getByName(SSDP_GROUP);
            socket.joinGroup(group);
            socket.setSoTimeout(5000);
            final byte[] search = "M-SEARCH * HTTP/1.1\r\nST: ugcs:vsm\r\n\r\n".getBytes(StandardCharsets.UTF_8);
            final byte[] buffer = new byte[2048];
            for (int attempt = 0; attempt < 12; attempt++) {
                socket.send(new DatagramPacket(search, search.length, group, SSDP_PORT));
                try {
                    while (true) {
                        final DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                        socket.receive(packet);
                        final String text = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
                        if (!text.contains("ugcs:vsm") || text.startsWith("M-SEARCH")) {
                            continue;
                        }
                        for (String line : text.split("\r\n")) {
                            if (line.toLowerCase().startsWith("location:")) {
                                final URI location = URI.create(line.substring(line.indexOf(':') + 1).trim());
                                return new InetSocketAddress(location.getHost(), location.getPort());
                            }
                        }
                    }
                } catch (SocketTimeoutException e) {
                    System.out.println("No SSDP answer yet...");
                }
            }
        }
        throw new IOException("The app was not found by SSDP");
    }

    private Device_command.Builder parseCommand(String token) {
        final int colon = token.indexOf(':');
        final String name = colon < 0 ? token : token.substring(0, colon);
        final Register_command registered = commands.get(name);
        if (registered == null) {
            throw new IllegalArgumentException("The vehicle registered no command " + name + "; it has " + commands.keySet());
        }
        final Device_command.Builder command = Device_command.newBuilder().setCommandId(registered.getId());
        if (colon < 0) {
            return command;
        }
        for (String argument : token.substring(colon + 1).split(",")) {
            final String[] nameValue = argument.split("=", 2);
            final Register_field parameter = registered.getParametersList().stream()
                    .filter(field -> field.getName().equals(nameValue[0])).findFirst()
                    .orElseThrow(() -> new IllegalArgumentException("Command " + name + " has no argument " + nameValue[0]));
            command.addParameters(Parameter_field.newBuilder().setFieldId(parameter.getFieldId())
                    .setValue(toValue(parameter.getSemantic(), nameValue[1])));
        }
        return command;
    }

    private static Field_value.Builder toValue(Field_semantic semantic, String text) {
        if (text.equals("true") || text.equals("false")) {
            return Field_value.newBuilder().setBoolValue(Boolean.parseBoolean(text));
        }
        try {
            final double number = Double.parseDouble(text);
            if (semantic == Field_semantic.FIELD_SEMANTIC_ENUM) {
                return Field_value.newBuilder().setIntValue((long) number);
            }
            return Field_value.newBuilder().setDoubleValue(number);
        } catch (NumberFormatException e) {
            return Field_value.newBuilder().setStringValue(text);
        }
    }

    private void sendCommand(int deviceId, Device_command command) throws Exception {
        final int messageId = messageIds.incrementAndGet();
        final CompletableFuture<Device_response> response = new CompletableFuture<>();
        pending.put(messageId, response);
        System.out.println(">> #" + messageId + " " + commandNames.get(command.getCommandId())
                + " (" + command.getParametersCount() + " arguments, " + command.getSubCommandsCount() + " sub-commands)");
        send(Vsm_message.newBuilder().setMessageId(messageId).setDeviceId(deviceId).setResponseRequired(true)
                .addDeviceCommands(command).build());
        response.get(2, TimeUnit.MINUTES);
    }

    private synchronized void send(Vsm_message message) throws IOException {
        message.writeDelimitedTo(output);
        output.flush();
    }

    private void read(Socket socket) {
        try {
            final InputStream input = socket.getInputStream();
            Vsm_message message;
            while ((message = Vsm_message.parseDelimitedFrom(input)) != null) {
                onMessage(message);
            }
            System.out.println("The app closed the connection");
        } catch (IOException e) {
            System.out.println("Connection ended: " + e.getMessage());
        }
    }

    private void onMessage(Vsm_message message) throws IOException {
        if (message.hasRegisterPeer()) {
            final Register_peer peer = message.getRegisterPeer();
            System.out.println("<< register_peer: app " + peer.getPeerId() + " version " + peer.getVersionMajor() + "."
                    + peer.getVersionMinor() + " (" + peer.getVersionBuild() + ")");
            answer(message, Status_code.STATUS_OK);
        }
        if (message.hasRegisterDevice()) {
            onRegisterDevice(message);
        }
        if (message.hasDeviceStatus()) {
            printStatus(message.getDeviceId(), message.getDeviceStatus());
            // the app sends the device's first status once it takes the device's commands
            registeredDevice.complete(message.getDeviceId());
        }
        if (message.hasDeviceResponse()) {
            final Device_response response = message.getDeviceResponse();
            System.out.println("<< response #" + message.getMessageId() + ": " + response.getCode()
                    + (response.getStatus().isEmpty() ? "" : " \"" + response.getStatus() + "\"")
                    + (response.hasMissionId() ? " mission_id " + response.getMissionId()
                    + ", " + response.getMissionCommandMapCount() + " mission commands mapped" : ""));
            final CompletableFuture<Device_response> waiting = pending.remove(message.getMessageId());
            if (waiting != null) {
                waiting.complete(response);
            }
        }
        if (message.hasUnregisterDevice()) {
            System.out.println("<< unregister_device " + message.getDeviceId());
        }
    }

    private void onRegisterDevice(Vsm_message message) throws IOException {
        final Register_device device = message.getRegisterDevice();
        final StringBuilder text = new StringBuilder("<< register_device " + message.getDeviceId() + ":");
        device.getPropertiesList().forEach(property -> text.append(' ').append(property.getName()).append('=')
                .append(format(property.getValue())));
        for (Register_subsystem subsystem : device.getSubsystemsList()) {
            text.append("\n   ").append(subsystem.getType()).append(": ").append(subsystem.getTelemetryFieldsCount())
                    .append(" telemetry fields, commands");
            for (Register_field field : subsystem.getTelemetryFieldsList()) {
                telemetryFields.put(field.getFieldId(), field);
            }
            for (Register_command command : subsystem.getCommandsList()) {
                commands.put(command.getName(), command);
                commandNames.put(command.getId(), command.getName());
                text.append(' ').append(command.getName());
            }
        }
        System.out.println(text);
        answer(message, Status_code.STATUS_OK);
    }

    private void printStatus(int deviceId, Device_status status) {
        for (int i = 0; i < status.getStatusMessagesCount(); i++) {
            System.out.println("<< notification (" + (i < status.getMessagesSeverityCount() ? status.getMessagesSeverity(i) : "")
                    + "): " + status.getStatusMessages(i));
        }
        if (status.getTelemetryFieldsCount() > 0 && !quiet) {
            final StringBuilder text = new StringBuilder("<< telemetry " + deviceId + ":");
            for (Telemetry_field field : status.getTelemetryFieldsList()) {
                final Register_field registered = telemetryFields.get(field.getFieldId());
                text.append(' ').append(registered == null ? "#" + field.getFieldId() : registered.getName())
                        .append('=').append(format(field.getValue()));
            }
            System.out.println(text);
        }
    }

    private static String format(Field_value value) {
        if (value.hasMetaValue()) return "n/a";
        if (value.hasDoubleValue()) return String.valueOf(value.getDoubleValue());
        if (value.hasFloatValue()) return String.valueOf(value.getFloatValue());
        if (value.hasIntValue()) return String.valueOf(value.getIntValue());
        if (value.hasBoolValue()) return String.valueOf(value.getBoolValue());
        return "\"" + value.getStringValue() + "\"";
    }

    private void answer(Vsm_message request, Status_code code) throws IOException {
        send(Vsm_message.newBuilder().setMessageId(request.getMessageId()).setDeviceId(request.getDeviceId())
                .setDeviceResponse(Device_response.newBuilder().setCode(code)).build());
    }
}
