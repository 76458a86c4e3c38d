/*
 * Filters the capability arrays a camera reports against fixed master lists of camera modes, photo
 * modes, aspect ratios, file formats, video resolution and frame-rate pairs, exposure modes, ISOs,
 * apertures, shutter speeds and exposure compensations. Each public init method keeps only the
 * input values that also appear in the matching master list. It returns them in master-list order,
 * so callers get a stable ordering whatever order the input arrived in. All methods are static and
 * need no call order; they share only the master lists and the forceUseAllPhotoAspectRatios flag.
 * A null or empty input yields null rather than an empty list.
 */
package com.dalrevo.android.vsm.dji.drone.model;

import com.dalrevo.android.domain.camera.settings.camera.CameraMode;
import com.dalrevo.android.domain.camera.settings.camera.ShootPhotoMode;
import com.dalrevo.android.domain.camera.settings.lens.Aperture;
import com.dalrevo.android.domain.camera.settings.lens.DisplayMode;
import com.dalrevo.android.domain.camera.settings.lens.ExposureCompensation;
import com.dalrevo.android.domain.camera.settings.lens.ExposureMode;
import com.dalrevo.android.domain.camera.settings.lens.ISO;
import com.dalrevo.android.domain.camera.settings.lens.MeteringMode;
import com.dalrevo.android.domain.camera.settings.lens.PhotoAspectRatio;
import com.dalrevo.android.domain.camera.settings.lens.PhotoFileFormat;
import com.dalrevo.android.domain.camera.settings.lens.ResolutionAndFrameRate;
import com.dalrevo.android.domain.camera.settings.lens.ShutterSpeed;
import com.dalrevo.android.domain.camera.settings.lens.VideoFrameRate;
import com.dalrevo.android.domain.camera.settings.lens.VideoResolution;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * Static-only holder; the private constructor blocks instantiation.
 */
public final class CameraSettingsUtils {

	private CameraSettingsUtils() {
	}
	
	/**
	 * Master order for camera modes. Arrays.asList gives a fixed-size list, so set works on it but
	 * add or remove throws UnsupportedOperationException; the same holds for every Arrays.asList
	 * field here.
	 */
	static final List<CameraMode> ALL_CAMERA_MODES = Arrays.asList(CameraMode.SHOOT_PHOTO, 
			CameraMode.RECORD_VIDEO, CameraMode.PLAYBACK, CameraMode.MEDIA_DOWNLOAD, CameraMode.BROADCAST);

	static final List<ShootPhotoMode> ALL_PHOTO_MODES = Arrays.asList(ShootPhotoMode.SINGLE, ShootPhotoMode.HDR, 
			ShootPhotoMode.BURST, ShootPhotoMode.AEB, ShootPhotoMode.INTERVAL, ShootPhotoMode.TIME_LAPSE,
			ShootPhotoMode.PANORAMA, ShootPhotoMode.RAW_BURST);
	
	/**
	 * Read on every initSupportedAspectRatios call. While it is true, which is the default, that
	 * method returns all three ratios for any non-null, non-empty input, whatever the camera
	 * reported.
	 */
	public static boolean forceUseAllPhotoAspectRatios = true;

	/**
	 * Public, so callers can read it directly; its order of 16:9, 4:3, 3:2 is the order of every
	 * aspect-ratio result.
	 */
	public static final List<PhotoAspectRatio> ALL_PHOTO_ASPECT_RATIOS = Arrays.asList(PhotoAspectRatio.RATIO_16_9, PhotoAspectRatio.RATIO_4_3, PhotoAspectRatio.RATIO_3_2);

	static final List<PhotoFileFormat> ALL_PHOTO_FILE_FORMATS = Arrays.asList(PhotoFileFormat.JPEG, PhotoFileFormat.RAW,
			PhotoFileFormat.RAW_AND_JPEG, PhotoFileFormat.RADIOMETRIC_JPEG, PhotoFileFormat.TIFF_14_BIT, 
			PhotoFileFormat.TIFF_14_BIT_LINEAR_LOW_TEMP_RESOLUTION, PhotoFileFormat.TIFF_14_BIT_LINEAR_HIGH_TEMP_RESOLUTION);
	
