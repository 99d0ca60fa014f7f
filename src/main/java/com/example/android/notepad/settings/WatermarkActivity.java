/*
 * Edits the watermark text and its on/off switch, storing the switch in the "addWatermark"
 * preferences file and the text plus the field height in "addWatermarkContent". Text is saved on
 * each edit and on each focus change after collapsing runs of blank lines and removing one leading
 * line break, and a blank result falls back to the default string. While the watermark is off the
 * field shows the saved text only as a hint and cannot take focus. Turning it on makes the field
 * focusable and requests focus, and the focus listener then moves the text from hint into the
 * field.
 */
package com.example.android.notepad.settings;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Switch;

import com.example.android.notepad.HwNotePadApplication;
import com.example.android.notepad.R;
import com.example.android.notepad.logUtil.Log;
import com.example.android.notepad.util.Utils;

/**
 * watermark editing interface.
 */
public class WatermarkActivity extends Activity {
    public final String TAG = "WatermarkActivity";

    private static final String ADD_WATERMARK_SWITCH = "addWatermark";
    private static final String ADD_WATERMARK_CONTENT = "addWatermarkContent";
    private static final String ADD_WATERMARK_HEIGHT = "addWatermarkHeight";
    /**
     * Matches a line break, optional whitespace, then one or more repeats of the same break;
     * replaced by BACKWARD_MARK only the first break stays, so "a\n  \n\nb" becomes "a\nb".
     */
    private static final String BLANK_INPUTS = "((\r\n)|\n)[\\s\t ]*(\\1)+";
    private static final String BACKWARD_MARK = "$1";
    /**
     * Anchored at the start, so only one leading line break is removed per replacement.
     */
    private static final String NEW_LINES = "^((\r\n)|\n)";
    /**
     * Reaching this length only shows a toast; the text is not cut here.
     */
    private static final int MAX_WATERMARK_CONTENT_COUNT = 50;

