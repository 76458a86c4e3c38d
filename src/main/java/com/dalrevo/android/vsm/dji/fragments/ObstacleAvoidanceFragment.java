/*
 * Shows obstacle-sensor readings on an ObstacleDetectorView. The fragment gets the detection
 * controller from the main service the first time a drone connection change arrives with a service
 * present. It attaches a data callback on resume and detaches it on pause. Each data frame paints
 * every view arc segment from its sector warning. The nearest valid distance ahead is written into
 * text and arrow slot 0, and the nearest one behind into slot 2. A frame with no sectors clears
 * all texts and arrows and resets the three-line segments. A redraw is then posted to the UI
 * thread.
 */
package com.dalrevo.android.vsm.dji.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dalrevo.android.model.utils.unitsystem.providers.length.LengthUnitProvider;
import com.dalrevo.android.shared.view.ObstacleDetectorView;
import com.dalrevo.android.shared.view.ObstacleDetectorView.ArcSegment;
import com.dalrevo.android.shared.view.ObstacleDetectorView.Arrow;
import com.dalrevo.android.shared.view.ObstacleDetectorView.Text;
import com.dalrevo.android.vsm.dji.drone.controller.obstacledetection.ObstacleDetectionController;
import com.dalrevo.android.vsm.dji.drone.controller.obstacledetection.ObstacleDetectionSensorDataSourceV2;
import com.dalrevo.android.vsm.dji.drone.controller.obstacledetection.data.ObstacleDetectionData;
import com.dalrevo.android.vsm.dji.drone.controller.obstacledetection.data.Sector;
import com.dalrevo.android.vsm.dji.drone.controller.obstacledetection.data.SectorWarning;
import com.dalrevo.android.vsm.dji.service.DjiVsmAppMainService;
import com.dalrevo.android.vsm.djishared.R;
import com.dalrevo.android.vsm.fragments.WithVsmAppMainServiceFragment;

import dji.common.flightcontroller.ObstacleDetectionSectorWarning;

import java.util.Locale;

import kotlin.jvm.functions.Function1;

import timber.log.Timber;

