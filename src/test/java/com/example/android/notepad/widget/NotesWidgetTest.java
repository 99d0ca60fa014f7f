/*
 * Exercises the home-screen notes widget through Robolectric's widget manager shadow. Notes are
 * inserted through the content provider, a widget is created from NotesWidgetProvider with the
 * widget layout, and its list rows come from the factory NotesWidgetService returns. The tap
 * helper replays how a launcher turns a row's fill-in intent into a started activity, so tests can
 * check where rows, compose and view-more lead. A recording shadow collects list reloads, and a
 * broadcast sent after writing secure settings checks the lock cover.
 */
package com.example.android.notepad.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.example.android.notepad.NoteEditor;
import com.example.android.notepad.NotePadActivity;
import com.example.android.notepad.R;
import com.example.android.notepad.data.DBConstants;
import com.example.android.notepad.data.NoteData;
import com.example.android.notepad.host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The home-screen widget under the host: added, listing notes, its taps, following note changes.
 */
@RunWith(RobolectricTestRunner.class)
public class NotesWidgetTest {
    private final Application mApp = RuntimeEnvironment.getApplication();
    /**
     * Widgets are created through this shadow, and their current views are read from it.
     */
    private ShadowAppWidgetManager mWidgets;

    @Before
    public void setUp() {
        Host.registerStandIns(mApp);
        mWidgets = shadowOf(AppWidgetManager.getInstance(mApp));
        // The launcher holds the notes' read permission when it binds the list service.
        shadowOf(mApp).grantPermissions("com.huawei.notepad.provider.readPermission");
    }

    private void addNote(String title) {
        ContentValues note = new ContentValues();
        note.put("title", title);
        // Content takes the form Text| followed by the title.
        note.put("content", "Text|" + title);
        note.put("modified", System.currentTimeMillis());
        // Inserting through the provider's URI, rather than writing the database directly, is what
        // the reload test relies on to trigger a widget update.
        mApp.getContentResolver().insert(DBConstants.NotesTable.CONTENT_URI, note);
    }

    private RemoteViewsService.RemoteViewsFactory listOf(int widgetId) {
        Intent bind = new Intent(mApp, NotesWidgetService.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        // setupService creates the service; the factory then gets onCreate and then
        // onDataSetChanged, as a host calls them, before any rows are asked for.
        NotesWidgetService service = Robolectric.setupService(NotesWidgetService.class);
        RemoteViewsService.RemoteViewsFactory factory = service.onGetViewFactory(bind);
        factory.onCreate();
        factory.onDataSetChanged();
        return factory;
    }

    private View row(RemoteViewsService.RemoteViewsFactory factory, int position) {
        // Inflates the row's RemoteViews into real views under a throwaway parent so that its text
        // can be read.
        return factory.getViewAt(position).apply(mApp, new FrameLayout(mApp));
    }

    /**
     * Taps a row of the widget's list as the launcher does: the row is shown as a collection item
     * of the list, whose click merges the row's fill-in into the list's template.
     */
    private Intent tap(int widgetId, RemoteViewsService.RemoteViewsFactory factory, int position) {
        ListView list = mWidgets.getViewFor(widgetId).findViewById(R.id.note_list);
        RemoteViews item = factory.getViewAt(position);
        // The collection-child flag makes the row's click fill in the list's pending-intent
        // template instead of needing a pending intent of its own.
        item.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD);
        final View child = item.apply(mApp, list);
        // A one-item adapter whose only view is the applied row, so item 0 of the list is that
        // row.
        list.setAdapter(new ArrayAdapter<String>(mApp, 0, new String[] {""}) {
            @Override
            public View getView(int p, View convertView, ViewGroup parent) {
                return child;
            }
        });
        // populateItems lays out the adapter's views so that performItemClick can click position
        // 0.
        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(0);
        shadowOf(Looper.getMainLooper()).idle();
        // The pending intent starts the activity from the application, so the intent is read from
        // there.
        return shadowOf(mApp).getNextStartedActivity();
    }

    @Test
    public void addedWidgetListsTheNotesAndATapOpensTheNoteInTheEditor() {
        addNote("First note");
        addNote("Shopping list");
        int id = mWidgets.createWidget(NotesWidgetProvider.class, R.layout.widget);
        RemoteViewsService.RemoteViewsFactory factory = listOf(id);

        assertEquals(2, factory.getCount());
        View view = mWidgets.getViewFor(id);
        assertEquals(View.VISIBLE, view.findViewById(R.id.note_list).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.lock_widget).getVisibility());
        View first = row(factory, 0);
        String title = ((TextView) first.findViewById(R.id.widget_title)).getText().toString();
        // Either title is accepted for the first row; the tap below then checks that the editor
        // gets that same title.
        assertTrue(title, "Shopping list".equals(title) || "First note".equals(title));