	/**
	 * Resolution table filled by the static block below with ten entries, from the widest
	 * resolution down; it is a plain ArrayList, so unlike the Arrays.asList fields it can grow.
	 */
	static final ArrayList<VideoResolutionAndFrameRates> ALL_RESOLUTIONS_AND_FRAME_RATES = new ArrayList<VideoResolutionAndFrameRates>(10);
	
	static {
		// Runs at class load, in textual order with the field initializers. Each entry receives
		// its own new list from createAllFrameRates, so no two entries share a list. The order of
		// these add calls is the resolution order of
		// initSupportedCameraVideoResolutionAndFrameRateRange's output.
		ALL_RESOLUTIONS_AND_FRAME_RATES.add(new VideoResolutionAndFrameRates(VideoResolution.RESOLUTION_5280x2160, createAllFrameRates()));
		ALL_RESOLUTIONS_AND_FRAME_RATES.add(new VideoResolutionAndFrameRates(VideoResolution.RESOLUTION_4608x2592, createAllFrameRates()));
		ALL_RESOLUTIONS_AND_FRAME_RATES.add(new VideoResolutionAndFrameRates(VideoResolution.RESOLUTION_4608x2160, createAllFrameRates()));
		ALL_RESOLUTIONS_AND_FRAME_RATES.add(new VideoResolutionAndFrameRates(VideoResolution.RESOLUTION_4096x2160, createAllFrameRates()));
		ALL_RESOLUTIONS_AND_FRAME_RATES.add(new VideoResolutionAndFrameRates(VideoResolution.RESOLUTION_3840x2160, createAllFrameRates()));
		ALL_RESOLUTIONS_AND_FRAME_RATES.add(new VideoResolutionAndFrameRates(VideoResolution.RESOLUTION_3840x1572, createAllFrameRates()));
		ALL_RESOLUTIONS_AND_FRAME_RATES.add(new VideoResolutionAndFrameRates(VideoResolution.RESOLUTION_2720x1530, createAllFrameRates()));
		ALL_RESOLUTIONS_AND_FRAME_RATES.add(new VideoResolutionAndFrameRates(VideoResolution.RESOLUTION_2704x1520, createAllFrameRates()));
		ALL_RESOLUTIONS_AND_FRAME_RATES.add(new VideoResolutionAndFrameRates(VideoResolution.RESOLUTION_1920x1080, createAllFrameRates()));
		ALL_RESOLUTIONS_AND_FRAME_RATES.add(new VideoResolutionAndFrameRates(VideoResolution.RESOLUTION_1280x720, createAllFrameRates()));
	}
	
	static final List<DisplayMode> ALL_DISPLAY_MODES = Arrays.asList(DisplayMode.VISUAL_ONLY, DisplayMode.THERMAL_ONLY, 
			DisplayMode.MSX, DisplayMode.PIP);
	
	public static final List<MeteringMode> ALL_METERING_MODES = Arrays.asList(MeteringMode.CENTER, MeteringMode.AVERAGE, 
			MeteringMode.SPOT);

	static final List<ExposureMode> ALL_EXPOSURE_MODES = Arrays.asList(ExposureMode.PROGRAM, ExposureMode.SHUTTER_PRIORITY, 
			ExposureMode.APERTURE_PRIORITY, ExposureMode.MANUAL, ExposureMode.CINE);

	/**
	 * AUTO and FIXED sit in the master list beside the numeric values, so they pass the filter
	 * like any other ISO and come first and last in results.
	 */
	public static final List<ISO> ALL_ISOS = Arrays.asList(ISO.AUTO, ISO.ISO_50, ISO.ISO_100, ISO.ISO_200, ISO.ISO_400, ISO.ISO_800, ISO.ISO_1600, ISO.ISO_3200, ISO.ISO_6400, ISO.ISO_12800, ISO.ISO_25600, ISO.FIXED);

