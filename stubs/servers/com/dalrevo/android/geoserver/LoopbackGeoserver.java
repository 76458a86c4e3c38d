// Stand-in for the geoserver (a map and placemark server this machine lacks), on loopback only.
// It serves what the app asks of it over HTTP: the layer catalogue ("meta-ext": overlay sources
// and placemark feature sources), a layer's placemarks ("<layer>/placemark/top(0,1000000)"), image
// uploads ("shared/image", answers the new image id) and placemark uploads ("<layer>/placemark",
// a JSON array); an uploaded placemark is served from then on. A request target must start with a
// slash, as HTTP asks; one without is answered 400 Bad Request.
package com.dalrevo.android.geoserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoopbackGeoserver implements AutoCloseable {

    /** A placemark as stored on the server. */
    public static class Placemark {
        public final int id;
        public final double latitude;
        public final double longitude;
        public final int imageId;

        Placemark(int id, double latitude, double longitude, int imageId) {
            this.id = id;
            this.latitude = latitude;
            this.longitude = longitude;
            this.imageId = imageId;
        }
    }

    private final ServerSocket serverSocket;
    private final Map<String, List<Placemark>> layers = new HashMap<>();
    private final List<byte[]> images = new ArrayList<>();
    private int nextId = 1;

    /** Listens on a free loopback port and serves the given placemark layers (empty at first). */
    public LoopbackGeoserver(String... placemarkLayers) throws IOException {
        for (String layer : placemarkLayers) {
            layers.put(layer, new ArrayList<>());
        }
        serverSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        final Thread thread = new Thread(this::serve, "loopback-geoserver");
        thread.setDaemon(true);
        thread.start();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public synchronized Placemark addPlacemark(String layer, double latitude, double longitude) {
        final Placemark placemark = new Placemark(nextId++, latitude, longitude, 0);
        layers.get(layer).add(placemark);
        return placemark;
    }

    public synchronized List<Placemark> getPlacemarks(String layer) {
        return new ArrayList<>(layers.get(layer));
    }

    /** The uploaded image with the given id (ids start at 1). */
    public synchronized byte[] getImage(int id) {
        return images.get(id - 1);
    }

    @Override
    public void close() throws IOException {
        serverSocket.close();
    }

    private void serve() {
        while (!serverSocket.isClosed()) {
            try (Socket socket = serverSocket.accept()) {
                handle(socket.getInputStream(), socket.getOutputStream());
            } catch (Exception e) {
                // closed, or a broken request: go on with the next one
            }
        }
    }

    private void handle(InputStream in, OutputStream out) throws Exception {
        final String[] requestLine = readLine(in).split(" ");
        int length = 0;
        for (String header = readLine(in); !header.isEmpty(); header = readLine(in)) {
            if (header.toLowerCase().startsWith("content-length:")) {
                length = Integer.parseInt(header.substring(15).trim());
            }
        }
        final byte[] body = new byte[length];
        for (int read = 0; read < length; ) {
            read += in.read(body, read, length - read);
        }
        final String method = requestLine[0];
        final String path = requestLine[1].startsWith("/") ? requestLine[1].substring(1) : null;
        final String answer = path == null ? null : answer(method, path, body);
        final byte[] bytes = answer == null ? new byte[0] : answer.getBytes(StandardCharsets.UTF_8);
        out.write(((path == null ? "HTTP/1.1 400 Bad Request" : answer == null ? "HTTP/1.1 404 Not Found" : "HTTP/1.1 200 OK")
                + "\r\nContent-Type: application/json\r\nContent-Length: " + bytes.length
                + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        out.write(bytes);
        out.flush();
    }

    private synchronized String answer(String method, String path, byte[] body) throws Exception {
        if (method.equals("GET") && path.equals("meta-ext")) {
            final JSONArray featureSources = new JSONArray();
            for (String layer : layers.keySet()) {
                featureSources.put(new JSONObject().put("name", layer).put("access", layer).put("type", "placemark"));
            }
            return new JSONObject().put("overlaySources", new JSONArray()).put("featureSources", featureSources).toString();
        }
        if (method.equals("POST") && path.equals("shared/image")) {
            images.add(body);
            return new JSONObject().put("id", images.size()).toString();
        }
        final int slash = path.indexOf('/');
        final List<Placemark> layer = slash < 0 ? null : layers.get(path.substring(0, slash));
        if (layer == null) {
            return null;
        }
        final String rest = path.substring(slash + 1);
        if (method.equals("GET") && rest.equals("placemark/top(0,1000000)")) {
            final JSONArray placemarks = new JSONArray();
            for (Placemark placemark : layer) {
                placemarks.put(new JSONObject().put("id", new JSONObject().put("value", placemark.id))
                        .put("generation", 1).put("latitude", placemark.latitude)
                        .put("longitude", placemark.longitude).put("altitude", 0));
            }
            return placemarks.toString();
        }
        if (method.equals("PUT") && rest.equals("placemark")) {
            final JSONArray placemarks = new JSONArray(new String(body, StandardCharsets.UTF_8));
            for (int i = 0; i < placemarks.length(); i++) {
                final JSONObject placemark = placemarks.getJSONObject(i);
                layer.add(new Placemark(nextId++, placemark.getDouble("latitude"),
                        placemark.getDouble("longitude"), placemark.getInt("imageId")));
            }
            return "[]";
        }
        return null;
    }

    private static String readLine(InputStream in) throws IOException {
        final ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) {
            if (c != '\r') {
                line.write(c);
            }
        }
        return line.toString("US-ASCII");
    }
}
