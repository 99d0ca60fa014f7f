/*
 * Shows one reminder inside a note as a card. The element's content is the reminder's UUID. When
 * no reminder was given, createDisplayView looks it up through GeoAlarmContract, then inflates the
 * card and fills it through notifyReminderChange. For location reminders without an address, it
 * starts an asynchronous address lookup that refreshes the card when it answers. Clicks on the
 * card or its delete icon go to the hosting NoteEditor or NotePadActivity, and for triggered
 * combined reminders createCommendatoryView can swap in a route suggestion view; onDestory deletes
 * the stored reminder before releasing the view.
 */
package com.example.android.notepad.note;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.android.notepad.HwNotePadApplication;
import com.example.android.notepad.NoteEditor;
import com.example.android.notepad.NotePadActivity;
import com.example.android.notepad.R;
import com.example.android.notepad.logUtil.Log;
import com.example.android.notepad.reminder.ExtendGaodeManager;
import com.example.android.notepad.reminder.GeoAlarmContract;
import com.example.android.notepad.reminder.RemindUtils;
import com.example.android.notepad.reminder.Reminder;
import com.example.android.notepad.reminder.RouteRecommendedActivity;

public class ReminderNote extends NoteElement {
    private static final String TAG = "ReminderNote";

    /**
     * Card widgets set by initRemindView; they stay null until the view is built, so
     * notifyReminderChange does nothing before then.
     */
    private TextView mRemindContentTime;
    private TextView mRemindContentLoc;
    private ImageView mRemindDelete;
    private ImageView mRemindLogo;

    private TextView mRecommendatoryDescription;
    private Button mLookRecommendatory;

    /**
     * Loaded lazily from the UUID in content when not passed in; once it is set, getContent
     * returns its UUID.
     */
    Reminder mReminder;

    /**
     * Content must be a non-empty UUID string; empty or null content throws.
     */
    public ReminderNote(Type type, CharSequence content) {
        super(type, content);
        if (!TextUtils.isEmpty(content)) {
            return;
        }
        throw new RuntimeException("illegal content while construct ReminderNote");
        

    }
    
    /**
     * Content comes from the reminder's uuid, and the reminder is kept, so no later lookup is
     * needed.
     */
    public ReminderNote(Reminder reminder){
        super(Type.Reminder,reminder.uuid);
        mReminder =  reminder;
    }

    @Override
    protected View createDisplayView(Context context) {

        if(mReminder == null){
            // Queries the stored reminder whose UUID is the element's content.
            mReminder = GeoAlarmContract.queryReminderByUUID(context, getContent().toString());

            // if not found ,create a defaut reminder
            if (null == mReminder) {
                // When no record exists, a default Reminder is built with its start time a fixed
                // number of milliseconds after now.
                mReminder =  new Reminder();
                mReminder.startTime = System.currentTimeMillis() + 648000000L;
            }
        }

        View remindDisplayView = initRemindView(context);

        // Assigned before the address lookup, which takes its context from mDisplayView.
        mDisplayView = remindDisplayView;

        // Types 2 and 3 show a location; with no stored address, one is looked up from latitude
        // and longitude, and the callback stores it and refreshes the card.
        if (TextUtils.isEmpty(mReminder.formattedAddress)
            && (mReminder.type == 2 || mReminder.type == 3)) {
            ExtendGaodeManager.getAddressAsync(mDisplayView.getContext(), mReminder.latitude, mReminder.longitude,
                new ExtendGaodeManager.onDestinationChangedListener() {
                    @Override
                    public void onDestinationChanged(GeoAlarmContract.AddressInfo dest) {

                        if (null != dest) {
                            mReminder.formattedAddress = dest.formatAddress;
                            notifyReminderChange();
                        }
                    }
                });
        }

        return remindDisplayView;
    }

    /**
     * Refreshes the card only if it has already been built; otherwise the reminder is just stored.
     */
    public void setReminder(Reminder reminder) {
        this.mReminder = reminder;
        notifyReminderChange();
    }