        Intent tap = tap(id, factory, 0);
        assertEquals(Intent.ACTION_VIEW, tap.getAction());
        assertEquals(2, tap.getIntExtra("mode", 0));
        Bundle bundle = tap.getBundleExtra("bundle");
        // The bundle's class loader is set to the app's so that the NoteData parcelable can be
        // unmarshalled.
        bundle.setClassLoader(NoteData.class.getClassLoader());
        assertEquals(title, ((NoteData) bundle.getParcelable("notedata")).getTitle().toString().trim());
        // Resolving through the package manager checks which activity the app's manifest routes
        // this intent to.
        ResolveInfo editor = mApp.getPackageManager().resolveActivity(tap, 0);
        assertEquals(NoteEditor.class.getName(), editor.activityInfo.name);
    }

    /** The widget manager, recording the lists the app tells it to reload. */
    @Implements(AppWidgetManager.class)
    public static class RecordingWidgetManager extends ShadowAppWidgetManager {
        /**
         * The list is static and shared by every test that uses this shadow, so each user clears
         * it first; a reload of any view other than note_list is recorded as -1 and fails the
         * comparison.
         */
        static final List<Integer> RELOADED = new ArrayList<>();

        @Implementation
        protected void notifyAppWidgetViewDataChanged(int[] appWidgetIds, int viewId) {
            for (int appWidgetId : appWidgetIds) {
                RELOADED.add(viewId == R.id.note_list ? appWidgetId : -1);
            }
        }
    }

    @Test
    @Config(shadows = RecordingWidgetManager.class)
    public void aNoteSavedThroughTheProviderReloadsTheList() {
        int id = mWidgets.createWidget(NotesWidgetProvider.class, R.layout.widget);
        // Cleared after createWidget, so only the reloads caused by the insert are counted.
        RecordingWidgetManager.RELOADED.clear();
        addNote("Milk");
        // Idling the main looper runs anything the insert posted before the recorded reloads are
        // compared.
        shadowOf(Looper.getMainLooper()).idle();
        // Expects exactly one reload, of this widget's note_list.
        assertEquals(Arrays.asList(id), RecordingWidgetManager.RELOADED);
    }

    @Test
    public void composeOpensANewNote() {
        int id = mWidgets.createWidget(NotesWidgetProvider.class, R.layout.widget);
        mWidgets.getViewFor(id).findViewById(R.id.widget_compose).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(mApp).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(Intent.ACTION_SENDTO, started.getAction());
        assertEquals(NoteEditor.class.getName(), started.getComponent().getClassName());
        assertEquals(1, started.getIntExtra("from", 0));
    }

    @Test
    public void moreThanTwentyFiveNotesEndWithViewMore() {
        // 26 notes, one more than fits: the factory still counts 26 rows, 25 note rows at
        // positions 0 to 24 and the view-more row at position 25.
        for (int i = 0; i < 26; i++) {
            addNote("note " + i);
        }
        int id = mWidgets.createWidget(NotesWidgetProvider.class, R.layout.widget);
        RemoteViewsService.RemoteViewsFactory factory = listOf(id);

        assertEquals(26, factory.getCount());
        View more = row(factory, 25);
        assertEquals(mApp.getString(R.string.CommandButton_NoteWidget_ViewMore),
                ((TextView) more.findViewById(R.id.loading_text)).getText().toString());
        Intent viewMore = tap(id, factory, 25);
        // The view-more tap carries the VIEW_MORE extra and resolves to NotePadActivity instead of
        // the editor.
        assertTrue(viewMore.getBooleanExtra(NotesWidgetService.VIEW_MORE, false));
        assertEquals(NotePadActivity.class.getName(),
                mApp.getPackageManager().resolveActivity(viewMore, 0).activityInfo.name);
    }

    @Test
    public void theAppLockCoversTheListWhenTheSystemLocksTheApp() {
        int id = mWidgets.createWidget(NotesWidgetProvider.class, R.layout.widget);
        assertEquals(View.GONE, mWidgets.getViewFor(id).findViewById(R.id.lock_widget).getVisibility());

        // Turns app lock on and puts this app's package as one entry of the semicolon-separated
        // lock list.
        Settings.Secure.putInt(mApp.getContentResolver(), "app_lock_func_status", 1);
        Settings.Secure.putString(mApp.getContentResolver(), "app_lock_list", "com.other;" + mApp.getPackageName());
        // The lock-change broadcast makes the widget check these settings again; idling delivers
        // it before the view is read.
        mApp.sendBroadcast(new Intent("com.huawei.systemmanager.LOCKCHANGE"));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.VISIBLE, mWidgets.getViewFor(id).findViewById(R.id.lock_widget).getVisibility());
    }
}
