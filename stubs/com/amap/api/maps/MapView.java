package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for the AMap map view, a renderer: a plain view holding one {@link AMap}. It reports
 * the map as loaded once created, and turns a long press into a map long click and a click into a
 * marker click at the touched point.
 */
public class MapView extends View {
    private final AMap mMap = new AMap(this);
    private float mTouchX;
    private float mTouchY;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                mMap.longClickAt(mTouchX, mTouchY);
                return true;
            }
        });
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mMap.clickAt(mTouchX, mTouchY);
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mTouchX = event.getX();
        mTouchY = event.getY();
        return super.onTouchEvent(event);
    }

    public AMap getMap() {
        return mMap;
    }

    public void onCreate(Bundle savedInstanceState) {
        post(new Runnable() {
            @Override
            public void run() {
                mMap.loaded();
            }
        });
    }

    /**
     * Empty here; the SDK's view needs these calls to resume and pause rendering.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onDestroy() {
        mMap.clear();
    }
}
