package com.dalrevo.android.vsm.dji.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.dalrevo.android.vsm.dji.BuildConfig;
import com.dalrevo.android.vsm.dji.R;
import com.dalrevo.android.vsm.dji.service.DjiAppMainService;
import com.dalrevo.android.vsm.dji.service.DjiAppMainServiceImpl;
import com.dalrevo.android.vsm.dji.start.StartHost;

import dji.common.error.DJISDKError;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class StartScreensTest {

    private static final String[] PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION};
    private static final String EXTRA_MESSAGE = "com.dalrevo.android.shared.utils.param.PARAM_TEXT_MESSAGEPARAM_TEXT_MESSAGE";

    private final StartHost host = new StartHost();

    /**
     * The shared launcher as this app sets it up; the app's own launcher class joins the build
     * with its main screen.
     */
    public static class Launcher extends DjiSharedSelectDroneTypeActivity<DjiAppMainService> {
        @Override public Class<? extends DjiAppMainService> getApplicationServiceClazz() { return DjiAppMainServiceImpl.class; }
        @Override public Class<? extends Activity> getMainActivityClazz() { return Activity.class; }
        @Override public Class<? extends Activity> getPermissionCheckFailureActivityClazz() { return DjiPermissionCheckFailureActivity.class; }
        @Override public String[] getRequiredPermissions() { return PERMISSIONS; }
        @Override public String[] getOptionalPermissionsList() { return new String[0]; }
        @Override public int getLayoutId() { return R.layout.activity_selectt_drone; }
        @Override public String getAppVersion() { return BuildConfig.VERSION_NAME; }
        @Override protected void onSdkRegistered() { startMainActivity(); }
    }

    @After
    public void closeStationLinks() throws Exception {
        host.stopStationLinks(5000);
    }

    @Test
    public void refusedRegistrationOpensTheFailureScreenWithTheSdkError() throws Exception {
        host.startDeclaredServices();
        final Launcher launcher = (Launcher) host.start(new Intent(RuntimeEnvironment.getApplication(), Launcher.class));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        launcher.onRequestPermissionsResult(2358, PERMISSIONS, new int[]{PackageManager.PERMISSION_GRANTED});

        final Intent next = host.waitForStartedActivity(10000);
        assertEquals(DjiPermissionCheckFailureActivity.class.getName(), next.getComponent().getClassName());
        final String message = next.getStringExtra(EXTRA_MESSAGE);
        assertTrue(message, message.endsWith(DJISDKError.EMPTY_APP_KEY.getDescription()));
        assertTrue(launcher.isFinishing());

        final DjiPermissionCheckFailureActivity failure = (DjiPermissionCheckFailureActivity) host.start(next);
        assertSame(host.service(DjiAppMainServiceImpl.class), failure.getAppService());
        final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message, shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void refusedPermissionsOpenTheFailureScreen() throws Exception {
        host.startDeclaredServices();
        final Launcher launcher = (Launcher) host.start(new Intent(RuntimeEnvironment.getApplication(), Launcher.class));
        Intent next = null;
        for (int refusal = 1; refusal <= 4 && next == null; refusal++) {
            launcher.onRequestPermissionsResult(2358, PERMISSIONS, new int[]{PackageManager.PERMISSION_DENIED});
            next = host.waitForStartedActivity(0);
        }

        assertEquals(DjiPermissionCheckFailureActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(launcher.getString(R.string.dji_shared_permissions_not_granted), next.getStringExtra(EXTRA_MESSAGE));
    }
}
