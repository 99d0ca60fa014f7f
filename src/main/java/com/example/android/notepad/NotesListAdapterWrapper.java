/*
 * Binds each row of a notes cursor to a swipeable item that is laid out as a list row or a grid
 * card, depending on mStyle. Child views are cached in a holder tagged on each item. fillValues
 * builds a NoteData, and the list or grid binder then sets the title, date, tag color, reminder,
 * to-do, favourite, thumbnail and selection state. To-do titles are first drawn from the plain
 * content, then redrawn from the HTML content by a background task that is guarded by a timestamp
 * tag on the title view. Swipe buttons share adapter state: a tap records the note and a flag, and
 * the swipe listener's onClose consumes them in a background task. Cursor swaps, tag data,
 * first-image names, search text, state and style come in through setters and are read at bind
 * time.
 */
package com.example.android.notepad;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.android.notepad.cachepool.CachePool;
import com.example.android.notepad.cachepool.Generator;
import com.example.android.notepad.data.NoteData;
import com.example.android.notepad.data.NotesDataHelper;
import com.example.android.notepad.data.TagData;
import com.example.android.notepad.data.TagViewData;
import com.example.android.notepad.logUtil.Log;
import com.example.android.notepad.note.ContentHandler;
import com.example.android.notepad.note.NoteElement;
import com.example.android.notepad.reminder.RemindUtils;
import com.example.android.notepad.reminder.Reminder;
import com.example.android.notepad.richedit.Html;
import com.example.android.notepad.richedit.RTUtils;
import com.example.android.notepad.richedit.helper.TabSpanHelper;
import com.example.android.notepad.richedit.span.ElementSpan;
import com.example.android.notepad.ui.NoteListTextView;
import com.example.android.notepad.ui.NoteSwipeItem;
import com.example.android.notepad.util.FastBlurUtil;
import com.example.android.notepad.util.ImageAsyncTask;
import com.example.android.notepad.util.ImageAsyncTaskCallback;
import com.example.android.notepad.util.NotePadDateUtils;
import com.example.android.notepad.util.NotePadReporter;
import com.example.android.notepad.util.NotesUtils;
import com.example.android.notepad.util.Utils;

import huawei.android.widget.SwipeLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.RejectedExecutionException;

/**
 * This is a simple implementation that exposes our data to a ListView object.
 */
public class NotesListAdapterWrapper extends CursorSwipeAdapter {
    private static final String TAG = "NotesAdapterWrapper";
    /**
     * Appended by trimBlankHeadLines before trim() so that only leading whitespace is stripped;
     * callers then drop this last character with subSequence(0, length - 1).
     */
    private static final String TEMPORARY_PLACEHOLDER = ".";
    /**
     * Cap on the characters kept for a title line by both checkEnterIndex overloads; a
     * 400-character first line yields an index of 150.
     */
    private static final int MAX_TITLE_LENGTH = 150;

    /**
     * Locale language code that selects the alternate date flags in bindGridView for notes not
     * modified today.
     */
    private static final String VIETNAMESE_LANGUAGE = "vi";

    /**
     * high light search text
     */
    static CachePool<SpannableString> sCachePool;

    /**
     * notepad data column index, same with the project notepad provider
     */
    private static final int NOTEPAD_DATA_ID = 0;

    /**
     * PADDING
     */
    private static final int PADDING_0_DP = 0;

    /**
     * Context given at construction, used for resources, the application image cache and, in
     * isDeleteCurrentId, a cast to NotePadActivity.
     */
    private Context mContext;
    /**
     * Read once at construction; it decides which edge new items drag from and whether list lines
     * get the minor divider.
     */
    private boolean mIsRTL;
    /**
     * Pixel sizes from dimension resources, passed to RTUtils.createTodoSpan when to-do marks are
     * drawn in titles.
     */
    private int todo_width;
    private int todo_radius;
    /**
     * Id of the note highlighted in split mode; each row's id is compared with it when state is 1
     * and two columns are shown, and it is checked before a swipe delete.
     */
    private long mFocusItemID;
    /**
     * Divider of the most recently inflated list item; handleItemView gives it the minor divider
     * drawable when the layout is RTL.
     */
    private View mListViewLine;
    private OnSwipeLayoutOpenedListener mOnSwipeLayoutOpenedListener;
    /**
     * Snapshot of the geo reminder setting taken at construction; while it is false, no reminder
     * icons are shown in either style.
     */
    private boolean mReminderEnable = false;
    /**
     * Reminders keyed by a note's related-reminder string and refilled by changeCursor; a key
     * missing from the map leaves the icon with the drawable it already had.
     */
    private Map<String, Reminder> mReminderHashMap = new HashMap<>();
    /**
     * Set by the swipe button taps and cleared by onClose, which then runs the matching favourite
     * or delete work on a background thread.
     */
    private boolean mIsFavoriteClicked = false;
    private boolean mIsDeleteClicked = false;
    /**
     * True from the moment an item starts opening until it closes; this class only writes it.
     */
    protected boolean mForbid = false;
    /**
     * Ids to delete once the swipe item closes; the delete tap fills it with exactly one id, and
     * the background task empties it.
     */
    private ArrayList<Long> mIdsList = new ArrayList<>();
    /**
     * Note whose favourite state is toggled on close; -1 means none and stops the favourite task
     * from running.
     */
    private long mNoteId = -1;

    /**
     * Blur radius and downscale divisor for the image strip that adjustLayout places behind grid
     * text.
     */
    private int radius = 10;
    private int scaleRatio = 5;
    /**
     * Style and drawables handed to getBulletStringAppendTitle for checked and unchecked to-do
     * marks.
     */
    private int gridTodoColor = 1;
    private int checkGridTodo = R.drawable.ic_notepad_todo;
    private int unCheckGridTodo = R.drawable.ic_notepad_wait_todo;

    /**
     * Font scale thresholds: below 1.15 is the normal band, from 1.15 to below 1.3 is big, and 1.3
     * or more is more-big. They drive tag margins, text heights, line spacing and max lines.
     */
    private float moreBigFontScale = 1.3f;
    private float bigFontScale = 1.15f;
    /**
     * Line spacing multipliers for grid titles. LINE_SPACE_BIG (1.0) applies only in the middle
     * font band, and the large-font-language value replaces both for the Burmese locale.
     */
    private static final float LINE_SPACE = 1.1f;
    private static final float LINE_SPACE_LARGE_FONT_LANGUAGE = 1.4f;
    private static final String BURMESE_LANGUAGE = "my";
    private static final String BURMESE_COUNTRY = "MM";
    private static final float LINE_SPACE_BIG = 1.0f;

    /**
     * Note id mapped to the file name of its first image, set by setFirstImageNames. A null map or
     * a missing id means no thumbnail is loaded, even when the row has an attachment.
     */
    @SuppressLint("UseSparseArrays")
    private HashMap<Long, String> mFirstImageNames = null;

    /**
     * Tag view data keyed by tag id and rebuilt by setListTagData; a note's fold id looks up its
     * color here, and a miss hides the tag color view.
     */
    @SuppressLint("UseSparseArrays")
    private HashMap<Long, TagViewData> mSparseMap = new HashMap<Long, TagViewData>();
    /**
     * Adapter mode: 3 shows checkboxes and hides the grid favourite, to-do and reminder icons; 1
     * enables the split-mode focus highlight.
     */
    private int mState = 0;
    /**
     * 1 binds grid cards; any other value binds list rows.
     */
    private int mStyle = 0;

    /**
     * Trimmed query or null; checkSearchText treats null and blank alike as no search.
     */
    private String mSearchText = "";

    /**
     * Selected note ids, shared with callers through getSelectedIds and updateSelectedNotesIds and
     * read on every bind to set checkboxes.
     */
    private ArrayList<Long> mSeletedIds = new ArrayList<Long>();

    // bottom margin of the grid item icons
    private static final int BOTTOM_SUBTRACTION = 8;
    /**
     * Example: a date text size that converts to 14dp gives a bottom margin of (14 - 8) / 2 = 3dp
     * for the grid icons.
     */
    private static final float BOTTOM_DIVISOR = 2f;

    /**
     * Open swipe items. onOpen clears the list before adding, so it holds at most one item, and
     * onClose removes the item again.
     */
    private ArrayList<SwipeLayout> mSwepeLayoutList = new ArrayList<>();

