// Run-time stand-in for the DJI SDK's dji.sdk.codec.DJICodecManager: the video decoder of a video
// view. It takes the H.264 stream (Annex B) and reads the picture size from its sequence parameter
// sets (ITU-T H.264, 7.3.2.1.1). It hands each picture's NAL units to jcodec's H.264 decoder and
// keeps the last decoded picture, which getBitmap gives; it draws nothing. It tells its listener
// once the data stops for a second.
package dji.sdk.codec;

import android.content.Context;
import android.graphics.Bitmap;

import dji.midware.usb.P3.UsbAccessoryService;

import org.jcodec.codecs.h264.H264Decoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.scale.ColorUtil;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class DJICodecManager {
    public interface OnNoVideoDataListener {
        void onNoVideoData();
    }

    public interface OnGetBitmapListener {
        void onGetBitmap(Bitmap bitmap);
    }

    private static final ScheduledExecutorService DATA_WATCH = Executors.newSingleThreadScheduledExecutor(runnable -> {
        final Thread thread = new Thread(runnable, "DJICodecManager data watch");
        thread.setDaemon(true);
        return thread;
    });
    private static final int[] PROFILES_WITH_CHROMA_FORMAT = {100, 110, 122, 244, 44, 83, 86, 118, 128, 138, 139, 134, 135};

    private final ScheduledFuture<?> dataWatch;
    /**
     * Decoding is in software with jcodec, on the thread that sends the data, where the SDK uses
     * the Android hardware decoder.
     */
    private final H264Decoder decoder = new H264Decoder();
    /** The stream from the last start code on, whose NAL unit is not yet complete. */
    private final ByteArrayOutputStream pendingUnit = new ByteArrayOutputStream();
    /** The NAL units of the picture being received: parameter sets and slices. */
    private final List<ByteBuffer> pictureUnits = new ArrayList<>();
    private boolean pictureHasSlice;
    private volatile Picture lastPicture;
    private volatile int videoWidth;
    private volatile int videoHeight;
    /** The size in whole macroblocks, which the decoder writes. */
    private int codedWidth;
    private int codedHeight;
    private volatile boolean dataSinceLastWatch;
    private volatile boolean dataStopped;
    private volatile OnNoVideoDataListener onNoVideoDataListener;

    public DJICodecManager(Context context, Object surface, int width, int height, UsbAccessoryService.VideoStreamSource source) {
        // Context, surface, size and source are ignored and nothing reaches the surface; the SDK
        // renders the decoded video onto it.
        dataWatch = DATA_WATCH.scheduleWithFixedDelay(this::watchData, 1, 1, TimeUnit.SECONDS);
    }

    public void sendDataToDecoder(byte[] data, int size) {
        dataSinceLastWatch = true;
        dataStopped = false;
        decode(data, size);
    }

    /** The data of the stream source with this index (the one this decoder was made for). */
    public void sendDataToDecoder(byte[] data, int size, int sourceIndex) {
        sendDataToDecoder(data, size);
    }

    /** The width of the decoded picture, 0 until a sequence parameter set has come. */
    public Integer getVideoWidth() {
        return videoWidth;
    }

    public Integer getVideoHeight() {
        return videoHeight;
    }

    public void onSurfaceSizeChanged(int width, int height, int rotation) {
        // nothing is drawn, so the surface's size changes nothing
    }

    /** The decoder lets go of its surface: it stops watching the data. */
    public void cleanSurface() {
        dataWatch.cancel(false);
    }

    /** The last decoded picture, at its size; null while nothing has been decoded. */
    public void getBitmap(OnGetBitmapListener listener) {
        final Picture picture = lastPicture;
        if (picture == null) {
            listener.onGetBitmap(null);
            return;
        }
        final Picture rgb = Picture.create(picture.getWidth(), picture.getHeight(), ColorSpace.RGB);
        ColorUtil.getTransform(picture.getColor(), ColorSpace.RGB).transform(picture, rgb);
        final byte[] data = rgb.getPlaneData(0);
        final int[] colors = new int[picture.getWidth() * picture.getHeight()];
        for (int i = 0; i < colors.length; i++) {
            // jcodec keeps each sample less 128
            colors[i] = 0xff000000 | (data[3 * i] + 128) << 16 | (data[3 * i + 1] + 128) << 8 | (data[3 * i + 2] + 128);
        }
        listener.onGetBitmap(Bitmap.createBitmap(colors, picture.getWidth(), picture.getHeight(), Bitmap.Config.ARGB_8888));
    }

    public void setOnNoVideoDataListener(OnNoVideoDataListener listener) {
        this.onNoVideoDataListener = listener;
    }

    public void setOverexposureWarningEnabled(boolean enabled) {
        // nothing is drawn, so there are no overexposed areas to mark
    }

    public void setPeakFocusThresholdEnabled(boolean enabled) {
        // nothing is drawn, so there are no sharp edges to mark
    }

    /**
     * The threshold is ignored.
     */
    public void setPeakFocusThreshold(float threshold) {
    }

    private void watchData() {
        final OnNoVideoDataListener listener = onNoVideoDataListener;
        if (!dataSinceLastWatch && !dataStopped && listener != null) {
            dataStopped = true;
            listener.onNoVideoData();
        }
        dataSinceLastWatch = false;
    }

    /**
     * Splits the stream into NAL units at their start codes 00 00 01 (a unit is complete once the
     * next one starts) and decodes each picture once its units are there.
     */
    private synchronized void decode(byte[] data, int size) {
        pendingUnit.write(data, 0, size);
        final byte[] stream = pendingUnit.toByteArray();
        int unitStart = -1;
        int rest = 0;
        for (int i = 0; i + 2 < stream.length; i++) {
            if (stream[i] == 0 && stream[i + 1] == 0 && stream[i + 2] == 1) {
                if (unitStart >= 0) {
                    int unitEnd = i;
                    while (unitEnd > unitStart && stream[unitEnd - 1] == 0) {
                        unitEnd--; // the zero before a four-byte start code
                    }
                    onUnit(Arrays.copyOfRange(stream, unitStart, unitEnd));
                }
                rest = i;
                unitStart = i + 3;
                i += 2;
            }
        }
        pendingUnit.reset();
        pendingUnit.write(stream, rest, stream.length - rest);
    }

    /**
     * A parameter set, or a slice that starts at the first macroblock, begins a new picture; a
     * sequence parameter set (unit type 7) gives the picture size.
     */
    private void onUnit(byte[] unit) {
        final int type = unit.length == 0 ? 0 : unit[0] & 0x1f;
        final boolean slice = type == 1 || type == 5;
        final boolean firstSlice = slice && unit.length > 1 && (unit[1] & 0x80) != 0;
        if (pictureHasSlice && (type == 7 || type == 8 || type == 9 || firstSlice)) {
            decodePicture();
        }
        if (type == 7) {
            readPictureSize(unit, 1, unit.length);
        }
        if (slice || type == 7 || type == 8) {
            pictureUnits.add(ByteBuffer.wrap(unit));
            pictureHasSlice |= slice;
        }
    }

    private void decodePicture() {
        try {
            final Picture picture = decoder.decodeFrameFromNals(pictureUnits,
                    Picture.create(codedWidth, codedHeight, ColorSpace.YUV420).getData());
            if (picture != null) {
                lastPicture = picture.cropped();
            }
        } catch (RuntimeException broken) {
            // a picture the decoder can't read (cut off, or without its parameter sets) is left out
        }
        pictureUnits.clear();
        pictureHasSlice = false;
    }

    /** Reads the picture size from the sequence parameter set after its unit header; a set that ends too soon is left. */
    private void readPictureSize(byte[] data, int from, int to) {
        final Bits bits = new Bits(data, from, to);
        try {
            final int profile = bits.read(8);
            bits.read(16); // constraint flags, level
            bits.ue(); // seq_parameter_set_id
            int chromaArrayType = 1;
            if (Arrays.stream(PROFILES_WITH_CHROMA_FORMAT).anyMatch(p -> p == profile)) {
                chromaArrayType = bits.ue();
                if (chromaArrayType == 3 && bits.read(1) == 1) {
                    chromaArrayType = 0; // separate colour planes
                }
                bits.ue(); // bit depths of luma and chroma
                bits.ue();
                bits.read(1); // qpprime_y_zero_transform_bypass_flag
                if (bits.read(1) == 1) { // scaling matrices
                    for (int i = 0; i < (chromaArrayType == 3 ? 12 : 8); i++) {
                        if (bits.read(1) == 1) {
                            skipScalingList(bits, i < 6 ? 16 : 64);
                        }
                    }
                }
            }
            bits.ue(); // log2_max_frame_num_minus4
            final int pictureOrderCountType = bits.ue();
            if (pictureOrderCountType == 0) {
                bits.ue();
            } else if (pictureOrderCountType == 1) {
                bits.read(1);
                bits.se();
                bits.se();
                for (int i = bits.ue(); i > 0; i--) {
                    bits.se();
                }
            }
            bits.ue(); // max_num_ref_frames
            bits.read(1); // gaps_in_frame_num_value_allowed_flag
            final int widthInMacroblocks = bits.ue() + 1;
            final int heightInMapUnits = bits.ue() + 1;
            final int frameMacroblocksOnly = bits.read(1);
            if (frameMacroblocksOnly == 0) {
                bits.read(1);
            }
            bits.read(1); // direct_8x8_inference_flag
            int cropX = 0;
            int cropY = 0;
            if (bits.read(1) == 1) {
                final int unitX = chromaArrayType == 1 || chromaArrayType == 2 ? 2 : 1;
                final int unitY = (chromaArrayType == 1 ? 2 : 1) * (2 - frameMacroblocksOnly);
                cropX = unitX * (bits.ue() + bits.ue());
                cropY = unitY * (bits.ue() + bits.ue());
            }
            codedWidth = widthInMacroblocks * 16;
            codedHeight = (2 - frameMacroblocksOnly) * heightInMapUnits * 16;
            videoWidth = codedWidth - cropX;
            videoHeight = codedHeight - cropY;
        } catch (IndexOutOfBoundsException cutOff) {
            // the set ends before its picture size
        }
    }

    private static void skipScalingList(Bits bits, int size) {
        int last = 8;
        int next = 8;
        for (int j = 0; j < size; j++) {
            if (next != 0) {
                next = (last + bits.se() + 256) % 256;
            }
            last = next == 0 ? last : next;
        }
    }

    /** Reads the bits of a NAL unit's payload, leaving out its emulation prevention bytes (00 00 03). */
    private static final class Bits {
        private final byte[] data;
        private final int to;
        private int position;
        private int bit;
        private int zeros;

        Bits(byte[] data, int from, int to) {
            this.data = data;
            this.position = from;
            this.to = to;
        }

        int read(int count) {
            int value = 0;
            for (int i = 0; i < count; i++) {
                if (bit == 0 && zeros >= 2 && data[position] == 3) {
                    position++;
                    zeros = 0;
                }
                if (position >= to) {
                    throw new IndexOutOfBoundsException("end of the data");
                }
                value = value << 1 | (data[position] >> (7 - bit)) & 1;
                if (++bit == 8) {
                    zeros = data[position] == 0 ? zeros + 1 : 0;
                    bit = 0;
                    position++;
                }
            }
            return value;
        }

        /** An unsigned Exp-Golomb number. */
        int ue() {
            int leadingZeros = 0;
            while (read(1) == 0) {
                if (++leadingZeros > 31) {
                    throw new IndexOutOfBoundsException("not an Exp-Golomb number");
                }
            }
            return (1 << leadingZeros) - 1 + read(leadingZeros);
        }

        /** A signed Exp-Golomb number. */
        int se() {
            final int k = ue();
            return (k & 1) == 1 ? (k + 1) / 2 : -(k / 2);
        }
    }
}
