/*
 * Runs the vehicle side of the link to UCS peers: a listening acceptor plus optional outgoing
 * network and Bluetooth connectors that retry on failure, all reporting to one session listener. A
 * session becomes usable in two steps: a register_peer message passes the rejected-host and
 * version checks and gets a reply whose message id is remembered, then a device response carrying
 * that id moves the session into the connected maps. After that, every command handler is
 * registered on it and, if the vehicle is registered there, forced telemetry is sent. The session
 * maps share one ReentrantLock, and the connector listener is called without a null check, so it
 * must be set before start or any session closes.
 */
package com.dalrevo.android.connector.vsm;

import android.content.Context;
import android.text.TextUtils;

import com.dalrevo.android.connector.PeerInfo;
import com.dalrevo.android.connector.R;
import com.dalrevo.android.connector.bluetooth.BluetoothAddress;
import com.dalrevo.android.connector.proto.ProtoFieldConstants.Telemetry;
import com.dalrevo.android.connector.vsm.RetryConnector.ConnectorCreator;
import com.dalrevo.android.connector.vsm.VsmToUcsConnector.VsmToUcsConnectorListener;
import com.dalrevo.android.connector.vsm.commandHandlers.CommandHandler;
import com.dalrevo.android.connector.vsm.messageHandlers.CommandMessageHandler;
import com.dalrevo.android.connector.vsm.messageHandlers.MessageHandler;
import com.dalrevo.android.connector.vsm.messageHandlers.PingMessageHandler;
import com.dalrevo.android.connector.vsm.task.AbstractProtoTask;
import com.dalrevo.android.connector.vsm.task.AbstractProtoTask.TaskSupport;
import com.dalrevo.android.connector.vsm.task.MissionReporterTask;
import com.dalrevo.android.connector.vsm.task.NotificationTask;
import com.dalrevo.android.connector.vsm.task.RegisterDeviceTask;
import com.dalrevo.android.connector.vsm.task.RegisterPeerTask;
import com.dalrevo.android.connector.vsm.task.UCSTelemetryTask;
import com.dalrevo.android.connector.vsm.task.UnregisterDeviceTask;
import com.dalrevo.android.domain.VsmException;
import com.dalrevo.android.model.utils.threads.MyScheduledExecutorService;
import com.dalrevo.android.model.utils.threads.ThreadUtils;
import com.dalrevo.android.model.vehicle.VehicleModel;
import com.dalrevo.android.model.vehicle.VehicleModelContainer;
import com.dalrevo.common.Version;
import com.dalrevo.messaging.api.Acceptor;
import com.dalrevo.messaging.api.Connector;
import com.dalrevo.messaging.api.MessageEvent;
import com.dalrevo.messaging.api.MessageListener;
import com.dalrevo.messaging.api.MessageListenerAdapter;
import com.dalrevo.messaging.api.MessageSession;
import com.dalrevo.messaging.api.MessageSessionEvent;
import com.dalrevo.messaging.api.MessageSessionListenerAdapter;
import com.dalrevo.messaging.mina.MinaAcceptor;
import com.dalrevo.messaging.mina.MinaConnector;
import com.dalrevo.messaging.ssl.SocketConnector;
import com.dalrevo.ucs.vsm.proto.VsmDefinitionsProto.Peer_type;
import com.dalrevo.ucs.vsm.proto.VsmDefinitionsProto.Severity_code;
import com.dalrevo.ucs.vsm.proto.VsmDefinitionsProto.Status_code;
import com.dalrevo.ucs.vsm.proto.VsmMessagesProto.Device_command;
import com.dalrevo.ucs.vsm.proto.VsmMessagesProto.Device_response;
import com.dalrevo.ucs.vsm.proto.VsmMessagesProto.Register_peer;
import com.dalrevo.ucs.vsm.proto.VsmMessagesProto.Vsm_message;
import com.dalrevo.ucs.vsm.proto.codec.ProtoCodecFactory;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import timber.log.Timber;

public abstract class VsmToUcsConnectorBase implements VsmToUcsConnectorModifiable {

  /**
   * Static, so one single-thread scheduler is shared by every instance; both retry connectors
   * schedule their attempts on it.
   */
  protected static final MyScheduledExecutorService WORKER =
      ThreadUtils.newSingleThreadScheduledExecutor(null, VsmToUcsConnectorBase.class);

