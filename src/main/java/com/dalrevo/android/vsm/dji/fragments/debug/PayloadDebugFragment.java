/*
 * Builds fixed telemetry packets by hand and feeds them into the service's PayloadController,
 * wrapped with an incoming message identity. Each button lays out its bytes with ByteBuffer in
 * OnboardMessage.BYTE_ORDER, and two packets take a flag from a checkbox. The packet then goes to
 * one of three helpers, which differ only in the first argument given to
 * PayloadMessage.splitDataBlock and in the Activity label. Each helper forwards only the first
 * resulting part, and does nothing if the service or its payload controller is missing.
 */
package com.dalrevo.android.vsm.dji.fragments.debug;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.dalrevo.android.vsm.dji.gpr.logic.PayloadController;
import com.dalrevo.android.vsm.dji.gpr.protocol.diagnostics.MessageIdentity;
import com.dalrevo.android.vsm.dji.gpr.protocol.onboard.OnboardMessage;
import com.dalrevo.android.vsm.dji.gpr.protocol.onboard.PayloadMessage;
import com.dalrevo.android.vsm.dji.service.DjiVsmAppMainService;
import com.dalrevo.android.vsm.djishared.R;
import com.dalrevo.android.vsm.fragments.WithVsmAppMainServiceFragment;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PayloadDebugFragment extends WithVsmAppMainServiceFragment<DjiVsmAppMainService> implements View.OnClickListener {
    /**
     * Device ids passed to splitDataBlock: GPR_ID for most telemetry packets, GPA_ID for the float
     * packet, GAS_ANALYZER_ID for status and value.
     */
    private static final byte GPR_ID = 0;
    private static final byte GPA_ID = 1;
    private static final byte GAS_ANALYZER_ID = 2;

    /**
     * Appended to in onCreateView without clearing, so a recreated view registers the same
     * listener again on each button.
     */
    private List<Integer> buttonIds = new ArrayList<>();
    private CheckBox terrainFollowingEnabled;
    private CheckBox altitudeIsGood;

    @Override
    protected void onDroneConnectionChanged() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // These ids must match the branches in onClick, which has no else branch, so an unmatched
        // id is silently ignored.
        buttonIds.addAll(Arrays.asList(
                R.id.pdBtnData,
                R.id.pdBtnMagData,
                R.id.pdBtnVehicleData,
                R.id.pdBtnTfData,
                R.id.pdBtnAlt,
                R.id.pdBtnStatus,
                R.id.pdBtnValue));

        return inflater.inflate(R.layout.fragment_payload_debug, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        for (Integer id : this.buttonIds)
            view.findViewById(id).setOnClickListener(this);

        this.terrainFollowingEnabled = view.findViewById(R.id.pdTfEnabled);
        this.altitudeIsGood = view.findViewById(R.id.pdAltitudeGood);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.pdBtnData) {
            // Each allocate size must equal the sum of the puts: one byte too few throws
            // BufferOverflowException, while extra room leaves trailing zero bytes. Here
            // 1+1+2+1+1+2 = 8.
            byte[] bytes = ByteBuffer.allocate(8)
                    .order(OnboardMessage.BYTE_ORDER)
                    .put((byte)1)                       // telemetry type
                    .put((byte)0)                       // padding

                    .putShort((short)3)                 // uint
                    .put((byte)1)                       // array element type
                    .put((byte)0)                       // padding

                    .putShort((short)100)
                    .array();

            send(bytes, GPR_ID);
        } else if (id == R.id.pdBtnMagData) {
            // 1+1+2 header bytes plus a 4-byte float gives 8.
            byte[] bytes = ByteBuffer.allocate(8)
                    .order(OnboardMessage.BYTE_ORDER)
                    .put((byte)2)                       // telemetry type
                    .put((byte)0)                       // padding

                    .putShort((short)5)                 // float
                    .putFloat(2.34f)
                    .array();

            send(bytes, GPA_ID);
        } else if (id == R.id.pdBtnVehicleData) {
            // 4 header bytes, 4 single-byte fields, 3 floats (12), 2 doubles (16) and 2 floats (8)
            // add up to 44.
            byte[] bytes = ByteBuffer.allocate(44)
                    .order(OnboardMessage.BYTE_ORDER)
                    .put((byte)1)                       // telemetry type
                    .put((byte)0)                       // padding

                    .putShort((short)2)                 // vehicle
                    .put((byte)0)                       // location type
                    .put((byte)1)                       // field type
                    .put((byte)0)                       // padding
                    .put((byte)0)                       // padding

                    .putFloat(0.5f)                     // roll
                    .putFloat(1.5f)                     // pitch
                    .putFloat(2.5f)                     // yaw

                    .putDouble(3.5)                     // easting
                    .putDouble(4.5)                     // northing

                    .putFloat(5.5f)                     // terrainHeight
                    .putFloat(6.5f)                     // altitude

                    .array();

            send(bytes, GPR_ID);
        } else if (id == R.id.pdBtnTfData) {
            // 4 header bytes, 4 doubles (32) and 2 trailing bytes make 38; the last byte carries
            // the checkbox state as 1 or 0.
            byte[] bytes = ByteBuffer.allocate(38)
                    .order(OnboardMessage.BYTE_ORDER)
                    .put((byte)1)                       // telemetry type
                    .put((byte)0)                       // padding

                    .putShort((short)6)                 // terrain following
                    .putDouble(1.234)                   // long
                    .putDouble(2.345)                   // lat
                    .putDouble(3.456)                   // alt
                    .putDouble(4.567)                   // speed
                    .put((byte) 1)
                    .put((byte) (this.terrainFollowingEnabled.isChecked() ? 1 : 0)) // enabled
                    .array();

            send(bytes, GPR_ID);
        } else if (id == R.id.pdBtnAlt) {
            // 4 header bytes, a 4-byte float and one flag byte from the checkbox add up to 9.
            byte[] bytes = ByteBuffer.allocate(9)
                    .order(OnboardMessage.BYTE_ORDER)
                    .put((byte)1)                       // telemetry type
                    .put((byte)0)                       // padding

                    .putShort((short)7)                 // altitude
                    .putFloat(20.5678f)                 // altitude
                    .put((byte) (this.altitudeIsGood.isChecked() ? 1 : 0))
                    .array();

            send(bytes, GPR_ID);
        } else if (id == R.id.pdBtnStatus) {
            // The title length is written as a single byte, so only titles up to 255 bytes fit.
            // The message has no length field and runs to the end of the buffer: 2 + 18 + 1 + 14 =
            // 35 bytes.
            byte[] title = "LMm Metan Analyzer".getBytes(StandardCharsets.US_ASCII);
            byte[] message = "Status message".getBytes(StandardCharsets.US_ASCII);

            byte[] bytes = ByteBuffer.allocate(2 + title.length + 1 + message.length)
                    .order(OnboardMessage.BYTE_ORDER)
                    .put((byte)5)                       // telemetry type
                    .put((byte)title.length)            // length of title
                    .put(title)                         // title

                    .put((byte)1)                       // message status
                    .put(message)                       // message text
                    .array();

            sendStatus(bytes, GAS_ANALYZER_ID);
        } else if (id == R.id.pdBtnValue) {
            // One type byte followed directly by an 8-byte double, with no padding, gives 9 bytes.
            byte[] bytes = ByteBuffer.allocate(9)
                    .order(OnboardMessage.BYTE_ORDER)
                    .put((byte)1)                       // telemetry type

                    .putDouble(Math.PI)                 // telemetry value
                    .array();

            sendValue(bytes, GAS_ANALYZER_ID);
        }
    }

    /**
     * The block is split before the controller is checked, so the split work is discarded when
     * there is no controller. Only payloadMessages[0] is forwarded, so any further parts returned
     * by the split are dropped.
     */
    private void send(byte[] bytes, byte deviceId) {
        if (appMainService == null)
            return;

        // The leading 1 distinguishes this data path from sendStatus, which passes 0, and
        // sendValue, which passes 2.
        PayloadMessage[] payloadMessages = PayloadMessage.splitDataBlock(
                (byte) 1,
                deviceId,
                bytes,
                96,
                new MessageIdentity.Activity("data")
        );

        PayloadController payloadController = appMainService.getPayloadController();
        if (payloadController == null)
            return;

        // Each call draws a fresh identity from MessageIdentity.Incoming.next() and wraps the part
        // in an OnboardMessage of type 2, as all three helpers do.
        payloadController.handle(new OnboardMessage(
                (byte) 2,
                payloadMessages[0].generateArray(),
                MessageIdentity.Incoming.next()));
    }

    /**
     * Same flow as send, but with split type 0 and the "status" activity label.
     */
    private void sendStatus(byte[] bytes, byte deviceId) {
        if (appMainService == null)
            return;

        PayloadMessage[] payloadMessages = PayloadMessage.splitDataBlock(
                (byte) 0,
                deviceId,
                bytes,
                96,
                new MessageIdentity.Activity("status")
        );

        PayloadController payloadController = appMainService.getPayloadController();
        if (payloadController == null)
            return;

        payloadController.handle(new OnboardMessage(
                (byte) 2,
                payloadMessages[0].generateArray(),
                MessageIdentity.Incoming.next()));
    }

    /**
     * Same flow as send, but with split type 2 and the "value" activity label.
     */
    private void sendValue(byte[] bytes, byte deviceId) {
        if (appMainService == null)
            return;

        PayloadMessage[] payloadMessages = PayloadMessage.splitDataBlock(
                (byte) 2,
                deviceId,
                bytes,
                96,
                new MessageIdentity.Activity("value")
        );

        PayloadController payloadController = appMainService.getPayloadController();
        if (payloadController == null)
            return;

        payloadController.handle(new OnboardMessage(
                (byte) 2,
                payloadMessages[0].generateArray(),
                MessageIdentity.Incoming.next()));
    }
}