	public static final List<Aperture> ALL_APERTURES = Arrays.asList(Aperture.F_1_DOT_6, Aperture.F_1_DOT_7, Aperture.F_1_DOT_8, Aperture.F_2, 
			Aperture.F_2_DOT_2, Aperture.F_2_DOT_4, Aperture.F_2_DOT_5, Aperture.F_2_DOT_6, Aperture.F_2_DOT_8, Aperture.F_3_DOT_2, Aperture.F_3_DOT_4, Aperture.F_3_DOT_5,
			Aperture.F_4, Aperture.F_4_DOT_5, Aperture.F_4_DOT_8, Aperture.F_5, Aperture.F_5_DOT_6, Aperture.F_6_DOT_3, Aperture.F_6_DOT_8, Aperture.F_7_DOT_1,
			Aperture.F_8, Aperture.F_9, Aperture.F_9_DOT_6, Aperture.F_10, Aperture.F_11, Aperture.F_13, Aperture.F_14, Aperture.F_16, Aperture.F_18,
			Aperture.F_19, Aperture.F_20, Aperture.F_22);

	public static final List<ShutterSpeed> ALL_SHUTTER_SPEEDS = Arrays.asList(ShutterSpeed.SHUTTER_SPEED_1_20000,
			ShutterSpeed.SHUTTER_SPEED_1_16000, ShutterSpeed.SHUTTER_SPEED_1_12800, ShutterSpeed.SHUTTER_SPEED_1_10000, ShutterSpeed.SHUTTER_SPEED_1_8000, 
			ShutterSpeed.SHUTTER_SPEED_1_6400, ShutterSpeed.SHUTTER_SPEED_1_6000,ShutterSpeed.SHUTTER_SPEED_1_5000, ShutterSpeed.SHUTTER_SPEED_1_4000, 
			ShutterSpeed.SHUTTER_SPEED_1_3200, ShutterSpeed.SHUTTER_SPEED_1_3000, ShutterSpeed.SHUTTER_SPEED_1_2500, ShutterSpeed.SHUTTER_SPEED_1_2000, 
			ShutterSpeed.SHUTTER_SPEED_1_1600, ShutterSpeed.SHUTTER_SPEED_1_1500, ShutterSpeed.SHUTTER_SPEED_1_1250, ShutterSpeed.SHUTTER_SPEED_1_1000, 
			ShutterSpeed.SHUTTER_SPEED_1_800, ShutterSpeed.SHUTTER_SPEED_1_725, ShutterSpeed.SHUTTER_SPEED_1_640, ShutterSpeed.SHUTTER_SPEED_1_500, 
			ShutterSpeed.SHUTTER_SPEED_1_400, ShutterSpeed.SHUTTER_SPEED_1_350, ShutterSpeed.SHUTTER_SPEED_1_320, ShutterSpeed.SHUTTER_SPEED_1_250, 
			ShutterSpeed.SHUTTER_SPEED_1_240, ShutterSpeed.SHUTTER_SPEED_1_200, ShutterSpeed.SHUTTER_SPEED_1_180, ShutterSpeed.SHUTTER_SPEED_1_160, 
			ShutterSpeed.SHUTTER_SPEED_1_125, ShutterSpeed.SHUTTER_SPEED_1_120, ShutterSpeed.SHUTTER_SPEED_1_100, ShutterSpeed.SHUTTER_SPEED_1_90, 
			ShutterSpeed.SHUTTER_SPEED_1_80, ShutterSpeed.SHUTTER_SPEED_1_60, ShutterSpeed.SHUTTER_SPEED_1_50, ShutterSpeed.SHUTTER_SPEED_1_40, 
			ShutterSpeed.SHUTTER_SPEED_1_30, ShutterSpeed.SHUTTER_SPEED_1_25, ShutterSpeed.SHUTTER_SPEED_1_20, ShutterSpeed.SHUTTER_SPEED_1_15, 
			ShutterSpeed.SHUTTER_SPEED_1_12_DOT_5, ShutterSpeed.SHUTTER_SPEED_1_10, ShutterSpeed.SHUTTER_SPEED_1_8, ShutterSpeed.SHUTTER_SPEED_1_6_DOT_25,
			ShutterSpeed.SHUTTER_SPEED_1_5, ShutterSpeed.SHUTTER_SPEED_1_4, ShutterSpeed.SHUTTER_SPEED_1_3, ShutterSpeed.SHUTTER_SPEED_1_2_DOT_5, 
			ShutterSpeed.SHUTTER_SPEED_1_2, ShutterSpeed.SHUTTER_SPEED_1_1_DOT_67, ShutterSpeed.SHUTTER_SPEED_1_1_DOT_25, ShutterSpeed.SHUTTER_SPEED_1,
			ShutterSpeed.SHUTTER_SPEED_1_DOT_3, ShutterSpeed.SHUTTER_SPEED_1_DOT_6, ShutterSpeed.SHUTTER_SPEED_2, ShutterSpeed.SHUTTER_SPEED_2_DOT_5, 
			ShutterSpeed.SHUTTER_SPEED_3, ShutterSpeed.SHUTTER_SPEED_3_DOT_2, ShutterSpeed.SHUTTER_SPEED_4, ShutterSpeed.SHUTTER_SPEED_5, 
			ShutterSpeed.SHUTTER_SPEED_6, ShutterSpeed.SHUTTER_SPEED_7, ShutterSpeed.SHUTTER_SPEED_8, ShutterSpeed.SHUTTER_SPEED_9, 
			ShutterSpeed.SHUTTER_SPEED_10, ShutterSpeed.SHUTTER_SPEED_13, ShutterSpeed.SHUTTER_SPEED_15, ShutterSpeed.SHUTTER_SPEED_20, 
			ShutterSpeed.SHUTTER_SPEED_25, ShutterSpeed.SHUTTER_SPEED_30);

