package com.calterix.android.locator;

import android.os.Bundle;

/**
 * Immutable value object. isValid treats a timestamp of 0 as "no position", whatever the
 * coordinates are.
 */
public class Location {
    private final double latitude;
    private final double longitude;
    private final long timestamp;
    private final float accuracyInMeters;
    private final int level; // takes the levelNo if this information can be guessed

    private final int posSourceKind;
    private final double orientationInDegree;

    private final Bundle bundle;

    public Location(double latitude, double longitude, int level, double orientationInDegree, float accuracyInMeters, int posSourceKind, long time, Bundle bundle ) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.timestamp = time;

        this.accuracyInMeters = accuracyInMeters;
        this.posSourceKind = posSourceKind;

        // A level of -1000 is stored as 0, so getLevel never returns -1000, and a copy passes the
        // stored level through unchanged.
        if(level == -1000){
            this.level = 0;
        }else{
            this.level = level;
        }

        this.orientationInDegree = orientationInDegree;

        this.bundle = bundle;
    }

    /**
     * Empty location: timestamp 0 makes isValid false. Locator holds instances of this until the
     * first position arrives.
     */
    protected Location(){
        latitude = 0d;
        longitude = 0d;
        timestamp = 0;

        accuracyInMeters = 0;

        posSourceKind = 0;

        level = 0;

        orientationInDegree = 0d;

        bundle = null;
    }

    /**
     * Builds a new instance instead of calling super.clone, so Location needs no Cloneable and no
     * CloneNotSupportedException can arise.
     */
    @Override
    public Object clone(){
        return copy();
    }

    private Location copy(){
        if(bundle == null) {
            return new Location(this.latitude, this.longitude, this.level, this.orientationInDegree,
                    this.accuracyInMeters, this.posSourceKind, this.timestamp, null);
        }else{
            // The copy gets its own Bundle object. Bundle.clone is shallow, so the values inside
            // are still shared.
            return new Location(this.latitude, this.longitude, this.level, this.orientationInDegree,
                    this.accuracyInMeters, this.posSourceKind, this.timestamp, (Bundle)this.bundle.clone());
        }

    }

    public int getPosSourceKind() {
        return posSourceKind;
    }

    /**
     * Accuracy of this position in meters
     * @return accuracy
     */
    public float getAccuracyInMeters() {
        return accuracyInMeters;
    }

    /**
     * Returns latitude in degrees
     * @return latitude
     */
    public double getLatitude() {
        return latitude;
    }

    /**
     * Returns longitude in degrees
     * @return longitude
     */
    public double getLongitude() {
        return longitude;
    }

    /**
     * Returns timestamp of current position
     * @return timestamp
     */
    public long getTime() {
        return timestamp;
    }

    /**
     * Returns level of the location
     * @return level takes the levelNo if this information can be guessed
     */
    public int getLevel(){
        return level;
    }

    /**
     * Returns if location contains a valid position
     * @return true if location is valid
     */
    public boolean isValid(){
        // Only the timestamp is checked, so a position at 0/0 with a nonzero time counts as valid.
        boolean isValid = (timestamp != 0);
        return isValid;
    }

    /**
     * Orientation angle in degree.
     * @return orientation angle in degree.
     */
    public double getOrientationInDegree() {
        return orientationInDegree;
    }

    /**
     *      key: "QUALITY", float value
     *      key: "LEVEL_QUALITY", float value
     *      key: "RAW_DATA", String value
     *      key: "LOCATION_ID", int value
     *
     * @return extra data, or null if there is none
     */
    public Bundle getExtras(){
        return bundle;
    }
}
