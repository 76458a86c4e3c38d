/*
 * Models one RTSP request as a method, URI, header map and optional body, and converts it in both
 * directions. parseRequest reads the request line and header lines from a reader and lowercases
 * header names, while the Builder assembles a request in memory. toString serialises either form,
 * and send writes that text as UTF-8. Both parseRequest and send log the message after
 * maskAuthorization has blanked any Authorization value, so credentials are written to the stream
 * but not to the log.
 */
package com.dalrevo.mstreamer.rtsp.common;

import com.dalrevo.android.model.utils.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.OutputStream;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class RtspRequest {
    public static final String METHOD_OPTIONS = "OPTIONS";
    public static final String METHOD_SETUP = "SETUP";
    public static final String METHOD_DESCRIBE = "DESCRIBE";
    public static final String METHOD_ANNOUNCE = "ANNOUNCE";
    public static final String METHOD_RECORD = "RECORD";
    public static final String METHOD_PLAY = "PLAY";
    public static final String METHOD_TEARDOWN = "TEARDOWN";

    public static final String TAG = "RtspRequest";

    public static final Pattern REGEX_METHOD = Pattern
            .compile(
                    "(\\w+) (\\S+) RTSP",
                    Pattern.CASE_INSENSITIVE
            );
    /**
     * Splits name from value at the colon and keeps the rest of the line, leading space included:
     * "CSeq: 2" gives "CSeq" and " 2".
     */
    public static final Pattern REXEG_HEADER = Pattern
            .compile(
                    "(\\S+):(.+)",
                    Pattern.CASE_INSENSITIVE
            );
    /**
     * MULTILINE lets ^ and $ match at each line, so only the Authorization line is replaced, and
     * group 1 keeps the header name in its original case.
     */
    private static final Pattern REGEX_AUTHORIZATION = Pattern
            .compile(
                    "^(authorization:).*$",
                    Pattern.CASE_INSENSITIVE | Pattern.MULTILINE
            );

    public String method;
    public String uri;
    public HashMap<String, String> headers = new HashMap<>();
    public String content;

    private RtspRequest() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static RtspRequest parseRequest(BufferedReader input, Logger logger) throws IOException,
            IllegalStateException {
        RtspRequest request = new RtspRequest();

        String line;
        Matcher m;
        // Parsing request method & uri
        StringBuilder sb = new StringBuilder();
        if ((line = input.readLine()) == null) {
            throw new SocketException("Client disconnected");
        }
        sb.append(line).append(CommonClientServer.CRLF);
        m = REGEX_METHOD.matcher(line);
        // If the first line does not match REGEX_METHOD, find returns false and group throws
        // IllegalStateException.
        m.find();
        request.method = m.group(1);
        request.uri = m.group(2);

        // Parsing headers of the request
        while ((line = input.readLine()) != null && line.length() > 3) {
            sb.append(line).append(CommonClientServer.CRLF);
            m = REXEG_HEADER.matcher(line);
            m.find();
            String group = m.group(1);

            if (group != null) {
                // Lowercasing with Locale.US puts "CSeq" and "cseq" under the same key "cseq", so
                // callers look names up in lowercase; a repeated header keeps only its last value.
                request.headers.put(group.toLowerCase(Locale.US), m.group(2));
            }
        }

        // The header loop ends on the blank separator line or on any line of three characters or
        // fewer; reaching null instead means the peer closed before the headers ended.
        if (line == null) {
            throw new SocketException("Client disconnected");
        }

        logger.d(TAG, CommonClientServer.CRLF + maskAuthorization(sb.toString()));

        return request;
    }

    // Hides credentials of the Authorization header in logged messages
    private static String maskAuthorization(String message) {
        // E.g. "Authorization: Basic abc" becomes "Authorization: ***"; because . and $ stop
        // before the line terminator, the CRLF is kept.
        return REGEX_AUTHORIZATION.matcher(message).replaceAll("$1 ***");
    }

    public void send(OutputStream out, Logger logger) throws IOException {
        final String request = toString();
        logger.d(TAG, CommonClientServer.CRLF + maskAuthorization(request));
        // Only the logged copy is masked; the bytes written carry the full headers.
        out.write(request.getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // Without a method the line starts with the URI, and a null URI becomes "*", so an OPTIONS
        // request with no URI reads "OPTIONS * RTSP/1.0".
        if (this.method != null) {
            builder.append(this.method).append(" ");
        }
        if (this.uri != null) {
            builder.append(this.uri);
        } else {
            builder.append("*");
        }
        builder.append(" ").append(CommonClientServer.PROTOCOL).append(CommonClientServer.CRLF);
        // HashMap iteration order, not insertion order, decides the header sequence.
        for (Map.Entry<String, String> header : headers.entrySet()) {
            builder.append(header.getKey()).append(": ").append(header.getValue()).append(CommonClientServer.CRLF);
        }
        builder.append(CommonClientServer.CRLF);
        if (this.content != null) {
            builder.append(this.content);
        }

        return builder.toString();
    }


    public static final class Builder {
        /**
         * Each setter mutates this one instance, and build returns it without copying, so later
         * setter calls still change a request that was already built.
         */
        private final RtspRequest request = new RtspRequest();

        public Builder setMethod(final String method) {
            this.request.method = method;
            return this;
        }

        public Builder setUri(final String uri) {
            this.request.uri = uri;
            return this;
        }

        public Builder addHeader(final String key, final String value) {
            this.request.headers.put(key, value);
            return this;
        }

        public Builder addHeader(final String key, final int value) {
            this.request.headers.put(key, String.valueOf(value));
            return this;
        }

        public RtspRequest build() {
            return this.request;
        }

        public Builder setContent(final String contentType, final String content) {
            this.request.content = content;
            this.addHeader(CommonClientServer.CONTENT_TYPE, contentType);
            // The length is the UTF-8 byte count of content, which is what send writes.
            this.addHeader(CommonClientServer.CONTENT_LENGTH, content.getBytes(StandardCharsets.UTF_8).length);
            return this;
        }

    }
}