    /**
     * isSearchType reports true only for the value 1.
     */
    private int mSearchType = 0;
    /**
     * Sorts ElementSpans by the start recorded with setSpanStart, in ascending order, so that they
     * are walked in text order.
     */
    private static final Comparator<ElementSpan> mElementSpanComparator = new Comparator<ElementSpan>() {
        @Override
        public int compare(ElementSpan p1, ElementSpan p2) {
            return p1.getSpanStart() - p2.getSpanStart();
        }
    };

    static {
        // Shared by all adapter instances for highlighted titles. Its key has three parts,
        // matching getKeysLength, and clearCache empties it.
        sCachePool = new CachePool<SpannableString>(new Generator<SpannableString>() {
            @Override
            public SpannableString generate(Object[] key) {
                return null;
            }

            @Override
            public int getKeysLength() {
                return 3;
            }
        }, 3);
    }

    /**
     * Registers a content observer through the superclass, then caches the RTL flag, the geo
     * reminder flag and the to-do span sizes. None of these values are assigned anywhere else
     * afterwards.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public NotesListAdapterWrapper(Context context, Cursor c) {
        super(context, c, FLAG_REGISTER_CONTENT_OBSERVER);
        mContext = context;
        mReminderEnable = RemindUtils.isGeoReminderEnable(context);
        mIsRTL = NotesUtils.isDeviceUsingRtlLanguage(mContext);
        todo_width = mContext.getResources().getDimensionPixelOffset(R.dimen.list_todo_tab_width);
        todo_radius = mContext.getResources().getDimensionPixelOffset(R.dimen.list_todo_radius);
    }

    /**
     * Swaps the cursor first, then rebuilds the reminder map so that no entries from the previous
     * result remain. A cursor that is not a NotesLoaderResult, or one that carries no map, leaves
     * the map empty.
     */
    @Override
    public void changeCursor(Cursor c) {
        super.changeCursor(c);
        mReminderHashMap.clear();
        if (c instanceof NotesLoaderResult) {
            NotesLoaderResult cursor = (NotesLoaderResult) c;
            if (cursor.reminderHashMap != null) {
                mReminderHashMap.putAll(cursor.reminderHashMap);
            }
        }
    }
    /**
     * Every item uses the same swipe layout id, whatever its position.
     */
    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipelayout;
    }

    /**
     * Inflates by the current style. A recycled view of the other style is replaced later by the
     * type check in getGridItemView or getListItemView.
     */
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View v;
        switch (mStyle) {
            case 1:
                v = newGridItemView(context);
                break;
            case 0:
            default:
                v = newListItemView(context);
                break;
        }
        return v;
    }

    /**
     * Binding happens in fillValues; this override does nothing.
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {

    }

    /**
     * Dispatches on mStyle in the same way as newView, so the item layout and the binding agree.
     */
    @Override
    public void fillValues(int position, View view, Cursor cursor) {
        switch (mStyle) {
            case 1:
                getGridItemView(view, cursor);
                break;
            case 0:
            default:
                getListItemView(view, cursor);
                break;
        }

    }

    public void setState(int state) {
        this.mState = state;
    }

    public int getState() {
        return mState;
    }

    /**
     * Changing style closes any open swipe item and clears the tracked list; it does not notify
     * the adapter itself.
     */
    public void setStyle(int style) {
        this.mStyle = style;
        if (getIsItemOpened()) {
            closeAllItems();
            resetSwipeList();
        }
    }

    /**
     * Returns the live list, not a copy, so changes made by a caller show up in the checkboxes on
     * the next bind.
     */
    public ArrayList<Long> getSelectedIds() {
        return mSeletedIds;
    }

    /**
     * When the adapter's list lacks any of param's ids, all of param's ids are appended, including
     * ones already present. param is then pointed at the adapter's own list. Example: adapter [1,
     * 2] and param [2, 3] give [1, 2, 2, 3].
     */
    public void updateSelectedNotesIds(NotePadFragment.Param param) {
        if (!getSelectedIds().containsAll(param.mSelectedNotesIds)) {
            getSelectedIds().addAll(param.mSelectedNotesIds);
        }
        param.mSelectedNotesIds = getSelectedIds();
    }

    /**
     * Converts the selected ids to a primitive array through NotesUtils.changeToArray.
     */
    public long[] getSelectedIdArray() {
        long[] arrayIds = NotesUtils.changeToArray(mSeletedIds);
        return arrayIds;
    }

    /**
     * Stores the query trimmed; null stays null. Either null or blank turns off highlighting in
     * setTitleTextForNormalContent.
     */
    public void setSearchText(String searchText) {
        Log.v(TAG, "setSearchText() searchText is " + searchText);
        if (searchText != null) {
            this.mSearchText = searchText.trim();
        } else {
            this.mSearchText = null;
        }
    }

    /**
     * Inflates a grid card, wires the swipe behaviour and the shared holder fields, then adds the
     * grid-only views. Type 1 marks the holder for the type check, and on a PC screen the
     * thumbnail is center-cropped.
     */
    private View newGridItemView(Context context) {
        View v = LayoutInflater.from(context).inflate(R.layout.notepad_grid_item, null, false);
        SwipeBottomLayout mBottomView = (SwipeBottomLayout) v.findViewById(R.id.swip_bottom);
        mBottomView.setIsGrid(true);
        AdapterViewHolder holder = handleItemView(v, mBottomView);
        holder.selected_cover = v.findViewById(R.id.grid_view_selected_cover);
        holder.reminderIcon = (ImageView) v.findViewById(R.id.item_icon_reminder);
        holder.imageThumb = (ImageView) v.findViewById(R.id.image_thumb);
        if (HwNotePadApplication.getIsInPCScreen(mContext)) {
            holder.imageThumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        holder.tagColorView = v.findViewById(R.id.note_tag_icon);
        holder.gridPressedBg= v.findViewById(R.id.grid_view_pressed_cover);
        holder.type = 1;
        v.setTag(holder);
        return v;
    }

    /**
     * Uses the view from HwCustNotesListAdapterWrapperImpl when there is one and inflates the
     * default list layout only when it returns null. mListViewLine is assigned before
     * handleItemView so the RTL divider lands on this item's line. List holders leave
     * selected_cover and gridPressedBg null.
     */
    private View newListItemView(Context context) {
        View v = new HwCustNotesListAdapterWrapperImpl().getListItemView(context);
        v = v != null ? v : LayoutInflater.from(context).inflate(R.layout.notepad_list_item, null, false);
        SwipeBottomLayout mBottomView = (SwipeBottomLayout) v.findViewById(R.id.swip_bottom);
        mListViewLine = (View) v.findViewById(R.id.item_list_line);
        mBottomView.setIsGrid(false);
        AdapterViewHolder holder = handleItemView(v, mBottomView);
        holder.reminderIcon = (ImageView) v.findViewById(R.id.item_icon_reminder);
        holder.imageThumb = (ImageView) v.findViewById(R.id.image_thumb);
        holder.tagColorView = v.findViewById(R.id.note_tag_icon);
        holder.type = 0;
        v.setTag(holder);
        return v;
    }

    /**
     * Attaches the bottom action layout to the swipe item on the edge that fits the reading
     * direction: left for RTL, right otherwise. It links the layout back to its parent, moves its
     * circles with the reveal progress and lets a tap close the item. Returns a holder with the
     * views both styles share.
     */
    private AdapterViewHolder handleItemView(View v, SwipeBottomLayout mBottomView) {
        NoteSwipeItem swipeLayout = (NoteSwipeItem) v.findViewById(R.id.swipelayout);
        if (mIsRTL) {
            swipeLayout.addDrag(SwipeLayout.DragEdge.Left, mBottomView);
            if (null != mListViewLine) {
                mListViewLine.setBackgroundResource(R.drawable.list_divider_minor);
            }
        } else {
            swipeLayout.addDrag(SwipeLayout.DragEdge.Right, mBottomView);
        }
        mBottomView.setPartentView(swipeLayout);
        RevealListener listener = new RevealListener(mBottomView);
        swipeLayout.addRevealListener(R.id.swip_bottom, listener);
        swipeLayout.setClickToClose(true);
        AdapterViewHolder holder = new AdapterViewHolder();
        holder.swipelayout = swipeLayout;
        holder.bottomview = mBottomView;
        holder.imgfavorite = (ImageView) v.findViewById(R.id.img_favorite);
        holder.imgdelete = (ImageView) v.findViewById(R.id.img_delete);
        holder.title = (NoteListTextView) v.findViewById(R.id.item_title);
        holder.date = (TextView) v.findViewById(R.id.item_date);
        holder.todoIcon = (ImageView) v.findViewById(R.id.item_icon_todo);
        holder.favouriteIcon = (ImageView) v.findViewById(R.id.item_icon_favourite);
        holder.checkBox = (CheckBox) v.findViewById(R.id.checkbox_delete_item);
        return holder;
    }

    /**
     * Cached child views of one item. type is 1 for grid and 0 for list, and the grid-only fields
     * stay null in list holders.
     */
    private static class AdapterViewHolder {
        public int type;
        public SwipeBottomLayout bottomview;
        public CheckBox checkBox;
        public TextView date;
        public ImageView favouriteIcon;
        public ImageView imageThumb;
        public ImageView reminderIcon;
        public NoteSwipeItem swipelayout;
        public NoteListTextView title;
        public ImageView todoIcon;
        public ImageView imgfavorite;
        public ImageView imgdelete;
        public View selected_cover;
        public View tagColorView;
        public View gridPressedBg;//pressed cover of the grid item
    }

    /**
     * A recycled list view (type 0) is replaced by a fresh grid view before binding, so the
     * grid-only holder fields are set when bindGridView reads them.
     */
    private View getGridItemView(View convertView, Cursor cursor) {
        Log.d(TAG, "get grid item view");
        AdapterViewHolder holder = (AdapterViewHolder) convertView.getTag();
        if (holder.type != 1) {
            Log.w(TAG, "type is not match in Gird .");
            convertView = newGridItemView(convertView.getContext());
            holder = (AdapterViewHolder) convertView.getTag();
        }
        NoteData note = new NoteData(cursor);
        bindGridView(holder, note, cursor, convertView.getContext(), convertView);
        return convertView;
    }

    /**
     * Mirror of getGridItemView for list rows: a recycled grid view is replaced by a fresh list
     * view.
     */
    private View getListItemView(View convertView, Cursor cursor) {
        Log.d(TAG, "get list item view");
        AdapterViewHolder holder = (AdapterViewHolder) convertView.getTag();
        if (holder.type != 0) {
            Log.w(TAG, "type is not match in List .");
            convertView = newListItemView(convertView.getContext());
            holder = (AdapterViewHolder) convertView.getTag();
        }
        NoteData note = new NoteData(cursor);
        bindListView(holder, note, cursor, convertView.getContext(), convertView);
        return convertView;
    }

    public void setFocusItem(long id) {
        mFocusItemID = id;
    }

    public long getFocusItem() {
        return mFocusItemID;
    }

    /**
     * Rebinds only when the focus actually changes, which avoids calling notifyDataSetChanged for
     * the same id.
     */
    public void updateListFocusItem(long id) {
        if (id != getFocusItem()) {
            setFocusItem(id);
            notifyDataSetChanged();
        }

    }
    /**
     * Binds a list row from cursor columns read by index: 0 is the id, 1 the content, 4 the
     * modified time, 5 drives the favourite icon, 6 marks an attachment and 9 is the fold id.
     * Columns 8 and 17 are read in updateHolder. The swipe listeners and the icons are set before
     * the title and thumbnail.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void bindListView(AdapterViewHolder holder, NoteData note, Cursor cursor, Context context, View convertView) {
        holder.swipelayout.setBackground(context.getResources().getDrawable(R.drawable.list_pressed_bg));
        updateSwipeLayout(context, holder, cursor.getInt(NOTEPAD_DATA_ID));
        Calendar date = Calendar.getInstance();
        long modifyTime = cursor.getLong(4);
        date.setTimeInMillis(modifyTime);
        updateHolder(holder, context, cursor);
        String timeText;
        if (isTheDateToday(modifyTime)) {
            timeText = NotePadDateUtils.formatDateTime(context, modifyTime, 1);
        } else {
            timeText = NotePadDateUtils.formatDateTime(context, modifyTime, 8);
        }
        holder.date.setText(timeText);

        // The fold id selects the tag data. INVISIBLE rather than GONE keeps the space the tag
        // view occupies.
        long foldId = cursor.getLong(9);
        TagData data = mSparseMap.get(foldId);
        if (null != data) {
            holder.tagColorView.setVisibility(View.VISIBLE);
            holder.tagColorView.setBackground(data.getHomeColorDrawable(context));
        } else {
            holder.tagColorView.setVisibility(View.INVISIBLE);
        }

        // The title is the trimmed content up to its first newline, capped at 150 characters; null
        // content gives an empty title. Example: "  Shopping\nmilk" becomes "Shopping".
        CharSequence cont = cursor.getString(1);
        String title = "";
        if (null != cont) {
            cont = cont.toString().trim();
            int enterIndex = checkEnterIndex((String) cont);
            title = cont.toString().substring(0, enterIndex);
        }
        String todaChar = "";
        if (title.length() >= 2) {
            todaChar = title.substring(0, 2);
        }
        SpannableStringBuilder ssb = new SpannableStringBuilder(title);
        RelativeLayout content = (RelativeLayout) convertView.findViewById(R.id.content);

        setTitleText(holder, note, context, title, todaChar, ssb, content);
        if (1 == cursor.getInt(5)) {
            holder.favouriteIcon.setVisibility(View.VISIBLE);
            holder.imgfavorite.setBackground(context.getResources().getDrawable(R.drawable.ic_favorite_cancel_collect));
        } else {
            holder.favouriteIcon.setVisibility(View.GONE);
            holder.imgfavorite.setBackground(context.getResources().getDrawable(R.drawable.ic_favorite_collect));
        }
        // Checkboxes appear only in state 3, and their checked state follows mSeletedIds.
        holder.checkBox.setVisibility((3 == mState) ? View.VISIBLE : View.GONE);
        holder.checkBox.setChecked(mSeletedIds.contains(cursor.getLong(NOTEPAD_DATA_ID)));
        Long id = cursor.getLong(0);
        setTitleImage(holder, cursor, id);
        // In split mode with two columns, only the focused note is tinted, and only while state is
        // 1. Other rows get color 0, which is fully transparent, so a tint left on a recycled row
        // is cleared.
        if (Utils.isEnterSplitModel(context) && Utils.getColumnsNumber(context) == 2) {
            if (1 == mState &&
                    id.longValue() == mFocusItemID) {
                convertView.setBackgroundColor(mContext.getResources().getColor(R.color.color_item_bg));
            } else {
                convertView.setBackgroundColor(PADDING_0_DP);
            }
        }
    }

    /**
     * Picks the one-character path or the normal path. When the item has no content layout,
     * nothing is set, and the title keeps its earlier text.
     */
    private void setTitleText(AdapterViewHolder holder, NoteData note, Context context, String title, String todaChar, SpannableStringBuilder ssb, RelativeLayout content) {
        if ((null != content) && title.length() == 1) {
            setTitleTextForOneWordContent(holder, note, context, title, ssb, content);
        } else if ((null != content) && title.length() != 1) {
            setTitleTextForNormalContent(holder, note, context, todaChar, ssb, content);
        }
    }

    private void setTitleTextForOneWordContent(AdapterViewHolder holder, NoteData note, Context context, String title, SpannableStringBuilder ssb, RelativeLayout content) {
        RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) content.getLayoutParams();
        RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) holder.date.getLayoutParams();
        boolean isNeedToCheck = false;
        // A note counts as to-do when its flag says so, or when it has no HTML and its plain
        // content contains to-do text.
        if (!note.isHasTodo() && (!TextUtils.isEmpty(note.getHtmlContent()) || !NotesUtils.hasTodo(note.getContentString()))) {
            params1.setMarginStart((int) context.getResources().getDimension(R.dimen.dimen_8dp));
            params2.setMarginStart(0);
            holder.date.requestLayout();
            content.requestLayout();
        } else if ("\u221a ".trim().equals(title)) {
            isNeedToCheck = true;
            ssb = todoTitleFromContentForGrid(note.getContentString(), mContext, note, 1);
            int enterIndex = checkEnterIndex(ssb.toString());
            ssb = (SpannableStringBuilder) ssb.subSequence(0, enterIndex);
            holder.tagColorView.setVisibility(View.GONE);
            params1.setMarginStart(0);
            params2.setMarginStart((int) context.getResources().getDimension(R.dimen.dimen_20dp));
            holder.date.requestLayout();
            content.requestLayout();
        } else if ("- ".trim().equals(title)) {
            isNeedToCheck = true;
            ssb = todoTitleFromContentForGrid(note.getContentString(), mContext, note, 1);
            int enterIndex = checkEnterIndex(ssb.toString());
            ssb = (SpannableStringBuilder) ssb.subSequence(0, enterIndex);
            holder.tagColorView.setVisibility(View.GONE);
            params1.setMarginStart(0);
            params2.setMarginStart((int) context.getResources().getDimension(R.dimen.dimen_20dp));
            holder.date.requestLayout();
            content.requestLayout();
        }
        // The timestamp tag marks this bind, and doTitleAnalysisAsync applies its HTML result only
        // while the tag is unchanged. With isNeedToCheck false, the async step returns at once.
        holder.title.setText(ssb);
        long timeStemp = System.currentTimeMillis();
        holder.title.setTag(timeStemp);
        doTitleAnalysisAsync(isNeedToCheck, note, holder.title, timeStemp, 1);
    }

    private void setTitleTextForNormalContent(AdapterViewHolder holder, NoteData note, Context context, String todaChar, SpannableStringBuilder ssb, RelativeLayout content) {
        boolean isNeedCheck = false;
        RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) content.getLayoutParams();
        RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) holder.date.getLayoutParams();
        if (note.isHasTodo() ||
                (TextUtils.isEmpty(note.getHtmlContent()) && NotesUtils.hasTodo(note.getContentString()))) {
            if ("\u221a ".equals(todaChar)) {
                Log.i(TAG, "note.isHasTodo() = " + note.isHasTodo());
                isNeedCheck = true;
                ssb = todoTitleFromContentForGrid(note.getContent().toString(), mContext, note, 1);
                int enterIndex = checkEnterIndex(ssb.toString());
                ssb = (SpannableStringBuilder) ssb.subSequence(0, enterIndex);
                handleParam(holder, context, content, params1, params2);
            } else if ("- ".equals(todaChar)) {
                isNeedCheck = true;
                ssb = todoTitleFromContentForGrid(note.getContent().toString(), mContext, note, 1);
                int enterIndex = checkEnterIndex(ssb.toString());
                ssb = (SpannableStringBuilder) ssb.subSequence(0, enterIndex);
                handleParam(holder, context, content, params1, params2);
            }
        }
        if (!isNeedCheck) {
            Log.i(TAG, "isNeedCheck2 = " + isNeedCheck);
            params1.setMarginStart((int) context.getResources().getDimension(R.dimen.dimen_8dp));
            params2.setMarginStart(0);
            holder.date.requestLayout();
            content.requestLayout();
        }
        // Lays the title out in the locale's direction rather than the content's.
        holder.title.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
        holder.title.setText(ssb);
        long timeStamp = System.currentTimeMillis();
        holder.title.setTag(timeStamp);
        doTitleAnalysisAsync(isNeedCheck, note, holder.title, timeStamp, 1);
        // With an active search, the title text is replaced by the highlighted version that the
        // title view generates, cached in sCachePool on width, text and query.
        if (checkSearchText()) {
            // Feeds the query and the raw text to the title view before the cache lookup. Without
            // a search, the custom text is cleared so a recycled view stops highlighting.
            holder.title.setRegex(mSearchText);
            holder.title.setCustomTextNoGenerate(ssb.toString());
            holder.title.setText(sCachePool.get(holder.title, 3, new Object[] {
                    holder.title.getMaxWidth(), ssb, mSearchText}));
            if (note.isHasTodo() && ("\u221a ".equals(todaChar) || "- ".equals(todaChar))) {
                params1.setMarginStart((int) context.getResources().getDimension(R.dimen.dimen_20dp));
                params2.setMarginStart(0);
            }
        } else {
            holder.title.setCustomTextNoGenerate(null);
        }
    }

    /**
     * A non-zero column 6 marks an attachment, but a thumbnail is loaded only when
     * mFirstImageNames has a name for this id; otherwise the thumbnail view is GONE.
     */
    private void setTitleImage(AdapterViewHolder holder, Cursor cursor, Long id) {
        boolean hasAttachment = (cursor.getInt(6) != 0) ? true : false;
        if (hasAttachment) {
            if ((mFirstImageNames != null) && (mFirstImageNames.get(id) != null)) {
                String thumbFileName = mFirstImageNames.get(id);
                loadThumbnail(thumbFileName, holder.imageThumb, false, null);
            } else {
                holder.imageThumb.setVisibility(View.GONE);
            }
        } else {
            holder.imageThumb.setVisibility(View.GONE);
        }
    }

    /**
     * Shared to-do layout: hides the tag color, removes the content start margin and moves the
     * date in 20dp, then requests layout of both views.
     */
    private void handleParam(AdapterViewHolder holder, Context context, RelativeLayout content,
                             RelativeLayout.LayoutParams params1, RelativeLayout.LayoutParams params2) {
        holder.tagColorView.setVisibility(View.GONE);
        params1.setMarginStart(0);
        params2.setMarginStart((int) context.getResources().getDimension(R.dimen.dimen_20dp));
        holder.date.requestLayout();
        content.requestLayout();
    }

    /**
     * Shows the reminder icon when column 8 holds a reminder key and geo reminders are enabled.
     * Types 2 and 3 get their own drawables, and every other type gets the time reminder drawable.
     * A key missing from mReminderHashMap shows the icon with its current drawable. Column 17
     * equal to 1 shows the to-do icon.
     */
    private void updateHolder(AdapterViewHolder holder, Context context, Cursor cursor) {
        String source = (String) cursor.getString(8);
        if (!(TextUtils.isEmpty(source)) && mReminderEnable) {
            holder.reminderIcon.setVisibility(View.VISIBLE);
            Reminder r = mReminderHashMap.get(source);
            if (null != r) {
                if (r.type == 2) {
                    holder.reminderIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_public_gps));
                } else if (r.type == 3) {
                    holder.reminderIcon.setImageDrawable(
                            context.getResources().getDrawable(R.drawable.ic_notepad_smart_trip));
                } else {
                    holder.reminderIcon.setImageDrawable(
                            context.getResources().getDrawable(R.drawable.ic_notepad_time_reminder_grid));
                }
            }
        } else {
            holder.reminderIcon.setVisibility(View.GONE);
        }
        if (cursor.getInt(17) != 1) {
            holder.todoIcon.setVisibility(View.GONE);
        } else {
            holder.todoIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * End index of the first line: the position of the first newline, or the full length when
     * there is none, then capped at MAX_TITLE_LENGTH. Example: "ab\ncd" returns 2, and a
     * 200-character line with no newline returns 150. Empty input returns 0.
     */
    private int checkEnterIndex(String cont) {
        int enterIndex = cont.indexOf('\n');
        if (enterIndex == -1) {
            enterIndex = cont.length();
        }
        if (enterIndex > MAX_TITLE_LENGTH) {
            enterIndex = MAX_TITLE_LENGTH;
        }
        return enterIndex;
    }

    /**
     * End index after configNumber lines. Each pass finds the next newline after the previous one,
     * and running out of newlines takes the full length. Example: "a\nb\nc" with 2 gives 3, so the
     * cut is "a\nb"; with 5 it gives 5. Null input or a negative count returns 0, and a count of 0
     * takes the full length. The 150 cap still applies.
     */
    private int checkEnterIndex(String cont, int configNumber) {
        if (cont == null || configNumber < 0) {
            return 0;
        }
        int enterIndex = -1;
        for (int i = 0; i < configNumber; i++) {
            final int temp = cont.indexOf('\n', enterIndex + 1);
            if (temp == -1 && i == 0) {
                enterIndex = cont.length();
                break;
            } else if (temp == -1) {
                enterIndex = cont.length();
                break;
            } else {
                enterIndex = temp;
            }
        }
        if (enterIndex == -1) {
            enterIndex = cont.length();
        }
        if (enterIndex > MAX_TITLE_LENGTH) {
            enterIndex = MAX_TITLE_LENGTH;
        }
        return enterIndex;
    }

    @Override
    public boolean hasStableIds() {
        return super.hasStableIds();
    }

    /**
     * True only for a non-null query that is not blank after trimming.
     */
    private boolean checkSearchText() {
        if (mSearchText != null) {
            if (!("".equals(mSearchText.trim()))) {
                return true;
            }
        }
        return false;
    }

    private SpannableStringBuilder getBulletStringAppendTitle(Context context, String title1,
                                                              int todoStyle, int checkedImage, int unCheckImage, int todo_width, int todo_radius, Drawable homeColor) {
        SpannableStringBuilder ssb1 = new SpannableStringBuilder(title1);
        if (ssb1.length() < 1) {
            return ssb1;
        }
        int index = checkEnterIndex(title1);
        boolean isNullTodo = false;
        String todoFirst = title1.substring(0, index);
        if ("\u221a ".equals(todoFirst) ||
                "- ".equals(todoFirst)) {// checking todolist,Bullet
            isNullTodo = true;
        }
        String todaChar = title1.substring(0, 1);
        if ("\u221a ".trim().equalsIgnoreCase(todaChar)) {
            int end = 2;
            if (isNullTodo) {
                end = 1;
            }
            ssb1.replace(0, end, "");
            RTUtils.createTodoSpan(context, ssb1, PADDING_0_DP , true, todoStyle, checkedImage, unCheckImage, todo_width, todo_radius);
        } else if ("- ".trim().equalsIgnoreCase(todaChar)) {
            int end = 2;
            if (isNullTodo) {
                end = 1;
            }
            ssb1.replace(0, end, "");
            RTUtils.createTodoSpan(context, ssb1, PADDING_0_DP , false, todoStyle, checkedImage, unCheckImage, todo_width, todo_radius);
        }
        return ssb1;
    }
    /**
     * Adds grid tab spans at the indexes TabSpanHelper reports for the line. The last reported
     * index is skipped, and the rest are applied from the end back to the start. Empty input is
     * returned as it is.
     */
    private SpannableStringBuilder getTextStringAppendTitle(Context context, String textLine) {
        SpannableStringBuilder ssb1 = new SpannableStringBuilder(textLine);
        if (ssb1.length() < 1) {
            return ssb1;
        }

        Integer[] indexList = TabSpanHelper.getIndexList(ssb1.toString(), 1, ssb1.length());
        Integer[] indexListTemp = Arrays.copyOfRange(indexList, 0, indexList.length - 1);
        for (int num = indexListTemp.length -1; num >= 0 ; num--) {
            RTUtils.createGridTabSpan(context, ssb1, indexListTemp[num]);
        }
        return ssb1;
    }

    /**
     * Builds up to maxLines title lines from the elements parsed out of plain content. Each
     * counted element adds one line ending in a newline: text elements become tab-spanned text and
     * bullet elements become to-do spans. Null content is parsed as empty.
     */
    public SpannableStringBuilder todoTitleFromContentForGrid(String strContent, Context mContext, NoteData note, int maxLines) {
        TagData data = mSparseMap.get(note.getFoldId());
        Drawable drawable = null;
        if (null != data) {
            drawable = data.getHomeColorDrawable(mContext);
        }
        String relatedReminder = note.getRelatedReminder();
        SpannableStringBuilder result = new SpannableStringBuilder();
        NoteElement noteElement;
        ContentHandler.DefaultContentHandler defaultContentHandler = new ContentHandler.DefaultContentHandler();
        NoteElement[] elements = defaultContentHandler.findElements(strContent == null ? "" : strContent, relatedReminder);
        int count = 0;
        if (elements != null) {
            for (NoteElement noteElement1 : elements) {
                if(count >= maxLines) {
                    break;
                }
                noteElement = noteElement1;
                if (noteElement == null) {
                    continue;
                }
                CharSequence charsequence = noteElement.getContentString();
                if (noteElement.getType() == NoteElement.Type.Text) {
                    // A blank text element is skipped, without using a line, only while nothing
                    // has been added yet; later blank elements still count.
                    if (!(charsequence.toString().replaceAll("\\s*", "").length() == 0 && count == 0)) {
                        SpannableStringBuilder ssb;
                        // Each piece carries one throwaway last character, either the placeholder
                        // from trimBlankHeadLines or an appended space, which subSequence(0,
                        // length - 1) drops before the newline.
                        if (count == 0) {
                            ssb = getTextStringAppendTitle(mContext, trimBlankHeadLines(charsequence));
                        } else {
                            ssb = getTextStringAppendTitle(mContext, charsequence.toString() + " ");
                        }
                        result = result.append(ssb.subSequence(0, ssb.length() - 1)).append("\n");
                        count = count + 1;
                    }

                } else if (noteElement.getType() == NoteElement.Type.Bullet) {
                    if (charsequence.toString().startsWith("0")) {
                        charsequence = "- " + charsequence.subSequence(1, charsequence.length()) + " ";
                    } else if (charsequence.toString().startsWith("1")) {
                        charsequence = "\u221a " + charsequence.subSequence(1, charsequence.length()) + " ";
                    }
                    SpannableStringBuilder ssb = getBulletStringAppendTitle(mContext, charsequence.toString(),
                            gridTodoColor, checkGridTodo, unCheckGridTodo, todo_width, todo_radius, drawable);
                    result = result.append(ssb.subSequence(0, ssb.length() - 1)).append("\n");
                    count = count + 1;
                }
            }
        }
        return result;
    }

    public SpannableStringBuilder todoTitleFromHtmlForGrid(String htmlString, Context mContext, NoteData note, int maxLines) {
        ArrayList<ElementSpan> spanList = new ArrayList<ElementSpan>();
        SpannableStringBuilder title;
        TagData data = mSparseMap.get(note.getFoldId());
        Drawable drawable = null;
        if (null != data) {
            drawable = data.getHomeColorDrawable(mContext);
        }
        title = new SpannableStringBuilder();
        Spanned result = Html.fromHtml(htmlString);
        ElementSpan[] spans = result.getSpans(0, result.length(), ElementSpan.class);
        if (spans == null) {
            return null;
        }
        // Records each span's start so that the comparator can sort the spans into text order.
        for (ElementSpan span : spans) {
            int start = result.getSpanStart(span);
            span.setSpanStart(start);
            spanList.add(span);
        }
        if (spanList.size() > 0) {
            Collections.sort(spanList, mElementSpanComparator);
        }
        if (spanList.size() <= 0) {
            return null;
        }
        CharSequence c;
        int count = 0;
        for (ElementSpan aSpanList : spanList) {
            if(count >= maxLines) {
                break;
            }
            int type = aSpanList.mType;
            int start = result.getSpanStart(aSpanList);
            int end = result.getSpanEnd(aSpanList);
            c = result.subSequence(start, end);
            if (type == 1) {
                if (!(c.toString().replaceAll("\\s*", "").length() == 0 && count == 0)) {
                    SpannableStringBuilder ssb;
                    if (count == 0) {
                        ssb = getTextStringAppendTitle(mContext, trimBlankHeadLines(c));
                    } else {
                        ssb = getTextStringAppendTitle(mContext, c.toString() + " ");
                    }
                    title = title.append(ssb.subSequence(0, ssb.length() - 1)).append("\n");
                    count = count + 1;
                }

            } else if (type == 3) {
                if (c.toString().startsWith("0")) {
                    c = "- " + c.subSequence(1, c.length()) + " ";
                } else if (c.toString().startsWith("1")) {
                    c = "\u221a " + c.subSequence(1, c.length()) + " ";
                }
                SpannableStringBuilder ssb = getBulletStringAppendTitle(mContext, c.toString(),
                        gridTodoColor, checkGridTodo, unCheckGridTodo, todo_width, todo_radius, drawable);
                title = title.append(ssb.subSequence(0, ssb.length() - 1)).append("\n");
                count = count + 1;
            }
        }
        return title;
    }

    /**
     * Removes leading whitespace and blank lines but keeps trailing ones, because the placeholder
     * shields the end from trim(). Example: "\n  hi \n" becomes "hi \n.", and the caller then
     * drops the final ".".
     */
    private String trimBlankHeadLines(CharSequence cc) {
        String temp = cc.toString() + TEMPORARY_PLACEHOLDER;
        String str = temp.trim();
        return str;
    }

    /**
     * Binds a grid card from NoteData rather than from raw cursor columns. Order matters here:
     * adjustLayout, reached through the thumbnail branch, sets the title's max lines before they
     * are read to cut the plain title or limit the to-do lines. Font-band spacing and the Burmese
     * override are applied after that.
     */
    private void bindGridView(AdapterViewHolder holder, NoteData note, Cursor cursor, Context context, View convertView) {
        updateSwipeLayout(context, holder, note.getId());
        holder.gridPressedBg.setBackground(context.getResources().getDrawable(R.drawable.list_pressed_bg));

        CharSequence cont = note.getTitle().toString();
        // On phones and tablets, the bottom margins of the to-do, reminder and favourite icons
        // follow the date text size, converted to dp, reduced by 8, halved and converted back to
        // pixels.
        if (Utils.isPhoneOrPad(mContext)) {
            int dpBottom = Utils.px2dip(mContext, holder.date.getTextSize());
            int bottom = Utils.dip2px(mContext, (float) (dpBottom - BOTTOM_SUBTRACTION) / BOTTOM_DIVISOR);
            ((ViewGroup.MarginLayoutParams)holder.todoIcon.getLayoutParams()).setMargins(0, 0, 0, bottom);
            ((ViewGroup.MarginLayoutParams)holder.reminderIcon.getLayoutParams()).setMargins(0, 0, 0, bottom);
            ((ViewGroup.MarginLayoutParams)holder.favouriteIcon.getLayoutParams()).setMargins(0, 0, 0, bottom);
        }
        // The title is capped at 200 characters before any line cut is made.
        if (cont.length() > 200) {
            cont = cont.subSequence(0, 200);
        }

        TagData data = mSparseMap.get(note.getFoldId());
        float currentFontScale;
        // The tag color's top margin follows the font band. Without tag data the view is INVISIBLE
        // and keeps its space.
        if (null != data) {
            LinearLayout.LayoutParams  tagColorParams = (LinearLayout.LayoutParams)holder.tagColorView.getLayoutParams();
            currentFontScale = context.getApplicationContext().getResources().getConfiguration().fontScale;
            if (currentFontScale < bigFontScale) {
                tagColorParams.topMargin = mContext.getResources().getDimensionPixelOffset(R.dimen.notepad_grid_item_tag_margintop_normalfontsize);
            } else if (currentFontScale < moreBigFontScale) {
                tagColorParams.topMargin = mContext.getResources().getDimensionPixelOffset(R.dimen.notepad_grid_item_tag_margintop_bigfontsize);
            } else {
                tagColorParams.topMargin = mContext.getResources().getDimensionPixelOffset(R.dimen.notepad_grid_item_tag_margintop_morebigfontsize);
            }

            holder.tagColorView.requestLayout();
            holder.tagColorView.setVisibility(View.VISIBLE);
            holder.tagColorView.setBackground(data.getHomeColorDrawable(context));
        } else {
            holder.tagColorView.setVisibility(View.INVISIBLE);
        }
        RelativeLayout titleLayout = (RelativeLayout) convertView.findViewById(R.id.date_icon_layout);
        RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) holder.date.getLayoutParams();
        LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) titleLayout.getLayoutParams();
        // A thumbnail is loaded only when the note has both an attachment and a first-image name,
        // and in that case the title is trimmed. Otherwise the thumbnail is INVISIBLE and the text
        // area fills the card through adjustLayout.
        if (note.isHasAttachment()) {
            if ((mFirstImageNames != null) && (mFirstImageNames.get(note.getId()) != null)) {
                String thumbFileName = mFirstImageNames.get(note.getId());
                loadThumbnail(thumbFileName, holder.imageThumb, true, convertView);
                String temp = cont.toString();
                temp = temp.trim();
                cont = temp;
            } else {
                holder.imageThumb.setVisibility(View.INVISIBLE);
                adjustLayout(null, convertView, false, context);
            }
        } else {
            holder.imageThumb.setVisibility(View.INVISIBLE);
            adjustLayout(null, convertView, false, context);
        }
        // A plain note shows up to max lines of the raw title in the locale's text direction. The
        // date margin is 0, and the layout margin is 8 times the density, so a density of 3.0
        // gives 24 pixels.
        if (!note.isHasTodo() && (!TextUtils.isEmpty(note.getHtmlContent())
                || !NotesUtils.hasTodo(note.getContentString()))) {
            int end = checkEnterIndex((String) cont, holder.title.getMaxLines());
            holder.title.setTextDirection(View.TEXT_DIRECTION_LOCALE);
            holder.title.setText(cont.subSequence(0, end));
            params1.setMarginStart(PADDING_0_DP);
            params2.setMarginStart((int) context.getResources().getDisplayMetrics().density * 8);
            titleLayout.requestLayout();
            holder.date.requestLayout();
        } else {
            // A to-do note hides the tag color, moves the date in 20dp and the layout 6dp, shows
            // up to max lines of to-do content at once and queues an HTML refresh guarded by the
            // timestamp tag.
            holder.tagColorView.setVisibility(View.GONE);
            params1.setMarginStart((int) context.getResources().getDimension(R.dimen.dimen_20dp));
            params2.setMarginStart((int) context.getResources().getDimension(R.dimen.dimen_6dp));
            titleLayout.requestLayout();
            holder.date.requestLayout();
            SpannableStringBuilder titleString = todoTitleFromContentForGrid(note.getContent().toString(), mContext, note, holder.title.getMaxLines());
            holder.title.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
            holder.title.setTextDirection(View.TEXT_DIRECTION_LOCALE);
            holder.title.setText(titleString);
            long timeStamp = System.currentTimeMillis();
            holder.title.setTag(timeStamp);
            doTitleAnalysisAsync(true, note, holder.title, timeStamp, holder.title.getMaxLines());
        }
        // The grid to-do, favourite and reminder icons are all hidden in state 3.
        if (note.isHasTodo() && 3 != mState) {
            holder.todoIcon.setVisibility(View.VISIBLE);
        } else {
            holder.todoIcon.setVisibility(View.GONE);
        }
        // The font scale is read again here because the tag-data branch above may not have run.
        currentFontScale = context.getApplicationContext().getResources().getConfiguration().fontScale;
        if (currentFontScale < bigFontScale) {
            holder.title.setLineSpacing(holder.title.getLineSpacingExtra(), LINE_SPACE);
        } else if (currentFontScale < moreBigFontScale) {
            holder.title.setLineSpacing(holder.title.getLineSpacingExtra(), LINE_SPACE_BIG);
        } else {
            holder.title.setLineSpacing(holder.title.getLineSpacingExtra(), LINE_SPACE);
        }

        // Runs after the general spacing so that the Burmese settings take precedence.
        adjustGridViewTitleTextDisplay(currentFontScale, holder.title);

        // These date flags are passed unchanged to NotePadDateUtils.formatDateTime; Vietnamese
        // locales get their own set for dates before today.
        long modifyTime = note.getLastModifiedTime();
        int flag = 65544;
        int flag1 = 131080;
        String language = Locale.getDefault().getLanguage();
        String timeText;
        if (isTheDateToday(modifyTime)) {
            timeText = NotePadDateUtils.formatDateTime(context, modifyTime, 1);
        } else if (VIETNAMESE_LANGUAGE.equals(language)) {
            timeText = NotePadDateUtils.formatDateTime(context, modifyTime, flag1);
        } else {
            timeText = NotePadDateUtils.formatDateTime(context, modifyTime, flag);
        }

        holder.date.setText(timeText);
        if (note.isFavorite() && 3 != mState) {
            holder.favouriteIcon.setVisibility(View.VISIBLE);
            holder.imgfavorite.setBackground(context.getResources().getDrawable(R.drawable.ic_favorite_cancel_collect));
        } else {
            holder.favouriteIcon.setVisibility(View.GONE);
            holder.imgfavorite.setBackground(context.getResources().getDrawable(R.drawable.ic_favorite_collect));
        }
        // In state 3 the listener is installed before setChecked, so the selection cover follows
        // the checked state at once. Leaving state 3 unchecks the box and also hides the cover
        // directly.
        if (3 == mState) {
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.checkBox.setOnCheckedChangeListener(new NoteOnCheckedChangeListener(holder));
            holder.checkBox.setChecked(mSeletedIds.contains(note.getId()));
        } else {
            holder.checkBox.setChecked(false);
            holder.checkBox.setVisibility(View.GONE);
            holder.selected_cover.setVisibility(View.GONE);
        }
        // Same reminder rules as the list path, with the icon also hidden in state 3.
        if (TextUtils.isEmpty(note.getRelatedReminder()) || !mReminderEnable || 3 == mState) {
            holder.reminderIcon.setVisibility(View.GONE);
        } else {
            holder.reminderIcon.setVisibility(View.VISIBLE);
            Reminder r = mReminderHashMap.get(note.getRelatedReminder());
            if (null != r) {
                if (r.type == 2) {
                    holder.reminderIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_public_gps));
                } else if (r.type == 3) {
                    holder.reminderIcon.setImageDrawable(
                            context.getResources().getDrawable(R.drawable.ic_notepad_smart_trip));
                } else {
                    holder.reminderIcon.setImageDrawable(
                            context.getResources().getDrawable(R.drawable.ic_notepad_time_reminder_grid));
                }
            }
        }
        // The focused note in split mode gets the tinted pressed cover; other cards keep the
        // pressed drawable set at the start of this bind.
        Long id = cursor.getLong(0);
        if (Utils.isEnterSplitModel(context) && Utils.getColumnsNumber(context) == 2 &&
                1 == mState &&
                id.longValue() == mFocusItemID) {
            holder.gridPressedBg.setBackgroundColor(mContext.getResources().getColor(R.color.color_item_bg));
        }
    }

    /**
     * A cache hit shows the bitmap at once. A miss starts an ImageAsyncTask whose callback shows
     * and caches the result, or on failure shows the fail drawable for the style. The thumbnail
     * becomes VISIBLE immediately either way. Grid cards run adjustLayout now with the cached
     * bitmap or null, and again from the callback.
     */
    private void loadThumbnail(String thumbFileName, final ImageView imageThumb, final boolean isGrid, final View convertView) {
        Bitmap bitmap = NotesUtils.getApplication(mContext).
                getImageCache().getBitmap(thumbFileName);
        if (bitmap == null) {
            new ImageAsyncTask(mContext, thumbFileName, isGrid, new ImageAsyncTaskCallback() {
                @Override
                public void onFinished(Bitmap thumbBitmap) {
                    if (thumbBitmap != null) {
                        imageThumb.setImageBitmap(thumbBitmap);
                        NotesUtils.getApplication(mContext).getImageCache()
                                .putBitmap(thumbFileName, thumbBitmap);
                    } else {
                        if (isGrid) {
                            imageThumb.setImageDrawable(mContext.getResources()
                                    .getDrawable(R.drawable.ic_notepad_fail_grid));
                            // The grid fail drawable is also decoded to a bitmap so adjustLayout
                            // can blur it behind the text; list rows need no bitmap.
                            thumbBitmap = BitmapFactory.decodeResource(
                                    mContext.getResources(), R.drawable.ic_notepad_fail_grid);
                        } else {
                            imageThumb.setImageDrawable(mContext.getResources()
                                    .getDrawable(R.drawable.ic_notepad_fail_list));
                        }
                    }
                    if (isGrid) {
                        adjustLayout(thumbBitmap, convertView, true, mContext);
                    }
                }
            }).execute();
        } else {
            imageThumb.setImageBitmap(bitmap);
        }
        imageThumb.setVisibility(View.VISIBLE);
        if (isGrid) {
            adjustLayout(bitmap, convertView, true, mContext);
        }
    }

    /**
     * With a thumbnail, the text area is pinned to the card bottom at a height set by the font
     * band, gets a blurred strip of the image as its background when a bitmap is given, and shows
     * one title line. Without one, it is 182dp high, loses any background and takes its max lines
     * from integer resources by font band.
     */
    private void adjustLayout(Bitmap bitmap, View convertView, boolean hasThumbnail, Context context) {
        LinearLayout textIconsContainer = (LinearLayout) convertView.findViewById(R.id.text_icons_container);
        TextView itemTitle = (TextView) convertView.findViewById(R.id.item_title);
        if (hasThumbnail) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            float currentFontScale = context.getApplicationContext().getResources().getConfiguration().fontScale;
            if (currentFontScale < bigFontScale) {
                params.height = mContext.getResources().
                        getDimensionPixelOffset(R.dimen.notepad_grid_item_title_layout_height);
            } else if (currentFontScale < moreBigFontScale) {
                params.height = mContext.getResources().
                        getDimensionPixelOffset(R.dimen.notepad_grid_item_title_layout_height_bigfontsize);
            } else {
                params.height = mContext.getResources().
                        getDimensionPixelOffset(R.dimen.notepad_grid_item_title_layout_height_morebigfontsize);
            }

            textIconsContainer.setLayoutParams(params);
            if (bitmap != null) {
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                // Crops the bottom 27/91 of the image, starting at 64/91 of its height, shrinks it
                // by scaleRatio and blurs it with radius. Example: a 500 x 910 bitmap gives a 500
                // x 270 crop from y 640, scaled to 100 x 54.
                Bitmap backgroundpic = Bitmap.createBitmap(bitmap, 0, height * 64 / 91, width, height * 27 / 91);
                backgroundpic = Bitmap.createScaledBitmap(backgroundpic,
                        backgroundpic.getWidth() / scaleRatio, backgroundpic.getHeight() / scaleRatio, false);
                backgroundpic = FastBlurUtil.doBlur(backgroundpic, radius, true, mContext);
                textIconsContainer.setBackground(new
                        BitmapDrawable(textIconsContainer.getResources(), backgroundpic));
            }
            itemTitle.setMaxLines(1);
        } else {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            textIconsContainer.setBackground(null);
            params.height = (int) (182 * Utils.getCurrentDensity(context));
            textIconsContainer.setLayoutParams(params);

            float currentFontScale = context.getApplicationContext().getResources().getConfiguration().fontScale;
            if (currentFontScale < moreBigFontScale) {
                itemTitle.setMaxLines(mContext.getResources().getInteger(R.integer.grid_small_font_max_lines));
            } else {
                itemTitle.setMaxLines(mContext.getResources().getInteger(R.integer.grid_big_font_max_lines));
            }

        }
    }

    /**
     * Matches only language "my" together with country "MM". The max lines switch at the
     * bigFontScale threshold, and the line spacing set earlier in bindGridView is replaced.
     */
    private void adjustGridViewTitleTextDisplay(float scale, TextView itemTitle) {
        //increase line space and reduce max lines for Burmese which is a large font language
        String language = Locale.getDefault().getLanguage();
        String country = Locale.getDefault().getCountry();
        if (BURMESE_LANGUAGE.equals(language) && BURMESE_COUNTRY.equals(country)) {
            itemTitle.setLineSpacing(itemTitle.getLineSpacingExtra(), LINE_SPACE_LARGE_FONT_LANGUAGE);
            if(scale < bigFontScale) {
                itemTitle.setMaxLines(mContext.getResources().getInteger(R.integer.grid_small_font_max_lines_large_font_language));
            } else {
                itemTitle.setMaxLines(mContext.getResources().getInteger(R.integer.grid_big_font_max_lines_large_font_language));
            }
        }
    }

    /**
     * DateUtils.isToday compares the time with the current day in the device's default time zone.
     */
    private boolean isTheDateToday(long timeStamp) {
        return DateUtils.isToday(timeStamp);
    }

    /**
     * Empties the shared highlight cache for every adapter instance.
     */
    public static void clearCache() {
        sCachePool.clear();
    }

    public HashMap<Long, String> getmFirstImageNames() {
        return mFirstImageNames;
    }

    /**
     * Stores the caller's map itself, so later changes to it are seen on the next bind; null turns
     * thumbnails off.
     */
    public void setFirstImageNames(HashMap<Long, String> mFirestImageNames) {
        this.mFirstImageNames = mFirestImageNames;
    }

    /**
     * Rebuilds the tag lookup; an entry with a repeated id replaces the earlier one, and a null
     * list throws NullPointerException. It then asks for a rebind through notifyDatasetChanged.
     */
    public void setListTagData(ArrayList<TagViewData> listTagData) {
        this.mSparseMap.clear();
        int listTagDataSize = listTagData.size();
        for (int i = 0; i < listTagDataSize; i++) {
            this.mSparseMap.put(listTagData.get(i).getId(), listTagData.get(i));
        }
        notifyDatasetChanged();
    }

    /**
     * True while a swipe item is recorded as open.
     */
    public boolean getIsItemOpened() {
        return mSwepeLayoutList != null && mSwepeLayoutList.size() > 0;
    }

    public void resetSwipeList() {
        if (mSwepeLayoutList != null && mSwepeLayoutList.size() > 0) {
            mSwepeLayoutList.clear();
        }
    }

    /**
     * The swipe listener is added only once per swipe layout, so it keeps the holder from the
     * first bind. The button click listeners are replaced on every bind, so they carry the current
     * note id. Taps only record what to do; the favourite or delete work runs when the item
     * reports onClose.
     */
    private void updateSwipeLayout(final Context context, final AdapterViewHolder holder, final long noteId) {
        if (!holder.swipelayout.hasUserSetSwipeListener()) {
            holder.swipelayout.addSwipeListener(new SwipeLayout.SwipeListener() {
                @Override
                public void onStartOpen(SwipeLayout swipeLayout) {
                    mForbid = true;
                }

                @Override
                public void onStartClose(SwipeLayout swipeLayout) {
                }

                @Override
                public void onOpen(final SwipeLayout swipeLayout) {
                    // Clearing first keeps at most one open item tracked.
                    mSwepeLayoutList.clear();
                    mSwepeLayoutList.add(swipeLayout);
                    if (mOnSwipeLayoutOpenedListener != null) {
                        mOnSwipeLayoutOpenedListener.onSwipeLayoutOpened();
                    }
                    NotePadReporter.reportSlideShortcutMenu(context);
                }

                @Override
                public void onUpdate(SwipeLayout view, int leftOffSet, int topOffSet) {
                    // Mirrors the drag offset into the item; onClose resets it to 0.
                    holder.swipelayout.setLeftOffset(leftOffSet);
                }

                @Override
                public void onHandRelease(SwipeLayout layout, float xvel, float yvel) {
                }

                @Override
                public void onDragThenClose(SwipeLayout view, float xvel) {
                }

                @Override
                public void onClose(final SwipeLayout view) {
                    mForbid = false;
                    holder.swipelayout.setLeftOffset(0);
                    mSwepeLayoutList.remove(view);
                    // Passes true to favoriteNote when the favourite icon is not VISIBLE. mNoteId
                    // returns to -1 only inside the background task.
                    if (mIsFavoriteClicked && mNoteId != -1) {
                        mIsFavoriteClicked = false;
                        new AsyncTask<Void, Void, Void>() {
                            @Override
                            protected Void doInBackground(Void... params) {
                                new NotesDataHelper(context).favoriteNote(mNoteId,
                                        (View.VISIBLE != holder.favouriteIcon.getVisibility()));
                                mNoteId = -1;
                                return null;
                            }
                        }.execute();
                    }
                    // On a background thread, first clears the fragment's focus id if the focused
                    // note is being deleted, then deletes the recorded ids and empties the list.
                    if (mIsDeleteClicked) {
                        mIsDeleteClicked = false;
                        new AsyncTask<Void, Void, Void>() {
                            @Override
                            protected Void doInBackground(Void... params) {
                                isDeleteCurrentId();
                                new NotesDataHelper(context).deleteNotes(mIdsList);
                                mIdsList.clear();
                                return null;
                            }
                        }.execute();
                    }
                    // Restores the bottom action view after every close.
                    holder.bottomview.onCloseSwipeBottomView();
                }});
        }
        // Closes open items and records this note for a favourite toggle that onClose applies.
        holder.imgfavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeAllItems();
                mIsFavoriteClicked = true;
                mNoteId = noteId;
                if (mOnSwipeLayoutOpenedListener != null) {
                    mOnSwipeLayoutOpenedListener.onSwipeFavoriteClick();
                }
                NotePadReporter.reportShortcutMenuFavorite(context);
            }
        });
        // Records this single note for a deletion that onClose applies.
        holder.imgdelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeAllItems();
                mIsDeleteClicked = true;
                mIdsList.clear();
                mIdsList.add(noteId);
                NotePadReporter.reportShortcutMenuDelete(context);
            }
        });
    }

    //check if the current note needed to delete is being in the split mode of editing
    private void isDeleteCurrentId() {
        // Resets the fragment's mCurrentFocusItemId to -1 when the focused note is among those to
        // delete; if mContext is not a NotePadActivity, the cast throws ClassCastException.
        Log.d(TAG, "mFocusItemID = " + mFocusItemID + "; mIdsList = " + mIdsList);
        if (mIdsList.contains(mFocusItemID)) {
            ((NotePadActivity)mContext).getNotePadFragment().mCurrentFocusItemId = -1;
        }
    }

    /**
     * Passes the swipe's reveal fraction to the bottom layout so its circles move with the drag.
     */
    private static class RevealListener implements SwipeLayout.OnRevealListener {
        private SwipeBottomLayout mSwipeBottomLayout;
        public RevealListener(SwipeBottomLayout swipeBottomLayout) {
            mSwipeBottomLayout = swipeBottomLayout;
        }

        @Override
        public void onReveal(View child, SwipeLayout.DragEdge edge, float fraction, int distance) {
            mSwipeBottomLayout.updateCirclesPosition(fraction);
        }
    }

    public int getSearchType() {
        return mSearchType;
    }

    public void setSearchType(int searchType) {
        this.mSearchType = searchType;
    }

    /**
     * True only when the search type is 1.
     */
    public boolean isSearchType() {
        return getSearchType() == 1;
    }

    /**
     * Tells the host when an item finishes opening and when a favourite button is tapped.
     */
    public interface OnSwipeLayoutOpenedListener {
        public void onSwipeLayoutOpened();
        public void onSwipeFavoriteClick();
    }

    public void setOnSwipeLayoutOpenedListener(OnSwipeLayoutOpenedListener listener) {
        this.mOnSwipeLayoutOpenedListener = listener;
    }

    /**
     * Rebuilds a to-do title from HTML in the background. On the main thread, the result is
     * applied only if the view still carries this bind's timestamp tag and shows the same
     * characters, so only the spans change. Returns at once when no refresh is needed or there is
     * no HTML; if the executor rejects the task, the title keeps its current text.
     */
    private void doTitleAnalysisAsync(boolean isNeedAsync, final NoteData note, final TextView title,
                                      final long timeStamp, final int maxLines) {
        if (!isNeedAsync || null == note || null == note.getHtmlContent()) {
            return;
        }
        try {
            new AsyncTask<Void, Void, SpannableStringBuilder>() {
                @Override
                protected SpannableStringBuilder doInBackground(Void... params) {
                    return todoTitleFromHtmlForGrid(note.getHtmlContent(), mContext, note, maxLines);
                }

                @Override
                public void onPostExecute(SpannableStringBuilder result) {
                    if (result == null) {
                        return;
                    }
                    if (title.getTag().equals(timeStamp) && title.getText().toString().equals(result.toString())) {
                        title.setText(result);
                    }
                }
            }.execute();
        } catch (RejectedExecutionException ree) {
            Log.w(TAG, "the number of AsyncTask is too much!", ree);
        }
    }

    /**
     * Shows the grid selection cover while checked; holders without a cover, such as list ones,
     * are ignored.
     */
    static class NoteOnCheckedChangeListener implements android.widget.CompoundButton.OnCheckedChangeListener {
        private AdapterViewHolder mHolder;
        public NoteOnCheckedChangeListener(AdapterViewHolder holder) {
            mHolder = holder;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (null == mHolder || null == mHolder.selected_cover) {
                return;
            }
            if (isChecked) {
                mHolder.selected_cover.setVisibility(View.VISIBLE);
            } else {
                mHolder.selected_cover.setVisibility(View.GONE);
            }
        }
    }
}