	/**
	 * Ordered from N_5_0 through N_0_0 up to P_5_0, with FIXED last; initSupportedCameraEvRange
	 * returns values in this order.
	 */
	public static final List<ExposureCompensation> ALL_EXPOSURE_COMPENSATIONS = Arrays.asList(ExposureCompensation.N_5_0, ExposureCompensation.N_4_7,
			ExposureCompensation.N_4_3, ExposureCompensation.N_4_0, ExposureCompensation.N_3_7, ExposureCompensation.N_3_3, ExposureCompensation.N_3_0, 
			ExposureCompensation.N_2_7, ExposureCompensation.N_2_3, ExposureCompensation.N_2_0, ExposureCompensation.N_1_7, ExposureCompensation.N_1_3, 
			ExposureCompensation.N_1_0, ExposureCompensation.N_0_7, ExposureCompensation.N_0_3, ExposureCompensation.N_0_0, ExposureCompensation.P_0_3, 
			ExposureCompensation.P_0_7, ExposureCompensation.P_1_0, ExposureCompensation.P_1_3, ExposureCompensation.P_1_7, ExposureCompensation.P_2_0, 
			ExposureCompensation.P_2_3, ExposureCompensation.P_2_7, ExposureCompensation.P_3_0, ExposureCompensation.P_3_3, ExposureCompensation.P_3_7, 
			ExposureCompensation.P_4_0, ExposureCompensation.P_4_3, ExposureCompensation.P_4_7, ExposureCompensation.P_5_0, ExposureCompensation.FIXED);
	
