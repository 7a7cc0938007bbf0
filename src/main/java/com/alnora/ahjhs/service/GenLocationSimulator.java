/*
 * Walks a simulated position along a list of route points and hands it out as AMapLocation
 * objects. The constructor copies the route and settings. startLocation picks the starting index
 * and direction, places lastGeoLocation on that point and stamps the time. Each getCurrentLocation
 * call then moves lastGeoLocation by speed times the seconds since that stamp, and
 * setCurrentPosition recomputes the per-meter steps and heading whenever a route point is passed.
 * getLocation converts lastGeoLocation by gpsType and wraps it in a location marked as a
 * simulator.
 */
package com.alnora.ahjhs.service;

import android.location.Location;

import com.amap.api.location.AMapLocation;
import com.alnora.ahjhs.MyApp;
import com.alnora.ahjhs.floatwindow.FloatWindowService;

import java.util.ArrayList;
import java.util.List;

/**
 * Replays a stored route as simulated locations. The position advances from lastGeoLocation toward
 * the next point by speed times the seconds elapsed since the last update.
 */
public class GenLocationSimulator {
	/**
	 * Own list of the route: later adds or removes on the caller's list do not reach it, though
	 * the point objects are shared.
	 */
	private List<GeoCoordinate> geoList = new ArrayList();
	/**
	 * Starting index chosen by startLocation; it stays -1 until then, and getCurrentLocation only
	 * moves the position while it lies inside the route.
	 */
	private int iStart = -1;
	/**
	 * Index of the route point the current segment leaves from; movement stops once it reaches the
	 * last point going forward or 0 going backward.
	 */
	private int iCurrent = -1;
	/**
	 * Signed degrees per meter along the current segment, zeroed at the route end so the position
	 * stops.
	 */
	private double latPerMeter = 0.0D;
	private double lngPerMeter = 0.0D;
	/**
	 * Meter length of the segment's north-south and east-west parts, measured at the middle
	 * longitude and latitude.
	 */
	private double latDistance = 0.0D;
	private double lngDistance = 0.0D;
	/**
	 * Radians between 0 and pi/2 from atan(latDistance / lngDistance); the direction signs come
	 * from the per-meter factors instead.
	 */
	private double angle = 0.0D;
	private boolean isFromStart = true;
	private int accuracy = -1;
	/**
	 * "gps" makes output carry the gps provider; any other value gives "lbs".
	 */
	private String strType = "gps";
	/**
	 * Meters per second, multiplied by elapsed milliseconds divided by 1000.
	 */
	private int speed = -1;
	private int interval = -1;
	public boolean bDataSelectOnly = false;
	/**
	 * 2 passes coordinates unchanged, 1 converts with gaode2earth, any other value with
	 * baidu2earth.
	 */
	private int gpsType = 0;
	/**
	 * The moving position; its timer holds the time of its last update from
	 * System.currentTimeMillis.
	 */
	private GeoCoordinate lastGeoLocation = new GeoCoordinate();

	/**
	 * Set by a first startLocation call; a later call clears it and runs the start again.
	 */
	private boolean bSimulatorStarted = false;

	public GenLocationSimulator(List<GeoCoordinate> geoList, int accuracy, String strType, int speed, int interval, boolean bDataSelectOnly, int iGpsType) {
		this.geoList.clear();
		this.geoList.addAll(geoList);
		this.iStart = this.iStart;
		this.accuracy = accuracy;
		this.strType = strType;
		this.speed = speed;
		this.interval = interval;
		this.gpsType = iGpsType;
		this.bDataSelectOnly = bDataSelectOnly;
		Loge("GenLocationSimulator", "1GenLocationSimulator geoList.size()=" + this.geoList.size());
		Loge("GenLocationSimulator", "1GenLocationSimulator iStart=" + this.iStart);
		Loge("GenLocationSimulator", "1GenLocationSimulator accuracy=" + accuracy);
		Loge("GenLocationSimulator", "1GenLocationSimulator strType=" + strType);
		Loge("GenLocationSimulator", "1GenLocationSimulator speed=" + speed);
	}

