/*
 * Records raw video buffers from the service's video feed provider, saves them to or loads them
 * from sample files, lists the NAL units they contain, and plays them back into the provider;
 * other buttons switch feed channels, start or stop the active media streamer and cycle thermal
 * camera settings. Recording registers the fragment as the provider's debug consumer, so
 * onVideoReceive appends timestamped copies to rawBufs until the same button detaches it. rawBufs
 * is the shared state: recording or a loaded file fills it, and saving, the NAL dump and the feed
 * loop read it. Timed work runs on one static single-thread scheduler, and every text update goes
 * back to the UI thread through printMsg.
 */
package com.dalrevo.android.vsm.dji.fragments.debug;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dalrevo.android.model.utils.AppUtils;
import com.dalrevo.android.mstreamer.MediaStreamer;
import com.dalrevo.android.mstreamer.io.RawVideoSampleReader;
import com.dalrevo.android.mstreamer.io.RawVideoSampleWriter;
import com.dalrevo.android.mstreamer.rtsp.RtspClientWithPrefs;
import com.dalrevo.android.shared.file.DirectoryPath;
import com.dalrevo.android.vsm.dji.dialogs.openfile.OpenRawVideoSampleDialog;
import com.dalrevo.android.vsm.dji.service.DjiVsmAppMainService;
import com.dalrevo.android.vsm.djishared.R;
import com.dalrevo.android.vsm.fragments.WithVsmAppMainServiceFragment;
import com.dalrevo.mstreamer.utils.ByteArrayUtils;
import com.dalrevo.mstreamer.utils.NaluExtractor;
import com.dalrevo.mstreamer.utils.RawBuff;
import com.dalrevo.mstreamer.utils.VideoFeedProvider;
import com.dalrevo.mstreamer.utils.Vocabulary;

import dji.common.camera.SettingsDefinitions;
import dji.common.error.DJIError;
import dji.keysdk.CameraKey;
import dji.keysdk.KeyManager;
import dji.keysdk.callback.SetCallback;
import dji.sdk.base.BaseProduct;
import dji.sdk.camera.Camera;
import dji.sdk.gimbal.Gimbal;
import dji.sdk.products.Aircraft;
import dji.sdk.sdkmanager.DJISDKManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

/**
 * Implements the provider's consumer and availability callbacks itself, so the fragment instance
 * is what gets registered with and removed from the provider.
 */
