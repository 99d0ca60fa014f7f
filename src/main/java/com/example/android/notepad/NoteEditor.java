/*
 * Hosts EditorFragment and passes it the activity's intent, restarts, new intents, keys,
 * permission and activity results, and reminder requests. The fragment is looked up in onCreate,
 * and the other methods rely on that. On creation it also reports when the editor was opened from
 * a widget.
 */
package com.example.android.notepad;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.example.android.notepad.data.Constants;
import com.example.android.notepad.reminder.Reminder;
import com.example.android.notepad.util.CompatManager;
import com.example.android.notepad.util.NotePadReporter;

/**
 * Activity for editing note and tags.
 */
public class NoteEditor extends Activity implements Constants {
    EditorFragment mEditorFragment;   //Fragment that contains all the code.

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sets the content view to NoteEdit fragment
        setContentView(R.layout.note_editor);

        ActionBar actionBar = getActionBar();
        if (actionBar != null){
            actionBar.setDisplayHomeAsUpEnabled(false);
        }

        // Gets the fragment
        mEditorFragment = (EditorFragment) getFragmentManager().findFragmentById(
                R.id.note_editor_fragment);
        // The fragment receives the launching intent before anything else calls into it.
        mEditorFragment.setIntent(getIntent());
        // To report the action about editing note from widget.
        reportFormWidgetSubscription();
    }

    public EditorFragment getEditorFragment() {
        return mEditorFragment;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In PC screen mode with the reminder header showing, every key except Escape is consumed
        // here.
        if (HwNotePadApplication.getIsInPCScreen(getApplicationContext())) {
            View reminderView = mEditorFragment.mContainer
                    .findViewById(R.id.note_reminders_header_view_container);
            if (reminderView.getVisibility() == View.VISIBLE && keyCode != KeyEvent.KEYCODE_ESCAPE) {
                return true;
            }
        }
        // Back outside shortcut mode, or Escape in PC mode, runs the fragment's quit operation;
        // the key still goes on to the default handler.
        if ((keyCode == KeyEvent.KEYCODE_BACK && !mEditorFragment.mIshortcut)
                || (HwNotePadApplication.getIsInPCScreen(getApplicationContext())
                && keyCode == KeyEvent.KEYCODE_ESCAPE)) {
            if (mEditorFragment != null) {
                mEditorFragment.doQuitActionBarClickOperation();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // The intent is handed over again before the fragment's onRestart runs.
        mEditorFragment.setIntent(getIntent());
        mEditorFragment.onRestart();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent goes only to the fragment; getIntent() keeps returning the earlier one,
        // which onRestart passes on.
        mEditorFragment.onNewIntent(intent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public int getEditorStats(){
        return mEditorFragment.getEditorStats();
    }

    public void deleteReminder(){
        mEditorFragment.deleteReminder();
    }


    public void requestAddOrUpdateReminder(Reminder reminder){
        mEditorFragment.requestAddOrUpdateReminder(reminder);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        mEditorFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // For request code 103, READ_CALENDAR is checked now and its state is delivered to the
        // fragment as a one-entry permission result; the activity result is then forwarded too.
        if(103 == requestCode) {
            CompatManager manager = CompatManager.getInstance();
            String[] permissionString = {"android.permission.READ_CALENDAR"};
            int[] result = new int[1];
            // Denied unless the check below passes.
            result[0] = PackageManager.PERMISSION_DENIED;
            if (manager.checkPermission(mEditorFragment.getActivity(),
                    "android.permission.READ_CALENDAR")) {
                result[0] = PackageManager.PERMISSION_GRANTED;
            }
            mEditorFragment.onRequestPermissionsResult(requestCode, permissionString, result);
        }

        if (mEditorFragment != null) {
            mEditorFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * A "from" extra of 1 reports adding a note; otherwise a "view_from" extra of 1 reports
     * viewing one, so at most one report is made.
     */
    private void reportFormWidgetSubscription() {
        Intent intent = this.getIntent();
        if (intent != null) {
            if (intent.getIntExtra("from", 0) == 1) {
                NotePadReporter.reportAddNoteFromWidgetSubscription(getApplicationContext());
            } else if (intent.getIntExtra("view_from", 0) == 1) {
                NotePadReporter.reportViewOneNoteFromWidgetSubscription(getApplicationContext());
            }
        }
    }
}
