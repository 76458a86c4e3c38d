/*
 * Runs the app under Robolectric as a scripted session rather than checking results. It starts the
 * manifest's services, takes the launcher through its help popup and permission grant, connects an
 * aircraft past the registration step and opens the main screen. Each step goes through show,
 * which counts screens, prints every visible text of the window and of any showing dialog, and
 * writes a PNG rendered by draw. Between steps host.idle() lets queued main-thread work run, so
 * the next capture reflects the click. At the end it keeps idling for a set time, reports the
 * service's connection port once it is known, and prints the mini map before and after.
 */
package com.dalrevo.android.vsm.dji.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dalrevo.android.maps.markers.MarkerInfo;
import com.dalrevo.android.maps.providers.MapPrefs;
import com.dalrevo.android.maps.providers.google.GoogleMapFragment;
import com.dalrevo.android.model.coordinate.LatLong;
import com.dalrevo.android.model.vehicle.VehicleModel;
import com.dalrevo.android.maps.providers.MapProviderType;
import com.dalrevo.android.vsm.dji.activities.DjiMainActivity;
import com.dalrevo.android.vsm.dji.activities.DjiSharedSelectDroneTypeActivity;
import com.dalrevo.android.vsm.dji.service.DjiSharedVsmAppMainServiceImpl;
import com.dalrevo.android.vsm.djishared.R;

import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Starts the program from its launcher under Robolectric (the README's start command; not part of
 * the test suite): DjiApp and the main service come from the manifest, the DJI SDK is the run-time
 * stand-in, whose licence check refuses the registration. Then the run goes on behind the licence
 * gate, as the tests begin: it marks the service's registration round passed, hands the stand-in
 * aircraft to the program's own SDK callback and opens the main screen. Prints the texts each
 * screen shows, saves a PNG of each under target/start/, and keeps the service running
 * (-Dstart.seconds, default 20) so a station can link up.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-mdpi", instrumentedPackages = "dji.thirdparty.rx.internal.util",
        shadows = ShadowRxPlatformDependent.class)
public class StartProgram {

    /**
     * Relative to the working directory; show writes one PNG per screen into it, and files of the
     * same name from an earlier run are overwritten.
     */
    private final File out = new File("target/start");
    /**
     * Running screen number that prefixes both the printed heading and the PNG name, so the files
     * sort in the order the screens were shown, e.g. 1-launcher.png, then 2-how-to-connect.png.
     */
    private int screens = 0;