public class ObstacleAvoidanceFragment
		extends WithVsmAppMainServiceFragment<DjiVsmAppMainService>
		implements View.OnClickListener {

	// Obstacle avoidance
	private ObstacleDetectorView obstacleDetectorView;
	private Button debugBt;
	private TextView debugTextView;
	private ObstacleDetectionController obstacleDetectionController;

	/**
	 * Adapts the handler to the Kotlin Function1 interface the controller expects; the Void return
	 * type forces the explicit null.
	 */
	private final Function1<ObstacleDetectionData, Void> onNewObstacleDetectorDataCallback = (data) -> {
		processVisionDetectionState(data);
		return null;
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_obstacle_avoidance, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		obstacleDetectorView = view.findViewById(R.id.obstacle_detector_view);
		obstacleDetectorView.setupSectors(
				ObstacleDetectorView.DJI_STYLE_SEGMENTS,
				ObstacleDetectorView.DJI_STYLE_LEVEL_PAINTS,
				ObstacleDetectorView.DJI_STYLE_ARROWS,
				ObstacleDetectorView.DJI_STYLE_TEXTS,
				false
		);

		debugBt = view.findViewById(R.id.obstacle_avoidance_debug_button);
		debugBt.setOnClickListener(this);

		debugTextView = view.findViewById(R.id.obstacle_avoidance_debug_text);

		Timber.d("ObstacleAvoidanceV2 - register callback. appMainService!null=%b",
				appMainService != null);
	}


	@Override
	public void onResume() {
		super.onResume();

		// On the first resume the controller can still be null; registration then happens in
		// onDroneConnectionChanged instead.
		if (obstacleDetectionController != null) {
			obstacleDetectionController.setDataEventListener(onNewObstacleDetectorDataCallback);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	private void simulateValuesForSensor() {
		Thread thread = new Thread(() -> {
			int i = 0;
			while (true) {
				int[] distances = new int[360];

				for (int angle = 0; angle < 360; ++angle) {
					if (angle >= 30 && angle <= 60) {
						distances[angle] = 60000;
					} else {
						distances[angle] = (i + angle) * 100;
					}
				}
				i++;
				final ObstacleDetectionData data = ObstacleDetectionSensorDataSourceV2.processDistancesToData(distances);
				runOnUiThread(() -> processVisionDetectionState(data));
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		});
		thread.start();
	}

	@Override
	public void onPause() {
		if (obstacleDetectionController != null) {
			// Detaching here stops frames from reaching the view while the fragment is paused;
			// onResume attaches the same callback again.
			obstacleDetectionController.setDataEventListener(null);
		}
		super.onPause();
	}

	///////////////////////////// Callbacks from Activity

	@Override
	protected void onDroneConnectionChanged() {
		if (appMainService != null) {
			// The controller is fetched only once, so later connection changes keep using the
			// first instance.
			if (obstacleDetectionController == null) {
				obstacleDetectionController = appMainService.getObstacleDetectorController();
				obstacleDetectionController.setDataEventListener(onNewObstacleDetectorDataCallback);
			}
		}
	}

	////////////// Callbacks from user

	@Override
	public void onClick(View v) {
		//TODO figure out how handle this click
		if (v.getId() == R.id.obstacle_avoidance_debug_button) {
		}
	}

	//////////////// OnObstacleDetection //////////////

	private void processVisionDetectionState(ObstacleDetectionData data) {
		// A null frame leaves the view exactly as it was, with no redraw.
		if (data == null) {
			return;
		}
		// default behaviour, we assume we are in multisectors mode
		if (data.getSectors().size() == 0) {
			// reseting multisector
			for (Text text : obstacleDetectorView.texts) text.text = null;
			for (Arrow arrow : obstacleDetectorView.arrows) arrow.draw = false;
			// Segments whose paintIndex length is not 3 are skipped, because updateMultiLineSector
			// writes indices 0 to 2.
			for (ArcSegment sector : obstacleDetectorView.sectors) {
				// assumption: multisector has 3 paint indices
				if (sector.paintIndex.length != 3) continue;
				updateMultiLineSector(sector, SectorWarning.INVALID);
			}
			return;
		}

		// Warnings are painted before distances are scanned, so segment colours update even when
		// no distance text changes.
		for (Sector sector : data.getSectors()) {
			processDetectionSectors(sector);
		}

		// 1000 acts as the "no valid reading" marker; only a value below it produces text and an
		// arrow.
		float current = 1000;
		boolean forward = true;
		for (int i = 0; i < data.getSectors().size(); ++i) {
			Sector sector = data.getSectors().get(i);
			// FIXME is this situation impossible, or not?
			if (sector.getFromAngle() > 90 && forward) {
				// The first sector with a start angle above 90 ends the front group: the front
				// minimum goes to slot 0 and the minimum restarts for the rear group. Example:
				// sectors (0–30°, 4.2, LEVEL_2), (30–60°, 2.5, INVALID), (150–180°, 7.0, LEVEL_1)
				// give slot 0 "4.2" and slot 2 "7.0".
				if (current < 1000) {
					obstacleDetectorView.texts[0].text = toDist(getLengthUnitProvider(), current);
					obstacleDetectorView.arrows[0].draw = true;
				} else {
					obstacleDetectorView.texts[0].text = null;
					obstacleDetectorView.arrows[0].draw = false;
				}
				forward = false;
				current = 1000;
			}

			// INVALID and UNKNOWN sectors never lower the minimum, however small their distance.
			if (current > sector.getDistanceInMeters()
					&& sector.getWarning() != SectorWarning.INVALID
					&& sector.getWarning() != SectorWarning.UNKNOWN) {
				current = sector.getDistanceInMeters();
			}
		}

		// If no sector started above 90°, the result lands in slot 0 and slot 2 is left untouched.
		if (current < 1000) {
			obstacleDetectorView.texts[forward ? 0 : 2].text = toDist(getLengthUnitProvider(), current);
			obstacleDetectorView.arrows[forward ? 0 : 2].draw = true;
		} else {
			obstacleDetectorView.texts[forward ? 0 : 2].text = null;
			obstacleDetectorView.arrows[forward ? 0 : 2].draw = false;
		}

		// Only the redraw request is posted to the UI thread; the text and paint fields above are
		// written on the thread that called this method.
		runOnUiThread(() -> obstacleDetectorView.invalidate());
	}

	public static String toDist(LengthUnitProvider lengthUnitProvider, float val) {
		// Locale.US keeps '.' as the decimal separator; 2.46 becomes "2.5" followed by a space and
		// the provider's letter.
		return String.format(Locale.US, "%1.1f %s", val, lengthUnitProvider.getDefLetter());
	}

	private void processDetectionSectors(Sector sector) {
		// front sectors map directly, rear sectors go to the view slots starting at 5
		int i = sector.getIndex();
		SectorWarning warning = sector.getWarning();
		// Sectors ending at or before 60° use their own index. Sectors starting at 120° or later
		// go to index + 5, with 4 taken off first when the index is 4 or more; index 6 goes to
		// slot 7 and index 1 to slot 6. Sectors in between paint nothing.
		if (sector.getToAngle() <= 60) {
			updateMultiLineSector(obstacleDetectorView.sectors[i], warning);
		} else if (sector.getFromAngle() >= 120) {
			if (i >= 4)
				i -= 4;
			updateMultiLineSector(obstacleDetectorView.sectors[i + 5], warning);
		}
	}

	/**
	 * Maps LEVEL_1 to LEVEL_6 onto paint index 0 to 5 in the first slot, and any other warning
	 * onto -1.
	 */
	public static void updateSingleLineSector(ArcSegment sector, ObstacleDetectionSectorWarning warning) {
		switch (warning) {
			case LEVEL_1:
				sector.paintIndex[0] = 0;
				break;
			case LEVEL_2:
				sector.paintIndex[0] = 1;
				break;
			case LEVEL_3:
				sector.paintIndex[0] = 2;
				break;
			case LEVEL_4:
				sector.paintIndex[0] = 3;
				break;
			case LEVEL_5:
				sector.paintIndex[0] = 4;
				break;
			case LEVEL_6:
				sector.paintIndex[0] = 5;
				break;
			default:
				sector.paintIndex[0] = -1;
				break;
		}
	}

	/**
	 * Builds up to three stacked paint indices, with unused slots set to -1. Higher levels fill
	 * more slots: LEVEL_4 gives [2, 3, -1], and only LEVEL_6 fills the third with [2, 4, 5]. Any
	 * non-level warning clears all three.
	 */
	public static void updateMultiLineSector(ArcSegment sector, SectorWarning warning) {
		switch (warning) {
			case LEVEL_1:
				sector.paintIndex[0] = 0;
				sector.paintIndex[1] = -1;
				sector.paintIndex[2] = -1;
				break;
			case LEVEL_2:
				sector.paintIndex[0] = 0;
				sector.paintIndex[1] = 1;
				sector.paintIndex[2] = -1;
				break;
			case LEVEL_3:
				sector.paintIndex[0] = 0;
				sector.paintIndex[1] = 3;
				sector.paintIndex[2] = -1;
				break;
			case LEVEL_4:
				sector.paintIndex[0] = 2;
				sector.paintIndex[1] = 3;
				sector.paintIndex[2] = -1;
				break;
			case LEVEL_5:
				sector.paintIndex[0] = 2;
				sector.paintIndex[1] = 4;
				sector.paintIndex[2] = -1;
				break;
			case LEVEL_6:
				sector.paintIndex[0] = 2;
				sector.paintIndex[1] = 4;
				sector.paintIndex[2] = 5;
				break;
			default:
				sector.paintIndex[0] = -1;
				sector.paintIndex[1] = -1;
				sector.paintIndex[2] = -1;
				break;
		}
	}
}
