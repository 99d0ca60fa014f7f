/*
 * A preference row that shows whether the watermark is on or off and forwards clicks to a listener
 * supplied by its owner. Each bind re-reads the "addWatermark" preferences file, so calling
 * updateStatus after the value changes elsewhere refreshes the label.
 */
package com.example.android.notepad.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.view.View;
import android.widget.TextView;

import com.example.android.notepad.R;

/**
 * watermark preference.
 */
public class SettingsWatermark extends Preference {
    private static final String ADD_WATERMARK_SWITCH = "addWatermark";

    private SharedPreferences mSharePreWatermark;
    private TextView mWatermarkOpen;
    private boolean mIsWatermarkEnabled = false;
    private View.OnClickListener mOnClickListener;

    /**
     * Constructor.
     * @param context Context
     */
    public SettingsWatermark(Context context) {
        super(context);
        setLayoutResource(R.layout.settings_watermark);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        initView(view);
    }

    private void initView(View view) {
        view.setClickable(true);
        mSharePreWatermark = getContext().getSharedPreferences(ADD_WATERMARK_SWITCH,
                Context.MODE_PRIVATE);
        // judge switch of watermark
        mWatermarkOpen = (TextView) view.findViewById(R.id.Watermark_open);
        // A missing key counts as enabled, the same default WatermarkActivity uses.
        mIsWatermarkEnabled = mSharePreWatermark.getBoolean(ADD_WATERMARK_SWITCH, true);
        // if open watermark, show open, else show close
        mWatermarkOpen.setText(mIsWatermarkEnabled ? getContext().getResources().getString(
                R.string.Watermark_title_open) : getContext().getResources().getString(
                R.string.Watermark_title_close));
        // The listener is read at bind time, so one set after binding takes effect only at the
        // next bind.
        view.setOnClickListener(mOnClickListener);
    }

    /**
     * update the watermark status.
     */
    public void updateStatus() {
        // notifyChanged makes the list rebind this row, which runs initView again and re-reads the
        // stored state.
        notifyChanged();
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.mOnClickListener = onClickListener;
    }
}
