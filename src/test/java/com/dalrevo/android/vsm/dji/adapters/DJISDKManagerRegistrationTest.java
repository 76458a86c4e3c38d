/*
 * Registering the app through the DJISDKManager wrapper must report exactly one result to the
 * callback, and that result must be a non-null error rather than success. The test wraps the SDK's
 * singleton manager and passes a callback that only records onRegister errors, ignoring every
 * product and progress notification. It checks the list right after registerApp returns, so the
 * registration callback has to fire during that call.
 */
package com.dalrevo.android.vsm.dji.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import org.robolectric.RuntimeEnvironment;

import dji.common.error.DJIError;
import dji.common.error.DJISDKError;
import dji.sdk.base.BaseComponent;
import dji.sdk.base.BaseProduct;
import dji.sdk.sdkmanager.DJISDKInitEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import standin.dji.StandInDrone;

@RunWith(RobolectricTestRunner.class)
public class DJISDKManagerRegistrationTest {
    /**
     * Holds every error passed to onRegister. JUnit builds a new test instance for each test
     * method, so each test starts with an empty list.
     */
    private final List<DJIError> registrations = new ArrayList<>();

    @Before
    public void resetStandIn() {
        // Resets the shared StandInDrone state so one test's setup does not carry into the next.
        StandInDrone.resetStandIn();
    }

    @Test
    public void registrationThroughTheWrapperIsRefusedByTheLicenceCheck() {
        final DJISDKManager manager = DJISDKManager.wrap(dji.sdk.sdkmanager.DJISDKManager.getInstance());
        assertNotNull(manager);

        manager.registerApp(RuntimeEnvironment.getApplication(), new dji.sdk.sdkmanager.DJISDKManager.SDKManagerCallback() {
            @Override
            public void onRegister(DJIError error) {
                registrations.add(error);
            }

            @Override
            public void onProductDisconnect() {
            }

            @Override
            public void onProductConnect(BaseProduct product) {
            }

            @Override
            public void onProductChanged(BaseProduct product) {
            }

            @Override
            public void onComponentChange(BaseProduct.ComponentKey key, BaseComponent oldComponent, BaseComponent newComponent) {
            }

            @Override
            public void onInitProcess(DJISDKInitEvent event, int totalProcess) {
            }

            @Override
            public void onDatabaseDownloadProgress(long current, long total) {
            }
        });

        // The size is checked as soon as registerApp returns, so a result delivered later or on
        // another thread would leave the list empty and fail here.
        assertEquals(1, registrations.size());
        assertNotNull(registrations.get(0));
        assertNotEquals(DJISDKError.REGISTRATION_SUCCESS, registrations.get(0));
    }
}