    @Test
    public void start() throws Exception {
        // Boolean.getBoolean reads a JVM system property, so Android log output is echoed to the
        // console only when the run is started with -Dstart.log=true.
        if (Boolean.getBoolean("start.log")) {
            ShadowLog.stream = System.out;
        }
        out.mkdirs();
        System.out.println("== application: " + RuntimeEnvironment.getApplication().getClass().getName());

        final StartHost host = new StartHost().startDeclaredServices();
        final DjiSharedVsmAppMainServiceImpl service = host.service(DjiSharedVsmAppMainServiceImpl.class);
        System.out.println("== service: " + service.getClass().getName());

        final DjiSharedSelectDroneTypeActivity<?> launcher = (DjiSharedSelectDroneTypeActivity<?>) host.launch();
        show("launcher", launcher);

        // The click only posts its work; idling before show lets the popup be added so it appears
        // in the capture.
        launcher.findViewById(R.id.stdHowToConnect).performClick();
        host.idle();
        show("how-to-connect", launcher);
        // Clicks the popup's container, then idles again so whatever that click posts has run
        // before the permissions are handled.
        launcher.findViewById(R.id.center_popup_fragment_container).performClick();
        host.idle();

        // The user allows what the launcher asks for.
        final List<String> asked = new ArrayList<>(Arrays.asList(launcher.getRequiredPermissions()));
        // The optional permissions are granted as well, so none of the launcher's later checks
        // meets a refusal.
        asked.addAll(Arrays.asList(launcher.getOptionalPermissionsList()));
        System.out.println("== the user grants: " + asked);
        // Grants through the Robolectric shadow so that later permission checks pass; the callback
        // below then tells the launcher the user answered.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.toArray(new String[0]));
        final String[] required = launcher.getRequiredPermissions();
        final int[] granted = new int[required.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        // Calls the launcher's result callback directly, as the system would after its dialog,
        // with every required permission marked PERMISSION_GRANTED; the optional ones are not
        // passed here.
        launcher.onRequestPermissionsResult(2358, required, granted);

        // Waits up to 10000 ms for the launcher to start another activity; null means none was
        // started in time, and the launcher is then captured again so the run still records what
        // it shows.
        final Intent next = host.waitForStartedActivity(10000);
        if (next == null) {
            show("launcher (no answer from the DJI SDK)", launcher);
        } else {
            final Activity screen = host.start(next);
            show(screen.getClass().getSimpleName(), screen);
        }

        System.out.println("== behind the licence gate (as the tests begin): the run marks the SDK registered"
                + " and connects the stand-in aircraft to the program's own SDK callback");
        // A null result is only reported; the run goes on and opens the main screen either way.
        final VehicleModel aircraft = host.connectAircraftBehindTheGate(10000);
        System.out.println(aircraft == null ? "== no aircraft connected" : "== aircraft connected: "
                + aircraft.droneInfo.vehicleType + ", serial " + aircraft.droneInfo.serialNumber);
        // The user's map setting: the Google map (its engine is the stand-in, which draws nothing).
        MapPrefs.getInstance(RuntimeEnvironment.getApplication()).setMapProvider(MapProviderType.GOOGLE_MAP);
        System.out.println("== map provider set to " + MapProviderType.GOOGLE_MAP + " (the map engine is the stand-in)");
        // The provider is set before this start because printMap only reads the mini map when it
        // is a GoogleMapFragment.
        final Activity main = host.start(new Intent(RuntimeEnvironment.getApplication(), DjiMainActivity.class));
        show("main", main);
        // ShadowDialog.getLatestDialog gives the last dialog created, which may already be closed,
        // hence the isShowing check; button1 is the positive button of an alert dialog.
        final Dialog announcement = ShadowDialog.getLatestDialog();
        if (announcement != null && announcement.isShowing()) {
            announcement.findViewById(android.R.id.button1).performClick();
            host.idle();
            show("main, dialog closed", main);
        }
        printMap(main);

        // Long.getLong reads -Dstart.seconds and falls back to 20 when it is unset.
        final long seconds = Long.getLong("start.seconds", 20);
        System.out.println("== the service keeps running for " + seconds + " s");
        final long end = System.currentTimeMillis() + seconds * 1000;
        Integer port = null;
        // Idles every 100 ms so work the service posts to the main thread keeps running for the
        // whole period.
        while (System.currentTimeMillis() < end) {
            host.idle();
            // The assignment sits inside the condition: once port holds a value, the short-circuit
            // on port == null stops further lookups, so the port is printed only once.
            if (port == null && (port = service.getUcsConnector().getConnectionPort()) != null) {
                System.out.println("== station link: the app listens on TCP port " + port);
            }
            Thread.sleep(100);
        }
        // Printed a second time so camera and markers can be compared with the first print after
        // any station link.
        printMap(main);
        System.out.println("== end");
    }

    /** What the main screen's mini map holds (the stand-in map engine draws nothing): camera and markers. */
    private static void printMap(Activity main) {
        // The map is a child fragment inside the mini widget fragment, so it takes two lookups,
        // the second in the child fragment manager.
        final Fragment mini = ((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.mini_widget_fragment_container);
        final Fragment map = mini == null ? null : mini.getChildFragmentManager().findFragmentById(com.dalrevo.android.maps.R.id.map_fragment_container);
        // A missing fragment, another map provider or a map that is not ready all end with the
        // same message.
        if (!(map instanceof GoogleMapFragment) || !((GoogleMapFragment) map).isMapReady()) {
            System.out.println("== no map on the main screen");
            return;
        }
        final GoogleMapFragment google = (GoogleMapFragment) map;
        final LatLong camera = google.getMapCenter();
        System.out.println(String.format(Locale.US, "== the mini map: camera at %.6f, %.6f, zoom %.1f", camera.getLatitude(),
                camera.getLongitude(), google.getMapZoomLevel()));
        // Each marker is paired with its MarkerInfo; the info's class name is printed as the kind
        // of marker.
        for (Map.Entry<Marker, MarkerInfo> marker : google.getOverlays().markers.entrySet()) {
            System.out.println(String.format(Locale.US, "  %s at %.6f, %.6f", marker.getValue().getClass().getSimpleName(),
                    marker.getKey().getPosition().latitude, marker.getKey().getPosition().longitude));
        }
    }

    private void show(String name, Activity activity) throws Exception {
        screens++;
        System.out.println("== screen " + screens + ": " + name + " (" + activity.getClass().getSimpleName() + ")");
        final View root = activity.getWindow().getDecorView();
        printTexts(root);
        // Uses the same latest-dialog lookup, so a dialog opened on an earlier screen and still
        // showing is printed and drawn again.
        final Dialog dialog = ShadowDialog.getLatestDialog();
        View dialogView = null;
        if (dialog != null && dialog.isShowing()) {
            System.out.println("  [dialog]");
            dialogView = dialog.getWindow().getDecorView();
            printTexts(dialogView);
        }
        // Characters other than letters, digits and hyphens become underscores, e.g. "main, dialog
        // closed" as screen 5 gives 5-main__dialog_closed.png.
        final File png = new File(out, screens + "-" + name.replaceAll("[^A-Za-z0-9-]", "_") + ".png");
        try (FileOutputStream stream = new FileOutputStream(png)) {
            draw(root, dialogView).compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("  saved " + png.getPath());
    }

    private static void printTexts(View view) {
        // isShown is false when this view or any ancestor is not visible, so a hidden subtree is
        // skipped as a whole.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            final CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                // Continuation lines of multi-line texts get the same two-space indent as the
                // first line.
                System.out.println("  " + text.toString().replace("\n", "\n  "));
            }
        }
        if (view instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }

    private static Bitmap draw(View root, View dialog) {
        // At least 1 px each way, because Bitmap.createBitmap rejects a zero width or height, as
        // with a window that was never laid out.
        final Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        if (dialog != null) {
            // A dialog window that was not laid out has width 0; it is measured to at most two
            // thirds of the bitmap width and its full height, e.g. a 960 px wide bitmap allows up
            // to 640 px.
            if (dialog.getWidth() == 0) {
                dialog.measure(View.MeasureSpec.makeMeasureSpec(bitmap.getWidth() * 2 / 3, View.MeasureSpec.AT_MOST),
                        View.MeasureSpec.makeMeasureSpec(bitmap.getHeight(), View.MeasureSpec.AT_MOST));
                dialog.layout(0, 0, dialog.getMeasuredWidth(), dialog.getMeasuredHeight());
            }
            // Dims the captured screen with black at alpha 128 of 255 before drawing the dialog
            // over it.
            canvas.drawColor(Color.argb(128, 0, 0, 0));
            canvas.save();
            // Centres the dialog; restore afterwards undoes the translation.
            canvas.translate((bitmap.getWidth() - dialog.getWidth()) / 2f, (bitmap.getHeight() - dialog.getHeight()) / 2f);
            dialog.draw(canvas);
            canvas.restore();
        }
        return bitmap;
    }
}
