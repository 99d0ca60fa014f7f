package com.example.android.notepad.widget;

import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.widget.RemoteViews;

import com.example.android.notepad.NoteEditor;
import com.example.android.notepad.R;
import com.example.android.notepad.logUtil.Log;
import com.example.android.notepad.util.NotePadReporter;
import com.example.android.notepad.util.Utils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class NotesWidgetProvider extends AppWidgetProvider {

    private static final String TAG = "NotesWidgetProvider";
    private static final String LOCK_CHANGE_ACTION = "com.huawei.systemmanager.LOCKCHANGE";
    private static final String METHOD_QUERY_APPLOCKEDSTATUS = "check_applockstatus";
    private static final String KEY_APPLOCKEDSTATUS = "key_applockedstatus";

    private static final String URI_APPLOCKPROVODER = "content://com.huawei.systemmanager.applockprovider";

    private static Handler handler = new Handler(Looper.getMainLooper());
    private Context mContext;
    private static final int MSG_UPDATE_WIDGET = 1;
    private static final int MSG_CONFIG_CHANGE = 2;
    static final String CONFIG_CHANGE_APPLOCK = "com.example.android.notepad.CONFIG_CHANGE_APPLOCK";

    public static final int FLAG_HW_ACTIVITY_START_FROM_HOME = 0x00001000;

    // Widget min height limitation for land screen
    private static final int WIDGET_HEIGHT_LIMIT = 200;

    /**
     * Both messages rebuild every widget of this provider through onUpdate, which also reports an
     * add-widget event each time.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATE_WIDGET:
                case MSG_CONFIG_CHANGE: {
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(mContext);
                    int[] appWidgetIds = appWidgetManager.getAppWidgetIds(
                            new ComponentName(mContext, NotesWidgetProvider.class));
                    onUpdate(mContext, appWidgetManager, appWidgetIds);
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Called in response to the ACTION_APPWIDGET_UPDATE and
     * ACTION_APPWIDGET_RESTORED broadcasts when this AppWidget
     * provider is being asked to provide RemoteViews for a set of AppWidgets.
     * Override this method to implement your own AppWidget functionality.
     *
     * @param context          The Context in which this receiver is running.
     * @param appWidgetManager An AppWidgetManager object you can call {link
     *                         android.appwidget.AppWidgetManager#updateAppWidget} on.
     * @param appWidgetIds     The appWidgetIds for which an update is needed.  Note
     *                         that this may be all of the AppWidget instances for this provider, or
     *                         just a subset of them.
     * @see AppWidgetManager#ACTION_APPWIDGET_UPDATE
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        NotePadReporter.reportAddWidget(context);

        // Update each of the widgets with the remote adapter
        for (int i = 0; i < appWidgetIds.length; ++i) {
            updateWidget(context, appWidgetIds[i]);
        }
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
            int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        Log.i(TAG, "onAppWidgetOptionsChanged");
        // Only the locked layout depends on the widget's size (small versus large lock icon), so
        // unlocked widgets are not rebuilt when their options change.
        if (checkIsLockedApp(context)) {
            updateWidget(context, appWidgetId);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }

        Log.v(TAG, "onReceive : intent = " + intent);

        String action = intent.getAction();
        // Time, date and timezone changes only refresh the list data, since displayed dates depend
        // on them; the layout is not rebuilt.
        if ((Intent.ACTION_TIMEZONE_CHANGED.equals(action))
                || ((Intent.ACTION_TIME_CHANGED.equals(action)))
                || ((Intent.ACTION_DATE_CHANGED.equals(action)))) {
            handleDataSetChanged(context);
        } else if (LOCK_CHANGE_ACTION.equals(action)) {
            // Handler messages run later on the main thread, so the context is kept in a field for
            // handleMessage; both message kinds rely on it having been set here first.
            mContext = context;
            // Rebuilding every widget, rather than only notifying data, is needed because the lock
            // overlay and its click target live in the RemoteViews themselves.
            mHandler.sendEmptyMessage(MSG_UPDATE_WIDGET);
        } else if (CONFIG_CHANGE_APPLOCK.equals(action)) {
            mContext = context;
            // A config change only matters while the app is locked, since only then does the lock
            // overlay depend on size and orientation.
            if (checkIsLockedApp(context)) {
                mHandler.sendEmptyMessage(MSG_CONFIG_CHANGE);
            }
        } else {
            super.onReceive(context, intent);
        }
    }

    private void updateWidget(Context context, int appWidgetId) {
        Log.i(TAG, "updateWidget : appWidgetId = " + appWidgetId);
        final RemoteViews rv = new RemoteViews(
                context.getPackageName(), R.layout.widget);

        // Set up the intent that starts the NotesWidgetService, which will
        // provide the views for this collection.
        Intent intent = new Intent(context, NotesWidgetService.class);
        // Add the app widget ID to the intent extras.
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // The extras are not part of Intent equality, so encoding the whole intent (widget id
        // included) into its data URI makes each widget's service intent distinct; without it
        // every widget would share one adapter binding.
        intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
        // Set up the RemoteViews object to use a RemoteViews adapter.
        // This adapter connects
        // to a RemoteViewsService  through the specified intent.
        // This is how you populate the data.
        rv.setRemoteAdapter(R.id.note_list, intent);

        // Create an Intent to launch NotesList when clicked
        // R.id.widget_header clicked event
        TaskStackBuilder tittleTaskStackBuilder = TaskStackBuilder.create(context);
        tittleTaskStackBuilder.addParentStack(NoteEditor.class);
        Intent convIntent = new Intent(Intent.ACTION_MAIN);
        convIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        convIntent.setType("vnd.android-dir/notes-list");
        convIntent.setPackage("com.example.android.notepad");
        addHwFlags(convIntent, FLAG_HW_ACTIVITY_START_FROM_HOME);
        tittleTaskStackBuilder.addNextIntent(convIntent);

        // All three PendingIntents use request code 0 with FLAG_UPDATE_CURRENT, so intents that
        // compare equal overwrite each other's extras rather than creating new ones.
        PendingIntent clickIntent = tittleTaskStackBuilder.getPendingIntent(0,
                PendingIntent.FLAG_UPDATE_CURRENT);
        rv.setOnClickPendingIntent(R.id.widget_header, clickIntent);

        // Create an Intent to launch NoteEditor when clicked
        // R.id.widget_compose clicked event
        Intent composeIntent = new Intent(context, NoteEditor.class);
        composeIntent.setAction(Intent.ACTION_SENDTO);
        // CLEAR_TASK drops any existing task so compose always starts in a fresh task.
        composeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        composeIntent.putExtra("from", 1);
        addHwFlags(composeIntent, FLAG_HW_ACTIVITY_START_FROM_HOME);

        clickIntent = PendingIntent.getActivity(context, 0, composeIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        rv.setOnClickPendingIntent(R.id.widget_compose, clickIntent);

        // Set the PendingIntentPendingIntentTemplate for the collection
        // and set a template "shell" of a PendingIntent that tells the
        // system how to modify the template to generate item Intents.
        // set the content of each item by calling
        // RemoteViews.setOnClickFillInIntent(int, Intent) within RemoteViewsFactory.getViewAt(int)
        // R.id.note_list clicked event
        TaskStackBuilder insertTtaskStackBuilder = TaskStackBuilder.create(context);
        insertTtaskStackBuilder.addParentStack(NoteEditor.class);
        // The template intent is left empty; each list item supplies its own fill-in intent, which
        // is merged into this shell when clicked.
        Intent msgIntent = new Intent();
        insertTtaskStackBuilder.addNextIntent(msgIntent);

        rv.setPendingIntentTemplate(R.id.note_list, insertTtaskStackBuilder
                .getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT));

        // set lock icon when widget is locked
        boolean isLock = checkIsLockedApp(context);
        if (isLock) {
            // The lock overlay reuses the header's list intent but as a single activity, without
            // the parent stack.
            PendingIntent lockIntent = PendingIntent.getActivity(context, 0, convIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            rv.setOnClickPendingIntent(R.id.lock_widget, lockIntent);
            rv.setViewVisibility(R.id.lock_widget, View.VISIBLE);
            // In landscape on phone or pad a widget narrower than WIDGET_HEIGHT_LIMIT in min
            // height, e.g. 150, gets the small lock icon; 200 or more gets the large one. Other
            // devices always use the large icon.
            if (Utils.isPhoneOrPad(context) && Utils.isLandScape(context)) {
                int minHeight = AppWidgetManager.getInstance(context).
                        getAppWidgetOptions(appWidgetId).getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
                if (minHeight < WIDGET_HEIGHT_LIMIT) {
                    rv.setViewVisibility(R.id.lock_widget_icon_large, View.GONE);
                    rv.setViewVisibility(R.id.lock_widget_icon_small, View.VISIBLE);
                } else {
                    rv.setViewVisibility(R.id.lock_widget_icon_large, View.VISIBLE);
                    rv.setViewVisibility(R.id.lock_widget_icon_small, View.GONE);
                }
            } else {
                rv.setViewVisibility(R.id.lock_widget_icon_large, View.VISIBLE);
                rv.setViewVisibility(R.id.lock_widget_icon_small, View.GONE);
            }
        } else {
            rv.setViewVisibility(R.id.lock_widget, View.GONE);
        }

        AppWidgetManager.getInstance(context).updateAppWidget(appWidgetId, rv);
    }

    /**
     * notify data set change after a fixed delay
     * @param context widget
     * @param time not used
     */
    public static void notifyDatasetChangedDelayed(final Context context, final float time) {
        // The time argument is ignored; the delay is always 500 ms. The static handler runs on the
        // main looper.
        handler.postDelayed(new Runnable() {
            public void run() {
                handleDataSetChanged(context);
            }
        }, 500);
    }

    /**
     * notify data set change
     * @param context widget
     */
    public static void notifyDatasetChanged(Context context) {
        Log.i(TAG, "notifyDatasetChanged");
        handleDataSetChanged(context);
    }

    private static void handleDataSetChanged(Context context) {
        Log.i(TAG, "handleDataSetChanged");
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // getAppWidgetIds can throw IllegalStateException when the widget service is unavailable;
        // the refresh is then skipped with only a warning.
        try {
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(
                    context, NotesWidgetProvider.class));
            appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.note_list);
        } catch (IllegalStateException e) {
            Log.w(TAG, "get widget unusual states");
        }
    }

    /**
     * Called when widgets are removed
     *
     * @param context
     */
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        Log.i(TAG, "onDeleted");
        NotePadReporter.reportRemoveWidget(context);
    }

    /**
     * Returns true only when the app-lock feature setting equals 1 and this package appears in the
     * lock list.
     */
    private static boolean checkIsLockedApp(Context context) {
        boolean isLockApp = false;
        // Appending ";" to the stored list and matching "package;" keeps one package name from
        // matching as a prefix of a longer one. If the setting is absent, getString returns null
        // and the concatenation gives "null;", which simply does not match.
        if ((Settings.Secure.getInt(context.getContentResolver(), "app_lock_func_status", 0) == 1)
                && (Settings.Secure.getString(context.getContentResolver(), "app_lock_list") + ";")
                .contains(context.getPackageName() + ";")) {

            isLockApp = true;
        }

        return isLockApp;
    }

    /**
     * add hwflags to intent
     * @param intent to add
     * @param hwFlags flags
     */
    public void addHwFlags(Intent intent, int hwFlags) {
        try {
            Class<?> cls = Class.forName("android.content.Intent");
            if (cls != null) {
                Method m = cls.getMethod("addHwFlags", int.class);
                m.invoke(intent, hwFlags);
            }
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "addHwFlags ClassNotFoundException->");
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "addHwFlags NoSuchMethodException->");
        } catch (IllegalAccessException e) {
            Log.e(TAG, "addHwFlags IllegalAccessException->");
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "addHwFlags IllegalArgumentException->");
        } catch (InvocationTargetException e) {
            Log.e(TAG, "addHwFlags InvocationTargetException->");
        }
    }
}