public class VideoDebugFragment
        extends WithVsmAppMainServiceFragment<DjiVsmAppMainService>
        implements View.OnClickListener, VideoFeedProvider.VideoFeedConsumer,
        VideoFeedProvider.VideoSrcAvailabilityListener {

    /**
     * Delay in ms before the first fed buffer, and again after the loop wraps from the last buffer
     * back to index 0.
     */
    private static final long FEED_LOOP_RESTART_INTERVAL_MS = 10;

    private TextView textView;

    /**
     * Static, so every instance of this fragment shares it; with a single thread, the record
     * summary and each feed step run one after another, never at the same time.
     */
    private static final ScheduledExecutorService WORKER = Executors.newSingleThreadScheduledExecutor();

    private Button btnRec, btnFeed;

    /**
     * Set while the fragment is the provider's debug consumer; onVideoReceive stores buffers only
     * while it is true, and saving and the NAL dump refuse to run during it.
     */
    private boolean needToRecord = false;
    /**
     * Current sample: replaced when a recording starts or a file is loaded, and read by saving,
     * the NAL dump and the feed loop; null until one of the first two happens.
     */
    private ArrayList<RawBuff> rawBufs;
    /**
     * Holds the recording start time while recording, then the stop summary overwrites it with the
     * elapsed duration.
     */
    private long timeStart;

    /**
     * Cleared by the feed button; the running FeedEndlessTask checks it after feeding and stops
     * rescheduling itself.
     */
    private boolean needToFeed = false;
    /**
     * Index of the next buffer to feed; reset to 0 when feeding starts and when the loop wraps.
     */
    private int feedIndex = 0;

    private TextView sourceAvailabilityText;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video_debug_widget, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        btnRec = (Button) view.findViewById(R.id.vdBtnRec);
        Button btnSave = (Button) view.findViewById(R.id.vdBtnSave);
        Button btnOpen = (Button) view.findViewById(R.id.vdBtnOpen);
        Button btnDisplayNals = (Button) view.findViewById(R.id.vdBtnDisplayNals);
        btnFeed = (Button) view.findViewById(R.id.vdBtnFeed);
        Button btnLogStreamParams = (Button) view.findViewById(R.id.vdBtnLogStreamParams);
        Button btnStart = (Button) view.findViewById(R.id.vdBtnStart);
        Button btnStop = (Button) view.findViewById(R.id.vdBtnStop);

        sourceAvailabilityText = (TextView) view.findViewById(R.id.sourceAvailabilityText);

        view.findViewById(R.id.vdBtnPrimaryFeed).setOnClickListener(this);
        view.findViewById(R.id.vdBtnSecondaryFeed).setOnClickListener(this);
        view.findViewById(R.id.vdBtnTranscodedOn).setOnClickListener(this);
        view.findViewById(R.id.vdBtnTranscodedOff).setOnClickListener(this);
        view.findViewById(R.id.vdBtnNoneFeed).setOnClickListener(this);
        view.findViewById(R.id.vdBtnToggleSkip).setOnClickListener(this);

        textView = (TextView) view.findViewById(R.id.test_text);
        textView.setTypeface(Typeface.MONOSPACE);

        btnRec.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        btnOpen.setOnClickListener(this);
        btnDisplayNals.setOnClickListener(this);
        // A long press lists every NAL unit, while a plain click caps the listing at 200 lines.
        btnDisplayNals.setOnLongClickListener(view1 -> {
            printOnDisplay(false);
            return false;
        });
        btnFeed.setOnClickListener(this);
        btnLogStreamParams.setOnClickListener(this);
        btnStart.setOnClickListener(this);
        btnStop.setOnClickListener(this);


        initTestsWithThermal(view);
    }

    /**
     * Registers this fragment for source availability events once the service and its provider
     * exist; onPause removes the registration again.
     */
    @Override
    protected void onDroneConnectionChanged() {
        final VideoFeedProvider videoFeedProvider =
                appMainService == null
                        ? null
                        : appMainService.getVideoFeedProvider();

        if (videoFeedProvider != null) {
            videoFeedProvider.addVideoSrcAvailabilityListener(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        final VideoFeedProvider videoFeedProvider =
                appMainService == null
                        ? null
                        : appMainService.getVideoFeedProvider();

        // Undoes the registration made in onDroneConnectionChanged before the fragment pauses.
        if (videoFeedProvider != null) {
            videoFeedProvider.removeVideoSrcAvailabilityListener(this);
        }

        super.onPause();
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; each branch that needs the service returns early when it is not
        // bound, and any id not listed here is reported through AppUtils.unhandledSwitch.
        int id = v.getId();

        if (R.id.vdBtnRec == id) {
            startStopRecordRaw();
        } else if (R.id.vdBtnSave == id) {
            saveToFile();
        } else if (R.id.vdBtnOpen == id) {
            readFromFile();
        } else if (R.id.vdBtnFeed == id) {
            startStopFeed();
        } else if (R.id.vdBtnDisplayNals == id) {
            printOnDisplay(true);
        } else if (R.id.vdBtnLogStreamParams == id) {
            if (appMainService == null) {
                return;
            }
            MediaStreamer mediaStreamer = appMainService.getMediaStreamerContainer().getActiveMediaStreamer();
            // Stream parameters are logged only when the active streamer is an
            // RtspClientWithPrefs; other streamer types are ignored.
            if (mediaStreamer instanceof RtspClientWithPrefs) {
                RtspClientWithPrefs rtspClient = (RtspClientWithPrefs) mediaStreamer;
                rtspClient.logStreamParams();
            }
        } else if (R.id.vdBtnStart == id) {
            if (appMainService == null) {
                return;
            }
            MediaStreamer mediaStreamer = appMainService.getMediaStreamerContainer().getActiveMediaStreamer();
            if (mediaStreamer != null) {
                mediaStreamer.start();
            }
        } else if (R.id.vdBtnStop == id) {
            if (appMainService == null) {
                return;
            }
            MediaStreamer mediaStreamer = appMainService.getMediaStreamerContainer().getActiveMediaStreamer();
            if (mediaStreamer != null) {
                mediaStreamer.stop();
            }
        } else if (R.id.vdBtnPrimaryFeed == id) {
            if (appMainService == null) {
                return;
            }
            final VideoFeedProvider videoFeedProvider = appMainService.getVideoFeedProvider();
            videoFeedProvider.setSelectedChannel(1);
        } else if (R.id.vdBtnSecondaryFeed == id) {
            if (appMainService == null) {
                return;
            }
            final VideoFeedProvider videoFeedProvider = appMainService.getVideoFeedProvider();
            videoFeedProvider.setSelectedChannel(2);
        } else if (R.id.vdBtnTranscodedOn == id) {
            if (appMainService == null) {
                return;
            }
            final VideoFeedProvider videoFeedProvider = appMainService.getVideoFeedProvider();
            videoFeedProvider.setTranscodedDataNeeded(true);
        } else if (R.id.vdBtnTranscodedOff == id) {
            if (appMainService == null) {
                return;
            }
            final VideoFeedProvider videoFeedProvider = appMainService.getVideoFeedProvider();
            videoFeedProvider.setTranscodedDataNeeded(false);
        } else if (R.id.vdBtnNoneFeed == id) {
            if (appMainService == null) {
                return;
            }
            final VideoFeedProvider videoFeedProvider = appMainService.getVideoFeedProvider();
            videoFeedProvider.setSelectedChannel(0);
        } else if (R.id.vdBtnToggleSkip == id) {
            if (appMainService == null) {
                return;
            }
            final VideoFeedProvider videoFeedProvider = appMainService.getVideoFeedProvider();
            videoFeedProvider.toggleSkipData();
        } else {
            AppUtils.unhandledSwitch("Unhandled switch ");
        }
    }

    /**
     * Toggles recording. Starting allocates a fresh list with initial capacity 20000, stores the
     * start time and attaches this fragment as the provider's debug consumer. Stopping detaches it
     * first and then, 500 ms later on WORKER, prints the packet count, total bytes and elapsed
     * time.
     */
    public void startStopRecordRaw() {

        if (needToRecord) {
            if (appMainService == null) {
                return;
            }
            appMainService.getVideoFeedProvider().setDebugFeedConsumer(null);
            needToRecord = false;
            WORKER.schedule(
                    () -> {
                        long size = 0;
                        for (RawBuff rawBuff : rawBufs) {
                            size += rawBuff.data.length;
                        }

                        // Turns the start time into a duration: a recording started at 1000 with
                        // this task running at 6500 gives 5500 ms, which includes the 500 ms
                        // scheduling delay.
                        timeStart = System.currentTimeMillis() - timeStart;

                        printMsg(String.format(Locale.US, "%d Packets%n%d bytes%nin %dms",
                                rawBufs.size(), size, timeStart));

                        runOnUiThread(() -> btnRec.setText(R.string.rec));
                    },
                    500,
                    TimeUnit.MILLISECONDS
            );
        } else {
            // The previous list is dropped here, so an unsaved recording or a loaded file is lost
            // when a new recording starts.
            rawBufs = new ArrayList<>(20000);
            timeStart = System.currentTimeMillis();
            btnRec.setText(R.string.stop);
            if (appMainService == null) {
                return;
            }
            appMainService.getVideoFeedProvider().setDebugFeedConsumer(this);
            needToRecord = true;
        }
    }

    /**
     * Saves only when not recording and the sample holds more than 1000 buffers, so exactly 1000
     * is still rejected. The writer's result is shown as text, and the sample directory is then
     * offered in a file viewer.
     */
    public void saveToFile() {
        if (needToRecord) {
            return;
        }

        if (rawBufs == null || rawBufs.size() <= 1000) {
            printMsg(String.format("Buffer is empty or too small!%nRecord more then 1000 packets"));
            return;
        }

        printMsg("" + RawVideoSampleWriter.write(rawBufs));
        openStorageDirectory();

    }

    /**
     * Opens a picker for a sample file. On load, the file's buffers are compared with the current
     * sample, then copied into a new list that becomes rawBufs, and the file name, comparison
     * result, buffer count and byte total are shown.
     */
    private void readFromFile() {
        new OpenRawVideoSampleDialog() {
            @Override
            public void rawVideoSampleLoaded(RawVideoSampleReader rawVideoSampleReader) {
                final ArrayList<RawBuff> rawVideoSampleBufs = rawVideoSampleReader.getRawBufs();
                // A null result from compare is reported as matching the sample in memory; any
                // other string is shown as it is.
                String result = ByteArrayUtils.compare(VideoDebugFragment.this.rawBufs, rawVideoSampleBufs);

                VideoDebugFragment.this.rawBufs = new ArrayList<>(rawVideoSampleBufs.size());
                VideoDebugFragment.this.rawBufs.addAll(rawVideoSampleBufs);

                long size = 0;
                for (RawBuff rawBuff : VideoDebugFragment.this.rawBufs) {
                    size += rawBuff.data.length;
                }
                VideoDebugFragment.this.printMsg(String.format(Locale.US, "opend %s%n%s%n%d Packets%n%d bytes",
                        rawVideoSampleReader.getFileName(),
                        result == null ? "Same as in memory" : result,
                        VideoDebugFragment.this.rawBufs.size(), size));
            }
        }.openDialog(requireActivity());
    }

    /**
     * Toggles playback. Starting selects provider channel 4, resets feedIndex and schedules the
     * first FeedEndlessTask after FEED_LOOP_RESTART_INTERVAL_MS. Stopping only clears the flag and
     * relabels the button, so a buffer already scheduled is still fed.
     */
    void startStopFeed() {
        if (needToFeed) {
            needToFeed = false;
            btnFeed.setText(R.string.feed);
        } else {
            needToFeed = true;
            if (appMainService == null) {
                return;
            }
            appMainService.getVideoFeedProvider().setSelectedChannel(4);
            btnFeed.setText(R.string.stop);
            feedIndex = 0;
            WORKER.schedule(
                    new FeedEndlessTask(),
                    FEED_LOOP_RESTART_INTERVAL_MS,
                    TimeUnit.MILLISECONDS);
        }
    }

    /**
     * The provider calls this with a buffer and the count of valid bytes in it. While recording,
     * only the first size bytes are copied, so later writes to videoBuffer cannot change the
     * stored sample. Each copy stores its delay as ms since recording start, e.g. 2500 for a
     * buffer arriving 2.5 s in.
     */
    @Override
    public void onVideoReceive(final byte[] videoBuffer, final int size) {
        if (needToRecord) {
            byte[] bufCopy = Arrays.copyOf(videoBuffer, size);
            rawBufs.add(
                    new RawBuff(
                            bufCopy,
                            (int) (System.currentTimeMillis() - timeStart)));
            // Shows a running buffer count, updated through the UI thread.
            printMsg("#" + rawBufs.size());
        }
    }

    /**
     * Builds a view intent on the sample directory path with the "resource/folder" type and starts
     * it only if some activity resolves it; otherwise nothing happens.
     */
    void openStorageDirectory() {
        Uri selectedUri = Uri.parse(new File(DirectoryPath.getRawVideoSampleFilesPath()).getAbsolutePath());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(selectedUri, "resource/folder");

        if (intent.resolveActivity(context.getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    /**
     * Splits the sample into NAL units and writes a per-unit listing plus totals to the text view.
     * With deploy set to true, only the first 200 listed units are shown, while the counts and the
     * type table always cover every unit.
     */
    public void printOnDisplay(boolean deploy) {

        if (needToRecord) {
            printMsg("Stop recording first");
            return;
        }

        if (rawBufs == null || rawBufs.isEmpty()) {
            printMsg("rawBufs are empty. Open file or record stream");
            return;
        }

        // The same extractor is passed for every buffer, so any state it keeps carries across
        // buffer boundaries.
        NaluExtractor naluExtractor = new NaluExtractor();
        ArrayList<byte[]> nalus = new ArrayList<>();

        for (RawBuff rawBuff : rawBufs) {
            // A null result means the buffer yielded no units, and the buffer is skipped.
            ArrayList<byte[]> buffsFromRaw = NaluExtractor.process(rawBuff.data, rawBuff.data.length, naluExtractor);

            if (buffsFromRaw != null) {
                nalus.addAll(buffsFromRaw);
            }
        }


        if (nalus.isEmpty()) {
            printMsg("NALU list is empty...");
            return;
        }

        StringBuilder printStr = new StringBuilder();

        // showLines counts down only for units that are listed, so skipped short units don't use
        // up the 200-line budget.
        int showLines = nalus.size();
        if (deploy) {
            showLines = Math.min(showLines, 200);
        }
        // maxNALU and the type counts consider only units longer than 4 bytes, while the final
        // NALU cnt includes all of them.
        int maxNALU = 0;
        Map<Integer, Integer> nalTypeCount = new HashMap<>();
        Integer prevValue;

        for (int i = 0; i < nalus.size(); i++) {
            byte[] nalu = nalus.get(i);
            // Two start codes back to back give a unit with no NAL header; it is skipped.
            if (nalu.length <= 4) {
                continue;
            }
            if (maxNALU < nalu.length) {
                maxNALU = nalu.length;
            }
            // The type is the low five bits of the byte after the 4-byte start code, e.g. 0x67 =
            // 0b01100111 gives 7.
            byte naluType = (byte) (nalu[4] & 0b00011111);

            // Uses the 5-bit type as the map key and increments its count, starting at 1 for a
            // type seen for the first time.
            prevValue = nalTypeCount.get((int) naluType);
            nalTypeCount.put(
                    (int) naluType,
                    prevValue == null ? 1 : ++prevValue
            );


            if (showLines > 0) {
                --showLines;
                if (i > 0) {
                    printStr.append("\n");
                }


                // Lists bytes from index 4 up to, but not including, index 20, so at most 16 bytes
                // after the start code. The start-code bytes themselves are not printed, only the
                // literal text "ooo1".
                int shift = 20;
                shift = Math.min(nalu.length, shift);

                printStr.append(String.format(Locale.US, "#%04d ooo1 ", i));
                for (int j = 4; j < shift; j++) {
                    byte val = nalu[j];
                    printStr.append(String.format("%02x", val));

                    // The first byte after the start code is also printed as 8 zero-padded binary
                    // digits followed by its type, e.g. 67(01100111)( 7).
                    if (j == 4) {
                        printStr
                                .append(String.format("(%8s)", Integer.toBinaryString(val & 0xFF))
                                        .replace(' ', '0'));

                        printStr.append(String.format(Locale.US, "(%2d)", naluType));
                    }

                    printStr.append(" ");
                }


                // Longer units end with "..." and their last three bytes: a 30-byte unit shows
                // bytes 4 to 19, then bytes 27, 28 and 29.
                if (shift < nalu.length) {
                    printStr.append("...");
                    for (int j = nalu.length - 3; j < nalu.length; j++) {
                        printStr.append(String.format("%02x ", nalu[j]));
                    }
                }

                printStr.append(String.format(Locale.US, "(size = %d)", nalu.length));
            }

            // A unit that contains the start code more than once is marked, and the mark is
            // appended whether or not the unit's line was listed.
            ArrayList<Integer> starts = ByteArrayUtils.indexesOf(nalu, Vocabulary.NALU_START_CODE);
            if (starts != null && starts.size() > 1) {
                printStr.append("(ERR - ocured!)");
            }
        }

        printStr.append(String.format(Locale.US, "%n%nNALU cnt = %d, maxNALU = %d%n", nalus.size(), maxNALU));
        // Iterates a HashMap, so the type lines come out in no guaranteed order.
        for (Integer type : nalTypeCount.keySet()) {
            printStr.append(String.format(Locale.US, "%nType %d = %d", type, nalTypeCount.get(type)));
        }

        printMsg(printStr.toString());
    }

    /**
     * Callers include WORKER tasks, so the text view is only touched inside runOnUiThread.
     */
    private void printMsg(final String msg) {
        runOnUiThread(() -> {
            textView.setText(msg);
        });
    }

    // Feeds recorded buffers in a loop, keeping the recorded delays between them
    private class FeedEndlessTask implements Runnable {
        /**
         * Feeds rawBufs[feedIndex] to the provider, shows its recorded delay and, while needToFeed
         * is set, schedules a new task for the next index. Delays of 0, 33 and 70 give waits of 33
         * ms and then 37 ms; after the last buffer the index wraps to 0 with a 10 ms wait.
         */
        @Override
        public void run() {
            // Ends the loop without rescheduling when the sample is empty or was never set.
            if (rawBufs == null || rawBufs.isEmpty()) {
                return;
            }
            RawBuff raw = rawBufs.get(feedIndex);
            feedRaw(raw.data);
            printMsg(String.format(Locale.US, "%dms", raw.delay));
            if (needToFeed) {
                long newDelay = FEED_LOOP_RESTART_INTERVAL_MS;
                ++feedIndex;
                if (feedIndex == rawBufs.size()) {
                    feedIndex = 0;
                } else {
                    newDelay = rawBufs.get(feedIndex).delay - raw.delay;
                }
                WORKER.schedule(new FeedEndlessTask(), newDelay, TimeUnit.MILLISECONDS);
            }
        }
    }

    /**
     * Pushes a raw buffer with its full length into the provider through forceFeeding; does
     * nothing when the service is not bound.
     */
    public void feedRaw(byte[] data) {
        if (appMainService == null) {
            return;
        }

        VideoFeedProvider videoFeedProvider = appMainService.getVideoFeedProvider();
        videoFeedProvider.forceFeeding(data, data.length);
    }

    /**
     * Wires three thermal buttons. Each click takes the enum constant at the current value of an
     * ordinal field, advances that field, and sends the constant to the camera; results go to the
     * log and the text view.
     */
    private void initTestsWithThermal(View view) {
        ((Button) view.findViewById(R.id.termalDisplayMode))
                .setOnClickListener(v -> {
                    Camera camera = findThermalCamera();
                    if (camera == null) {
                        return;
                    }
                    // The ordinal runs from 0 to 3 and wraps: the value at index 3 is sent, then
                    // the counter resets to 0.
                    SettingsDefinitions.DisplayMode value = SettingsDefinitions.DisplayMode.values()[displayModeOrdinal];
                    ++displayModeOrdinal;
                    if (displayModeOrdinal > 3) {
                        displayModeOrdinal = 0;
                    }
                    Timber.e("setDisplayMode %s", value.name());
                    camera.setDisplayMode(value, djiError -> {
                        if (djiError == null) {
                            Timber.e("setDisplayMode SUCCESS");
                            printMsg("setDisplayMode SUCCESS");
                        } else {
                            Timber.e("setDisplayMode ERROR %s", djiError.getDescription());
                            printMsg("setDisplayMode ERROR " + djiError.getDescription());
                        }
                    });
        });

        ((Button) view.findViewById(R.id.termalPosition))
                .setOnClickListener(v -> {
                    Camera camera = findThermalCamera();
                    if (camera == null) {
                        return;
                    }
                    // Cycles the same way as display mode, over ordinals 0 to 10.
                    SettingsDefinitions.PIPPosition value = SettingsDefinitions.PIPPosition.values()[pipOrdinal];
                    Timber.e("setPIPPosition %s", value.name());
                    ++pipOrdinal;
                    if (pipOrdinal > 10) {
                        pipOrdinal = 0;
                    }
                    camera.setPIPPosition(value, djiError -> {
                        if (djiError == null) {
                            Timber.e("setPIPPosition SUCCESS");
                            printMsg("setPIPPosition SUCCESS");
                        } else {
                            Timber.e("setPIPPosition ERROR %s", djiError.getDescription());
                            printMsg("setPIPPosition ERROR " + djiError.getDescription());
                        }
                    });
                });
        ((Button) view.findViewById(R.id.termalPalet))
                .setOnClickListener(v -> {
                    Camera camera = findThermalCamera();
                    if (camera == null) {
                        return;
                    }
                    // Cycles over ordinals 0 to 15.
                    SettingsDefinitions.ThermalPalette value = SettingsDefinitions.ThermalPalette.values()[paletOrdinal];
                    Timber.e("setThermalPalette %s", value.name());
                    ++paletOrdinal;
                    if (paletOrdinal > 15) {
                        paletOrdinal = 0;
                    }

                    // The palette is set through the key manager on camera index 0, not on the
                    // camera found above, which here serves only as a check that a thermal camera
                    // exists.
                    CameraKey cameraKey = CameraKey.create(CameraKey.THERMAL_PALETTE, 0);
                    if (cameraKey == null) {
                        Timber.e("Can't create THERMAL_PALETTE DJIKey");
                        return;
                    }
                    KeyManager keyManager = DJISDKManager.getInstance().getKeyManager();
                    keyManager.setValue(cameraKey, value, new SetCallback() {
                        @Override
                        public void onSuccess() {
                            Timber.e("set CameraKey.THERMAL_PALETTE SUCCESS");
                            printMsg("set CameraKey.THERMAL_PALETTE SUCCESS");
                        }

                        @Override
                        public void onFailure(DJIError djiError) {
                            Timber.e("set CameraKey.THERMAL_PALETTE ERROR %s", djiError.getDescription());
                            printMsg("set CameraKey.THERMAL_PALETTE ERROR " + djiError.getDescription());
                        }
                    });
                });
    }

    /**
     * Next enum ordinal each thermal button will send; kept on the fragment instance, so cycling
     * starts at 0 and resumes where it left off.
     */
    int displayModeOrdinal = 0;
    int pipOrdinal = 0;
    int paletOrdinal = 0;

    /**
     * Returns null unless the connected product is an Aircraft. Logs each gimbal's connection
     * state and each camera's name, and returns the last camera that reports isThermalCamera, or
     * null if none does.
     */
    private static Camera findThermalCamera() {
        Aircraft aircraft;
        BaseProduct product = DJISDKManager.getInstance().getProduct();
        if (product instanceof Aircraft) {
            aircraft = (Aircraft) product;
        } else {
            return null;
        }

        List<Gimbal> gimbals = aircraft.getGimbals();
        if (gimbals != null) {
            Timber.w("gimbals list size == %d", gimbals.size());
            Gimbal gimbal;
            for (int i = 0; i < gimbals.size(); ++i) {
                gimbal = gimbals.get(i);
                Timber.w("gimbals[%d] is %s", i, gimbal.isConnected() ? "connected" : "disconnected");
            }
        } else {
            Timber.w("gimbals == null");
        }

        List<Camera> cameras = aircraft.getCameras();
        Camera thermal = null;
        if (cameras != null) {
            Timber.w("cameras list size == %d", cameras.size());
            Camera camera;
            for (int i = 0; i < cameras.size(); ++i) {
                camera = cameras.get(i);
                Timber.w("cameras[%d] is %s", i, camera.getDisplayName());
                if (camera.isThermalCamera()) {
                    Timber.w("cameras[%d] iisThermalCamera", i);
                    thermal = camera;
                }
            }
        } else {
            Timber.w("cameras == null");
        }

        return thermal;
    }

    @Override
    public void onVideoSourceAvailability() {
    }
}
