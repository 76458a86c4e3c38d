/*
 * Bridges the ground-control message channel and a Skyhub payload board reached over the onboard
 * link. Device commands in incoming Vsm_message objects go through the Convertor into
 * PayloadMessage chunks, which are wrapped as onboard messages and sent. Onboard traffic coming
 * back is gated by isMessageProcessingEnabled and dispatched by id. Payload chunks are reassembled
 * by PayloadMessageStorage, which calls payloadComplete, and the result is forwarded to the UCS.
 * Pongs mark the link as connected, and pong timeouts mark it as disconnected. Target-waypoint
 * telemetry drives the mission state machine, which is guarded by missionStateLock and announced
 * through missionEvent.
 */
package com.dalrevo.android.vsm.dji.gpr.logic

import com.dalrevo.android.connector.proto.ProtoFieldConstants
import com.dalrevo.android.connector.vsm.MessageSessionWrapper
import com.dalrevo.android.connector.vsm.messageHandlers.MessageHandler
import com.dalrevo.android.connector.vsm.task.AbstractProtoTask
import com.dalrevo.android.domain.VsmException
import com.dalrevo.android.model.mission.Mission
import com.dalrevo.android.model.vehicle.VehicleModelContainer
import com.dalrevo.android.mstreamer.MediaStreamerContainer
import com.dalrevo.android.shared.utils.prefs.BaseAppPrefs
import com.dalrevo.android.vsm.dji.gpr.logic.handlers.OnboardMessageHandler
import com.dalrevo.android.vsm.dji.gpr.messaging.SkyhubMessageSender
import com.dalrevo.android.vsm.dji.gpr.messaging.SkyhubSubsystem
import com.dalrevo.android.vsm.dji.gpr.messaging.skyhub_to_vsm_messages.SkyhubMessageBody
import com.dalrevo.android.vsm.dji.gpr.messaging.skyhub_to_vsm_messages.SkyhubTelemetryField
import com.dalrevo.android.vsm.dji.gpr.messaging.skyhub_to_vsm_messages.SkyhubToVsmMessage
import com.dalrevo.android.vsm.dji.gpr.messaging.skyhub_to_vsm_messages.TelemetryFields
import com.dalrevo.android.vsm.dji.gpr.messaging.vsm_to_skyhub_messages.ClearMissionMsg
import com.dalrevo.android.vsm.dji.gpr.messaging.vsm_to_skyhub_messages.UploadMissionMsg
import com.dalrevo.android.vsm.dji.gpr.protocol.Version
import com.dalrevo.android.vsm.dji.gpr.protocol.conversion.Convertor
import com.dalrevo.android.vsm.dji.gpr.protocol.conversion.IPayloadInfoProvider
import com.dalrevo.android.vsm.dji.gpr.protocol.conversion.PayloadSubsystem
import com.dalrevo.android.vsm.dji.gpr.protocol.onboard.CompletePayloadMessage
import com.dalrevo.android.vsm.dji.gpr.protocol.onboard.OnboardMessage
import com.dalrevo.android.vsm.dji.gpr.protocol.onboard.PayloadMessage
import com.dalrevo.android.vsm.dji.gpr.protocol.onboard.PongMessage
import com.dalrevo.android.vsm.dji.utils.prefs.DjiVsmPrefs
import com.dalrevo.android.vsm.djishared.R
import com.dalrevo.common.ResourcesAccessor
import com.dalrevo.common.ToFutureAdapter
import com.dalrevo.common.ToFutureAdapter.Companion.asFuture
import com.dalrevo.common.events.EventWithArgs
import com.dalrevo.diagnostics.messageIdFormattedForLog
import com.dalrevo.ucs.vsm.proto.VsmDefinitionsProto.Field_semantic.FIELD_SEMANTIC_BOOL
import com.dalrevo.ucs.vsm.proto.VsmDefinitionsProto.Field_semantic.FIELD_SEMANTIC_NUMERIC
import com.dalrevo.ucs.vsm.proto.VsmDefinitionsProto.Field_semantic.FIELD_SEMANTIC_STRING
import com.dalrevo.ucs.vsm.proto.VsmMessagesProto

