/*
 * Models one RTSP response and converts it between text and objects. parseResponse reads a status
 * line and headers from a reader into a new instance, lowercasing header names, and leaves any
 * body unread. The Builder instead starts from the request being answered and copies its CSeq.
 * send logs toString in full and then writes it as UTF-8.
 */
package com.dalrevo.mstreamer.rtsp.common;

import com.dalrevo.android.model.network.HttpStatus;
import com.dalrevo.android.model.utils.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.OutputStream;
import java.net.SocketException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class RtspResponse {
    public final static String TAG = "RtspResponse";
    /**
     * Group 1 is the numeric status code, e.g. 200 from "RTSP/1.0 200 OK".
     */
    public final static Pattern REGEX_STATUS = Pattern.compile(
            "RTSP/\\d.\\d (\\d+) (\\w+)",
            Pattern.CASE_INSENSITIVE
    );
    public final static Pattern REGEX_HEADER = Pattern.compile(
            "(\\S+):(.+)",
            Pattern.CASE_INSENSITIVE
    );
    /**
     * Four groups give the client and server port pairs:
     * "client_port=5000-5001;server_port=6970-6971" yields 5000, 5001, 6970 and 6971, and
     * client_port must come first.
     */
    public final static Pattern REGEX_TRANSPORT = Pattern.compile(
            "client_port=(\\d+)-(\\d+).+server_port=(\\d+)-(\\d+)",
            Pattern.CASE_INSENSITIVE
    );

    /**
     * Stays INTERNAL_SERVER_ERROR unless parsing or setStatus replaces it.
     */
    public HttpStatus status = HttpStatus.INTERNAL_SERVER_ERROR;
    public HashMap<String, String> headers = new HashMap<>();
    public String content = "";
    public String attributes = "";
    private final RtspRequest mRequest;

    private RtspResponse(final RtspRequest request) {
        this.mRequest = request;
    }

    public void send(OutputStream out, Logger logger) throws IOException {
        final String response = toString();

        logger.d(TAG, CommonClientServer.CRLF + response);
        out.write(response.getBytes("UTF-8"));
        out.flush();
    }

    public static Builder newBuilder(final RtspRequest request) {
        return new Builder(request);
    }

    /**
     * Reads the status line and headers of a response
     *
     * @param input reader of the response
     * @throws java.io.IOException
     */
    public static RtspResponse parseResponse(BufferedReader input, final RtspRequest request, final Logger logger) throws IOException {
        final RtspResponse response = new RtspResponse(request);

        String line;
        final StringBuilder sb = new StringBuilder();
        // Parsing status line
        if ((line = input.readLine()) == null) {
            throw new SocketException("Connection lost");
        }
        sb.append(line).append(CommonClientServer.CRLF);
        Matcher m = REGEX_STATUS.matcher(line);
        // A status line that does not match makes group throw IllegalStateException; a matching
        // code is passed to HttpStatus.findByCode.
        m.find();
        response.status = HttpStatus.findByCode(Integer.parseInt(m.group(1)));

        // Parsing headers of the response
        while ((line = input.readLine()) != null) {

            sb.append(line).append(CommonClientServer.CRLF);

            // Unlike RtspRequest.parseRequest, this loop appends the terminating line to the log
            // text before the break; any line of three characters or fewer ends the headers.
            if (line.length() > 3) {
                m = REGEX_HEADER.matcher(line);
                m.find();
                String group = m.group(1);
                if (group != null) {
                    response.headers.put(group.toLowerCase(Locale.US), m.group(2));
                }
            } else {
                break;
            }
        }

        // Null means the stream ended before a short line closed the headers.
        if (line == null) {
            throw new SocketException("Connection lost");
        }
        // Unlike RtspRequest, this log is not masked.
        logger.d(TAG, CommonClientServer.CRLF + sb.toString());

        return response;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();

        // The status text comes from HttpStatus.toString, so that method decides how the status
        // line reads.
        builder.append(CommonClientServer.PROTOCOL).append(" ").append(this.status.toString()).append(CommonClientServer.CRLF);
        for (Map.Entry<String, String> header : this.headers.entrySet()) {
            builder.append(header.getKey()).append(": ").append(header.getValue()).append(CommonClientServer.CRLF);
        }
        builder.append(CommonClientServer.CRLF);
        if (this.content != null) {
            builder.append(this.content);
        }

        return builder.toString();
    }

    public static final class Builder {

        private final RtspResponse response;

        public Builder(final RtspRequest request) {
            this.response = new RtspResponse(request);
            // Parsed headers are keyed in lowercase, hence the lookup by "cseq". A value such as "
            // 3" keeps the space that the header regex leaves, so it is trimmed before parseInt,
            // and a value that is not a number throws NumberFormatException.
            if (request != null && request.headers.containsKey(CommonClientServer.C_SEQ.toLowerCase())) {
                String cseq = request.headers.get(CommonClientServer.C_SEQ.toLowerCase());
                if (cseq != null) {
                    this.addHeader(CommonClientServer.C_SEQ, Integer.parseInt(cseq.trim()));
                }
            } else {
                // With no request, or a request without CSeq, the reply gets CSeq: -1.
                this.addHeader(CommonClientServer.C_SEQ, -1);
            }
        }

        public RtspResponse build() {
            return this.response;
        }

        public Builder setStatus(final HttpStatus status) {
            this.response.status = status;
            return this;
        }

        public Builder addHeader(final String key, final String value) {
            this.response.headers.put(key, value);
            return this;
        }

        public Builder addHeader(final String key, final int value) {
            this.response.headers.put(key, String.valueOf(value));
            return this;
        }

        /**
         * The header counts the UTF-8 bytes that send writes.
         */
        public Builder setContent(final String contentType, final String content) {
            this.response.content = content;
            this.addHeader(CommonClientServer.CONTENT_TYPE, contentType);
            // Counting bytes rather than chars matters for non-ASCII bodies: "é" is one char but
            // two UTF-8 bytes.
            this.addHeader(CommonClientServer.CONTENT_LENGTH, content.getBytes(Charset.forName("UTF-8")).length);
            return this;
        }
    }
}
