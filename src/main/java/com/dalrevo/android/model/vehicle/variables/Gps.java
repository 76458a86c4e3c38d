/*
 * Holds a vehicle's GPS state: position, satellite count, signal status and a derived fix code
 * that is pushed to the container under "gps_fix" whenever it changes. setStatus recomputes the
 * fix. setValues stores status without recomputing it, so gpsFix follows only setStatus or a
 * direct updateGPSFIX call. The Rtk member is given this instance, and its usage and solution can
 * override the status-based fix.
 */
package com.dalrevo.android.model.vehicle.variables;

import com.dalrevo.android.model.utils.AppUtils;
import com.dalrevo.android.model.vehicle.VehicleModelContainer;
import com.dalrevo.android.model.vehicle.type.GpsStatusType;
import com.dalrevo.android.model.vehicle.type.RtkPositionSolutionType;

import java.util.Objects;

public class Gps {

	/**
	 * Codes published as the gps_fix telemetry value by updateGPSFIX.
	 */
	private final static int GPS_FIX_TYPE_NONE = 0;
	private final static int GPS_FIX_TYPE_2D = 1;
	private final static int GPS_FIX_TYPE_3D = 2;
	private final static int GPS_FIX_TYPE_DIFF = 3;
	private final static int GPS_FIX_TYPE_RTK_FIXED = 4;
	private final static int GPS_FIX_TYPE_RTK_FLOAT = 5;

	public volatile RtkPositionSolutionType positioningSolution = RtkPositionSolutionType.NONE;

	public volatile int satNumber = 0;
	private volatile GpsStatusType status = GpsStatusType.GPS_NONE;
	public volatile double latitude = 0.0;
	public volatile double longitude = 0.0;
	/**
	 * Last published fix code; it starts null, so the first computed code always differs and gets
	 * published.
	 */
	public volatile Integer gpsFix;
	public volatile boolean rtkUsed;
	public final Rtk rtk;

	private volatile VehicleModelContainer vehicleModelContainer;

	public Gps(VehicleModelContainer vehicleModelContainer) {
		this.vehicleModelContainer = vehicleModelContainer;
		// Rtk is created after the container is stored and receives this object, so it can refer
		// back to the GPS model.
		rtk = new Rtk(this);
	}

	public void setStatus(GpsStatusType status) {
		this.status = status;
		// Runs on every status change, but telemetry is sent only when the resulting code differs
		// from gpsFix.
		updateGPSFIX();
	}

	public GpsStatusType getStatus() {
		return status;
	}

	@Deprecated
	public void setValues(double lat, double lon, int sats) {
		// Buckets by satellite count, e.g. 10 sats is not above 12 but is above 8, giving
		// GPS_VERY_GOOD; 0 or fewer gives GPS_NONE.
		GpsStatusType status =
			(sats > 12) ? GpsStatusType.GPS_EXCELLENT :
				(sats > 8) ? GpsStatusType.GPS_VERY_GOOD :
					(sats > 6) ? GpsStatusType.GPS_GOOD :
						(sats > 3) ? GpsStatusType.GPS_WEAK :
							(sats > 0) ? GpsStatusType.GPS_BAD :
							GpsStatusType.GPS_NONE;
		setValues(lat, lon, sats, status);
	}

	public void setValues(double lat, double lon, int sats, GpsStatusType status) {
		latitude = lat;
		longitude = lon;
		satNumber = sats;
		// Assigned directly, so gpsFix keeps its previous code until updateGPSFIX runs.
		this.status = status;
	}

	public boolean isSet() {
		// Either coordinate exactly 0 counts as no position, whatever the status.
		return status != null && status.level > GpsStatusType.GPS_NONE.level
				&& latitude != 0 && longitude != 0;
	}

	public boolean isGoodForMission() {
		// Same position check as isSet, but status must be at least GPS_VERY_GOOD.
		return status != null && status.level >= GpsStatusType.GPS_VERY_GOOD.level
				&& latitude != 0 && longitude != 0;
	}

	/**
	 * Collapses a status into a 0–3 level; null gives 0, and a constant not listed is reported and
	 * also gives 0.
	 */
	static public int detectSatLevel(GpsStatusType status) {
		if (status == null) {
			return 0;
		}

		switch (status) {
			case GPS_EXCELLENT:
			case GPS_VERY_GOOD:
				return 3;

			case GPS_GOOD:
				return 2;

			case GPS_VERY_WEAK:
			case GPS_BAD:
			case GPS_WEAK:
			case GPS_NONE:
				return 1;

			default:
				AppUtils.unhandledSwitch(status.name());
				return 0;
		}
	}

	public void updateGPSFIX() {
		Integer gpsFixCur;
		// An RTK fixed-point solution takes precedence over the status mapping, but only while RTK
		// is in use.
		if (rtk.isRTKBeingUsed && rtk.getPositioningSolution() == RtkPositionSolutionType.FIXED_POINT) {
			gpsFixCur = GPS_FIX_TYPE_RTK_FIXED;
		} else if ((status == GpsStatusType.GPS_NONE) || (status == GpsStatusType.GPS_BAD)) {
			gpsFixCur = GPS_FIX_TYPE_NONE;
		} else if ((status == GpsStatusType.GPS_VERY_WEAK) || (status == GpsStatusType.GPS_WEAK) || (status == GpsStatusType.GPS_GOOD)) {
			gpsFixCur = GPS_FIX_TYPE_2D;
		} else if ((status == GpsStatusType.GPS_VERY_GOOD) || (status == GpsStatusType.GPS_EXCELLENT)) {
			gpsFixCur = GPS_FIX_TYPE_3D;
		} else {
			// Reached for a null status or any status not named above.
			gpsFixCur = null;
		}

		// Objects.equals treats two nulls as equal, so a change to or from null is still
		// published.
		if (!Objects.equals(gpsFixCur, gpsFix)) {
			gpsFix = gpsFixCur;
			vehicleModelContainer.TelemetryUpdated("gps_fix", gpsFix);
		}
	}

	public boolean isRtkEnabled() {
		// Reads the field once into a local before the null check.
		Rtk rtk = this.rtk;
		return rtk != null && rtk.isEnabled;
	}
}