    private ScrollView mScrollView;
    private EditText mWatermarkContentText;
    private SharedPreferences mSharePre;
    private SharedPreferences mSharePreContent;
    private boolean mIsWatermarkEnabled = true;
    private Switch mWatermarkSwitch;
    private InputMethodManager mImm = null;
    private String mWatermarkContent;
    private String mWartermarkDefaultText;
    private int mTempSelection;
    private View.OnFocusChangeListener mOnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            mWatermarkContentText.setCursorVisible(hasFocus);
            String tempWatermarkContentText;
            // Gaining focus loads the saved text into the field, or the default when it is blank,
            // and puts the cursor at the end.
            if (hasFocus) {
                mWatermarkContentText.setText(mWatermarkContent);
                mWatermarkContentText.setHint(mWartermarkDefaultText);
                if (mWatermarkContentText.getText().toString().trim().equals("")) {
                    mWatermarkContentText.setText(mWartermarkDefaultText);
                }
                Editable text = mWatermarkContentText.getText();
                mWatermarkContentText.setSelection(text.length());
                // Unlike afterTextChanged, this value is not trimmed before saving.
                tempWatermarkContentText = mWatermarkContentText.getText().toString()
                        .replaceAll(BLANK_INPUTS, BACKWARD_MARK).replaceAll(NEW_LINES, "");
            } else {
                // On losing focus the stored value is reloaded, since afterTextChanged already
                // saved edits, and shown only as a hint while the keyboard is hidden.
                mWatermarkContent = mSharePreContent.getString(ADD_WATERMARK_CONTENT,
                        mWartermarkDefaultText);
                mWatermarkContentText.setText("");
                mWatermarkContentText.setHint(mWatermarkContent);
                if (mWatermarkContentText.getHint().toString().trim().equals("")) {
                    mWatermarkContentText.setHint(mWartermarkDefaultText);
                }
                mImm.hideSoftInputFromWindow(mWatermarkContentText.getWindowToken(), 0);
                // The hint was replaced by the default when blank, so the saved value here is not
                // blank unless the default is.
                tempWatermarkContentText = mWatermarkContentText.getHint().toString()
                        .replaceAll(BLANK_INPUTS, BACKWARD_MARK).replaceAll(NEW_LINES, "");
            }
            mSharePreContent.edit()
                    .putString(ADD_WATERMARK_CONTENT, tempWatermarkContentText)
                    .commit();
            // Each commit writes synchronously and separately; the height is stored with the text
            // on every save.
            mSharePreContent.edit()
                    .putInt(ADD_WATERMARK_HEIGHT, mWatermarkContentText.getHeight())
                    .commit();
        }
    };

    private CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            mWatermarkContentText.setFocusable(isChecked);
            mWatermarkContentText.setFocusableInTouchMode(isChecked);
            mIsWatermarkEnabled = isChecked;
            if (isChecked) {
                // Requesting focus fires the focus listener, which loads the saved text into the
                // field for editing.
                mWatermarkContentText.requestFocus();
                mWatermarkContentText.requestFocusFromTouch();
            }
            mSharePre.edit().putBoolean(ADD_WATERMARK_SWITCH, mIsWatermarkEnabled)
                    .commit();
        }
    };

    private TextWatcher mTextChangedListener = new TextWatcher() {
        private CharSequence temp = null;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Keeps the whole current text; afterTextChanged reads it, so it relies on
            // onTextChanged having run first.
            temp = s;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Example: 50 characters shows the toast, 49 does not.
            if (temp.toString().length() >= MAX_WATERMARK_CONTENT_COUNT) {
                Utils.showToast(WatermarkActivity.this, R.string.Toast_maximum_limit);
            }
            // Trimmed before cleanup, so leading and trailing whitespace is never stored.
            String tempWatermarkContentText = mWatermarkContentText.getText().toString().trim()
                    .replaceAll(BLANK_INPUTS, BACKWARD_MARK).replaceAll(NEW_LINES, "");
            mSharePreContent
                    .edit()
                    .putString(ADD_WATERMARK_CONTENT,
                            tempWatermarkContentText.trim().equals("") ? mWartermarkDefaultText
                                    : tempWatermarkContentText).commit();
            mSharePreContent.edit()
                    .putInt(ADD_WATERMARK_HEIGHT, mWatermarkContentText.getHeight()).commit();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate");
        initWatermarkActivity();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Escape acts as back only on PC screen; the event still goes to super.
        if (keyCode == KeyEvent.KEYCODE_ESCAPE
                && HwNotePadApplication.getIsInPCScreen(getApplicationContext())) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initWatermarkActivity() {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setContentView(R.layout.watermark);
        Resources resources = this.getResources();
        mWartermarkDefaultText = resources.getString(R.string.Wartermark_default);
        mImm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        mSharePre = getSharedPreferences(ADD_WATERMARK_SWITCH, Context.MODE_PRIVATE);
        mSharePreContent = getSharedPreferences(ADD_WATERMARK_CONTENT, Context.MODE_PRIVATE);
        // Defaults to enabled, matching SettingsWatermark.
        mIsWatermarkEnabled = mSharePre.getBoolean(ADD_WATERMARK_SWITCH, true);
        mWatermarkContent = mSharePreContent.getString(ADD_WATERMARK_CONTENT, mWartermarkDefaultText);
        mScrollView = (ScrollView) findViewById(R.id.watermark_scroll_view);
        if (isNeedToCompressWidth()) {
            mScrollView.setPadding(Utils.getPadding(this), 0,
                    Utils.getPadding(this), 0);
        }
        mWatermarkContentText = (EditText) findViewById(R.id.Watermark_content);
        // Enabled shows the saved text for editing; disabled shows it only as a hint with the
        // field left empty.
        if (mIsWatermarkEnabled) {
            mWatermarkContentText.setText(mWatermarkContent);
            mWatermarkContentText.setHint("");
        } else {
            mWatermarkContentText.setText("");
            mWatermarkContentText.setHint(mWatermarkContent);
        }
        // No focus listener is attached yet, so clearing focus here saves nothing.
        mWatermarkContentText.clearFocus();
        mWatermarkContentText.setFocusable(mIsWatermarkEnabled);
        mWatermarkContentText.setOnFocusChangeListener(mOnFocusChangeListener);
        mWatermarkSwitch = (Switch) findViewById(R.id.watermark_switch);
        mWatermarkSwitch.setChecked(mIsWatermarkEnabled);
        mWatermarkSwitch.setOnCheckedChangeListener(mOnCheckedChangeListener);
        // The watcher is added after the initial setText, so loading neither saves nor shows the
        // limit toast.
        mWatermarkContentText.addTextChangedListener(mTextChangedListener);
        if (HwNotePadApplication.getIsInPCScreen(getApplicationContext())) {
            mWatermarkSwitch.setBackground(getResources().getDrawable(R.drawable.view_selected, null));
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (isNeedToCompressWidth()) {
            mScrollView.setPadding(Utils.getPadding(this), 0,
                    Utils.getPadding(this), 0);
        }
    }

    /**
     * @return true if the content width needs to be compressed.
     */
    private boolean isNeedToCompressWidth() {
        // In multi-window or on a phone or pad, width is compressed only on PC screen; every other
        // case compresses.
        if (isInMultiWindowMode() || Utils.isPhoneOrPad(this)) {
            return HwNotePadApplication.getIsInPCScreen(this);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, home-as-up included, behaves as back.
        onBackPressed();
        return super.onOptionsItemSelected(item);
    }
}