	/**
	 * Builds a new list of fourteen frame rates on every call, ordered by the rate in each name
	 * from lowest to highest; this is the frame-rate order within each resolution of the pair
	 * results.
	 */
	private static ArrayList<VideoFrameRate> createAllFrameRates() {
		ArrayList<VideoFrameRate> frameRates = new ArrayList<VideoFrameRate>(13);
		frameRates.add(VideoFrameRate.FRAME_RATE_23_DOT_976_FPS);
		frameRates.add(VideoFrameRate.FRAME_RATE_24_FPS);
		frameRates.add(VideoFrameRate.FRAME_RATE_25_FPS);
		frameRates.add(VideoFrameRate.FRAME_RATE_29_DOT_970_FPS);
		frameRates.add(VideoFrameRate.FRAME_RATE_30_FPS);
		frameRates.add(VideoFrameRate.FRAME_RATE_47_DOT_950_FPS);
		frameRates.add(VideoFrameRate.FRAME_RATE_48_FPS);
		frameRates.add(VideoFrameRate.FRAME_RATE_50_FPS);
		frameRates.add(VideoFrameRate.FRAME_RATE_59_DOT_940_FPS);
		frameRates.add(VideoFrameRate.FRAME_RATE_60_FPS);
		frameRates.add(VideoFrameRate.FRAME_RATE_90_FPS);
		frameRates.add(VideoFrameRate.FRAME_RATE_96_FPS);
		frameRates.add(VideoFrameRate.FRAME_RATE_100_FPS);
		frameRates.add(VideoFrameRate.FRAME_RATE_120_FPS);
		return frameRates;
	}
	
	/**
	 * Returns the pairs from ALL_RESOLUTIONS_AND_FRAME_RATES that also appear in includedArray,
	 * ordered first by the table's resolution order and then by frame-rate order. For example,
	 * input (1920x1080, 60), (3840x2160, 30), (1920x1080, 24) comes back as (3840x2160, 30),
	 * (1920x1080, 24), (1920x1080, 60). Pairs whose resolution or rate is not in the table are
	 * dropped. The cost is about 140 table pairs times the input length.
	 */
	public static ArrayList<ResolutionAndFrameRate> initSupportedCameraVideoResolutionAndFrameRateRange(ResolutionAndFrameRate[] includedArray) {
		// Null or empty input returns null, not an empty list, so callers must check for null
		// before iterating.
		if (includedArray != null && includedArray.length != 0) {
			ArrayList<ResolutionAndFrameRate> includedList = new ArrayList<ResolutionAndFrameRate>();

			for (VideoResolutionAndFrameRates resolutionAndFrameRates : ALL_RESOLUTIONS_AND_FRAME_RATES) {
				VideoResolution resolution = resolutionAndFrameRates.getResolution();
				for (VideoFrameRate frameRate : resolutionAndFrameRates.getFrameRates()) {
					// Because the loop walks the table rather than the input, a pair repeated in
					// includedArray still produces one entry.
					if (exist(includedArray, resolution, frameRate)) {
						add(includedList, resolution, frameRate);
					}
				}
			}

			return includedList;
		}
		return null;
	}
	
