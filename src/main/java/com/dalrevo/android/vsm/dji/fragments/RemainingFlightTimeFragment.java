/*
 * Drives a RemainingFlightTimeView from DJI SDK key values. A DjiSdkKeyGroup listens to seven keys
 * while the fragment is resumed: it is set up in onResume and torn down in onPause. Each value
 * change is copied into one field of the view (a connection flag, clamped battery percentages,
 * warning thresholds and a time text). A redraw is then posted to the UI thread.
 */
package com.dalrevo.android.vsm.dji.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalrevo.android.model.utils.AppUtils;
import com.dalrevo.android.model.utils.TimeUtils;
import com.dalrevo.android.vsm.dji.service.DjiVsmAppMainService;
import com.dalrevo.android.vsm.dji.utils.DjiSdkKeyGroup;
import com.dalrevo.android.vsm.dji.view.RemainingFlightTimeView;
import com.dalrevo.android.vsm.djishared.R;
import com.dalrevo.android.vsm.fragments.WithVsmAppMainServiceFragment;

import dji.keysdk.BatteryKey;
import dji.keysdk.DJIKey;
import dji.keysdk.FlightControllerKey;
import dji.keysdk.KeyManager;
import dji.keysdk.ProductKey;
import dji.sdk.sdkmanager.DJISDKManager;

import timber.log.Timber;

public class RemainingFlightTimeFragment
		extends WithVsmAppMainServiceFragment<DjiVsmAppMainService>
		implements DjiSdkKeyGroup.Listener {

	private static final String[] KEYS = {
			ProductKey.CONNECTION, //TODO use DjiUtils.checkProductSupportIsRegistered?
			BatteryKey.CHARGE_REMAINING_IN_PERCENT, // green circle
			FlightControllerKey.CURRENT_LAND_IMMEDIATELY_BATTERY, // red circle
			FlightControllerKey.BATTERY_PERCENTAGE_NEEDED_TO_GO_HOME, // yellow circle
			FlightControllerKey.SERIOUS_LOW_BATTERY_WARNING_THRESHOLD, // white dot #1
			FlightControllerKey.LOW_BATTERY_WARNING_THRESHOLD, // white dot #2
			FlightControllerKey.REMAINING_FLIGHT_TIME, // text
	};

	/**
	 * Parallel to KEYS by position, so reordering or adding a key means changing both arrays. Only
	 * CONNECTION is Boolean; all the others are Integer.
	 */
	private static final Class<?>[] EXPECTED_TYPES = {
			Boolean.class, Integer.class,
			Integer.class, Integer.class, Integer.class,
			Integer.class, Integer.class,
	};

	private DjiSdkKeyGroup keyGroup;
	protected RemainingFlightTimeView remainingFlightTimeView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_remaining_flight_time, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		remainingFlightTimeView = view.findViewById(R.id.remaining_flight_time_view);

		keyGroup = new DjiSdkKeyGroup(KEYS, EXPECTED_TYPES, this) {
			@Override
			public DJIKey create(String code) {
				// Only the connection key and the charge key have their own factories; every other
				// code is created as a flight-controller key, so a key from another component
				// needs a new branch here.
				if (ProductKey.CONNECTION.equals(code)) {
					return ProductKey.create(code);
				} else if (BatteryKey.CHARGE_REMAINING_IN_PERCENT.equals(code)) {
					return BatteryKey.create(code);
				} else {
					return FlightControllerKey.create(code);
				}
			}
		};
	}

	@Override
	public void onResume() {
		super.onResume();
		setUpKeyListeners();
	}

	@Override
	public void onPause() {
		tearDownKeyListeners();
		super.onPause();
	}

	@Override
	protected void onDroneConnectionChanged() {
	}

	public void setUpKeyListeners() {
		// Tearing down first keeps repeated calls from registering the listeners twice.
		tearDownKeyListeners();

		KeyManager keyManager = DJISDKManager.getInstance().getKeyManager();
		// With no key manager nothing is subscribed; the next onResume tries again.
		if (null == keyManager) {
			return;
		}

		Timber.i(DjiSdkKeyGroup.defaultLogMsg(KEYS));
		keyGroup.setUpKeyListeners(keyManager);
	}

	public void tearDownKeyListeners() {
		keyGroup.tearDownKeyListeners();
	}

	@Override
	public void onValueChange(String key, Object val) {
		if (FlightControllerKey.REMAINING_FLIGHT_TIME.equals(key)) {
			remainingFlightTimeView.flightTimeText = TimeUtils.durationToMmSs((Integer) val);
		} else if (BatteryKey.CHARGE_REMAINING_IN_PERCENT.equals(key)) {
			// The three coloured percentages are clamped to 0–100 by prc, so 104 becomes 100 and
			// -3 becomes 0. The white-dot thresholds are stored unclamped.
			remainingFlightTimeView.greenPercentage = prc((int) val);
		} else if (FlightControllerKey.BATTERY_PERCENTAGE_NEEDED_TO_GO_HOME.equals(key)) {
			remainingFlightTimeView.yellowPercentage = prc((int) val);
		} else if (FlightControllerKey.CURRENT_LAND_IMMEDIATELY_BATTERY.equals(key)) {
			remainingFlightTimeView.redPercentage = prc((int) val);
		} else if (FlightControllerKey.LOW_BATTERY_WARNING_THRESHOLD.equals(key)) {
			remainingFlightTimeView.whiteDot2Percentage = (int) val;
		} else if (FlightControllerKey.SERIOUS_LOW_BATTERY_WARNING_THRESHOLD.equals(key)) {
			remainingFlightTimeView.whiteDot1Percentage = (int) val;
		} else if (ProductKey.CONNECTION.equals(key)) {
			remainingFlightTimeView.isConnected = (Boolean) val;
		} else {
			// A key outside KEYS is passed to unhandledSwitch, and the view is still invalidated
			// below.
			AppUtils.unhandledSwitch(key);
		}

		// The invalidate is posted to the UI thread, and it happens once for each single value
		// change.
		runOnUiThread(() -> {
			remainingFlightTimeView.invalidate();
		});
	}

	@Override
	public void onFailure(String key, String error) {
		Timber.w(DjiSdkKeyGroup.defaultErrorMsg(key, error));
	}

	protected static float prc(float z) {
		// An int argument is widened to float. Example: prc(57) returns 57.0f.
		return Math.min(100, Math.max(0, z));
	}
}
