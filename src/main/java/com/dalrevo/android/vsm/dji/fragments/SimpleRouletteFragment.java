/*
 * Shows how much ground the camera covers at the current altitude. While the fragment is resumed,
 * it listens for local broadcasts of GPS value updates and camera aspect ratio updates. The aspect
 * ratio comes from the hosting activity, and the altitude from the vehicle model. A fixed 51.17°
 * field of view and a 3:2 sensor ratio give the ground width, which is shown as text. Half of that
 * width, widened to the view's shape, is passed to SimpleRouletteView.
 */
package com.dalrevo.android.vsm.dji.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.dalrevo.android.model.dto.IntPair;
import com.dalrevo.android.model.utils.AppUtils;
import com.dalrevo.android.model.vehicle.VehicleModel;
import com.dalrevo.android.vsm.dji.service.DjiVsmAppMainService;
import com.dalrevo.android.vsm.dji.utils.AspectRatioProvider;
import com.dalrevo.android.vsm.dji.view.SimpleRouletteView;
import com.dalrevo.android.vsm.djishared.R;
import com.dalrevo.android.vsm.fragments.WithVsmAppMainServiceFragment;

public class SimpleRouletteFragment
		extends WithVsmAppMainServiceFragment<DjiVsmAppMainService> {

	private static final IntentFilter EVENT_FILTER = new IntentFilter();

	static {
		EVENT_FILTER.addAction("com.dalrevo.android.model.vehicle.event.GPS_VALUE_UPDATED");
		EVENT_FILTER.addAction("com.dalrevo.android.model.vehicle.event.CAMERA_ASPECT_RATIO_UPDATED");
	}

	final double SENSOR_ASPECT_RATIO = 3.0 / 2.0;
	final double SENSOR_FOV = 51.17;

	private SimpleRouletteView simpleRouletteView;
	private TextView textView;

	private final BroadcastReceiver eventReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent eventIntent) {
			// Broadcasts that arrive while the fragment is not resumed are dropped.
			if (!isResumed()) return;

			String EVENT_NAME = eventIntent.getAction();
			if (EVENT_NAME == null) return;
			switch (EVENT_NAME) {
				case "com.dalrevo.android.model.vehicle.event.GPS_VALUE_UPDATED":
					updateAltitude();
					break;
				case "com.dalrevo.android.model.vehicle.event.CAMERA_ASPECT_RATIO_UPDATED":
					updateAspectRatio();
					break;
				default:
					AppUtils.unhandledSwitch(EVENT_NAME);
					break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_simple_roulette, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		simpleRouletteView = view.findViewById(R.id.simple_roulette_view);
		textView = view.findViewById(R.id.simple_roulette_view_text);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshes at once on resume, before any broadcast arrives.
		onDroneConnectionChanged();
		getBroadcastManager().registerReceiver(eventReceiver, EVENT_FILTER);
	}

	@Override
	public void onPause() {
		getBroadcastManager().unregisterReceiver(eventReceiver);
		super.onPause();
	}

	//////////////////////////////////////////////////////////////////////

	@Override
	protected void onDroneConnectionChanged() {
		updateMe();
	}

	public void updateMe() {
		// The aspect ratio must come first, because updateAltitude does nothing until a positive
		// ratio is known.
		updateAspectRatio();
		updateAltitude();
	}

	/////////////////////////////////////////////////////////////////////////

	private double lastKnownAspectRatio = 0;

	public void updateAspectRatio() {
		FragmentActivity activity = getActivity();
		if (activity == null) return;
		// The host activity must implement AspectRatioProvider; if it does not,
		// activityMustImplement is called and the last ratio is kept.
		if (!(activity instanceof AspectRatioProvider)) {
			Class activityClass = activity.getClass();
			AppUtils.activityMustImplement(activityClass, AspectRatioProvider.class);
			return;
		}
		AspectRatioProvider aspectRatioProvider = (AspectRatioProvider) activity;
		lastKnownAspectRatio = aspectRatioProvider.getAspectRatio();
	}

	public void updateAltitude() {
		// Until a positive ratio is known the view keeps its previous parameters, not even reset
		// to 0.
		if (lastKnownAspectRatio <= 0) return;
		VehicleModel vehicle = getVehicleModel();
		if (null == vehicle) {
			// With no vehicle, or with an altitude of 0 or less, the view gets a radius of 0.
			simpleRouletteView.setParams(0f);
			return;
		}
		

		double altitude = vehicle.position.getAltitude();
		if (altitude <= 0) {
			simpleRouletteView.setParams(0f);
			return;
		}

		onAltitudeUpdated(altitude, lastKnownAspectRatio);
	}

	private void onAltitudeUpdated(double altitude, double screenAr) {
		double fov_degrees = SENSOR_FOV;
		// width = 2·tan(fov/2)·altitude; at 100 m that is 2·tan(25.585°)·100 ≈ 95.8 m.
		double real_image_width = 2 * Math.tan(Math.toRadians(fov_degrees / 2)) * altitude;
		// A screen narrower than the 3:2 sensor crops the sides: at 4:3 the width is scaled by
		// 1.333/1.5, so 95.8 m becomes about 85.1 m. A wider screen leaves it unchanged.
		if (SENSOR_ASPECT_RATIO > screenAr) {
			real_image_width /= SENSOR_ASPECT_RATIO;
			real_image_width *= screenAr;
		}
		textView.setText(String.format(AppUtils.LOCALE,"user see %1.1fm width", real_image_width));

		IntPair viewSize = simpleRouletteView.getCenter();
		// The x/y ratio of the pair from getCenter stands in for the view's shape.
		double screenViewPortAr = ((double) viewSize.x) / viewSize.y;
		// A view wider than the screen ratio stretches the width further; a 2.0 view on a 4:3
		// ratio multiplies it by 1.5.
		if (screenViewPortAr > screenAr) {
			real_image_width /= screenAr;
			real_image_width *= screenViewPortAr;
		}
		// The view receives half the ground width.
		simpleRouletteView.setParams((float) real_image_width / 2f);
	}
}