  private static final ConnectorCreator<DirectConnectParameters> NETWORK_MINA_CONNECTOR_CREATOR =
      new ConnectorCreator<DirectConnectParameters>() {
        @Override
        public SocketAddress createSocketAddress(DirectConnectParameters param) {
          return new InetSocketAddress(param.directConnectHost, param.directConnectPort);
        }

        @Override
        public Connector createConnector() {
          return new MinaConnector(new ProtoCodecFactory(), 10, 10);
        }
      };

  /**
   * Used by startDirect: each attempt resolves host and port into an InetSocketAddress, and each
   * createConnector call builds a new SocketConnector with the protobuf codec.
   */
  private static final ConnectorCreator<DirectConnectParameters> NETWORK_SOCKET_CONNECTOR_CREATOR =
      new ConnectorCreator<DirectConnectParameters>() {
        @Override
        public SocketAddress createSocketAddress(DirectConnectParameters param) {
          return new InetSocketAddress(param.directConnectHost, param.directConnectPort);
        }

        @Override
        public Connector createConnector() {
          return new SocketConnector(new ProtoCodecFactory(), 8);
        }
      };

  /**
   * The Bluetooth address carries only the device name; the connector is MINA running over the
   * Bluetooth transport from MinaConnector.createBluetoothConnector.
   */
  private static final ConnectorCreator<BluetoothConnectParameters> BLUETOOTH_CONNECTOR_CREATOR =
      new ConnectorCreator<BluetoothConnectParameters>() {
        @Override
        public SocketAddress createSocketAddress(BluetoothConnectParameters param) {
          return new BluetoothAddress(param.deviceName);
        }

        @Override
        public Connector createConnector() {
          return new MinaConnector(new ProtoCodecFactory(), MinaConnector.createBluetoothConnector(), 10);
        }
      };

  private VsmToUcsConnectorListener vsmToUcsConnectorListener;

  /**
   * Null while the acceptor is stopped; start sets it from the subclass's preferred port and stop
   * clears it, so getConnectionPort can report null.
   */
  private Integer socketPort = null;

  /**
   * Every incoming message from a fully registered session goes to each handler here; being a
   * HashSet, dispatch order is unspecified and adding the same handler twice has no effect.
   */
  private final Set<MessageHandler> handlers = new HashSet<>();
  /**
   * Grows by one per onDroneConnected; each entry is registered on every session that finishes the
   * handshake later.
   */
  private final Set<CommandHandler> commandHandlers = new HashSet<>();
  /**
   * Peers whose register_peer version compares below 3.4 have their session closed.
   */
  private final Version UCS_REQUIRED_VERSION = new Version(3, 4);

  /**
   * One instance is attached to every session, so removeListener with this same reference is what
   * detaches a session.
   */
  private final MessageListener messageListener = new MessageListenerAdapter() {
    @Override
    public void messageReceived(MessageEvent event) {
      onMessageReceived(event);
    }
  };

  /**
   * View of this connector handed to the tasks; its getConnectedSessions returns null rather than
   * an empty list when nothing is connected.
   */
  protected final AbstractProtoTask.TaskSupport taskSupport = new AbstractProtoTask.TaskSupport() {
    @Override
    public int getConnectorId() {
      return VsmToUcsConnectorBase.this.getConnectorId();
    }

    @Override
    public List<MessageSessionWrapper> getConnectedSessions() {
      return VsmToUcsConnectorBase.this.getConnectedSessions();
    }

    @Override
    public VehicleModel getVehicleModel() {
      return vmContainer.getVehicleModel();
    }

    @Override
    public String getReachedWpTextMsg(int wpNo) {
      return mContext.getString(R.string.vsm_to_ucs_wp_mission_waypoint_reached, wpNo);
    }
  };

  /**
   * Shared by the acceptor and both retry connectors, so accepted and outgoing sessions follow the
   * same path.
   */
  MessageSessionListenerAdapter msa = new MessageSessionListenerAdapter() {

    @Override
    public void sessionOpened(MessageSessionEvent event) {
      logEvent("OPENED", event);
      try {
        MessageSession messageSession = event.getSession();
        // The lock is taken before the null check, so the finally block always has a lock to
        // release.
        messageSessionsMapUpdateLock.lock();
        if (messageSession != null) {
          messageSession.addListener(messageListener);
        }
      } finally {
        messageSessionsMapUpdateLock.unlock();
      }
    }

    @Override
    public void sessionClosed(MessageSessionEvent event) {
      logEvent("CLOSED", event);
      // A closed session must leave the peer maps, or a later register_peer with the same peer id
      // would be treated as a duplicate.
      removeSession(event.getSession());
    }

    @Override
    public void sessionIdle(MessageSessionEvent event) {
      logEvent("IDLE", event);
    }

    @Override
    public void sessionError(MessageSessionEvent event) {
      logEvent("ERROR", event);
    }
  };

