/*
 * Lets the user choose the place for a reminder and returns it to the caller. onCreate reads the
 * incoming "current_reminder", sets up the map manager and the lists, then shows either that
 * reminder's saved place or the device's current location. A history row, a search result or the
 * starting place each go through pick, which leaves the name in mPickedName and moves the map. The
 * map's destination callback then calls showAddress, which keeps the place in mAddress. save turns
 * mAddress, the map's radius and the chosen validity into a new Reminder and, in mode 2, also
 * stores it at once.
 */
package com.example.android.notepad.reminder;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.example.android.notepad.R;
import com.example.android.notepad.note.NoteManager;
import com.example.android.notepad.util.NotePadReporter;
import com.huawei.android.app.ActionBarEx;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen for picking the place of a place or smart reminder: a long press on the map, a POI
 * search, an entry of the address history or the current location; the radius comes from the
 * map's 500 / 1000 / 2000 buttons. It returns the place as the "current_reminder" extra with
 * RESULT_OK.
 */
public class LocationSetupActivity extends Activity {
    /**
     * Being a long keeps the larger durations in long arithmetic: 30 * DAY is 2,592,000,000 ms,
     * more than an int holds.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    /**
     * Validity of a place reminder, one for each entry of R.array.settings_item_validate_date.
     */
    private static final long[] VALIDITY = {DAY, 3 * DAY, 7 * DAY, 30 * DAY};