    /**
     * The context comes from whichever card text view exists.
     */
    public void notifyReminderChange() {
        Context context = null;
        if (null != mRemindContentTime) {
            context = mRemindContentTime.getContext();
        } else if (null != mRemindContentLoc) {
            context = mRemindContentLoc.getContext();
        }
        if (null != context) {
            Log.i(TAG, "mCurrent reminder: " + (null != mReminder ? mReminder.toString() : "null") + "  ");

            if (null != mReminder) {
                updateView(context);

                // The delete icon shows only in a NoteEditor that is not in the shared-in state;
                // in any other context it is hidden.
                if (context instanceof NoteEditor) {
                    // editor state 2: note shared in, reminder cannot be deleted
                    boolean isSharedIn = 2 == ((NoteEditor) context).getEditorStats();

                    if (!isSharedIn) {
                        mRemindDelete.setVisibility(View.VISIBLE);
                    } else {
                        mRemindDelete.setVisibility(View.GONE);
                    }
                } else {
                    mRemindDelete.setVisibility(View.GONE);
                }
            }
        }
    }

    private void updateView(Context context) {
        // Expired reminders use the settings title color instead of the reminder color.
        boolean expired = Reminder.isExpired(context, mReminder);
        final int textColor;

        if (expired) {
            textColor = R.color.settings_option_tittle_color;
        } else {
            textColor = R.color.reminder_text_color;
        }
        // Type 1 shows only the time, type 2 only the address and type 3 both, each with its own
        // logo; any other type leaves the card unchanged.
        switch (mReminder.type) {
            case 1:
                mRemindContentLoc.setVisibility(View.GONE);
                mRemindContentTime.setVisibility(View.VISIBLE);
                mRemindContentTime.setText(mReminder.formatTimeInfo(context));
                mRemindContentTime.setTextColor(context.getResources().getColor(textColor));
                mRemindLogo.setBackgroundResource(R.drawable.ic_notepad_time_reminder);
                break;
            case 2:
                mRemindContentTime.setVisibility(View.GONE);
                mRemindContentLoc.setVisibility(View.VISIBLE);
                mRemindContentLoc.setText(mReminder.formattedAddress);
                mRemindContentLoc.setTextColor(context.getResources().getColor(textColor));
                mRemindLogo.setBackgroundResource(R.drawable.ic_public_gps_reminder);
                break;
            case 3:
                mRemindContentLoc.setVisibility(View.VISIBLE);
                mRemindContentLoc.setText(mReminder.formattedAddress);
                mRemindContentLoc.setTextColor(context.getResources().getColor(textColor));
                mRemindContentTime.setVisibility(View.VISIBLE);
                mRemindContentTime.setText(mReminder.formatTimeInfo(context));
                mRemindContentTime.setTextColor(context.getResources().getColor(textColor));
                mRemindLogo.setBackgroundResource(R.drawable.ic_notepad_smart_trip_reminder);
                break;
            default:
                break;
        }
    }

    public Reminder getReminder() {
        return mReminder;
    }

    public View createCommendatoryView(Context context) {
        // Applies only to a type 3 reminder that has been triggered and has a cost time text. The
        // new view then replaces mDisplayView, so getContentView returns it from then on; a null
        // return leaves the card in place.
        if (null != mReminder && mReminder.type == 3
            && Reminder.isTriggered(context, mReminder)
            && !TextUtils.isEmpty(mReminder.costTimeString)) {
            View view = initCommendatoryView(context);
            mDisplayView = view;
            return view;
        } else {
            return null;
        }
    }