	/**
	 * Returns the position as it stands, without moving it; before startLocation that is the point
	 * 0,0 run through the gpsType conversion.
	 */
	public AMapLocation getInitLocation() {
		return getLocation();
	}

	private AMapLocation getLocation() {
		// The provider given here is replaced below from lastGeoLocation.isGps().
		Location mLocation = new Location("gps");
		GeoCoordinate geoMars = null;

		double dLat = this.lastGeoLocation.getLatitude();
		double dLng = this.lastGeoLocation.getLongitude();
		Loge("GenLocationSimulator", "----》 getCurrentLocation gpsType=" + this.gpsType);
		if (this.gpsType == 2) {
			geoMars = new GeoCoordinate(dLat, dLng);
		} else if (this.gpsType == 1) {
			Loge("GenLocationSimulator", "----》 getCurrentLocation inside gpsType=" + this.gpsType);
			geoMars = EvilTransform.gaode2earth(dLat, dLng);
		} else {
			geoMars = EvilTransform.baidu2earth(dLat, dLng);
		}
		mLocation.setLatitude(geoMars.getLatitude());
		mLocation.setLongitude(geoMars.getLongitude());

		if (this.lastGeoLocation.isGps()) {
			mLocation.setProvider("gps");
		} else {
			mLocation.setProvider("lbs");
		}
		// This is the constructor's accuracy, copied onto the position by startLocation.
		mLocation.setAccuracy(this.lastGeoLocation.getAccuracy());
		AMapLocation loc = new AMapLocation(mLocation);
		loc.setLocationDetail("simulator");
		Loge("GenLocationSimulator", "----》 getCurrentLocation called location=" + mLocation.getLatitude());

		return loc;
	}

	/**
	 * A repeated call also notifies FloatWindowService; every call starts the route anew.
	 * iStartPoint -1 starts at the first point, -2 at the last, and 0 or more at that index. Other
	 * negative values keep the previous iStart.
	 */
	public void startLocation(boolean isFromStart, int iStartPoint) {
		// The recursive call finds the flag cleared and takes the else branch, so it recurses
		// exactly once.
		if (bSimulatorStarted) {
			FloatWindowService.setStartSimulator(true, "from GenLocationSimulator");// 模拟器已开始
			bSimulatorStarted = false;
			startLocation(isFromStart, iStartPoint);
		}else {
			bSimulatorStarted = true;
			this.isFromStart = isFromStart;
			Loge("GenLocationSimulator", "GenLocationSimulator iStartPoint=" + iStartPoint + " isFromStart=" + isFromStart);
			if (iStartPoint == -1) {// 从头开始
				this.iStart = 0;
			} else if (iStartPoint == -2) {// 从结尾开始
				this.iStart = (this.geoList.size() - 1);
			} else if (iStartPoint >= 0) {// 指定某个点
				this.iStart = iStartPoint;
			}
			Loge("GenLocationSimulator", "GenLocationSimulator  this.iStart=" + this.iStart);

			// An empty route or an index past the end leaves the previous position and timer in
			// place.
			if ((this.iStart >= 0) && (this.iStart < this.geoList.size())) {
				// Segment factors are computed before the position moves onto the starting point.
				setCurrentPosition(this.iStart);
				this.lastGeoLocation.setLatitude((this.geoList.get(this.iStart)).getLatitude());
				this.lastGeoLocation.setLongitude((this.geoList.get(this.iStart)).getLongitude());
				this.lastGeoLocation.setAccuracy(this.accuracy);

				if (this.strType.equals("gps")) {
					this.lastGeoLocation.setGps(true);
				} else {
					this.lastGeoLocation.setGps(false);
				}
				// Stamping the time here makes the first getCurrentLocation measure elapsed time
				// from the start rather than from zero.
				this.lastGeoLocation.setTimer(System.currentTimeMillis());
			}
		}
	}