	/**
	 * Linear scan comparing resolution and frame rate with ==. Entries with a null resolution or
	 * frame rate never match, and a null element in the array throws NullPointerException when its
	 * getter is called.
	 */
	private static boolean exist(ResolutionAndFrameRate[] includedArray, VideoResolution resolution, VideoFrameRate frameRate) {
		for (ResolutionAndFrameRate resAndFR : includedArray) {
			if ((resAndFR.getResolution() != null) && (resAndFR.getResolution() == resolution)
					&& (resAndFR.getFrameRate() != null) && (resAndFR.getFrameRate() == frameRate)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Holds at most one entry per resolution and frame-rate pair. Each new pair creates its own
	 * entry, so every matching frame rate of a resolution is kept.
	 */
	private static void add(ArrayList<ResolutionAndFrameRate> includedList, VideoResolution resolution, VideoFrameRate frameRate) {
		ResolutionAndFrameRate resAndFR = null;
		for (ResolutionAndFrameRate r : includedList) {
			if (r.getResolution() == resolution && r.getFrameRate() == frameRate) {
				resAndFR = r;
				break;
			}
		}
		// A new pair object is appended only when the scan above found none, so the list keeps
		// first-insertion order.
		if (resAndFR == null) {
			resAndFR = new ResolutionAndFrameRate(resolution, frameRate);
			includedList.add(resAndFR);
		}
		resAndFR.getFrameRate();
	}
	
	/**
	 * Keeps the modes of includedArray that are in ALL_CAMERA_MODES, in master order; for example
	 * BROADCAST, SHOOT_PHOTO, BROADCAST gives SHOOT_PHOTO, BROADCAST.
	 */
	public static List<CameraMode> initSupportedCameraModes(CameraMode[] includedArray) {
		if (includedArray != null && includedArray.length != 0) {
			// The set makes each membership test a hash lookup and collapses duplicates. A null
			// element is stored but never matches a master value, so it is dropped from the
			// result.
			HashSet<CameraMode> includedSet = new HashSet<CameraMode>();
			includedSet.addAll(Arrays.asList(includedArray));
			
			// The input length is only a sizing hint; the result can be shorter than the input.
			ArrayList<CameraMode> includedList = new ArrayList<CameraMode>(includedArray.length);

			for (CameraMode cameraMode : ALL_CAMERA_MODES) {
				if (includedSet.contains(cameraMode)) {
					includedList.add(cameraMode);
				}
			}

			return includedList;
		}
		return null;
	}
	
	/**
	 * Same filtering as initSupportedCameraModes over ALL_PHOTO_MODES; for example RAW_BURST,
	 * SINGLE returns SINGLE, RAW_BURST.
	 */
	public static List<ShootPhotoMode> initSupportedShootPhotoModes(ShootPhotoMode[] includedArray) {
		if (includedArray != null && includedArray.length != 0) {
			HashSet<ShootPhotoMode> includedSet = new HashSet<ShootPhotoMode>();
			includedSet.addAll(Arrays.asList(includedArray));
			
			ArrayList<ShootPhotoMode> includedList = new ArrayList<ShootPhotoMode>(includedArray.length);

			for (ShootPhotoMode cameraMode : ALL_PHOTO_MODES) {
				if (includedSet.contains(cameraMode)) {
					includedList.add(cameraMode);
				}
			}

			return includedList;
		}
		return null;
	}
	
	/**
	 * Filters against ALL_PHOTO_ASPECT_RATIOS unless forceUseAllPhotoAspectRatios is set. With the
	 * flag true, RATIO_4_3 alone returns all three ratios; with it false, it returns just
	 * RATIO_4_3. Null or empty input still returns null either way.
	 */
	public static List<PhotoAspectRatio> initSupportedAspectRatios(PhotoAspectRatio[] includedArray) {
		if (includedArray != null && includedArray.length != 0) {
			HashSet<PhotoAspectRatio> includedSet = new HashSet<PhotoAspectRatio>();
			includedSet.addAll(Arrays.asList(includedArray));
			
			ArrayList<PhotoAspectRatio> includedList = new ArrayList<PhotoAspectRatio>(includedArray.length);

			for (PhotoAspectRatio cameraMode : ALL_PHOTO_ASPECT_RATIOS) {
				// The flag is checked for each element, so while it is true the contents of
				// includedSet make no difference.
				if (includedSet.contains(cameraMode) || forceUseAllPhotoAspectRatios) {
					includedList.add(cameraMode);
				}
			}

			return includedList;
		}
		return null;
	}
	
	/**
	 * Keeps only formats listed in ALL_PHOTO_FILE_FORMATS, in that order; a reported format
	 * missing from the master list is dropped.
	 */
	public static List<PhotoFileFormat> initSupportedPhotoFileFormat(PhotoFileFormat[] includedArray) {
		if (includedArray != null && includedArray.length != 0) {
			HashSet<PhotoFileFormat> includedSet = new HashSet<PhotoFileFormat>();
			includedSet.addAll(Arrays.asList(includedArray));

			ArrayList<PhotoFileFormat> includedList = new ArrayList<PhotoFileFormat>(includedArray.length);

			for (PhotoFileFormat fileFormat : ALL_PHOTO_FILE_FORMATS) {
				if (includedSet.contains(fileFormat)) {
					includedList.add(fileFormat);
				}
			}
			return includedList;
		}
		return null;
	}
	
	/**
	 * For example MANUAL, PROGRAM, MANUAL returns PROGRAM, MANUAL, ordered as in
	 * ALL_EXPOSURE_MODES with the duplicate collapsed.
	 */
	public static List<ExposureMode> initSupportedExposureModes(ExposureMode[] includedArray) {
		if (includedArray != null && includedArray.length != 0) {
			HashSet<ExposureMode> includedSet = new HashSet<ExposureMode>();
			includedSet.addAll(Arrays.asList(includedArray));
			
			ArrayList<ExposureMode> includedList = new ArrayList<ExposureMode>(includedArray.length);

			for (ExposureMode mode : ALL_EXPOSURE_MODES) {
				if (includedSet.contains(mode)) {
					includedList.add(mode);
				}
			}

			return includedList;
		}
		return null;
	}
	
	/**
	 * For example ISO_400, AUTO, ISO_100 returns AUTO, ISO_100, ISO_400, following ALL_ISOS.
	 */
	public static List<ISO> initSupportedCameraIsos(ISO[] includedArray) {
		if (includedArray != null && includedArray.length != 0) {
			HashSet<ISO> includedSet = new HashSet<ISO>();
			includedSet.addAll(Arrays.asList(includedArray));
			
			ArrayList<ISO> includedList = new ArrayList<ISO>(includedArray.length);

			for (ISO iso : ALL_ISOS) {
				if (includedSet.contains(iso)) {
					includedList.add(iso);
				}
			}

			return includedList;
		}
		return null;
	}
	
	/**
	 * For example F_8, F_2 returns F_2, F_8, following ALL_APERTURES; an aperture not in the
	 * master list is dropped.
	 */
	public static List<Aperture> initSupportedApertures(Aperture[] includedArray) {
		if (includedArray != null && includedArray.length != 0) {
			HashSet<Aperture> includedSet = new HashSet<Aperture>();
			includedSet.addAll(Arrays.asList(includedArray));
			
			ArrayList<Aperture> includedList = new ArrayList<Aperture>(includedArray.length);

			for (Aperture aperture : ALL_APERTURES) {
				if (includedSet.contains(aperture)) {
					includedList.add(aperture);
				}
			}

			return includedList;
		}
		return null;
	}
	
	/**
	 * For example SHUTTER_SPEED_1_60, SHUTTER_SPEED_1_8000 returns SHUTTER_SPEED_1_8000,
	 * SHUTTER_SPEED_1_60, following ALL_SHUTTER_SPEEDS.
	 */
	public static List<ShutterSpeed> initSupportedShutterSpeeds(ShutterSpeed[] includedArray) {
		if (includedArray != null && includedArray.length != 0) {
			HashSet<ShutterSpeed> includedSet = new HashSet<ShutterSpeed>();
			includedSet.addAll(Arrays.asList(includedArray));
			
			ArrayList<ShutterSpeed> includedList = new ArrayList<ShutterSpeed>(includedArray.length);

			for (ShutterSpeed shutterSpeed : ALL_SHUTTER_SPEEDS) {
				if (includedSet.contains(shutterSpeed)) {
					includedList.add(shutterSpeed);
				}
			}

			return includedList;
		}
		return null;
	}
		
	/**
	 * For example P_1_0, FIXED, N_1_0 returns N_1_0, P_1_0, FIXED, following
	 * ALL_EXPOSURE_COMPENSATIONS.
	 */
	public static List<ExposureCompensation> initSupportedCameraEvRange(ExposureCompensation[] includedArray) {
		if (includedArray != null && includedArray.length != 0) {
			HashSet<ExposureCompensation> includedSet = new HashSet<ExposureCompensation>();
			includedSet.addAll(Arrays.asList(includedArray));
			
			ArrayList<ExposureCompensation> includedList = new ArrayList<ExposureCompensation>(includedArray.length);

			for (ExposureCompensation exposureCompensation : ALL_EXPOSURE_COMPENSATIONS) {
				if (includedSet.contains(exposureCompensation)) {
					includedList.add(exposureCompensation);
				}
			}

			return includedList;
		}
		return null;
	}
}