    /**
     * Handles the map, the place search, the radius buttons and the current-location lookup; the
     * activity passes its own lifecycle calls on to it.
     */
    private ExtendGaodeManager mExtendGaodeManager;
    private TextView mLocationDisplay;
    /**
     * History and search results share one area, and showSuggestions keeps exactly one of these
     * two containers visible.
     */
    private View mHistoryContainer;
    private View mSuggestContainer;
    /**
     * Made visible when a search brings back no places.
     */
    private View mNoSuggestContainer;
    private final AddressAdapter mHistoryAdapter = new AddressAdapter();
    private final AddressAdapter mSuggestAdapter = new AddressAdapter();
    /**
     * The place the map last reported. It is null until the first report, and save will not finish
     * while it is null or has an empty name.
     */
    private GeoAlarmContract.AddressInfo mAddress;
    /** Name of a place picked from a list; it replaces the reverse geocoded name. */
    private String mPickedName;
    /**
     * Index of the chosen validity; it selects both the entry shown in the settings row and the
     * duration save takes from VALIDITY.
     */
    private int mValidity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With geo reminders off, the screen closes before any view or the map manager exists;
        // this is why the lifecycle methods below check mExtendGaodeManager for null.
        if (!RemindUtils.isGeoReminderEnable(this)) {
            finish();
            return;
        }
        setContentView(R.layout.layout_reminder_location_setup_fragment);
        // Null when the caller sends no reminder; each use in onCreate checks for that.
        Reminder current = getIntent().getParcelableExtra("current_reminder");
        ActionBar actionBar = getActionBar();
        actionBar.setTitle(current != null && current.type == Reminder.REMINDER_TYPE_SMART
                ? R.string.title_smart_location_setup : R.string.title_location_setup);
        // The start icon finishes without calling setResult, so the caller gets RESULT_CANCELED
        // and no reminder.
        ActionBarEx.setStartIcon(actionBar, true, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NotePadReporter.reportCancel(LocationSetupActivity.this);
                finish();
            }
        });
        ActionBarEx.setEndIcon(actionBar, true, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });

        mExtendGaodeManager = new ExtendGaodeManager(this);
        // The map manager gets the saved state here; onResume, onPause, onSaveInstanceState and
        // onDestroy below pass on the rest of the lifecycle.
        mExtendGaodeManager.onCreate(savedInstanceState);
        ((FrameLayout) findViewById(R.id.map_tools_container))
                .addView(mExtendGaodeManager.getContentView());
        mExtendGaodeManager.setType(ExtendGaodeManager.ROUTE_TYPE_DRIVE);
        mExtendGaodeManager.enableShowingExtras();
        // The reminder's own radius is kept only when it is positive. Zero, a negative value or no
        // reminder falls back to Reminder.DEFAULT_CHECKED_RADIUS.
        mExtendGaodeManager.setRadius(current != null && current.radius > 0
                ? current.radius : Reminder.DEFAULT_CHECKED_RADIUS);
        // Every destination the map reports ends here. A name left by pick replaces the map's
        // address text once and is then cleared, so the next report keeps the map's own name.
        mExtendGaodeManager.setOnDestinationChangedListener(
                new ExtendGaodeManager.onDestinationChangedListener() {
                    @Override
                    public void onDestinationChanged(GeoAlarmContract.AddressInfo info) {
                        if (mPickedName != null) {
                            info.formatAddress = mPickedName;
                            mPickedName = null;
                        }
                        showAddress(info);
                    }
                });

        initViews(current);
        // A reminder that already has an address reopens at its saved place under its saved name;
        // otherwise the device location is requested.
        if (current != null && !TextUtils.isEmpty(current.formattedAddress)) {
            pick(current.latitude, current.longitude, current.formattedAddress);
        } else {
            mExtendGaodeManager.getCurrentLocation(new ExtendGaodeManager.onDestinationChangedListener() {
                @Override
                public void onDestinationChanged(GeoAlarmContract.AddressInfo info) {
                    // The current location is the place until the user picks another.
                    if (mAddress == null && mPickedName == null && info != null) {
                        pick(info.lat, info.lon, info.formatAddress);
                    }
                }
            });
        }
    }

    /**
     * Binds the views of the layout set in onCreate and fills the history, search and validity
     * controls; current may be null.
     */
    private void initViews(Reminder current) {
        mLocationDisplay = (TextView) findViewById(R.id.text_location_display);
        mHistoryContainer = findViewById(R.id.history_container);
        mSuggestContainer = findViewById(R.id.list_address_container);
        mNoSuggestContainer = findViewById(R.id.no_suggest_location_container);

        ListView history = (ListView) findViewById(R.id.history_addresseslist);
        history.setAdapter(mHistoryAdapter);
        // Each adapter also handles taps on its own list, so a tapped row goes straight to pick.
        history.setOnItemClickListener(mHistoryAdapter);
        mHistoryAdapter.setAddresses(HistoryAddressProvider.queryHistoryList(this));
        findViewById(R.id.clear_history).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // History is read again after clearing, so the list shows whatever the provider
                // still holds.
                HistoryAddressProvider.clearHistory(LocationSetupActivity.this);
                mHistoryAdapter.setAddresses(HistoryAddressProvider.queryHistoryList(
                        LocationSetupActivity.this));
            }
        });

        ListView suggest = (ListView) findViewById(R.id.suggest_address_list);
        suggest.setAdapter(mSuggestAdapter);
        suggest.setOnItemClickListener(mSuggestAdapter);

        SearchView search = (SearchView) findViewById(R.id.search_view_layout);
        search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // A search runs only on submit; returning true tells the SearchView the query was
                // handled.
                searchPlaces(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Emptying the box brings the history back in place of the results. Returning
                // false leaves the SearchView's own handling of the change in place.
                if (TextUtils.isEmpty(newText)) {
                    showSuggestions(false);
                }
                return false;
            }
        });

        String[] validities = getResources().getStringArray(R.array.settings_item_validate_date);
        // Keeps the index whose duration equals the reminder's validateDate. For example,
        // 604,800,000 ms matches 7 * DAY at index 2. With no reminder or no match the index stays
        // 0, one day.
        mValidity = 0;
        for (int i = 0; current != null && i < VALIDITY.length; i++) {
            if (VALIDITY[i] == current.validateDate) {
                mValidity = i;
            }
        }
        SettingsItemView validity = (SettingsItemView) findViewById(R.id.validate_settings);
        validity.setSummary(R.string.validate_date);
        validity.setPopupDialogTitle(R.string.validate_date);
        validity.setValueArray(validities, mValidity);
        validity.setValueChangeListener(new SettingsItemView.OnValueChangeListener() {
            @Override
            public void onValueChange(TextView preference, String value, int position) {
                mValidity = position;
            }
        });
    }

    private void searchPlaces(String keyword) {
        mExtendGaodeManager.searchInterestingPoint(keyword, "",
                new ExtendGaodeManager.OnInterestingPointResult() {
                    @Override
                    public void onTipsSearched(List<PoiItem> list, String keyWord) {
                        List<GeoAlarmContract.AddressInfo> places =
                                new ArrayList<GeoAlarmContract.AddressInfo>();
                        // A null list counts as empty, so the no-result view is shown.
                        for (int i = 0; list != null && i < list.size(); i++) {
                            PoiItem item = list.get(i);
                            GeoAlarmContract.AddressInfo info = new GeoAlarmContract.AddressInfo();
                            info.lat = item.getLatLonPoint().getLatitude();
                            info.lon = item.getLatLonPoint().getLongitude();
                            info.formatAddress = item.getTitle();
                            info.city = item.getSnippet();
                            places.add(info);
                        }
                        mSuggestAdapter.setAddresses(places);
                        mNoSuggestContainer.setVisibility(places.isEmpty() ? View.VISIBLE : View.GONE);
                        showSuggestions(true);
                    }
                });
    }

    private void showSuggestions(boolean show) {
        mSuggestContainer.setVisibility(show ? View.VISIBLE : View.GONE);
        mHistoryContainer.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    /**
     * The name is stored before the map moves. That way the destination listener in onCreate finds
     * it and uses it in place of the map's own address when the map reports the point.
     */
    private void pick(double lat, double lon, String name) {
        mPickedName = name;
        showSuggestions(false);
        mExtendGaodeManager.putTipsOnMap(new LatLonPoint(lat, lon));
    }

    private void showAddress(GeoAlarmContract.AddressInfo info) {
        mAddress = info;
        mLocationDisplay.setText(info.formatAddress);
    }

    private void save() {
        // With no place, or a place without a name, a toast asks for a position and the screen
        // stays open.
        if (mAddress == null || TextUtils.isEmpty(mAddress.formatAddress)) {
            Toast.makeText(this, R.string.cue_selected_position, Toast.LENGTH_SHORT).show();
            return;
        }
        NotePadReporter.reportSave(this);
        Reminder current = getIntent().getParcelableExtra("current_reminder");
        Reminder reminder = new Reminder(current);
        // A type of 0, or no reminder at all, becomes a plain place reminder; any other type, such
        // as smart, is kept.
        reminder.type = current != null && current.type != 0 ? current.type
                : Reminder.REMINDER_TYPE_LOCATION;
        reminder.latitude = mAddress.lat;
        reminder.longitude = mAddress.lon;
        reminder.radius = mExtendGaodeManager.getRadius();
        reminder.formattedAddress = mAddress.formatAddress;
        // mValidity indexes VALIDITY; for example, index 3 stores 30 days as 2,592,000,000 ms.
        reminder.validateDate = VALIDITY[mValidity];
        reminder.isUpdated = true;
        Intent result = new Intent();
        // In mode 2 the reminder is saved right away, as the time screen does.
        if (getIntent().getIntExtra("mode", 0) == 2) {
            Reminder lastSaved = getIntent().getParcelableExtra("last_saved_reminder");
            // On any nonzero result the screen stays open with no result set. On 0 the reminder
            // also goes back as "last_saved_reminder".
            if (NoteManager.tryDoSave(this, null, lastSaved, reminder, true) != 0) {
                return;
            }
            result.putExtra("last_saved_reminder", reminder);
        }
        result.putExtra("current_reminder", reminder);
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Null when onCreate finished early; the same check guards onPause, onSaveInstanceState
        // and onDestroy.
        if (mExtendGaodeManager != null) {
            mExtendGaodeManager.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mExtendGaodeManager != null) {
            mExtendGaodeManager.onPause();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mExtendGaodeManager != null) {
            mExtendGaodeManager.onSaveInstanceState(outState);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mExtendGaodeManager != null) {
            mExtendGaodeManager.onDestroy();
        }
    }

    /**
     * Rows of places (history or search results); a tap picks the place.
     */
    private class AddressAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
        /**
         * Starts empty, so getCount works before the first setAddresses; setAddresses then puts
         * the list it is given in place of this one.
         */
        private List<GeoAlarmContract.AddressInfo> mAddresses =
                new ArrayList<GeoAlarmContract.AddressInfo>();

        void setAddresses(List<GeoAlarmContract.AddressInfo> addresses) {
            mAddresses = addresses;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mAddresses.size();
        }

        @Override
        public GeoAlarmContract.AddressInfo getItem(int position) {
            return mAddresses.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is only refilled below; a new row is inflated only when the list
            // offers none.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.layout_address_info_list_item,
                        parent, false);
            }
            GeoAlarmContract.AddressInfo info = getItem(position);
            ((ImageView) convertView.findViewById(R.id.address_icon)).setImageResource(info.imageResource);
            ((TextView) convertView.findViewById(R.id.destionation)).setText(info.formatAddress);
            ((TextView) convertView.findViewById(R.id.address_detail)).setText(info.city);
            return convertView;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            GeoAlarmContract.AddressInfo info = getItem(position);
            // A tapped row goes through pick in the same way as the starting place.
            pick(info.lat, info.lon, info.formatAddress);
        }
    }
}
