/*
 * A popup fragment that shows the connected ground-control stations and the listening port. It
 * registers a receiver for connection-change broadcasts in onResume and removes it in onPause.
 * Each broadcast, each resume and each change in the service binding calls updateConnections.
 * updateConnections rebuilds the whole list and the port text from the service's connector. It
 * returns at once until onViewCreated has created the adapter. The inherited appMainService can be
 * null, and that case is shown as no sessions and not listening.
 */
package com.dalrevo.android.vsm.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrevo.android.connector.PeerInfo;
import com.dalrevo.android.connector.vsm.MessageSessionWrapper;
import com.dalrevo.android.connector.vsm.VsmToUcsConnector;
import com.dalrevo.android.vsm.R;
import com.dalrevo.android.vsm.services.VsmAppMainService;

import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * Popup listing the ground-control stations connected to this app (address and peer version)
 * and the port the app listens on. The list follows connection changes while shown.
 */
public class UcsConnectionsFragment extends WithVsmAppMainServiceFragment<VsmAppMainService> {

    /**
     * One static filter is shared by all instances and registered again on each resume.
     */
    private static final IntentFilter EVENT_FILTER = new IntentFilter(VsmToUcsConnector.EVENT_UCS_CONNECTION_CHANGE);

    private TextView portText;
    private TextView emptyText;
    private ArrayAdapter<String> connectionsAdapter;

    private final BroadcastReceiver connectionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The rebuild touches views, so it goes through runOnUiThread.
            runOnUiThread(UcsConnectionsFragment.this::updateConnections);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ucs_connections, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        portText = view.findViewById(R.id.ucs_connections_port_text);
        emptyText = view.findViewById(R.id.ucs_connections_empty_text);
        connectionsAdapter = new ArrayAdapter<>(requireContext(), R.layout.row_ucs_connection, R.id.ucs_connection_text);
        final ListView list = view.findViewById(R.id.ucs_connections_list);
        list.setAdapter(connectionsAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering before the first update means a change that arrives right after the initial
        // read still triggers a refresh.
        getBroadcastManager().registerReceiver(connectionReceiver, EVENT_FILTER);
        updateConnections();
    }

    @Override
    public void onPause() {
        // Unregistering before super.onPause stops updates once the fragment is paused.
        getBroadcastManager().unregisterReceiver(connectionReceiver);
        super.onPause();
    }

    @Override
    public void onServiceConnectionChanged() {
        // The service may bind after onResume, so the list is refreshed again when the binding
        // changes.
        super.onServiceConnectionChanged();
        updateConnections();
    }

    private void updateConnections() {
        if (connectionsAdapter == null) return;

        // A missing service or connector leaves rows empty and, further down, shows the
        // not-listening text.
        final VsmToUcsConnector connector = appMainService == null ? null : appMainService.getUcsConnector();
        final List<String> rows = new ArrayList<>();
        if (connector != null) {
            final List<MessageSessionWrapper> sessions = connector.getConnectedSessions();
            // A null session list is treated the same as an empty one.
            if (sessions != null) {
                for (final MessageSessionWrapper session : sessions) {
                    rows.add(describe(session));
                }
            }
        }
        // The rows are replaced entirely on each update instead of being merged.
        connectionsAdapter.clear();
        connectionsAdapter.addAll(rows);

        // A null port means the connector is not listening, and the not-listening text is shown
        // instead of the port.
        final Integer port = connector == null ? null : connector.getConnectionPort();
        portText.setText(port == null
                ? getString(R.string.ucs_connections_not_listening)
                : getString(R.string.ucs_connections_port, port));
        emptyText.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private String describe(MessageSessionWrapper session) {
        final SocketAddress remote = session.getRemoteAddress();
        final String address = remote instanceof InetSocketAddress
                ? ((InetSocketAddress) remote).getHostString() + ":" + ((InetSocketAddress) remote).getPort()
                : String.valueOf(remote);
        final PeerInfo peer = session.peerInfo;
        // A session without peer info shows only its address.
        if (peer == null) {
            return address;
        }
        // A null or empty build becomes "0", so major 4, minor 2 and build "" show as 4.2.0.
        final String build = peer.build == null || peer.build.isEmpty() ? "0" : peer.build;
        return getString(R.string.ucs_connections_row, address, peer.major + "." + peer.minor + "." + build);
    }
}