  /**
   * Written only when a host's first rejection falls outside its timeout window; read and cleared
   * by getLastConnectionErrorMessageAndClearIt.
   */
  private String lastConnectionErrorMessage = null;
  private static final long BAD_HOST_TIMEOUT = 15000;
  /**
   * Host name to the epoch-millisecond time until which register_peer from that host is ignored;
   * an expired entry is overwritten at the next rejection.
   */
  private final HashMap<String, Long> badServersHosts = new HashMap<>();


  private final PeerInfo connectorId;
  protected final VehicleModelContainer vmContainer;
  protected final Context mContext;

  private final RegisterDeviceTask registerDeviceTask;
  private final RegisterPeerTask registerPeerTask;
  private final UnregisterDeviceTask unregisterDeviceTask;
  private final MissionReporterTask missionReporterTask;
  private final NotificationTask notificationTask;
  private final UCSTelemetryTask telemetryTask;

  private final CommandMessageHandler commandMessageHandler;
  private final PingMessageHandler pingMessageHandler;

  private final Lock messageSessionsMapUpdateLock;
  /**
   * Peers that finished the handshake, keyed by peer id; hasConnectedApps and getConnectedSessions
   * read this map.
   */
  private final Map<Integer, MessageSessionWrapper> messageSessionWrappersByPeerId;
  /**
   * Register_peer replies awaiting a device response, keyed by the message id returned from
   * registerPeerTask.sendId.
   */
  private final Map<Integer, MessageSessionWrapper> messageRequestedSessionsMap;
  /**
   * Filled on the first register_peer from a peer id, before the handshake completes, so a second
   * register_peer with that id is refused.
   */
  private final Map<Integer, MessageSessionWrapper> existingPeerSession;

  /**
   * Routes incoming messages to their wrapper; a session missing here gets no handler dispatch.
   */
  private final Map<MessageSession, MessageSessionWrapper> wrappersByMessageSession;

  private final Acceptor acceptor;
  private final RetryConnector<DirectConnectParameters> networkConnector;
  private final RetryConnector<BluetoothConnectParameters> bluetoothConnector;

  /**
   * Builds the tasks, message handlers and transports but opens nothing; connections begin only
   * with start, startDirect or startBluetooth.
   */
  public VsmToUcsConnectorBase(PeerInfo connectorId, VehicleModelContainer vmContainer, Context context) {
    this.connectorId = connectorId;
    this.vmContainer = vmContainer;
    mContext = context;

    this.registerDeviceTask = new RegisterDeviceTask();
    this.registerPeerTask = new RegisterPeerTask(connectorId);
    this.unregisterDeviceTask = new UnregisterDeviceTask();
    this.missionReporterTask = new MissionReporterTask(vmContainer, context, this);
    this.notificationTask = new NotificationTask();
    this.telemetryTask = new UCSTelemetryTask(vmContainer);

    this.commandMessageHandler = new CommandMessageHandler(vmContainer);
    this.pingMessageHandler = new PingMessageHandler(vmContainer, this);

    handlers.add(commandMessageHandler);
    handlers.add(pingMessageHandler);

    messageSessionsMapUpdateLock = new ReentrantLock();
    messageSessionWrappersByPeerId = new HashMap<>();
    messageRequestedSessionsMap = new HashMap<>();
    existingPeerSession = new HashMap<>();
    wrappersByMessageSession = new HashMap<>();

    acceptor = new MinaAcceptor(new ProtoCodecFactory(), 10, 10);
    acceptor.addSessionListener(msa);

    // Outgoing network connections use the plain socket creator.
    networkConnector = new RetryConnector<>(WORKER, NETWORK_SOCKET_CONNECTOR_CREATOR, msa);
    bluetoothConnector = new RetryConnector<>(WORKER, BLUETOOTH_CONNECTOR_CREATOR, msa);
  }