	/**
	 * Makes iPosition the segment start and derives latPerMeter, lngPerMeter and angle toward the
	 * neighbour in the walking direction. Returns false for a route of one point or none, an index
	 * out of range, the final point for the direction, or two coinciding points; callers here
	 * ignore the result.
	 */
	private boolean setCurrentPosition(int iPosition) {
		if (this.geoList.size() <= 1) {
			return false;
		}
		if ((iPosition < 0) || (iPosition > this.geoList.size() - 1)) {
			return false;
		}
		if (this.isFromStart) {
			if (iPosition == this.geoList.size() - 1) {
				this.iCurrent = iPosition;
				this.latPerMeter = 0.0D;
				this.lngPerMeter = 0.0D;
				return false;
			}
		} else if (iPosition == 0) {
			this.iCurrent = iPosition;
			this.latPerMeter = 0.0D;
			this.lngPerMeter = 0.0D;
			return false;
		}

		this.iCurrent = iPosition;
		Loge("GenLocationSimulator", "------------ 》  setCurrentPosition isFromStart=" + this.isFromStart);
		Loge("GenLocationSimulator", "setCurrentPosition iCurrent=" + this.iCurrent);
		Loge("GenLocationSimulator", "setCurrentPosition geoList.size()=" + this.geoList.size());
		GeoCoordinate geo1 = this.geoList.get(this.iCurrent);
		GeoCoordinate geo2;
		if (this.isFromStart) {
			geo2 = this.geoList.get(this.iCurrent + 1);
		} else
			geo2 = this.geoList.get(this.iCurrent - 1);

		this.latDistance = LocalLocationService.getDistance(geo1.getLatitude(), (geo1.getLongitude() + geo2.getLongitude()) / 2.0D, geo2.getLatitude(), (geo1.getLongitude() + geo2
				.getLongitude()) / 2.0D);

		this.lngDistance = LocalLocationService.getDistance((geo1.getLatitude() + geo2.getLatitude()) / 2.0D, geo1.getLongitude(), (geo1.getLatitude() + geo2.getLatitude()) / 2.0D, geo2
				.getLongitude());

		// Coinciding points leave iCurrent advanced but keep the previous segment's factors.
		if ((this.latDistance == 0.0D) && (this.lngDistance == 0.0D)) {
			return false;
		}

		if ((this.latDistance != 0.0D) && (this.lngDistance != 0.0D)) {
			// Degree difference over meter length gives signed degrees per meter, so moving n
			// meters along an axis adds n times this factor.
			this.latPerMeter = ((geo2.getLatitude() - geo1.getLatitude()) / this.latDistance);
			this.lngPerMeter = ((geo2.getLongitude() - geo1.getLongitude()) / this.lngDistance);
			this.angle = Math.atan(this.latDistance / this.lngDistance);
		} else if ((this.latDistance != 0.0D) && (this.lngDistance == 0.0D)) {
			this.latPerMeter = ((geo2.getLatitude() - geo1.getLatitude()) / this.latDistance);
			this.lngPerMeter = 0.0D;
			this.angle = 1.5707963267948966D;
		} else if ((this.latDistance == 0.0D) && (this.lngDistance != 0.0D)) {
			this.latPerMeter = 0.0D;
			this.lngPerMeter = ((geo2.getLongitude() - geo1.getLongitude()) / this.lngDistance);
			this.angle = 0.0D;
		}

		Loge("GenLocationSimulator", "setCurrentPosition latDistance=" + this.latDistance);
		Loge("GenLocationSimulator", "setCurrentPosition lngDistance=" + this.lngDistance);
		Loge("GenLocationSimulator", "setCurrentPosition angle=" + this.angle);
		Loge("GenLocationSimulator", "setCurrentPosition latPerMeter=" + this.latPerMeter);
		Loge("GenLocationSimulator", "setCurrentPosition lngPerMeter=" + this.lngPerMeter);

		return true;
	}

	public void clear() {
	}

