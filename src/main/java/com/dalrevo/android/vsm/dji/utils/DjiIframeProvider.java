package com.dalrevo.android.vsm.dji.utils;

import android.content.Context;

import com.dalrevo.mstreamer.utils.ByteArrayUtils;
import com.dalrevo.mstreamer.utils.IframeProvider;
import com.dalrevo.mstreamer.utils.Vocabulary;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import timber.log.Timber;

/**
 * Gives the default I-frame a stream starts with: the raw resource the DJI SDK ships
 * (iframe_1280x720_3s), cut into its NAL units, each with its start code. Returns null when the
 * resource isn't packaged with the app or holds no start code.
 */
public class DjiIframeProvider implements IframeProvider {

    private static final String DEFAULT_IFRAME_RESOURCE = "iframe_1280x720_3s";

    private final Context context;

    public DjiIframeProvider(final Context context) {
        this.context = context;
    }

    /**
     * Each call reads the resource again and builds a new list and new arrays.
     */
    @Override
    public ArrayList<byte[]> getDefault() throws IOException {
        // getIdentifier returns 0 when no raw resource of that name exists, so a missing file is
        // detected without an exception.
        final int resId = context.getResources().getIdentifier(DEFAULT_IFRAME_RESOURCE, "raw", context.getPackageName());
        if (resId == 0) {
            Timber.w("I-frame resource %s is not packaged", DEFAULT_IFRAME_RESOURCE);
            return null;
        }

        final byte[] bytes;
        // try-with-resources closes the stream even when a read throws; the IOException goes on to
        // the caller.
        try (InputStream inputStream = context.getResources().openRawResource(resId)) {
            final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            final byte[] buffer = new byte[1024];
            int read;
            // Reads 1 KiB at a time until read returns -1, which it does only at the end of the
            // stream.
            while ((read = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, read);
            }
            bytes = outputStream.toByteArray();
        }

        // Units are cut at start codes, so any bytes before the first start code are left out of
        // the result.
        final ArrayList<Integer> indexes = ByteArrayUtils.indexesOf(bytes, Vocabulary.NALU_START_CODE);
        if (indexes == null || indexes.isEmpty()) {
            Timber.e("Error reading I-frame - no NALU start code");
            return null;
        }
        final ArrayList<byte[]> result = new ArrayList<>(indexes.size());
        for (int i = 0; i < indexes.size(); i++) {
            // Each NAL unit runs up to the next start code or to the end of the frame.
            final int end = i < indexes.size() - 1 ? indexes.get(i + 1) : bytes.length;
            // Example: start codes at 0 and 30 in a 100-byte frame give units of 30 and 70 bytes,
            // each beginning with its start code.
            final int size = end - indexes.get(i);
            if (size > 0) {
                final byte[] nalu = new byte[size];
                System.arraycopy(bytes, indexes.get(i), nalu, 0, size);
                result.add(nalu);
            }
        }
        return result;
    }
}