  @Override
  public void removeSession(MessageSession session) {
    // Holds the lock for all map changes, but notifies the connector listener only after releasing
    // it.
    try {
      messageSessionsMapUpdateLock.lock();
      session.removeListener(messageListener);
      Integer key;
      MessageSessionWrapper value;
      for (Integer integer : messageSessionWrappersByPeerId.keySet()) {
        key = integer;
        value = messageSessionWrappersByPeerId.get(key);
        // Entries are matched by session identity. Leaving the loop right after the removal keeps
        // the keySet iterator from being advanced after the map changed, which would throw
        // ConcurrentModificationException.
        if (value != null && value.messageSession == session) {
          messageSessionWrappersByPeerId.remove(key);
          break;
        }
      }
      for (Integer integer : existingPeerSession.keySet()) {
        key = integer;
        value = existingPeerSession.get(key);
        if (value != null && value.messageSession == session) {
          existingPeerSession.remove(key);
          break;
        }
      }
    } finally {
      messageSessionsMapUpdateLock.unlock();
    }
    vsmToUcsConnectorListener.onConnectionsChanged();
  }

  @Override
  public void addHandler(MessageHandler handler) {
    handlers.add(handler);
  }

  @Override
  public void removeHandler(MessageHandler handler) {
    handlers.remove(handler);
  }

  @Override
  public boolean hasConnectedApps() {
    // Reads the map without the lock, so the answer can be stale during a concurrent change.
    return !messageSessionWrappersByPeerId.isEmpty();
  }

  @Override
  public List<MessageSessionWrapper> getConnectedSessions() {
    try {
      messageSessionsMapUpdateLock.lock();
      // Copies the values under the lock so callers can iterate without holding it.
      if (!messageSessionWrappersByPeerId.isEmpty()) {
        List<MessageSessionWrapper> result = new ArrayList<>(messageSessionWrappersByPeerId.size());
        result.addAll(messageSessionWrappersByPeerId.values());
        return result;
      } else {
        return null;
      }
    } finally {
      messageSessionsMapUpdateLock.unlock();
    }
  }

  public MessageSessionWrapper getWrapperForSession(MessageSession messageSession) {
    return wrappersByMessageSession.get(messageSession);
  }

  @Override
  public String getLastConnectionErrorMessageAndClearIt() {
    // Each stored error is handed out once; a second call returns null until another rejection is
    // recorded.
    String ret = lastConnectionErrorMessage;
    lastConnectionErrorMessage = null;
    return ret;
  }

