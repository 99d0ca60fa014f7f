/*
 * Drives SettingsActivity and WatermarkActivity under Robolectric and checks four things. The
 * calendar switch and the watermark settings are stored in shared preferences and read back by a
 * new activity instance. Watermark text is capped at 50 characters, with a toast. The picture made
 * for sharing a note has more non-white pixels while the watermark is on. Each test builds its
 * activities fresh with setup(), and settle runs the main looper so that posted work finishes
 * before assertions.
 */
package com.example.android.notepad.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.preference.SwitchPreference;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.example.android.notepad.R;
import com.example.android.notepad.host.Host;
import com.example.android.notepad.ui.DisplayPolicy;
import com.example.android.notepad.ui.NoteContentView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * Settings from the drawer: the add-to-calendar switch and the watermark item and screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private final Application mApp = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Runs before every test, ahead of building any activity.
        Host.registerStandIns(mApp);
    }

    private static void settle() {
        // Runs everything queued on the main looper now, so work the activities post reaches the
        // views before the test reads them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ActivityController<SettingsActivity> openSettings() {
        // setup() takes the activity through create, start and resume; settle then runs what those
        // steps posted.
        ActivityController<SettingsActivity> c = Robolectric.buildActivity(SettingsActivity.class).setup();
        settle();
        return c;
    }

    /**
     * A list click takes a position, not a key, so this finds the row by walking mPreferenceScreen
     * in order; it gives -1 when no preference has the key.
     */
    private static int positionOfKey(SettingsActivity a, String key) {
        for (int i = 0; i < a.mPreferenceScreen.getPreferenceCount(); i++) {
            if (key.equals(a.mPreferenceScreen.getPreference(i).getKey())) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void calendarSwitchKeepsItsStateAcrossARestart() {
        ActivityController<SettingsActivity> first = openSettings();
        SwitchPreference calendar = (SwitchPreference) first.get().findPreference(SettingsActivity.AURO_ADD_CALENDAR);
        // With nothing stored yet, the switch shows as on.
        assertTrue(calendar.isChecked());

        // The row is clicked through the list, as a user tap would be, so the preference both
        // toggles and persists its new state.
        shadowOf(first.get().getListView()).performItemClick(
                positionOfKey(first.get(), SettingsActivity.AURO_ADD_CALENDAR));
        assertFalse(calendar.isChecked());
        // The first activity is torn down fully, so the second instance can only learn the state
        // from stored preferences.
        first.pause().stop().destroy();

        SettingsActivity second = openSettings().get();
        assertFalse(((SwitchPreference) second.findPreference(SettingsActivity.AURO_ADD_CALENDAR)).isChecked());
        // The activity's own getter must agree with the switch after the restart.
        assertFalse(second.getIsAutoAddToCalendar());
    }

    @Test
    public void watermarkItemShowsItsStateAndOpensTheWatermarkScreen() {
        ActivityController<SettingsActivity> settings = openSettings();
        ListView list = settings.get().getListView();
        // The watermark item is the last row; getChildAt indexes laid-out children, so this equals
        // the adapter position only while the list starts at its first row.
        int position = list.getCount() - 1;
        TextView state = list.getChildAt(position).findViewById(R.id.Watermark_open);
        // With nothing stored, the item reads as open.
        assertEquals(mApp.getString(R.string.Watermark_title_open), state.getText().toString());

        list.getChildAt(position).performClick();
        Intent started = shadowOf(settings.get()).getNextStartedActivity();
        assertEquals(WatermarkActivity.class.getName(), started.getComponent().getClassName());

        // The watermark activity is built from the very intent the settings screen started, and
        // one click turns its switch off.
        ActivityController<WatermarkActivity> watermark = Robolectric.buildActivity(WatermarkActivity.class, started).setup();
        ((Switch) watermark.get().findViewById(R.id.watermark_switch)).performClick();
        watermark.pause().stop().destroy();
        // The settings screen is paused and resumed as on returning from the watermark screen, and
        // the row's label is looked up again afterwards.
        settings.pause().resume();
        settle();

        state = list.getChildAt(position).findViewById(R.id.Watermark_open);
        assertEquals(mApp.getString(R.string.Watermark_title_close), state.getText().toString());
        // The switch state lives in the addWatermark preferences file under a key of the same
        // name; the default true makes this fail if nothing was written.
        assertFalse(mApp.getSharedPreferences("addWatermark", 0).getBoolean("addWatermark", true));
    }

    @Test
    public void watermarkTextIsCutAtFiftyCharacters() {
        WatermarkActivity watermark = Robolectric.buildActivity(WatermarkActivity.class).setup().get();
        EditText content = watermark.findViewById(R.id.Watermark_content);
        StringBuilder longText = new StringBuilder();
        // Builds 60 characters cycling a to z, ten more than the limit.
        for (int i = 0; i < 60; i++) {
            longText.append((char) ('a' + i % 26));
        }
        // Setting the text triggers the cap: the field keeps 50 characters, stores exactly those
        // 50, and shows the maximum-limit toast.
        content.setText(longText);

        assertEquals(50, content.getText().length());
        assertEquals(longText.substring(0, 50),
                mApp.getSharedPreferences("addWatermarkContent", 0).getString("addWatermarkContent", null));
        assertEquals(mApp.getString(R.string.Toast_maximum_limit), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void watermarkSwitchedOffKeepsItsTextAsAHint() {
        WatermarkActivity watermark = Robolectric.buildActivity(WatermarkActivity.class).setup().get();
        EditText content = watermark.findViewById(R.id.Watermark_content);
        content.setText("Mine");
        ((Switch) watermark.findViewById(R.id.watermark_switch)).performClick();

        // A second instance reads the stored state: switch off, field empty, and the earlier text
        // "Mine" shown only as the hint.
        WatermarkActivity again = Robolectric.buildActivity(WatermarkActivity.class).setup().get();
        EditText restored = again.findViewById(R.id.Watermark_content);
        assertFalse(((Switch) again.findViewById(R.id.watermark_switch)).isChecked());
        assertEquals("", restored.getText().toString());
        assertEquals("Mine", restored.getHint().toString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aSharedPictureCarriesTheWatermarkOnlyWhileItIsOn() {
        // Native graphics mode makes the bitmaps really drawn, so their pixels can be counted; the
        // watermark is on when nothing is stored.
        WatermarkActivity watermark = Robolectric.buildActivity(WatermarkActivity.class).setup().get();
        int inkWithWatermark = ink(sharedPicture(watermark));

        ((Switch) watermark.findViewById(R.id.watermark_switch)).performClick();
        int inkWithout = ink(sharedPicture(watermark));

        // The message shows both counts if the check fails.
        assertTrue(inkWithWatermark + " > " + inkWithout, inkWithWatermark > inkWithout);
    }

    /** The note's picture as sharing makes it, from an empty note's content view. */
    private static Bitmap sharedPicture(Context context) {
        View root = LayoutInflater.from(context).inflate(R.layout.layout_notecontent_container, null);
        // The policy is set up on the note container view before the root is measured, so it works
        // on the laid-out content.
        DisplayPolicy policy = new DisplayPolicy.LinearDisplayImpl();
        policy.initView((NoteContentView) root.findViewById(R.id.note_container_rootview));
        // The detached view has no window to size it, so it is measured and laid out by hand at
        // 480 by 800 pixels.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        return policy.getShareBitmap();
    }

    /**
     * Counts pixels that are not exactly opaque white, so translucent pixels count too; an
     * all-white 480 by 800 picture gives 0, and any text or watermark stroke adds to the count.
     */
    private static int ink(Bitmap picture) {
        int count = 0;
        for (int y = 0; y < picture.getHeight(); y++) {
            for (int x = 0; x < picture.getWidth(); x++) {
                count += picture.getPixel(x, y) != Color.WHITE ? 1 : 0;
            }
        }
        return count;
    }
}
