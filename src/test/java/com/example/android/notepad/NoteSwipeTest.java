package com.example.android.notepad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.example.android.notepad.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The notes list's swipe actions: a note slid open shows favourite and delete.
 */
@RunWith(RobolectricTestRunner.class)
public class NoteSwipeTest {
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            Thread.sleep(50);
        }
    }

    @Test
    public void slidingANoteOpenAndTappingFavouriteFavouritesIt() throws Exception {
        Host.registerStandIns(RuntimeEnvironment.getApplication());
        ContentValues values = new ContentValues();
        values.put("title", "Shopping");
        values.put("content", "Text|milk");
        Uri note = RuntimeEnvironment.getApplication().getContentResolver()
                .insert(Uri.parse("content://com.google.provider.NotePad/notes"), values);
        NotePadActivity activity = Robolectric.buildActivity(NotePadActivity.class).setup().get();
        settle();
        ViewGroup item = (ViewGroup) activity.findViewById(R.id.swipelayout);
        assertNotNull(item);
        View surface = item.getChildAt(item.getChildCount() - 1);

        int[] at = new int[2];
        item.getLocationInWindow(at);
        float x = at[0] + item.getWidth() - 20;
        float y = at[1] + item.getHeight() / 2f;
        View root = activity.getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
                    x - i * 40, y, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x - 400, y, 0));
        settle();
        int bottomWidth = activity.findViewById(R.id.swip_bottom).getWidth();
        assertEquals(-bottomWidth, surface.getLeft());

        activity.findViewById(R.id.img_favorite).performClick();
        settle();
        assertEquals(0, surface.getLeft());
        Cursor c = activity.getContentResolver().query(note, new String[] {"favorite"}, null, null,
                null);
        c.moveToFirst();
        assertEquals(1, c.getInt(0));
        c.close();
    }
}