  /**
   * Three cases: a device response, which either rejects the session or completes a pending
   * handshake; register_peer, which starts a handshake and returns; anything else, which is
   * dispatched to the handlers. A successful device response does not return, so it also reaches
   * the dispatch at the end.
   */
  private void onMessageReceived(MessageEvent event) {
    Vsm_message message = (Vsm_message) event.getMessage();
    if (message == null) {
      Timber.w("Empty message received");
      return;
    }
    Timber.d("Message #%s received from ucs.", message.hasMessageId() ? message.getMessageId() : "<null>");
    MessageSession session = event.getSession();
    if (message.hasDeviceResponse()) {
      // The cast assumes an internet socket address; the host name becomes the key for the
      // rejection window.
      String rejectedName = ((InetSocketAddress) session.getRemoteAddress()).getHostName();
      Device_response resp = message.getDeviceResponse();
      if (resp.getCode() == Status_code.STATUS_FAILED) {
        String errorMsg = resp.getStatus();
        Timber.w("Rejected (STATUS_FAILED) connection from (%s): %s", rejectedName, errorMsg);
        try {
          // Example: a failure at t=1000 stores 16000 and records the error. A second failure at
          // t=5000 sees 16000 is not before 5000 and leaves both alone. A failure at t=17000
          // records the error again and stores 32000.
          Long deadlineTime = badServersHosts.get(rejectedName);
          if (deadlineTime == null || deadlineTime < System.currentTimeMillis()) {
            lastConnectionErrorMessage = errorMsg;
            badServersHosts.put(rejectedName, System.currentTimeMillis() + BAD_HOST_TIMEOUT);
          }
          // The listener is detached before closing so nothing more from this session reaches
          // onMessageReceived.
          session.removeListener(messageListener);
          session.closeWithError(errorMsg);
        } catch (IOException e) {
          Timber.e(e);
        }
        return;
      } else {
        if (message.hasMessageId()) {
          // The response's message id is matched against the pending register_peer replies in
          // handleRegisterSession.
          handleRegisterSession(message.getMessageId());
        } else {
          Timber.w("There is an ucs message without message id to handle register session");
        }
      }

    } else if (message.hasRegisterPeer()) {
      String rejectedName = ((InetSocketAddress) session.getRemoteAddress()).getHostName();
      Long deadlineTime = badServersHosts.get(rejectedName);
      // Within the window the message is dropped, but the session stays open.
      if (deadlineTime != null && deadlineTime > System.currentTimeMillis()) {
        Timber.w("Message from (%s) was rejected due host was rejected connection before (15 sec timeout)", rejectedName);
        return;
      }
      Register_peer ucsPeer = message.getRegisterPeer();
      Version peersVersion = new Version(ucsPeer.getVersionMajor(), ucsPeer.getVersionMinor());
      // Both the closing and the early return keep an old peer out of every session map.
      if (peersVersion.isLessThan(UCS_REQUIRED_VERSION)) {
        Peer_type type = ucsPeer.hasPeerType() ? ucsPeer.getPeerType() : null;
        Timber.w("Message from(%d) peer_type(%s) with version(%s) was rejected.", ucsPeer.getPeerId(), type == null ? "UNKNOWN" : type.toString(),
            ucsPeer.getVersionMajor() + "." + ucsPeer.getVersionMinor());
        try {
          session.removeListener(messageListener);
          session.close();
        } catch (IOException e) {
          Timber.e(e);
        }
        return;
      }
      handleRegisterPeer(new PeerInfo(ucsPeer.getPeerId(), ucsPeer.getVersionMajor(), ucsPeer.getVersionMinor(), ucsPeer.getVersionBuild()), session);
      return;
    }
    // Commands are only logged here, each named through the registrations in registerDeviceTask;
    // unknown ids show as "Unregistered (#id)".
    List<Device_command> deviceCommandsList = message.getDeviceCommandsList();
    if (deviceCommandsList.size() > 0) {
      List<String> commandNames = new ArrayList<>();
      String commandName;
      for (Device_command cmd : deviceCommandsList) {
        commandName = registerDeviceTask.getRegisteredCommandName(cmd.getCommandId());
        commandNames.add(commandName == null ? String.format("Unregistered (#%d)", cmd.getCommandId()) :
            String.format("'%s' (#%d)", commandName, cmd.getCommandId()));
      }
      if (commandNames.size() == 1) {
        Timber.i("Got %s command.", commandNames.get(0));
      } else {
        Timber.i("Got commands: %s", TextUtils.join(", ", commandNames));
      }
    }
    // Handlers run asynchronously and their failures are only logged, so an error in one handler
    // does not reach the others or the sender.
    MessageSessionWrapper wrapper = getWrapperForSession(session);
    if (wrapper != null) {
      for (MessageHandler handler : handlers) {
        handler.processAsync(message, wrapper).whenComplete((ignored, exception) -> {
          if (exception != null) {
            Timber.e(exception);
          }
        });
      }
    }
  }

  /**
   * Starts the handshake for a peer. A peer id already in existingPeerSession is refused: a
   * different session is closed, while a repeat from the same session is only logged.
   */
  private void handleRegisterPeer(PeerInfo peerInfo, MessageSession session) {
    try {
      messageSessionsMapUpdateLock.lock();
      MessageSessionWrapper value = existingPeerSession.get(peerInfo.peerId);
      MessageSessionWrapper sessionWrapper;
      if (value != null) {
        Timber.w("Got UCS registerPeer (ID=%d) request, but this session already exist", peerInfo.peerId);
        if (value.messageSession != session) {
          try {
            session.removeListener(messageListener);
            session.close();
          } catch (IOException e) {
            e.printStackTrace();
          }
        }
      } else {
        sessionWrapper = new MessageSessionWrapper(session, peerInfo);
        // The returned id is the message id the peer's device response must echo to finish the
        // handshake.
        int request_id = registerPeerTask.sendId(sessionWrapper, taskSupport, true);
        existingPeerSession.put(peerInfo.peerId, sessionWrapper);
        messageRequestedSessionsMap.put(request_id, sessionWrapper);
        Timber.w("RegisterPeer (ID=%d) message sent.", peerInfo.peerId);
      }
    } finally {
      messageSessionsMapUpdateLock.unlock();
    }
  }

