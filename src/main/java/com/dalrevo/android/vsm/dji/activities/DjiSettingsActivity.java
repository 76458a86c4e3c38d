/*
 * Concrete settings screen for the DJI app: it binds the shared settings activity to
 * DjiAppMainServiceImpl, hosts a DjiSettingsFragment and names the activity used for the Mstreamer
 * provider preferences.
 */
package com.dalrevo.android.vsm.dji.activities;

import androidx.fragment.app.Fragment;

import com.dalrevo.android.vsm.dji.fragments.DjiSettingsFragment;
import com.dalrevo.android.vsm.dji.service.DjiAppMainService;
import com.dalrevo.android.vsm.dji.service.DjiAppMainServiceImpl;

public class DjiSettingsActivity extends DjiSharedSettingsActivity<DjiAppMainService> {

  @Override
  public Class<?> getMstreamerProviderPreferenceActivityClass() {
    return DjiMstreamerProviderPreferenceActivity.class;
  }

  /**
   * The service class returned here is the one the base activity works with through the
   * DjiAppMainService type.
   */
  @Override
  public Class<? extends DjiAppMainService> getApplicationServiceClazz() {
    return DjiAppMainServiceImpl.class;
  }

  @Override
  protected Fragment newSettingsFragment() {
    return new DjiSettingsFragment();
  }

}