import java.util.UnknownFormatConversionException
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService

import java8.util.concurrent.CompletableFuture

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.onEach

import timber.log.Timber

/**
 * The controller acts as the UCS message handler, the onboard handler, the completion handler for
 * chunk reassembly, and the subsystem provider that the Convertor reads.
 */
class PayloadController(
    private val convertor: Convertor,
    private val onboardMessageSender: OnboardMessageSender,
    onboardMessageReceiver: OnboardMessageReceiver,
    private val ucsSender: UcsSender,
    private val connector: AbstractProtoTask.TaskSupport,
    prefs: DjiVsmPrefs,
    vehicleModelContainer: VehicleModelContainer,
    msc: MediaStreamerContainer?,
    private val resourcesAccessor: ResourcesAccessor
) : MessageHandler(vehicleModelContainer), OnboardMessageHandler, PayloadMessageStorage.IPayloadCompleteHandler,
    IPayloadInfoProvider {

    /**
     * Stays false until startSkyhubCommunication runs. While it is false, UCS commands are
     * rejected, incoming onboard messages are dropped, and send throws.
     */
    private var isMessageProcessingEnabled = false

    private val raiseMissionEvent = EventWithArgs.Emitter<MissionEvent>()

    /**
     * Use [raiseMissionEvent] for event invocation.
     */
    val missionEvent = raiseMissionEvent.event

    /**
     * Use [missionStateLock] to get/set value.
     */
    var missionState: MissionState = MissionState.Unknown(null)
    /**
     * Guards reads and writes of missionState, so that the previous state and the new state are
     * swapped atomically in onTargetWaypointIndexReceivedFromSkyhub and onSkyhubDisconnected.
     */
    val missionStateLock = Any()

    /**
     * Moves to Connected on the first pong or on a protocol version change, and back to
     * NotConnected on a pong timeout or when communication is stopped. upload and clearMission
     * read it once into a local.
     */
    var connectionStatus: ConnectionStatus = ConnectionStatus.NotConnected

    /**
     * Used only by upload and clearMission. Raw command chunks go through send instead.
     */
    private val toSkyhub = SkyhubMessageSender(onboardMessageSender)
    /**
     * Collects PayloadMessage chunks and calls payloadComplete on this controller once a message
     * is whole.
     */
    private val storage = PayloadMessageStorage(this)
    /**
     * Held in a set, so adding the same listener twice registers it once. The order in which
     * listeners are notified is not defined.
     */
    private val listeners = HashSet<PayloadControllerListener>()
    /**
     * Filled in init. Its order is the order in which empty-field messages are sent on disconnect,
     * and the order in which the Convertor sees subsystems.
     */
    private val subsystems = mutableListOf<PayloadSubsystem>()

    /**
     * Created with the shared worker executor and registered as a listener in init, so it sees
     * every payload chunk, completed message and pong.
     */
    val state = PayloadStateStorage(msc, prefs, messageProcessingWorker)

    /**
     * Pings advertise the highest protocol version this side supports. The service is started and
     * stopped together with the pong service.
     */
    private val pingService = PingService(onboardMessageSender, 1000L, SKYHUB_PROTOCOL_VERSION_VSM_SUPPORTED)
    /**
     * A missing pong within the configured timeout triggers pongServiceOnTimeout, which treats the
     * Skyhub as disconnected.
     */
    private val pongService = PongService(onboardMessageReceiver, 3000L)


    init {
        pongService.addListener(object : PongService.Listener {
            override fun onTimeout() {
                pongServiceOnTimeout()
            }
        })
        // Each payload subsystem gets the same telemetry fields plus one command, with its own
        // command id.
        subsystems.add(createPayloadSubsystem(SkyhubSubsystem.Gpr.id, 118))
        subsystems.add(createPayloadSubsystem(SkyhubSubsystem.Magnetometer.id, 119))
        subsystems.add(createPayloadSubsystem(SkyhubSubsystem.GasAnalyser.id, 120))
        // The flight-controller subsystem carries the mission telemetry that handleSkyhubTelemetry
        // reacts to.
        subsystems.add(createSkyhubSubsystem())
        // Lets the Convertor query getSubsystems when it builds or converts messages.
        convertor.payloadInfoProvider = this

        addPayloadControllerListener(state)

        prefs.registerOnPreferenceChangedListener(object : BaseAppPrefs.OnPreferenceChangedListener {
            override fun onPreferenceChanged(prefs: BaseAppPrefs, key: String) {
                this@PayloadController.onPreferenceChanged(prefs as DjiVsmPrefs, key)
            }
        })

        // If the preference is off, processing stays disabled until the preference changes.
        if (prefs.isDroneCustomPayloadEnabled)
            startSkyhubCommunication()
        Timber.i("Payload controller initialized. Message processing is %s.", if (isMessageProcessingEnabled) "enabled" else "disabled")
    }

    /**
     * Toggles communication when the custom payload preference flips. A repeated start or stop
     * fails the check in the called method with IllegalStateException.
     */
    private fun onPreferenceChanged(prefs: DjiVsmPrefs, key: String) {
        when (key) {
            "PREF_DRONE_CUSTOM_PAYLOAD_ENABLED_KEY" -> if (prefs.isDroneCustomPayloadEnabled) startSkyhubCommunication() else stopSkyhubCommunication()
        }
    }

    /**
     * Requires processing to be enabled. The flag is cleared in finally even if stopping a service
     * throws. onSkyhubDisconnected resets the connection and mission state and blanks the UCS
     * telemetry.
     */
    private fun stopSkyhubCommunication() {
        check(isMessageProcessingEnabled) { "Communication with the Skyhub isn't started." }
        try {
            pingService.stop()
            pongService.stop()
            onSkyhubDisconnected()
        } finally {
            isMessageProcessingEnabled = false
            Timber.i("Communication with skyhub has been disabled.")
        }
    }

    /**
     * Requires processing to be disabled. Both services are scheduled on messageProcessingWorker,
     * and the flag is set in finally even if a start throws.
     */
    private fun startSkyhubCommunication() {
        check(!isMessageProcessingEnabled) { "Communication already started." }
        try {
            pingService.start(messageProcessingWorker)
            pongService.start(messageProcessingWorker)
        } finally {
            isMessageProcessingEnabled = true
            Timber.i("Communication with skyhub has been enabled.")
        }
    }

    val isConnected: Boolean
        get() = connectionStatus.isConnected

    /**
     * Listener exceptions are caught and logged per call, so one failing listener neither stops
     * the others nor the controller's own handling.
     */
    interface PayloadControllerListener {
        fun onPayloadMessage(payloadMessage: PayloadMessage)
        fun onPayloadComplete(completePayloadMessage: CompletePayloadMessage)
        fun onPong(msg: PongMessage)
    }

    fun addPayloadControllerListener(payloadControllerListener: PayloadControllerListener) {
        listeners.add(payloadControllerListener)
    }

    fun removePayloadControllerListener(payloadControllerListener: PayloadControllerListener?) {
        listeners.remove(payloadControllerListener)
    }

    /**
     * Commands the Convertor cannot map are skipped. For each mapped command, its chunks are sent
     * in a GlobalScope coroutine, and send errors are logged and swallowed by handle.
     */
    override fun processAsync(message: VsmMessagesProto.Vsm_message, msw: MessageSessionWrapper): CompletableFuture<Void> {
        val messageSession = msw.messageSession
        Timber.d("Processing incoming message #%s.", message.messageIdFormattedForLog)
        // A message without commands gets no reply and completes at once.
        if (message.deviceCommandsCount == 0) {
            Timber.d("Message #%s skipped because it doesn't contain any commands.", message.messageIdFormattedForLog)
            return CompletableFuture.completedFuture(null)
        }
        // While disabled, a failure result is sent only when the message holds a convertible
        // command other than mission upload. Otherwise the message is just logged and dropped.
        if (!isMessageProcessingEnabled) {
            if (message.hasSkyhubCommands()) {
                sendCommandResultFailure(messageSession, message,
                    VsmException(R.string.failed_to_send_data_to_skyhub, "Communication with the Skyhub is disabled in the mobile app."))
            }
            Timber.i("Message #%s processed with errors: Communication with the Skyhub is disabled.", message.messageIdFormattedForLog)
            return CompletableFuture.completedFuture(null)
        }
        val future = CompletableFuture.completedFuture<Void>(null)
        for (deviceCommand in message.deviceCommandsList) {
            Timber.d("Processing command #%d.", deviceCommand.commandId)
            if (!convertor.canConvertFrom(deviceCommand)) {
                Timber.d("Command #%d is skipped because it is not a skyhub command.", deviceCommand.commandId)
                continue
            }
            val messages = convertor.convertCommand(deviceCommand)
            // A null result from convertCommand means the command cannot be turned into chunks, so
            // it is skipped without a failure reply.
            if (messages == null) {
                Timber.d("Unable to send command #%d to the skyhub. The command skipped.", deviceCommand.commandId)
                continue
            }
            // The first convertible command met while disconnected sends a failure for the whole
            // message and returns, so later commands are not processed. Sends already launched for
            // earlier commands keep running.
            if (!connectionStatus.isConnected) {
                Timber.e("Command #%d is skipped because a Skyhub isn't connected.", deviceCommand.commandId)
                sendCommandResultFailure(messageSession, message, VsmException(R.string.skyhub_not_connected))
                return CompletableFuture.completedFuture(null)
            }
            Timber.d("%d chunks are created to retransmit command #%d to the Skyhub. Sending them asynchronously.", messages.size, deviceCommand.commandId)
            future.thenCompose {
                GlobalScope.async { send(messages) }.asFuture<Void>()
                    .handle<Void> { _, error ->
                        if (error != null) {
                            Timber.e(error, "Unable to send command #%d to the skyhub.", deviceCommand.commandId)
                        }
                        null
                    }
            }
        }
        future.thenRun {
            Timber.d("Message #%s processed.", message.messageIdFormattedForLog)
        }
        return future
    }

    /**
     * Wraps the old mission state in Unknown instead of discarding it. A later target waypoint
     * index can then resume the same mission through onTargetWaypointIndexReceivedFromSkyhub.
     */
    private fun onSkyhubDisconnected() {
        connectionStatus = ConnectionStatus.NotConnected
        Timber.i("Skyhub disconnected.")
        synchronized(missionStateLock) {
            val previousState = missionState
            missionState = MissionState.Unknown(previousState)
            if (previousState is MissionState.Executing) {
                raiseMissionEvent(MissionEvent.SkyhubDisconnectedWhileExecutingMission(previousState.mission))
            }
        }
        // Without a vehicle model and its droneInfo, no empty-field messages can be built, so the
        // UCS is not told about the loss.
        val vm = vehicleModelContainer.vehicleModel
        if (vm == null || vm.droneInfo == null) {
            return
        }
        // Sends one empty-field message per registered subsystem, so the UCS stops showing stale
        // Skyhub telemetry.
        for (ss in subsystems) {
            val vsmMessage = convertor.createEmptyFieldMessage(vm, ss)
            ucsSender.sendMessage(vsmMessage)
        }
    }

    /**
     * Mission upload commands are excluded, so a message holding only them gets no failure reply
     * while communication is disabled.
     */
    private fun VsmMessagesProto.Vsm_message.hasSkyhubCommands(): Boolean {
        val isSkyhubCommand = deviceCommandsList.any {
            convertor.canConvertFrom(it)
                && it.commandId != ProtoFieldConstants.Commands.MISSION_UPLOAD.id
        }
        return isSkyhubCommand
    }

    /**
     * Reconnects when not yet connected or when the reported protocol version changed. The new
     * Connected status starts with mission availability unknown (null) until telemetry reports it.
     */
    fun handlePong(msg: PongMessage) {
        if (connectionStatus !is ConnectionStatus.Connected || (connectionStatus as ConnectionStatus.Connected).skyhubProtocolVersion != msg.protocolVersion) {
            Timber.i("Skyhub connected. Protocol version %s.", msg.protocolVersion)
            synchronized(connectionStatus) {
                connectionStatus = ConnectionStatus.Connected(msg.protocolVersion, null)
            }
        }
        for (listener in listeners) {
            try {
                listener.onPong(msg)
            } catch (e: Exception) {
                Timber.e(e)
            }
        }
    }

    /**
     * Every chunk is stored before listeners see it. Storage may call payloadComplete during
     * putMessage, before the listeners here run.
     */
    fun handlePayloadMessage(message: PayloadMessage) {
        storage.putMessage(message)
        for (listener in listeners) {
            try {
                listener.onPayloadMessage(message)
            } catch (e: Exception) {
                Timber.e(e)
            }
        }
    }

    /**
     * Chunks are sent one after another, in array order, inside the calling coroutine. Each is
     * wrapped in an onboard message with id -4 and keeps its diagnosticId for logging.
     */
    suspend fun send(chunks: Array<PayloadMessage>) {
        if (!isMessageProcessingEnabled) {
            throw IllegalStateException("Communication with skyhub is disabled by settings.")
        }
        chunks.asFlow().onEach {
            val oMsg = OnboardMessage(
                (-4).toByte(),
                it.generateArray(),
                it.diagnosticId
            )
            onboardMessageSender.sendMessage(oMsg)
        }.collect()
    }

    /**
     * Listeners are notified before the completed message is parsed and forwarded to the UCS.
     */
    override fun payloadComplete(msg: CompletePayloadMessage) {
        Timber.d("Message #%d completed.", msg.identification)
        for (listener in listeners) {
            try {
                listener.onPayloadComplete(msg)
            } catch (e: Exception) {
                Timber.e(e)
            }
        }
        processMsgFromSkyhubToVsm(SkyhubToVsmMessage.from(msg))
    }

    /**
     * Reads the vehicle model from the connector. If it is null, nothing is done, not even the
     * mission telemetry handling.
     */
    private fun processMsgFromSkyhubToVsm(msg: SkyhubToVsmMessage) {
        val vm = connector.vehicleModel
        if (vm == null) {
            return
        }
        val msgBody = msg.body
        // Mission telemetry is applied before forwarding, so the state and events are updated by
        // the time the UCS gets the message.
        if (msgBody is SkyhubMessageBody.SkyhubTelemetryMessageBody) {
            handleSkyhubTelemetry(msgBody.fields)
        }
        try {
            val vsmMessage = convertor.createMessage(vm, msg)
            // A null result from createMessage means nothing is sent for this message.
            if (vsmMessage != null) {
                ucsSender.sendMessage(vsmMessage)
                Timber.d("Message #%d transmitted to the ucs.", msg.identification)
            }
        } catch (e: UnknownFormatConversionException) {
            Timber.e(e)
        }
    }

    /**
     * Only two fields are acted on here. All fields still reach the UCS through createMessage.
     */
    private fun handleSkyhubTelemetry(telemetry: List<SkyhubTelemetryField>) {
        telemetry.forEach {
            when (it) {
                is TelemetryFields.IsMissionExecutionAvailable -> {
                    synchronized(connectionStatus) {
                        // Availability is recorded only while connected, and the current protocol
                        // version is kept. A disconnected status ignores the field.
                        if (connectionStatus is ConnectionStatus.Connected) {
                            connectionStatus = ConnectionStatus.Connected((connectionStatus as ConnectionStatus.Connected).skyhubProtocolVersion, it.value)
                        }
                    }
                }
                is TelemetryFields.TargetWaypointIndex -> onTargetWaypointIndexReceivedFromSkyhub(it.value)
                else -> {}
            }
        }
    }

    /**
     * A null value means no mission is executing, and a number is the current target waypoint. For
     * example, Uploaded(m) with 5 waypoints plus value 0 becomes Executing(m,0) and raises
     * ExecutionStarted. Value 2 then gives TargetWaypointChanged, and null gives Uploaded(m) and
     * raises ExecutionCompleted.
     */
    private fun onTargetWaypointIndexReceivedFromSkyhub(value: Int?) {
        var missionEvent: MissionEvent?
        val previousMissionState =
            synchronized(missionStateLock) {
                val prevState = missionState
                val newState = if (value == null) {
                    when (prevState) {
                        is MissionState.Unknown, is MissionState.Illegal, is MissionState.NotUploaded -> MissionState.NotUploaded
                        is MissionState.Uploaded -> prevState
                        is MissionState.Executing -> MissionState.Uploaded(prevState.mission)
                    }
                } else {
                    when (prevState) {
                        is MissionState.Unknown -> {
                            // Resuming after a disconnect works only if the wrapped state holds a
                            // mission and value is at most waypointCount - 1. With 5 waypoints, 3
                            // resumes and 7 is Illegal. Only one level of wrapping is checked, so
                            // Unknown(Unknown(...)) gives Illegal.
                            val prevPrevMission = prevState.previousState
                            if (prevPrevMission is MissionContainer && prevPrevMission.mission.waypointCount - 1 >= value) {
                                MissionState.Executing(prevPrevMission.mission, value)
                            } else {
                                MissionState.Illegal.targetWpReceivedUnexpectedly(value)
                            }
                        }
                        is MissionState.Illegal, is MissionState.NotUploaded -> MissionState.Illegal.targetWpReceivedUnexpectedly(value)
                        is MissionState.Uploaded -> MissionState.Executing(prevState.mission, value)
                        is MissionState.Executing -> {
                            if (prevState.targetWaypointIndex != value) {
                                MissionState.Executing(prevState.mission, value)
                            } else {
                                // The same index again keeps the state object, and the event step
                                // below yields no event for it.
                                prevState
                            }
                        }
                    }
                }
                missionState = newState
                // The previous state is returned out of the lock so the event can be chosen and
                // raised without holding missionStateLock.
                prevState
            }
        // The event is derived from the previous state by the same branches as the state change.
        // Both when blocks must be changed together or state and event will disagree.
        missionEvent =
            if (value == null) {
                when (previousMissionState) {
                    is MissionState.Unknown, is MissionState.Illegal, is MissionState.NotUploaded -> null
                    is MissionState.Uploaded -> null
                    is MissionState.Executing -> MissionEvent.ExecutionCompleted
                }
            } else {
                when (previousMissionState) {
                    is MissionState.Unknown -> {
                        val unknownPrevMission = previousMissionState.previousState
                        if (unknownPrevMission is MissionContainer && unknownPrevMission.mission.waypointCount - 1 >= value) {
                            MissionEvent.ContinueExecutingAfterReconnect(
                                unknownPrevMission.mission, value
                            )
                        } else {
                            null
                        }
                    }
                    is MissionState.Illegal, is MissionState.NotUploaded -> null
                    is MissionState.Uploaded -> MissionEvent.ExecutionStarted(previousMissionState.mission, value)
                    is MissionState.Executing -> {
                        if (previousMissionState.targetWaypointIndex != value) {
                            MissionEvent.TargetWaypointChanged(previousMissionState.mission, value)
                        } else {
                            null
                        }
                    }
                }
            }
        missionEvent?.let { raiseMissionEvent(it) }
    }

    /**
     * Messages are dropped while processing is disabled or when isValid is false. Id 2 carries a
     * payload chunk, id 4 a pong, and any other id is ignored.
     */
    override fun handle(message: OnboardMessage) {
        Timber.d("Payload message #%s received from the skyhub.", message.diagnosticId)

        if (!isMessageProcessingEnabled) {
            Timber.d("Payload message #%s skipped because communication with Skyhub is disabled.", message.diagnosticId)
            return
        }

        if (!message.isValid) {
            Timber.d("Payload message #%s has violated checksum and has skipped.", message.diagnosticId)
            return
        }

        when (message.id) {
            2.toByte() -> handlePayloadMessage(PayloadMessage.parseMessageData(message.payload))
            4.toByte() -> handlePong(PongMessage.deserialize(message.payload))
        }
    }

    override fun getSubsystems(): Iterable<PayloadSubsystem> = subsystems

    private fun pongServiceOnTimeout() {
        onSkyhubDisconnected()
    }

    /**
     * The given command id becomes the UCS command for this subsystem's payload_command, with a
     * single string argument.
     */
    private fun createPayloadSubsystem(skyhubSubsystemId: Byte, commandId: Int): PayloadSubsystem {
        val ss = PayloadSubsystem(skyhubSubsystemId)
        ss.addTelemetry(
            "subsystem_name",
            FIELD_SEMANTIC_STRING
        )
        ss.addTelemetry("payload_status", FIELD_SEMANTIC_STRING)
        ss.addTelemetry("payload_data", FIELD_SEMANTIC_STRING)
        ss.addTelemetry("payload_value", FIELD_SEMANTIC_STRING)
        ss.addCommand("payload_command", commandId).addArgument(
            "command",
            FIELD_SEMANTIC_STRING
        )
        return ss
    }

    /**
     * The field names must match those the Convertor maps from Skyhub telemetry.
     * handleSkyhubTelemetry reads two of them.
     */
    private fun createSkyhubSubsystem(): PayloadSubsystem {
        val ss = PayloadSubsystem(SkyhubSubsystem.FlightController.id)
        ss.addTelemetry(
            "subsystem_name",
            FIELD_SEMANTIC_STRING
        )
        ss.addTelemetry(
            "mission_execution_available",
            FIELD_SEMANTIC_BOOL
        )
        ss.addTelemetry(
            "target_waypoint_index",
            FIELD_SEMANTIC_NUMERIC
        )
        return ss
    }

    @Suppress("UNUSED")
    @JvmOverloads
    fun uploadAsync(mission: Mission, progress: (Float) -> Unit, scope: CoroutineScope = GlobalScope): CompletableFuture<Unit> =
        scope.async { upload(mission, progress) }.asFuture()

    @Throws(UnsupportedOperationException::class, IllegalStateException::class)
    suspend fun upload(m: Mission, onProgress: (Float) -> Unit) {
        Timber.d("Sending 'upload_mission' command [routeName='%s'] to the skyhub.", m.routeName)

        val cs = connectionStatus
        if (cs !is ConnectionStatus.Connected) {
            throw IllegalStateException(resourcesAccessor.getString(R.string.skyhub_not_connected))
        }
        if (cs.skyhubProtocolVersion < SKYHUB_PROTOCOL_VERSION_0_2) {
            throw UnsupportedOperationException("The Skyhub protocol v." + cs.skyhubProtocolVersion + " doesn't support mission uploading.")
        }

        val message = UploadMissionMsg(m)
        toSkyhub.send(message, onProgress)

        Timber.d("'upload_mission' [routeName='%s'] sent.", m.routeName)
        synchronized(missionStateLock) {
            missionState = MissionState.Uploaded(m)
        }
    }

    @Suppress("UNUSED")
    fun clearMissionAsync(): CompletableFuture<Unit> = ToFutureAdapter.getFuture(::clearMission)

    /**
     * Has the same connection and version checks as upload, but leaves missionState as it is.
     */
    suspend fun clearMission() {
        Timber.d("Sending 'clean_mission' command to the skyhub.")

        val cs = connectionStatus
        if (cs !is ConnectionStatus.Connected) {
            throw IllegalStateException(resourcesAccessor.getString(R.string.skyhub_not_connected))
        }
        if (cs.skyhubProtocolVersion < SKYHUB_PROTOCOL_VERSION_0_2) {
            throw UnsupportedOperationException("The Skyhub protocol v." + cs.skyhubProtocolVersion + " doesn't support mission clearing.")
        }

        toSkyhub.send(ClearMissionMsg())

        Timber.d("'clean_mission' command sent.")
    }

    /**
     * Lets the resume check in onTargetWaypointIndexReceivedFromSkyhub pull a mission out of
     * either Uploaded or Executing.
     */
    private interface MissionContainer {
        val mission: Mission
    }

    sealed class MissionState {
        /**
         * previousState holds the state at the moment of disconnection. It is the only source used
         * to resume a mission after reconnect.
         */
        class Unknown(val previousState: MissionState?) : MissionState()
        class Illegal(val error: String) : MissionState() {
            companion object {
                fun targetWpReceivedUnexpectedly(targetWpIndex: Int) =
                    Illegal("Received target waypoint #$targetWpIndex while there is no mission on the skyhub.")
            }
        }
        object NotUploaded : MissionState()
        class Uploaded(override val mission: Mission) : MissionState(), MissionContainer
        class Executing(override val mission: Mission, val targetWaypointIndex: Int) : MissionState(), MissionContainer
    }

    sealed class MissionEvent {
        class ExecutionStarted(val mission: Mission, val targetWpIndex: Int) : MissionEvent()
        class TargetWaypointChanged(val mission: Mission, val targetWpIndex: Int) : MissionEvent()
        object ExecutionCompleted : MissionEvent()
        class SkyhubDisconnectedWhileExecutingMission(val mission: Mission) : MissionEvent()
        class ContinueExecutingAfterReconnect(val mission: Mission, val targetWpIndex: Int) : MissionEvent()

        /**
         * Each whenIs method runs its action only for the matching subtype and returns this. Calls
         * can therefore be chained to handle every kind in one expression.
         */
        fun whenIsExecutionStarted(doAction: ExecutionStartedAction) = this.apply {
            if (this is ExecutionStarted)
                doAction.execute(this.mission, this.targetWpIndex)
        }
        fun whenIsTargetWaypointChanged(doAction: TargetWaypointChangedAction) = this.apply {
            if (this is TargetWaypointChanged)
                doAction.execute(this.mission, this.targetWpIndex)
        }
        fun whenIsExecutionCompleted(doAction: Runnable) = this.apply {
            if (this is ExecutionCompleted)
                doAction.run()
        }
        fun whenIsConnectionLostWhileExecutingMission(doAction: SkyhubDisconnectedWhileExecutingMissionAction) = this.apply {
            if (this is SkyhubDisconnectedWhileExecutingMission)
                doAction.execute(this.mission)
        }
        fun whenIsContinueExecutingAfterReconnect(doAction: ConnectionRestoredAction) = this.apply {
            if (this is ContinueExecutingAfterReconnect)
                doAction.execute(this.mission, this.targetWpIndex)
        }

        /**
         * The fun interface types let Java and Kotlin callers pass lambdas to the whenIs methods.
         */
        fun interface ExecutionStartedAction {
            fun execute(mission: Mission, targetWpIndex: Int)
        }

        fun interface TargetWaypointChangedAction {
            fun execute(mission: Mission, newTargetWpIndex: Int)
        }

        fun interface SkyhubDisconnectedWhileExecutingMissionAction {
            fun execute(mission: Mission)
        }

        fun interface ConnectionRestoredAction {
            fun execute(mission: Mission, targetWpIndex: Int)
        }
    }

    companion object {
        private val SKYHUB_PROTOCOL_VERSION_0_2 = Version(0, 2)
        private val SKYHUB_PROTOCOL_VERSION_VSM_SUPPORTED = Version(0, 3)
        /**
         * A single-thread scheduler shared by every PayloadController instance. Ping, pong and
         * state storage work runs on it in sequence.
         */
        val messageProcessingWorker: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor()
    }
}