  /**
   * Finishes a handshake when a device response echoes a pending register_peer id. The entry is
   * removed, so a repeat response with the same id is logged as already handled and changes
   * nothing.
   */
  private void handleRegisterSession(int messageId) {
    PeerInfo peerInfo;
    MessageSessionWrapper sessionWrapper;
    try {
      messageSessionsMapUpdateLock.lock();
      if (messageRequestedSessionsMap.containsKey(messageId)) {
        sessionWrapper = messageRequestedSessionsMap.get(messageId);
        peerInfo = sessionWrapper != null ? sessionWrapper.peerInfo : null;
        messageRequestedSessionsMap.remove(messageId);
      } else {
        sessionWrapper = null;
        peerInfo = null;
      }
      if (sessionWrapper == null || peerInfo == null) {
        Timber.w("Request with message_id=%s has already been handled", messageId);
        return;
      }
      SocketAddress socketAddress = sessionWrapper.messageSession.getRemoteAddress();
      // A null or empty build string is logged as "0".
      String buildString = sessionWrapper.peerInfo.build == null || sessionWrapper.peerInfo.build.isEmpty() ? "0" : sessionWrapper.peerInfo.build;
      Timber.i("UgCS %d.%d.%s @ %s (ucsId = %d)", sessionWrapper.peerInfo.major,
          sessionWrapper.peerInfo.minor,
          buildString,
          socketAddress == null ? "NULL" : socketAddress.toString().substring(1),
          sessionWrapper.peerInfo.peerId);
      messageSessionWrappersByPeerId.put(peerInfo.peerId, sessionWrapper);
      wrappersByMessageSession.put(sessionWrapper.messageSession, sessionWrapper);
      // Unlike removeSession, the listener is notified while the lock is still held.
      vsmToUcsConnectorListener.onConnectionsChanged();

    } finally {
      messageSessionsMapUpdateLock.unlock();
    }
    // Device registration happens after the lock is released; with no vehicle model, or no command
    // handler yet, the session stays connected with no device registered.
    VehicleModel vm = vmContainer.getVehicleModel();
    if (sessionWrapper != null && peerInfo != null && vm != null) {
      if (commandHandlers.isEmpty()) {
        Timber.w("No connected devices");
      } else {
        tryToRegisterDevices(sessionWrapper, vm);
      }
    }
  }

  /**
   * Each handler is registered on its own, so one failure does not stop the rest; initial
   * telemetry follows only if the session now reports the vehicle id as registered.
   */
  private void tryToRegisterDevices(MessageSessionWrapper sessionWrapper, VehicleModel vm) {
    for (CommandHandler handler : commandHandlers) {
      try {
        registerDevice(sessionWrapper, vmContainer, handler);
      } catch (Exception e) {
        Timber.e(e, "Failed to register device");
      }
    }
    if (sessionWrapper.isVehicleWithIdRegistered(vm.droneInfo.vehicleSessionId)) {
      sendInitialStatus(sessionWrapper);
    }
  }

  /**
   * Sends the device registration, then binds the handler to the vehicle session id on this
   * wrapper.
   */
  private void registerDevice(MessageSessionWrapper sessionWrapper, VehicleModelContainer vm, CommandHandler handler) throws VsmException {
    if (sessionWrapper == null) {
      throw new IllegalArgumentException("The 'session' parameter must not be null.");
    }
    if (vm == null) {
      throw new IllegalArgumentException("The 'vehicle model container' parameter must not be null.");
    }
    if (vm.getVehicleModel() == null) {
      throw new IllegalArgumentException("The vehicle model must not be null.");
    }
    VehicleModel model = vm.getVehicleModel();
    int vehicleSessionId = model.droneInfo.vehicleSessionId;
    Timber.i("Sending registerDevice (%d) to pear #%d ", vehicleSessionId, sessionWrapper.peerInfo.peerId);
    // Records the last registered vehicle id, which a later sendUnregisterDevice uses.
    unregisterDeviceTask.vehicleSessionId = vehicleSessionId;

    registerDeviceTask.registerDevice(sessionWrapper, model);

    sessionWrapper.addCommandHandler(vehicleSessionId, handler);
  }

  /**
   * Registers a new handler on every session that has already finished the handshake; sessions
   * that finish later pick it up through tryToRegisterDevices.
   */
  private void sendRegisterDeviceToAllActiveSessions(VehicleModelContainer vm, CommandHandler handler) {
    if (vm == null) {
      throw new IllegalArgumentException("The 'vm' argument must not be null.");
    }
    List<MessageSessionWrapper> sessions = taskSupport.getConnectedSessions();
    // A null result from getConnectedSessions means no sessions, so nothing is sent.
    if (sessions == null || sessions.isEmpty()) {
      return;
    }
    for (MessageSessionWrapper sessionWrapper : sessions) {
      try {
        registerDevice(sessionWrapper, vm, handler);
      } catch (Exception e) {
        Timber.e(e, "Failed to register device");
      }
    }
  }

