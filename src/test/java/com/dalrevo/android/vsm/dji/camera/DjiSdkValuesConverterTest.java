/*
 * Checks that DjiSdkValuesConverterKt maps the domain DisplayMode to
 * SettingsDefinitions.DisplayMode and back, and that the domain UNKNOWN becomes OTHER.
 */
package com.dalrevo.android.vsm.dji.camera;

import static org.junit.Assert.assertEquals;

import com.dalrevo.android.domain.camera.settings.lens.DisplayMode;

import org.junit.Test;

import dji.common.camera.SettingsDefinitions;

public class DjiSdkValuesConverterTest {
    @Test
    public void convertsDisplayModesBothWaysAndUnknownToOther() {
        assertEquals(SettingsDefinitions.DisplayMode.PIP, DjiSdkValuesConverterKt.toDji(DisplayMode.PIP));
        // fromDji is an extension on the Kotlin companion, so Java passes DisplayMode.Companion as
        // its first argument.
        assertEquals(DisplayMode.MSX, DjiSdkValuesConverterKt.fromDji(DisplayMode.Companion, SettingsDefinitions.DisplayMode.MSX));
        assertEquals(SettingsDefinitions.DisplayMode.OTHER, DjiSdkValuesConverterKt.toDji(DisplayMode.UNKNOWN));
    }
}
