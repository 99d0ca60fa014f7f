package com.example.android.notepad.reminder;

/**
 * A place picked on the map: its name, X (longitude), Y (latitude), radius in metres and the
 * reminder type it was picked for.
 */
public class MapPlaceInfo {
    private String mPositionName;
    /**
     * X is longitude and Y latitude, the reverse of the latitude-first order that LatLonPoint and
     * LatLng take.
     */
    private double mPositionX;
    private double mPositionY;
    private float mRadius;
    private int mMapType;

    public String getPositionName() {
        return mPositionName;
    }

    public void setPositionName(String positionName) {
        mPositionName = positionName;
    }

    public double getPositionX() {
        return mPositionX;
    }

    public void setPositionX(double positionX) {
        mPositionX = positionX;
    }

    public double getPositionY() {
        return mPositionY;
    }

    public void setPositionY(double positionY) {
        mPositionY = positionY;
    }

    public float getRadius() {
        return mRadius;
    }

    public void setRadius(float radius) {
        mRadius = radius;
    }

    public void setMapType(int mapType) {
        mMapType = mapType;
    }
}