  private void sendUnregisterDevice() {
    // Goes through taskSupport, so it targets the connected sessions rather than a single one.
    unregisterDeviceTask.send(taskSupport, true);
  }

  /**
   * A null wrapper means send to all sessions; telemetry is always forced here.
   */
  private void sendInitialStatus(MessageSessionWrapper sessionWrapper) {
    VehicleModel vm = vmContainer.getVehicleModel();
    if (vm == null) {
      return;
    }
    MessageSession session = sessionWrapper == null ? null : sessionWrapper.messageSession;
    Timber.i("Sending initial statuses (%d to %s", vm.droneInfo.vehicleSessionId, session == null ? "ALL" : "ONE");

    sendTelemetry(sessionWrapper, true);
  }

  @Override
  public void sendTelemetry(MessageSessionWrapper sessionWrapper, boolean force) {
    // Null selects the broadcast form of the task; otherwise only that session receives it.
    if (sessionWrapper == null) {
      telemetryTask.send(taskSupport, force);
    } else {
      telemetryTask.send(sessionWrapper, taskSupport, force);
    }
  }

  @Override
  public int getConnectorId() {
    return connectorId.peerId;
  }

  @Override
  public PeerInfo getConnectorInfo() {
    return connectorId;
  }

  @Override
  public Integer getConnectionPort() {
    return socketPort;
  }

  @Override
  public void start() throws IOException {
    // The port comes from the subclass and is bound on the wildcard address, so all local
    // interfaces accept connections.
    socketPort = getPreferedAcceptorPort();
    InetSocketAddress inetSocketAddress = new InetSocketAddress(socketPort);
    acceptor.start(inetSocketAddress);
    // Pinging starts only after the acceptor is listening.
    pingMessageHandler.start();
    Timber.i("UCS connector started on %d", socketPort);
    vsmToUcsConnectorListener.onVsmToUcsConnectorStarted();
  }

  @Override
  public void startDirect(String host, int port, long retryTimeoutMillis) {
    Timber.i("Requested direct UCS connection to %s:%d  (retry %d MILLISECONDS)", host, port, retryTimeoutMillis);
    DirectConnectParameters directConnectParameters = new DirectConnectParameters(host, port);
    // The retry timeout is passed through to RetryConnector, which schedules attempts on WORKER.
    networkConnector.start(directConnectParameters, retryTimeoutMillis);
  }

  @Override
  public void startBluetooth(String deviceName, long retryTimeoutMillis) {
    Timber.i("Requested direct bluetooth UCS connection to %s", deviceName);
    BluetoothConnectParameters bluetoothConnectParameters = new BluetoothConnectParameters(deviceName);
    bluetoothConnector.start(bluetoothConnectParameters, retryTimeoutMillis);
  }

  @Override
  public void stop() throws Exception {
    // Stops only the acceptor side; outgoing network and Bluetooth connections stop through
    // stopDirect and stopBluetooth.
    pingMessageHandler.stop();
    acceptor.stop();
    socketPort = null;
    Timber.i("UCS connector stopped.");
    vsmToUcsConnectorListener.onVsmToUcsConnectorStopped();
  }

  @Override
  public void stopDirect() {
    networkConnector.stop();
  }

  @Override
  public void stopBluetooth() {
    bluetoothConnector.stop();
  }

  @Override
  public void onDroneConnected(VehicleModel model, CommandHandler commandHandler) {
    commandHandlers.add(commandHandler);
    sendRegisterDeviceToAllActiveSessions(vmContainer, commandHandler);
    sendInitialStatus(null);
  }

  @Override
  public void onDroneDisconnected() {
    // Unregisters the vehicle id saved by the last registerDevice call.
    sendUnregisterDevice();
  }

  @Override
  public void setVsmToUcsConnectorListener(VsmToUcsConnectorListener listener) {
    this.vsmToUcsConnectorListener = listener;
    networkConnector.setVsmToUcsConnectorListener(listener);
    bluetoothConnector.setVsmToUcsConnectorListener(listener);
  }

  @Override
  public void sendStartMovingToWp(int wpIndex, int wpCount) {
    missionReporterTask.reportMovingToWp(wpIndex, wpCount);
  }

