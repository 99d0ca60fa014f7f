/*
 * Renders a clickable settings row that shows a summary and a current value. Clicking it opens a
 * single-choice dialog that lists the values from setValueArray, with the current one preselected.
 * Picking an entry writes it into the value text, passes the value and its index to the listener,
 * and closes the dialog. The selected value is held only as the value TextView's text, so the
 * preselection is found by matching that text against the array.
 */
package com.example.android.notepad.reminder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.android.notepad.R;

import java.util.Arrays;

public class SettingsItemView extends LinearLayout {

    private CharSequence mPopupDialogTitle;
    private TextView mSummaryTextView = null;
    private TextView mValueTextView = null;
    private OnValueChangeListener mOnValueChangeListener;
    /**
     * Empty by default, so a click before setValueArray shows an empty list with nothing
     * preselected.
     */
    private String[] mValuesArray = new String[]{};

    public interface OnValueChangeListener {
        public void onValueChange(TextView preference, String value, int position);
    }

    public SettingsItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.layout_arrow_settings_item, this);
        mSummaryTextView = (TextView) findViewById(R.id.summary_text);
        mValueTextView = (TextView) findViewById(R.id.value_select);

        this.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The value view comes from the inflated layout; without it there is nothing to
                // show or update.
                if (mValueTextView == null) {
                    return;
                }
                ArrayAdapter<String> adapter = new ValueAdapter(getContext(),
                        R.layout.simple_list_item_single_choice, mValuesArray);
                // Stays -1 when the text matches no entry, which shows the list with nothing
                // checked. The first match wins when values repeat: text "B" in {"A", "B", "B"}
                // gives 1.
                int selectPos = -1;
                String currentValue = "";
                if (mValueTextView.getText() != null) {
                    currentValue = mValueTextView.getText().toString();
                }
                if (mValuesArray != null) {
                    int size = mValuesArray.length;
                    for (int i = 0; i < size; i++) {
                        if (currentValue.equals(mValuesArray[i])) {
                            selectPos = i;
                            break;
                        }
                    }
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle(mPopupDialogTitle);
                builder.setSingleChoiceItems(adapter, selectPos, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Bounds check on the tapped index before indexing the array.
                        if (mValuesArray != null && mValuesArray.length > which) {
                            mValueTextView.setText(mValuesArray[which]);
                            if (mOnValueChangeListener != null) {
                                mOnValueChangeListener.onValueChange(mValueTextView, mValuesArray[which], which);
                            }
                            // Closes only after a valid pick; the cancel button closes with no
                            // change and no callback.
                            dialog.dismiss();
                        }
                    }
                });

                builder.setNegativeButton(android.R.string.cancel, null);
                builder.create().show();
            }
        });
    }

    public void setPopupDialogTitle(CharSequence title) {
        this.mPopupDialogTitle = title;
    }

    public void setPopupDialogTitle(int resId) {
        this.mPopupDialogTitle = getResources().getString(resId);
    }

    public void setValueChangeListener(OnValueChangeListener l) {
        mOnValueChangeListener = l;
    }

    /**
     * Null or empty input is ignored, keeping the earlier values and text. The array is copied, so
     * later changes by the caller do not reach the dialog. An out-of-range index falls back to 0:
     * value 5 with three entries shows entry 0. The listener is not called here.
     */
    public void setValueArray(String[] arrays, int value) {
        if (arrays == null || arrays.length == 0) {
            return;
        }
        mValuesArray = Arrays.copyOf(arrays, arrays.length);
        if (value < 0 || value >= arrays.length) {
            value = 0;
        }
        mValueTextView.setText(arrays[value]);
    }

    public void setSummary(CharSequence summary) {
        if (mSummaryTextView != null) {
            mSummaryTextView.setText(summary);
        }
    }

    public void setSummary(int resId) {
        if (mSummaryTextView != null) {
            mSummaryTextView.setText(resId);
        }
    }

    /**
     * Plain ArrayAdapter subclass used for the dialog list.
     */
    static class ValueAdapter extends ArrayAdapter<String> {

        public ValueAdapter(Context context, int resource, String[] objects) {
            super(context, resource, objects);
        }
    }
}
