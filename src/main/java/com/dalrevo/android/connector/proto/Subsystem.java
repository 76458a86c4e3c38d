/*
 * Collects one subsystem's telemetry fields and commands, each command with its arguments, and
 * builds the Register_subsystem message from them through the registrator interface. Telemetry and
 * argument ids come from one static counter shared by every instance. They are therefore unique
 * across all subsystems in the process, but they depend on the order of add calls. Command ids
 * come from the caller unchecked. The lists are read only when getRegisterSubsystemMessage runs,
 * so everything must be added before that call.
 */
package com.dalrevo.android.connector.proto;

import com.dalrevo.android.connector.proto.ProtoFieldConstants.CommandArgKey;
import com.dalrevo.android.connector.proto.ProtoFieldConstants.CommandKey;
import com.dalrevo.android.connector.proto.ProtoFieldConstants.TelemetryField;
import com.dalrevo.android.connector.vsm.task.RegisterDeviceTask;
import com.dalrevo.ucs.vsm.proto.VsmDefinitionsProto;
import com.dalrevo.ucs.vsm.proto.VsmMessagesProto;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A subsystem the vehicle registers beside its own ones (a payload, for example): its telemetry
 * fields and commands. Telemetry fields and command arguments get ids from 1001 on, clear of the
 * ids of ProtoFieldConstants; command ids are given by the caller.
 */
public class Subsystem implements RegisterDeviceTask.ICustomSubsystemRegistrator {

    /**
     * Starts at 1001 and only grows, across all instances: a first addTelemetry gets 1001 and an
     * addArgument after it gets 1002. It is never reset.
     */
    private static final AtomicInteger nextFieldId = new AtomicInteger(1001);

    private final VsmDefinitionsProto.Subsystem_type type;
    private final List<Telemetry> telemetryList = new ArrayList<>();
    private final List<Command> commands = new ArrayList<>();

    public Subsystem(VsmDefinitionsProto.Subsystem_type type) {
        this.type = type;
    }

    public Telemetry addTelemetry(String name, VsmDefinitionsProto.Field_semantic semantic) {
        final Telemetry telemetry = new Telemetry(new TelemetryField(nextFieldId.getAndIncrement(), name), semantic);
        telemetryList.add(telemetry);
        return telemetry;
    }

    public Command addCommand(String name, int id) {
        // The id is checked neither against other commands nor against ProtoFieldConstants ids.
        final Command command = new Command(new CommandKey(id, name));
        commands.add(command);
        return command;
    }

    /**
     * Null when no telemetry field has this name.
     */
    public Telemetry findTelemetry(String name) {
        // Linear scan. Names are not kept unique, so when two fields share a name the one added
        // first is returned.
        for (Telemetry telemetry : telemetryList) {
            if (telemetry.field.key.equals(name)) {
                return telemetry;
            }
        }
        return null;
    }

    /**
     * Null when no command has this id.
     */
    public Command findCommand(int id) {
        for (Command command : commands) {
            if (command.commandKey.id == id) {
                return command;
            }
        }
        return null;
    }

    public List<Telemetry> getTelemetryList() {
        // Returns the live list, so changes made through it alter what getRegisterSubsystemMessage
        // sends.
        return telemetryList;
    }

    @Override
    public VsmMessagesProto.Register_subsystem.Builder getRegisterSubsystemMessage() {
        final VsmMessagesProto.Register_subsystem.Builder builder = VsmMessagesProto.Register_subsystem.newBuilder()
                .setType(type);
        for (Telemetry telemetry : telemetryList) {
            builder.addTelemetryFields(RegisterDeviceTask.buildRegField(telemetry.field, telemetry.semantic));
        }
        for (Command command : commands) {
            // Every command here is registered as unavailable in missions. Its parameters follow
            // in the order addArgument was called.
            final VsmMessagesProto.Register_command.Builder commandBuilder = VsmMessagesProto.Register_command.newBuilder()
                    .setId(command.commandKey.id)
                    .setName(command.commandKey.key)
                    .setAvailableInMission(false);
            for (Argument argument : command.arguments) {
                commandBuilder.addParameters(RegisterDeviceTask.buildRegField(argument.argKey, argument.semantic));
            }
            builder.addCommands(commandBuilder);
        }
        return builder;
    }

    public static class Telemetry {
        public final TelemetryField field;
        public final VsmDefinitionsProto.Field_semantic semantic;

        Telemetry(TelemetryField field, VsmDefinitionsProto.Field_semantic semantic) {
            this.field = field;
            this.semantic = semantic;
        }
    }

    public static class Command {
        public final CommandKey commandKey;
        private final List<Argument> arguments = new ArrayList<>();

        Command(CommandKey commandKey) {
            this.commandKey = commandKey;
        }

        public Command addArgument(String name, VsmDefinitionsProto.Field_semantic semantic) {
            // Returns this so that arguments can be chained; each argument takes the next shared
            // id.
            arguments.add(new Argument(new CommandArgKey(nextFieldId.getAndIncrement(), name), semantic));
            return this;
        }
    }

    private static class Argument {
        final CommandArgKey argKey;
        final VsmDefinitionsProto.Field_semantic semantic;

        Argument(CommandArgKey argKey, VsmDefinitionsProto.Field_semantic semantic) {
            this.argKey = argKey;
            this.semantic = semantic;
        }
    }
}