  @Override
  public void sendWpReached(int wpNo, int missionIndex, int missionSize) {
    missionReporterTask.reportWpReached(taskSupport, wpNo, missionIndex, missionSize);
  }

  @Override
  public void sendNotificationToUcs(MessageSessionWrapper session, String text) {
    // With a null session the notice goes to every connected session; this overload always uses
    // SEVERITY_INF.
    if (session == null) {
      notificationTask.send(taskSupport, text, Severity_code.SEVERITY_INF);
    } else {
      notificationTask.send(session, taskSupport, text, Severity_code.SEVERITY_INF);
    }
  }

  /**
   * Same routing as the overload above, with a caller-chosen severity.
   */
  public void sendNotificationToUcs(MessageSessionWrapper session, String text, Severity_code severity) {
    if (session == null) {
      notificationTask.send(taskSupport, text, severity);
    } else {
      notificationTask.send(session, taskSupport, text, severity);
    }
  }

  @Override
  public TaskSupport getTaskSupport() {
    return taskSupport;
  }

  public VehicleModelContainer getVehicleModelContainer() {
    return vmContainer;
  }

  @Override
  public void addSubsystemRegistrator(RegisterDeviceTask.ICustomSubsystemRegistrator subsystemRegistrator) {
    // Custom subsystem registrators take part in later device registrations made by
    // registerDeviceTask.
    registerDeviceTask.addSubsystemRegistrator(subsystemRegistrator);
  }

  @Override
  public void removeSubsystemRegistrator(RegisterDeviceTask.ICustomSubsystemRegistrator subsystemRegistrator) {
    registerDeviceTask.removeSubsystemRegistrator(subsystemRegistrator);
  }

  public void onStartMovingToWp(int wpNo, int wpFlags) {
    sendStartMovingToWp(wpNo, wpFlags);
  }

  private void clearTelemetryCache() {
    for (int i = Telemetry.ALL_TELEMETRY_FIELDS.size() - 1; i >= 0; i--) {
      Telemetry.ALL_TELEMETRY_FIELDS.get(i).lastSentValue = null;
      Telemetry.ALL_TELEMETRY_FIELDS.get(i).lastSentTimestamp = 0;
    }
  }

  //region Connector parameters
  private static class DirectConnectParameters {
    private final String directConnectHost;
    private final int directConnectPort;

    /**
     * Holds the target for outgoing network attempts; NETWORK_SOCKET_CONNECTOR_CREATOR turns it
     * into a socket address.
     */
    DirectConnectParameters(String host, int port) {
      directConnectHost = host;
      directConnectPort = port;
    }

    @Override
    public String toString() {
      // Renders as host:port.
      return directConnectHost + ":" + directConnectPort;
    }
  }

  private static class BluetoothConnectParameters {
    private final String deviceName;

    /**
     * The name is the whole Bluetooth target; BLUETOOTH_CONNECTOR_CREATOR wraps it in a
     * BluetoothAddress.
     */
    BluetoothConnectParameters(String deviceName) {
      this.deviceName = deviceName;
    }

    @Override
    public String toString() {
      return "DeviceName: " + deviceName;
    }
  }
  //endregion

  protected abstract int getPreferedAcceptorPort();

  //region Methods only for logging
  private static void logEvent(String event, MessageSessionEvent sessionEvent) {
    // Accepts a null event or session and logs a warning instead of failing, since it runs on
    // every session callback.
    if (sessionEvent == null) {
      Timber.w("MessageSessionEvent is NULL");
      return;
    }
    MessageSession session = sessionEvent.getSession();
    if (session == null) {
      Timber.w("%s: session is NULL", event);
      return;
    }
    SocketAddress localAddress = session.getLocalAddress();
    SocketAddress remoteAddress = session.getRemoteAddress();
    // Logs local and remote addresses, with "NULL" for a missing one, and whether the session is
    // still open.
    Timber.d("%s: session{%s, %s, %b}", event,
        localAddress == null ? "NULL" : localAddress.toString(),
        remoteAddress == null ? "NULL" : remoteAddress.toString(),
        session.isOpened());
  }

  private static void logTaskInvoke(String message, MessageSession session) {
    if (session == null) {
      return;
    }
    SocketAddress remoteAddress = session.getRemoteAddress();
    Timber.d("%s to %s", message, remoteAddress == null ? "NULL" : remoteAddress.toString());
  }
  //endregion
}