    private View initRemindView(Context context) {
        View view = LayoutInflater.from(context)
            .inflate(R.layout.remind_display_view, null);

        mRemindLogo = (ImageView) view.findViewById(R.id.imageView);
        mRemindContentTime = (TextView) view.findViewById(R.id.content_time);
        mRemindContentLoc = (TextView) view.findViewById(R.id.content_location);

        RelativeLayout RemindView = (RelativeLayout) view.findViewById(R.id.remind_view);
        mRemindDelete = (ImageView) view.findViewById(R.id.delete_image);
        // When the primary mouse button is pressed and the application's getIsInPCScreen check is
        // true, the generic motion becomes a click; returning false lets the event continue.
        mRemindDelete.setOnGenericMotionListener(new View.OnGenericMotionListener() {
            @Override
            public boolean onGenericMotion(View v, MotionEvent event) {
                if (event.getButtonState() == MotionEvent.BUTTON_PRIMARY) {
                    if (HwNotePadApplication.getIsInPCScreen(context)) {
                        v.callOnClick();

                    }
                }
                return false;
            }
        });

        // Deletion is handed to the NoteEditor; in any other context the tap does nothing.
        mRemindDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Context context = mRemindDelete.getContext();
                if (context instanceof NoteEditor) {
                    ((NoteEditor) context).deleteReminder();
                }
            }
        });

        // Opens the add-or-update flow with a new Reminder built from the current one, in either
        // host activity.
        RemindView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Context context = view.getContext();
                if (context instanceof NoteEditor) {
                    Log.i(TAG, "perform click mReminder: " + mReminder);
                    ((NoteEditor) context).requestAddOrUpdateReminder(new Reminder(mReminder));
                } else if (context instanceof NotePadActivity) {
                    ((NotePadActivity) context).requestAddOrUpdateReminder(new Reminder(mReminder));
                }
            }
        });
        // Fills the card now that the widgets exist.
        notifyReminderChange();
        return view;
    }

    private View initCommendatoryView(final Context context) {
        View view = LayoutInflater.from(context)
            .inflate(R.layout.recommendatory_view, null);

        mRecommendatoryDescription = (TextView) view.findViewById(R.id.recommend_decription);
        mLookRecommendatory = (Button) view.findViewById(R.id.recommend_way);
        // Checked once when the view is built; the captured value sets the button text and also
        // decides the click path.
        final boolean gaodeExits = RemindUtils.isGaodeApkExits(context);
        if (!gaodeExits) {
            mLookRecommendatory.setText(R.string.look_at_recommendatory_way);
        } else {
            mLookRecommendatory.setText(R.string.begin_navigation);
        }
        mRecommendatoryDescription.setText(mReminder.costTimeString);
        mLookRecommendatory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Starts navigation to the reminder's coordinates when the navigation app is
                // present and the call reports success. Otherwise it opens
                // RouteRecommendedActivity with the route type, mode 0 and the coordinates as
                // extras.
                if (gaodeExits && RemindUtils.beginNagivation(
                    view.getContext(), mReminder.latitude, mReminder.longitude)) {
                    Log.i(TAG, "begin navigation successful");
                } else {
                    Intent intent = new Intent();
                    intent.setClass(view.getContext(), RouteRecommendedActivity.class);
                    intent.putExtra("route_type", mReminder.routeType);
                    intent.putExtra("route_mode", 0);

                    intent.putExtra("lat", mReminder.latitude);
                    intent.putExtra("lon", mReminder.longitude);
                    view.getContext().startActivity(intent);
                }
            }
        });
        return view;
    }

    /**
     * A reminder element is never treated as empty.
     */
    @Override
    public boolean isEmptyContent() {
        return false;
    }

    /**
     * The title and the data title below are the same fixed literal, independent of the reminder.
     */
    @Override
    public CharSequence getTitle() {
        return (CharSequence) "tixing";
    }

    @Override
    public CharSequence getDataTitleContent() {
        return (CharSequence) "tixing";
    }

    @Override
    public CharSequence getContent() {
        // Prefers the UUID of the current reminder, falling back to the content given at
        // construction.
        if (mReminder != null && mReminder.uuid != null) {
            return mReminder.uuid; // this mReminder's UUID
        }
        return super.getContent();
    }

    /**
     * Loads the reminder without building a view; it does nothing if a reminder is already held or
     * there is no UUID.
     */
    public void initReminder(Context context) {
        if (!TextUtils.isEmpty(this.getContent()) && mReminder == null) {
            // query by uuid
            mReminder = GeoAlarmContract.queryReminderByUUID(context, this.getContent().toString());
        }
    }

    @Override
    public void onDestory() {
        // Without a built view there is no context, so the stored reminder is deleted only when
        // the card exists.
        Context context = null;
        if (null != mDisplayView) {
            context = mDisplayView.getContext();
        }

        if (null != context) {
            if (null != mReminder) {
                GeoAlarmContract.deleteReminder(context, mReminder.uuid);
                
            }
        }

        super.onDestory();
    }

    /**
     * Empty, so the reminder adds nothing to shared note text.
     */
    @Override
    public CharSequence getShareableContent() {
        return "";
    }

}
