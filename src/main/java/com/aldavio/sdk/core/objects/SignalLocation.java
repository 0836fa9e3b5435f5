package com.aldavio.sdk.core.objects;

import android.location.Location;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/** A geofence of the config: a circle of radius metres around a point. */
@DatabaseTable(tableName = "locations")
public class SignalLocation {
	/**
	 * id = true makes this a key the caller supplies through setId; the database does not generate
	 * it.
	 */
	@DatabaseField(id = true)
	private int id;
	@DatabaseField
	private long startTime;
	@DatabaseField
	private long endTime;
	@DatabaseField
	private float latitude;
	@DatabaseField
	private float longitude;
	@DatabaseField
	private long programId;
	@DatabaseField
	private int radius;
	@DatabaseField
	private String name;

	public SignalLocation() {
	}

	public void setId(int id) { this.id = id; }
	public void setStartTime(long startTime) { this.startTime = startTime; }
	public void setEndTime(long endTime) { this.endTime = endTime; }
	public void setLatitude(float latitude) { this.latitude = latitude; }
	public void setLongitude(float longitude) { this.longitude = longitude; }
	public void setProgramId(long programId) { this.programId = programId; }
	public void setRadius(int radius) { this.radius = radius; }
	public void setName(String name) { this.name = name; }

	/**
	 * Radius is only exposed here. distanceTo ignores it, so the caller decides whether a position
	 * is inside.
	 */
	public String getName() { return name; }
	public int getRadius() { return radius; }

	/** Metres from the location to this geofence's centre. */
	public float distanceTo(Location location) {
		float[] results = new float[1];
		// distanceBetween writes the distance in metres to results[0]. The float latitude and
		// longitude are widened to double for the call.
		Location.distanceBetween(location.getLatitude(), location.getLongitude(), latitude, longitude, results);
		return results[0];
	}
}
