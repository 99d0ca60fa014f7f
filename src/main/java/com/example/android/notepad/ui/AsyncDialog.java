package com.example.android.notepad.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.example.android.notepad.logUtil.Log;

/**
 * Runs work off the UI thread behind a progress dialog, then a follow-up on the UI thread.
 */
public class AsyncDialog {
    private static final String TAG = "AsyncDialog";

    private final Activity mActivity;
    private ProgressDialog mProgressDialog;

    public AsyncDialog(Activity activity) {
        mActivity = activity;
    }

    /**
     * @param background runs on a worker thread
     * @param onDone runs on the UI thread after background, even when the dialog is gone
     * @param messageRes the dialog's message
     */
    public void runAsync(final Runnable background, final Runnable onDone, int messageRes) {
        // On a finishing activity no dialog is shown. The work and onDone still run, and the
        // dismiss does nothing.
        showDialog(messageRes);
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                background.run();
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                dismissDialog();
                if (onDone != null) {
                    onDone.run();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void showDialog(int messageRes) {
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }
        // One dialog is reused across calls, with only its message replaced. Overlapping calls
        // share it, and the first to finish dismisses it.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mActivity);
            mProgressDialog.setIndeterminate(true);
            // Back cannot close it while the work runs.
            mProgressDialog.setCancelable(false);
        }
        mProgressDialog.setMessage(mActivity.getText(messageRes));
        mProgressDialog.show();
    }

    private void dismissDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            try {
                mProgressDialog.dismiss();
            } catch (IllegalArgumentException e) {
                // The activity's window went away first.
                Log.w(TAG, "dismiss: " + e.getMessage());
            }
        }
    }
}