	/**
	 * Advances lastGeoLocation by the distance covered since its timer and returns it. At the
	 * route end it returns the stored position unchanged; in walk mode while media plays it only
	 * refreshes the timer, so that pause is not counted as travel later.
	 */
	public AMapLocation getCurrentLocation() {
		Loge("GenLocationSimulator", "----》 getCurrentLocation called iCurrent=" + this.iCurrent);
		if ((this.isFromStart) && (this.iCurrent >= this.geoList.size() - 1)) {
			return getLocation();
		}
		if ((!this.isFromStart) && (this.iCurrent <= 0)) {
			return getLocation();
		}

		boolean bMediaPlaying = MyApp.isMediaPlaying();
		boolean bInsideScene = GlobalParam.getInstance().isWalkMode();
		if ((bInsideScene) && (bMediaPlaying)) {
			this.lastGeoLocation.setTimer(System.currentTimeMillis());
			
			return getLocation();
		}

		// Before startLocation iStart is -1, so the unmoved position is returned below.
		if ((this.iStart >= 0) && (this.iStart <= this.geoList.size() - 1)) {
			long currentSetTimer = System.currentTimeMillis();
			long timeDiff = currentSetTimer - this.lastGeoLocation.getTimer();
			// Elapsed time keeps fractional seconds. For example, 2900 ms with speed 5 gives 2.9 * 5
			// = 14.5.
			double distanceTraveled = this.speed * (timeDiff / 1000.0D);
			Loge("GenLocationSimulator", "getCurrentLocation timeDiff=" + timeDiff);
			Loge("GenLocationSimulator", "getCurrentLocation distanceTraveled=" + distanceTraveled);
			int iStep = 1;
			if (!this.isFromStart) {
				iStep = -1;
			}
			// geo1 is the live position, so fDistance is what remains of the segment, not its full
			// length.
			GeoCoordinate geo1 = this.lastGeoLocation;
			GeoCoordinate geo2 = this.geoList.get(this.iCurrent + iStep);
			double fDistance = LocalLocationService.getDistance(geo1.getLatitude(), geo1.getLongitude(), geo2.getLatitude(), geo2.getLongitude());

			double latTraveled;
			// An overshoot snaps onto the next point and drops the surplus: 14.5 m due with 10 m
			// left ends exactly on that point.
			if (distanceTraveled > fDistance) {
				int iNext = this.iCurrent + iStep;
				Loge("GenLocationSimulator", "已经到下一个节点了 iNext=" + iNext);
				setCurrentPosition(iNext);
				this.lastGeoLocation.setLatitude(geo2.getLatitude());
				this.lastGeoLocation.setLongitude(geo2.getLongitude());
				this.lastGeoLocation.setTimer(currentSetTimer);
			} else {
				// sin and cos of angle split the distance between the axes; with angle pi/2 all
				// 14.5 m go to latitude.
				latTraveled = Math.abs(Math.sin(this.angle) * distanceTraveled);
				double lngTraveled = Math.abs(Math.cos(this.angle) * distanceTraveled);
				Loge("GenLocationSimulator", "getCurrentLocation latTraveled=" + latTraveled);
				Loge("GenLocationSimulator", "getCurrentLocation lngTraveled=" + lngTraveled);

				double latCurrent = this.lastGeoLocation.getLatitude() + this.latPerMeter * latTraveled;
				double lngCurrent = this.lastGeoLocation.getLongitude() + this.lngPerMeter * lngTraveled;
				this.lastGeoLocation.setLatitude(latCurrent);
				this.lastGeoLocation.setLongitude(lngCurrent);

				this.lastGeoLocation.setTimer(currentSetTimer);
			}

			return getLocation();
		}
		return getInitLocation();
	}

	/**
	 * Returned as given to the constructor; nothing in this class uses it.
	 */
	public int getInterval() {
		return this.interval;
	}

	/**
	 * Passes content to MyApp.saveLog with logFile plus ".log" as the file name.
	 */
	private void Loge(String logFile, String content) {
		MyApp.saveLog(content, logFile + ".log");
	}
}
