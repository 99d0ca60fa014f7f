/*
 * Shows a note as a vertical list of element views inside a ScrollView, and renders that same view
 * tree into a share bitmap or into paginated PDF pages. LinearDisplayImpl splits incoming elements
 * into reminders and body elements. It compares each list with the one it already shows
 * (mReminders, mElements) and adds, moves or removes only the child views that changed, so each
 * list stays index-aligned with its container's children. initView must run first because it sets
 * mContext and every container view. Printing and page counting each build a new
 * PrintDisplayOperator in mParams, and printSelfInner uses it up and sets it back to null.
 */
package com.example.android.notepad.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.pdf.PdfDocument;
import android.os.Handler;
import android.os.Looper;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.pdf.PrintedPdfDocument;
import android.text.StaticLayout;
import android.text.format.DateUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.example.android.notepad.R;
import com.example.android.notepad.logUtil.Log;
import com.example.android.notepad.note.NoteElement;
import com.example.android.notepad.note.ReminderNote;
import com.example.android.notepad.reminder.Reminder;
import com.example.android.notepad.richedit.span.TitleSpan;
import com.example.android.notepad.util.HwWatermark;
import com.example.android.notepad.util.NotePadDateUtils;
import com.example.android.notepad.util.NotesUtils;
import com.example.android.notepad.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * this interface manage the display details <br>
 * and we can add other display impl by implement this interface<br>
 */
public interface DisplayPolicy {
    /**
     * Writes the formatted date and time of the given timestamp into the header date view.
     */
    void setDisplayTime(long time);

    /**
     * 设置文本保存内容
     *
     * @param elements 保存的内容 文本/todo
     */
    void placeNoteElement(List<NoteElement> elements);

    /**
     * 设置文本保存内容
     *
     * @param elements 保存的内容 文本/todo
     * @param mostSize 显示的数目
     */
    void placeNoteElement(List<NoteElement> elements, int mostSize);

    /**
     * 设置文本保存内容
     *
     * @param element 保存的内容 文本/todo
     */
    void placeNoteElement(NoteElement element);

    /**
     * 清除焦点
     */
    void clearFocus();

    /**
     * 根据是否显示输入法来进行焦点设置
     */
    void setShowInputWhenCreate(boolean isShow);

    /**
     * 恢复正常显示的颜色
     */
    void initDisplay();

    /**
     * Moves input focus to the given element's view and returns whether it took focus; returns
     * false for a null element.
     */
    boolean focusIn(NoteElement start);

    /**
     * Binds this policy to the content container and returns that container; all other methods
     * read the views found here.
     */
    View initView(NoteContentView view);

    /**
     * Print current Note.
     *
     * @param printedDocument print document.
     * @param pageRanges      print ranges.
     * @param printAttributes print attributes.
     */
    void printSelf(PrintedPdfDocument printedDocument,
                   PageRange[] pageRanges, PrintAttributes printAttributes);

    /**
     * compute print page count
     *
     * @param printedArea     printedArea
     * @param printAttributes print attributes
     * @return page number
     */
    int computePrintPageCount(Rect printedArea, PrintAttributes printAttributes);

    /**
     * Renders the reminders, the body and an optional watermark into one bitmap, or returns null
     * when the views are not ready.
     */
    Bitmap getShareBitmap();

    /**
     * Default policy: body elements sit in a LinearLayout in the order of mElements, and reminders
     * sit in their own LinearLayout above the body.
     */
    class LinearDisplayImpl implements DisplayPolicy {
        /**
         * Kinds of adjacent element pairs that fitViewPaddingTop uses to pick a top-padding
         * dimension; each pair ignores order, so Text after Bullet and Bullet after Text both map
         * to TYPE_TEXT_AND_BULLET.
         */
        public static final int TYPE_TEXT_AND_TEXT = 0;
        public static final int TYPE_TEXT_AND_BULLET = 1;
        public static final int TYPE_BULLET_AND_BULLET = 2;
        public static final int TYPE_TEXT_AND_ATTACHMENT = 3;
        public static final int TYPE_ATTACHMENT_AND_ATTACHMENT = 4;
        public static final int TYPE_BULLET_AND_ATTACHMENT = 5;
        private static final String TAG = "DisplayPolicy";
        /**
         * 打印附件时允许的最小缩放比例（竖向）
         */
        private static final float MAX_SCALE_RATE = 0.5f;

        /**
         * Smallest scale allowed when an attachment is shrunk into the space left on a page, used
         * when the media is landscape.
         */
        private static final float MAX_SCALE_RATE_FOR_LANDSCAPE = 0.3f;
        /**
         * Bitmap creation is tried at most this many times. Each OutOfMemoryError multiplies the
         * scale by SCALE_RATE, so the last try is at 0.9^9, which is about 0.39 of full size.
         */
        private static final int MAX_SCALE_TIME = 10;
        private static final float SCALE_RATE = 0.9f;
        // 水印部分配置值
        private static final int WATERMARK_HEIGHT = 58;
        /**
         * Each of these strings is used both as a preference file name and as the key read from
         * that file.
         */
        private static final String ADD_WATERMARK_SWITCH = "addWatermark";
        private static final String ADD_WATERMARK_CONTENT = "addWatermarkContent";
        private static final String ADD_WATERMARK_HEIGHT = "addWatermarkHeight";
        /**
         * Invariant: position i in this list is child i of mViewContainer. Every insert and
         * removal updates both at the same index.
         */
        private List<NoteElement> mElements = new ArrayList<NoteElement>();
        /**
         * Mirrors the children of mRemindersContainer in order, the same way mElements mirrors the
         * body views.
         */
        private List<ReminderNote> mReminders = new ArrayList<ReminderNote>();
        private Context mContext;
        private LinearLayout mViewContainer;
        private View mAllContentContainer;
        private TextView mDateText;
        private LinearLayout mRemindersContainer;
        private LinearLayout mHeadersContainer;
        private ScrollView mScrollView;
        /**
         * Non-null only during one print or page-count pass. printSelfInner clears it in its
         * finally block.
         */
        private PrintDisplayOperator mParams;
        // 是否添加水印
        private boolean mIsWatermarked = false;
        /**
         * Reused for two preference files: first the watermark content and height, then the on/off
         * switch.
         */
        private SharedPreferences mSharedPreWatermark;
        /**
         * Main-thread handler that runs the delayed full placement in placeNoteElement(List, int).
         */
        Handler mHandler = new Handler(Looper.getMainLooper());
        /**
         * Reminder of the most recently placed ReminderNote. printReminder and initDisplay read it
         * to decide whether the time and location views get the expired colours.
         */
        private Reminder mReminder;

        /**
         * 获取分享图片
         *
         * @return 分享的图片
         */
        @Override
        public Bitmap getShareBitmap() {
            Bitmap shareBitmap = null;
            // Both containers are assigned in initView, so this returns null before initView has
            // run.
            if (mViewContainer == null || mRemindersContainer == null) {
                Log.w(TAG, "view is null");
                return shareBitmap;
            }
            float currentrate = 1.0f;
            int tryTimes = 0;
            // The reminders are drawn above the body in the same bitmap, so their height is added
            // to the total.
            int reminderHeight = mRemindersContainer.getHeight();
            int width = mViewContainer.getWidth();
            float density = mContext.getResources().getDisplayMetrics().density;
            // Inset of the watermark text from the left and top of its band: 24 dp converted to
            // pixels.
            int padding = (int) (24 * density);
            boolean isTheme = Utils.isBlackThemes(mContext);
            mSharedPreWatermark = mContext.getSharedPreferences(ADD_WATERMARK_CONTENT, 0);
            String watermarkText = mSharedPreWatermark.getString(ADD_WATERMARK_CONTENT,
                    mContext.getResources().getString(R.string.Wartermark_default));
            // Stored band height, or 58 dp at the current density, plus the reminder height. For
            // example, at density 3 with 200 px of reminders the default is 174 + 200 = 374.
            int waterMarkHeight = mSharedPreWatermark.getInt(ADD_WATERMARK_HEIGHT, (int) (WATERMARK_HEIGHT * density))
                    + reminderHeight;
            mSharedPreWatermark = mContext.getSharedPreferences(ADD_WATERMARK_SWITCH, 0);
            mIsWatermarked = mSharedPreWatermark.getBoolean(ADD_WATERMARK_SWITCH, true);
            // Full drawing height in view pixels. For example, a 2000 px body with 200 px of
            // reminders and a 374 px band gives 2574.
            int height = mViewContainer.getHeight() + reminderHeight + waterMarkHeight;
            // Extra pixels added only to the bitmap's height; the drawing math below does not use
            // them.
            float extralHeight = mContext.getResources().getDimensionPixelOffset(R.dimen.watermark_height_extra);
            // A view that has not been laid out yet reports zero size, and no bitmap can be built
            // from that.
            if (width <= 0 || height <= 0) {
                return null;
            }
            //创建bitmap
            while (shareBitmap == null && tryTimes++ < MAX_SCALE_TIME) {
                try {
                    shareBitmap = Bitmap.createBitmap((int) (width * currentrate),
                            (int) ((height + extralHeight) * currentrate), Bitmap.Config.ARGB_8888);
                } catch (OutOfMemoryError error) {
                    Log.i(TAG, "create bitmap error with rate : " + currentrate);
                    currentrate = currentrate * SCALE_RATE;
                }
            }
            // 绘制水印
            StaticLayout watermark = null;
            if (shareBitmap != null && mIsWatermarked) {
                // The watermark layout is built from the final bitmap, so its size follows
                // whatever scale the allocation loop reached.
                watermark = HwWatermark.createWatermark(mContext, shareBitmap, watermarkText, isTheme);
            }
            // 绘制所有内容
            if (shareBitmap != null) {
                Canvas canvas = new Canvas(shareBitmap);
                int bg = isTheme ? Color.BLACK : Color.WHITE;
                canvas.drawColor(bg);
                // All later drawing uses view pixels, and this scale maps them onto the possibly
                // reduced bitmap.
                canvas.scale(currentrate, currentrate);

                // Hidden reminders are neither drawn nor offset, so the body then starts at the
                // top of the bitmap.
                if (mRemindersContainer.getVisibility() == View.VISIBLE) {
                    mRemindersContainer.draw(canvas);
                    // The canvas is already scaled, so this offset is given in view pixels.
                    canvas.translate(0, reminderHeight);
                }
                mViewContainer.draw(canvas);
                if (watermark != null) {
                    // Confines the next fill and text to the bottom band, so the band's background
                    // covers any content drawn there.
                    canvas.clipRect(0, height - waterMarkHeight, width,
                            height);
                    int bgColor = isTheme ? Color.BLACK : Color.WHITE;
                    canvas.drawColor(bgColor);
                    canvas.translate(padding, padding + height - waterMarkHeight);
                    watermark.draw(canvas);
                }
            }
            return shareBitmap;
        }

        @Override
        public View initView(NoteContentView allContentContainer) {
            // Context and views are cached here, and every later method depends on them.
            mContext = allContentContainer.getContext();
            mAllContentContainer = allContentContainer;
            mRemindersContainer = (LinearLayout) mAllContentContainer.findViewById(R.id.note_reminders_container);
            mHeadersContainer = (LinearLayout) mAllContentContainer.
                    findViewById(R.id.note_reminders_header_view_container);
            mScrollView = (ScrollView) mAllContentContainer.findViewById(R.id.note_content_container_scrollview);
            mViewContainer = (LinearLayout) mAllContentContainer.findViewById(R.id.note_elements_container);
            // A tap on empty scroll area, outside the element views, is forwarded to the last
            // EditText and lands at its end, which places the cursor after the last character.
            mScrollView.setOnTouchListener(new View.OnTouchListener() {
                // Down coordinates are kept across events of one gesture so the later event can be
                // measured against them; -1 means no down has been seen.
                float downX = -1;
                float downY = -1;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int x = (int) event.getX();
                    int y = (int) event.getY();
                    int action = event.getAction();
                    if (action == MotionEvent.ACTION_DOWN) {
                        downX = x;
                        downY = y;
                    }
                    // Moves and touches that land on the content itself get no special handling,
                    // and the ScrollView processes them normally.
                    if (action == MotionEvent.ACTION_MOVE || isTouchScrollViewChild(x, y)) {
                        return false;
                    }
                    // Descends to the deepest last view, skipping the footer, so the event targets
                    // the visually last element.
                    View child = findLastChild(v);
                    if (child == null || !(child instanceof EditText)) {
                        // 最后的孩子不是EditText时不处理
                        return false;
                    }
                    // 只在layout非空时才进行分发
                    if (((TextView) child).getLayout() == null) {
                        return false;
                    }
                    // 给最后的孩子传递一个虚拟的事件 将落点定位到其末尾
                    MotionEvent delegate = MotionEvent.obtain(event);
                    // In right-to-left text the line ends at the view's left edge, so the point is
                    // set to left or right to hit the end of the last line.
                    delegate.setLocation(NotesUtils.isRtlLocale(child) ? child.getLeft() : child.getRight(),
                            child.getBottom());
                    // The gesture counts as a tap only if the finger stayed within 12 px of the
                    // down point on both axes; otherwise the forwarded event becomes a cancel, so
                    // a drag does not move the cursor.
                    boolean upIsInView = Math.abs(downX - x) <= 12f && Math.abs(downY - y) <= 12f;
                    if (!upIsInView) {
                        // 移动距离超出阈值时以cancel的方式取消该事件
                        delegate.setAction(MotionEvent.ACTION_CANCEL);
                    }
                    child.onTouchEvent(delegate);
                    delegate.recycle();
                    // Returning false lets the ScrollView handle the original event as well.
                    return false;
                }
            });
            mDateText = (TextView) mAllContentContainer.findViewById(R.id.notecontent_date_text);
            // The date view is not focusable by touch, so tapping it does not take focus from the
            // editor; clearFocus turns this on for a moment.
            mDateText.setFocusableInTouchMode(false);
            return mAllContentContainer;
        }

        /**
         * find the last descendant view, skipping the footer view
         *
         * @param parent root view
         * @return last view that is not a ViewGroup, or a ViewGroup without children
         */
        final View findLastChild(View parent) {
            // Repeatedly takes the last child. When that child is the footer, it takes the one
            // before it. For example, ScrollView → LinearLayout [elements, footer] → elements →
            // its last EditText, which is returned. The descent stops at a ViewGroup with no
            // children and returns that group.
            View child = parent;
            while (child != null && child instanceof ViewGroup) {
                ViewGroup vparent = (ViewGroup) child;
                int childCount = vparent.getChildCount();
                if (childCount == 0) {
                    break;
                }
                child = vparent.getChildAt(childCount - 1);
                if (child.getId() == R.id.footer_view) {
                    child = vparent.getChildAt(childCount - 2);
                }
            }
            return child;
        }

        /**
         * whether the touch point lies on the scroll child and outside the footer view
         */
        final boolean isTouchScrollViewChild(int x, int y) {
            // Bounds are in content coordinates and touch points are in viewport coordinates, so
            // scrollY is subtracted from every bound. Returns true only when the point is inside
            // the scroll child but outside the footer band. For example, with scrollY 100,
            // elements bottom 900 and footer height 300, y = 850 over the footer's width is in the
            // band, so this returns false and the tap is forwarded.
            if (mScrollView.getChildCount() > 0) {
                boolean outFooterView;
                boolean outScrollable;
                int scrollY = mScrollView.getScrollY();
                View scrollChild = mScrollView.getChildAt(0);
                View footerViewParent = mScrollView.findViewById(R.id.footer_view);
                View scrollableView = mScrollView.findViewById(R.id.note_elements_container);
                if (y >= scrollableView.getBottom() - scrollY &&
                        y < scrollableView.getBottom() + footerViewParent.getHeight() - scrollY
                        && x >= footerViewParent.getLeft()) {
                    outFooterView = !(x < footerViewParent.getRight());
                } else {
                    outFooterView = true;
                }
                outScrollable = !(outFooterView && y >= scrollChild.getTop() - scrollY && y < scrollChild.getBottom() - scrollY
                        && x >= scrollChild.getLeft() && x < scrollChild.getRight());
                return !outScrollable;
            }
            return false;
        }

        @Override
        public void placeNoteElement(List<NoteElement> elements) {
            // A null list leaves the current display untouched.
            if (elements == null) {
                return;
            }
            // 分离ReminderNote
            List<NoteElement> elementList = new ArrayList<NoteElement>(elements);
            List<ReminderNote> reminders = new ArrayList<ReminderNote>();
            for (int i = 0, elements_size = elements.size(); i < elements_size; i++) {
                if (elements.get(i).getType() == NoteElement.Type.Reminder) {
                    reminders.add((ReminderNote) elements.get(i));
                }
            }
            for (int i = 0, reminders_size = reminders.size(); i < reminders_size; i++) {
                elementList.remove(reminders.get(i));
            }
            // 将集合传递给各自的分发逻辑 只处理与原集合比较出来的新增移除等
            placeReminderMoreEffective(reminders);
            placeViewMoreEffective(mElements, elementList);
        }

        @Override
        public boolean focusIn(NoteElement start) {
            // Keeps the date view from taking focus back while the requested element gets it.
            mDateText.setFocusableInTouchMode(false);
            return start != null ? start.requestFocus() : false;
        }

        @Override
        public void placeNoteElement(NoteElement element) {
            // Appends at the end. An element that is already shown is moved to the end instead, or
            // left in place if it is already last.
            placeNoteElementAtIndex(element, mElements.size());
        }

        /**
         * Matches by equals through List.indexOf, and returns -1 for null or for an element that
         * is not shown.
         */
        private int indexOfElement(NoteElement e) {
            if (e == null) {
                return -1;
            }
            return mElements.indexOf(e);
        }

        private void placeNoteElementAtIndex(NoteElement element, int index) {
            // Valid targets run from 0 to size inclusive; size means append.
            if (element == null || index > mElements.size() || index < 0) {
                return;
            }
            int oldIndex = indexOfElement(element);
            // An element already at the target keeps its view and padding. placeViewMoreEffective
            // refits padding for that case itself.
            if (oldIndex == index) {
                // 不需要处理
                return;
            }
            View view = element.getView(mContext);
            if (element.getType() == NoteElement.Type.Bullet) {
                // bullet 的触摸事件在这里被全部消耗
                view.setOnTouchListener(new OnElementTouchListener());
            }
            if (oldIndex != -1) {
                // The index refers to the list before removal. For example, moving A in [A,B,C] to
                // index 2 becomes insert at 1 after A is removed, which gives [B,A,C].
                if (index > oldIndex) {
                    // 向后移动时 移除自身后目标位置前移一位
                    index = index - 1;
                }
                // 需要处理自己 将自己移除
                mElements.remove(element);
                if (view.getParent() != null) {
                    mViewContainer.removeView(view);
                }
            }
            mElements.add(index, element);
            // 调整这个元素的顶部间距
            fitViewPaddingTop(element);
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            // The view may carry layout params from another parent type; rewrapping them as
            // LinearLayout params keeps the margins and fits the new parent.
            if (layoutParams != null && layoutParams instanceof ViewGroup.MarginLayoutParams) {
                LinearLayout.LayoutParams wllp = new LinearLayout.LayoutParams(
                        (ViewGroup.MarginLayoutParams) layoutParams);
                view.setLayoutParams(wllp);
            }
            // If addView throws, mElements already contains the element, and the failure is only
            // logged.
            try {
                mViewContainer.addView(view, index);
            } catch (IndexOutOfBoundsException ibe) {
                Log.w(TAG, "placeNoteElementAtIndex -> size = " + mElements.size()
                        + " index = " + index);
            }
        }

        /**
         * Returns true for every event, which consumes touches on bullet views before their own
         * onTouchEvent runs.
         */
        static class OnElementTouchListener implements View.OnTouchListener {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        }

        /**
         * Chooses the top padding from the type pair formed with the previous element. The first
         * element, and any pair not listed, uses the text-to-text padding. For example, a Bullet
         * after an Attachment gets notecontent_attachment_bullet_margin_top.
         */
        private void fitViewPaddingTop(NoteElement element) {
            int index = indexOfElement(element);
            int type = TYPE_TEXT_AND_TEXT;
            if (index > 0) {
                NoteElement pre = mElements.get(index - 1);
                NoteElement.Type oldType = pre.getType();
                NoteElement.Type newType = element.getType();
                if (oldType == newType && oldType == NoteElement.Type.Bullet) {
                    type = TYPE_BULLET_AND_BULLET;
                } else if ((newType == NoteElement.Type.Text && oldType == NoteElement.Type.Bullet) ||
                        (newType == NoteElement.Type.Bullet && oldType == NoteElement.Type.Text)) {
                    type = TYPE_TEXT_AND_BULLET;
                } else if ((newType == NoteElement.Type.Text && oldType == NoteElement.Type.Attachment) ||
                        (newType == NoteElement.Type.Attachment && oldType == NoteElement.Type.Text)) {
                    type = TYPE_TEXT_AND_ATTACHMENT;
                } else if (newType == NoteElement.Type.Attachment && oldType == NoteElement.Type.Attachment) {
                    type = TYPE_ATTACHMENT_AND_ATTACHMENT;
                } else if ((newType == NoteElement.Type.Bullet && oldType == NoteElement.Type.Attachment) ||
                        (newType == NoteElement.Type.Attachment && oldType == NoteElement.Type.Bullet)) {
                    type = TYPE_BULLET_AND_ATTACHMENT;
                }
            }
            int top;
            switch (type) {
                case TYPE_TEXT_AND_BULLET:
                    top = mContext.getResources().getDimensionPixelSize(
                            R.dimen.notecontent_text_bullet_margin_top);
                    break;
                case TYPE_BULLET_AND_BULLET:
                    top = mContext.getResources().getDimensionPixelSize(
                            R.dimen.notecontent_bullet_bullet_margin_top);
                    break;
                case TYPE_TEXT_AND_ATTACHMENT:
                    top = mContext.getResources().getDimensionPixelSize(
                            R.dimen.notecontent_text_attachment_margin_top);
                    break;
                case TYPE_ATTACHMENT_AND_ATTACHMENT:
                    top = mContext.getResources().getDimensionPixelSize(
                            R.dimen.notecontent_attachment_attachment_margin_top);
                    break;
                case TYPE_BULLET_AND_ATTACHMENT:
                    top = mContext.getResources().getDimensionPixelSize(
                            R.dimen.notecontent_attachment_bullet_margin_top);
                    break;
                case TYPE_TEXT_AND_TEXT:
                default:
                    top = mContext.getResources().getDimensionPixelSize(
                            R.dimen.notecontent_text_text_margin_top);
            }
            View view = element.getView(mContext);
            int oldPaddingTop = view.getPaddingTop();
            // NoteTextView 不调整顶部内边距
            if (top != oldPaddingTop && !(view instanceof NoteTextView)) {
                view.setPaddingRelative(view.getPaddingStart(), top, view
                        .getPaddingEnd(), view.getPaddingBottom());
            }
        }

        @Override
        public void clearFocus() {
            // Hides the soft keyboard for the window that holds the date view.
            InputMethodManager imm = (InputMethodManager) mContext
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mDateText.getWindowToken(), 2);

            // Giving focus to the date view may scroll to it; the saved offset is restored
            // afterwards so the visible position stays the same.
            int scrollDistance = mScrollView.getScrollY();
            // Making the date view focusable lets it take focus away from the editing view. It
            // stays focusable until focusIn or setShowInputWhenCreate changes that.
            mDateText.setFocusableInTouchMode(true);
            // requestFocus 可能抛出 IndexOutOfBoundsException
            try {
                mDateText.requestFocus();
            } catch (IndexOutOfBoundsException e) {
                Log.e(TAG, "IndexOutOfBounds when request focus:" + e.getMessage());
            }
            mScrollView.scrollTo(0, scrollDistance);
        }

        @Override
        public void setDisplayTime(long time) {
            // Shows date, time and year with an abbreviated month, and shows the hour instead of
            // the words noon and midnight.
            int flag = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_YEAR
                    | DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_NO_NOON | DateUtils.FORMAT_NO_MIDNIGHT;
            String formatted = NotePadDateUtils.formatDateTime(mContext, time, flag);
            mDateText.setText(formatted);
        }

        @Override
        public void setShowInputWhenCreate(boolean isShow) {
            // When the keyboard should open, the date view is made unfocusable so an element can
            // receive focus instead.
            mDateText.setFocusable(!isShow);
            mDateText.setFocusableInTouchMode(!isShow);
        }

        /**
         * Header views are rebuilt on every call. Reminder views are updated by comparing newList
         * with mReminders, using the same scheme as placeViewMoreEffective.
         */
        private void placeReminderMoreEffective(List<ReminderNote> newList) {
            mHeadersContainer.removeAllViews();
            if (newList.size() > 0) {
                mRemindersContainer.setVisibility(View.VISIBLE);
            } else {
                mRemindersContainer.setVisibility(View.GONE);
                mHeadersContainer.setVisibility(View.GONE);
            }
            // With no reminders cached, the container is cleared and each reminder is appended,
            // along with its header view when it has one.
            if (mReminders.size() == 0) {
                mRemindersContainer.removeAllViews();
                for (int i = 0, newList_size = newList.size(); i < newList_size; i++) {
                    placeReminder(newList.get(i), mReminders.size());
                    View v = newList.get(i).createCommendatoryView(mContext);
                    if (v != null) {
                        mHeadersContainer.setVisibility(View.VISIBLE);
                        mHeadersContainer.addView(v);
                    }
                }
                return;
            }
            // An empty new list clears both the views and the cache.
            if (newList.size() == 0) {
                mRemindersContainer.removeAllViews();
                mReminders.clear();
                return;
            }
            // Records the last new index that was handled; old entries after it are trimmed at the
            // end.
            int viewPlaceIndex = -1;
            // 检索变化 对原list进行添加或减少即可 当前元素位置未变时不需要处理
            for (int i = 0, newSize = newList.size(); i < newSize; i++) {
                viewPlaceIndex = i;
                ReminderNote e = newList.get(i);
                int index = mReminders.indexOf(e);
                View v = e.createCommendatoryView(mContext);
                if (v != null) {
                    mHeadersContainer.setVisibility(View.VISIBLE);
                    mHeadersContainer.addView(v);
                }
                // A missing reminder is inserted at i. A reminder found later in the old list
                // means the entries between were removed, so they are deleted and the same i is
                // checked again. Its header view is removed here because the repeat pass adds it
                // again.
                if (index == -1) {
                    // place this element
                    placeReminder(e, i);
                } else if (index > i) {
                    // 原有list中还存在需要删除的元素 这里逐个进行删除
                    for (int j = index - 1; j >= i; j--) {
                        // The bounds check guards mReminders and the container together. If either
                        // check fails, the whole update stops early.
                        if (j >= 0 && j < mReminders.size()) {
                            mReminders.remove(j);
                            mRemindersContainer.removeViewAt(j);
                            continue;
                        }
                        return;
                    }
                    if (v != null) {
                        mHeadersContainer.removeView(v);
                    }
                    // 便于对比的下一次新的元素
                    i--;
                }
            }
            // 检查到上一步处理完成后 调整原view中多余的元素
            int oldSize = mReminders.size();
            // Removes old reminders that are past the last matched position, working from the end
            // so lower indices stay valid.
            for (int i = oldSize - 1; i > viewPlaceIndex; i--) {
                if (i >= 0 && i < mReminders.size()) {
                    mReminders.remove(i);
                    mRemindersContainer.removeViewAt(i);
                    continue;
                }
                return;
            }
        }

        /**
         * Inserts or moves one reminder view. It uses the same index and removal rules as
         * placeNoteElementAtIndex but adjusts no padding.
         */
        private void placeReminder(ReminderNote reminder, int index) {
            if (reminder == null || index > mReminders.size() || index < 0) {
                return;
            }
            int oldIndex = mReminders.indexOf(reminder);
            if (oldIndex == index) {
                // 不需要处理
                return;
            }
            View view = reminder.getView(mContext);
            // Keeps the latest placed reminder for later colour checks.
            mReminder = reminder.getReminder();
            if (oldIndex != -1) {
                if (index > oldIndex) {
                    // 向后移动时 移除自身后目标位置前移一位
                    index = index - 1;
                }
                // 需要处理自己 将自己移除
                mReminders.remove(reminder);
                if (view.getParent() != null) {
                    mRemindersContainer.removeView(view);
                }
            }
            mReminders.add(index, reminder);
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            if (layoutParams != null && layoutParams instanceof ViewGroup.MarginLayoutParams) {
                LinearLayout.LayoutParams wllp = new LinearLayout.LayoutParams(
                        (ViewGroup.MarginLayoutParams) layoutParams);
                view.setLayoutParams(wllp);
            }
            // Unlike body elements, this insertion is not guarded, so an exception here propagates
            // to the caller.
            mRemindersContainer.addView(view, index);
        }

        /**
         * 对比新旧列表 增量更新元素视图
         */
        public void placeViewMoreEffective(List<NoteElement> oldList, List<NoteElement> newL) {
            if (newL == null) {
                return;
            }
            // With nothing shown yet, every element is simply appended.
            if (mElements.size() == 0) {
                mViewContainer.removeAllViews();
                for (int i = 0, newList_size = newL.size(); i < newList_size; i++) {
                    placeNoteElement(newL.get(i));
                }
                return;
            }
            int viewPlaceIndex = 0;
            // 检索变化 对原list进行添加或减少即可
            for (int i = 0, newSize = newL.size(); i < newSize; i++) {
                viewPlaceIndex = i;
                NoteElement e = newL.get(i);
                int index = mElements.indexOf(e);
                // An element that stays in place only gets its padding refit, because its
                // predecessor may have changed.
                if (index == i) {
                    // 位置未变 仅校正顶部间距
                    fitViewPaddingTop(e);
                } else if (index == -1) {
                    // place this element
                    placeNoteElementAtIndex(e, i);
                } else if (index > i) {
                    // 原有list中还存在需要删除的元素 这里选择逐个进行删除的快捷方式
                    for (int j = index - 1; j >= i; j--) {
                        // Removes the old entries between i and the match from the end backwards,
                        // so each index stays valid. The i-- repeats the check for the same new
                        // element.
                        removeElement(j);
                    }
                    // 便于对比的下一次新的元素
                    i--;
                }
            }
            // 检查到上一步处理完成后 调整原view中多余的元素
            int oldSize = mElements.size();
            for (int i = oldSize - 1; i > viewPlaceIndex; i--) {
                removeElement(i);
            }
        }

        /**
         * Ignores indices out of range; otherwise removes from the list and the container at the
         * same index so both stay aligned.
         */
        private void removeElement(int index) {
            if (index >= 0 && index < mElements.size()) {
                mElements.remove(index);
                mViewContainer.removeViewAt(index);
            }
        }

        /**
         * 超出最大数量的部分延迟添加
         */
        @Override
        public void placeNoteElement(List<NoteElement> elements, int mostSize) {
            // 保留未裁剪的完整内容 供延迟添加使用
            List<NoteElement> moriginList = elements;
            if (moriginList == null) {
                return;
            }
            boolean isNeedSyncfuture = false;
            int size = elements.size();
            if (size > mostSize) {
                // 这时候仅展示前面的 将后面的内容延迟添加上去
                elements = elements.subList(0, mostSize);
                isNeedSyncfuture = true;
            }
            placeNoteElement(elements);
            if (isNeedSyncfuture) {
                // 将后面内容设置上去
                boolean needClearFocus = mDateText != null ? mDateText.isFocused() : false;
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        placeNoteElement(moriginList);
                        if (needClearFocus) {
                            // 日期原本持有焦点时 重新清除焦点
                            clearFocus();
                        }
                    }
                }, 200L); // 延迟200ms
            }
        }

        @Override
        public int computePrintPageCount(Rect printedArea, PrintAttributes printAttributes) {
            // The ScrollView's only child is the whole printable content, header included.
            View mPrintView = mScrollView.getChildAt(0);
            if (mPrintView == null || mPrintView.getWidth() <= 0) {
                return 0;
            }
            // A document-less operator only measures: nothing is drawn, and the final page index
            // is the page count.
            mParams = new PrintDisplayOperator(printedArea, mPrintView, printAttributes);
            int pageCount = printSelfInner();
            Log.i(TAG, "computePrintPageCount: " + pageCount);
            return pageCount;
        }

        @Override
        public void printSelf(PrintedPdfDocument printedDocument, PageRange[] pageRanges,
                              PrintAttributes printAttributes) {
            if (printedDocument == null) {
                return;
            }
            View mPrintView = mScrollView.getChildAt(0);
            if (mPrintView == null || mPrintView.getWidth() <= 0) {
                return;
            }
            // True when the on-screen date colour differs from its print colour. The views are
            // then recoloured before drawing, and initDisplay restores them later.
            boolean isTheme = mContext.getResources().getColor(R.color.notecontent_date_text_color)
                    != mContext.getResources().getColor(R.color.notecontent_date_text_color_print);
            if (isTheme) {
                TextView date = (TextView) mPrintView.findViewById(R.id.notecontent_date_text);
                date.setTextColor(mContext.getResources().getColor(R.color.notecontent_date_text_color_print));
                TitleSpan.setColor(mContext.getResources().getColor(R.color.text_todo_default_print));
                printReminder(mPrintView);
            }
            // Recolouring must come first because the operator draws the live views as they are.
            mParams = new PrintDisplayOperator(printedDocument, mPrintView, pageRanges, printAttributes);
            printSelfInner();
        }

        /**
         * Recolours the time and location views of an expired reminder with the print colour. A
         * missing view is logged and left unchanged.
         */
        public void printReminder(View mPrintView) {
            LinearLayout mPrintRemindersContainer = (LinearLayout) mPrintView.findViewById(R.id.note_reminders_container);
            TextView location = (TextView) mPrintRemindersContainer.findViewById(R.id.content_location);
            TextView time = (TextView) mPrintRemindersContainer.findViewById(R.id.content_time);
            boolean isExpired = Reminder.isExpired(mContext, mReminder);
            if (location == null || time == null) {
                Log.e(TAG, "test the method printReminder : if the TextView is null , "
                        + "location = " + location + ",time = " + time);
            }
            if (isExpired && location != null && time != null) {
                location.setTextColor(mContext.getResources().getColor(R.color.settings_option_tittle_color_print));
                time.setTextColor(mContext.getResources().getColor(R.color.settings_option_tittle_color_print));
            }
        }

        /**
         * mutate gives this drawable its own state, so the tint does not change other drawables
         * loaded from the same resource.
         */
        public static Drawable getColorDrawable(Drawable drawable, int color) {
            Drawable tintDrawable = drawable.mutate();
            tintDrawable.setTint(color);
            return tintDrawable;
        }

        /**
         * Prints the header and then the elements. If a page cannot be started, printing stops
         * early. finish closes the last open page, and pageIndex is returned as the page count;
         * for example, content that needs 2.3 pages ends at pageIndex 3.
         */
        int printSelfInner() {
            int pageCount;
            try {
                mParams.beginPrint();
                printUpperDecorates();
                printElements();
            } catch (CanNotStartNewPageException e) {
                Log.w(TAG, "printSelfInner can not start new page");
            } finally {
                mParams.finish();
                pageCount = mParams.pageIndex; // final page count
                mParams = null; // not used more
            }
            return pageCount;
        }

        void printUpperDecorates() {
            // Everything above the elements container (the date header and reminders) is one band,
            // shrunk if needed to fit the first page.
            int decorateHeight = mViewContainer.getTop();
            mParams.printViewAreaToPaper(decorateHeight, PrintDisplayOperator.PRINT_MAPPING_TYPE_SCALE_IF_BIGGER);
        }

        /**
         * Draws each element in list order. currentClipY moves forward only by the heights
         * printed, so the element views must sit one after another in the container directly below
         * the header.
         */
        void printElements() {
            int size = mElements.size();
            for (int i = 0; i < size; i++) {
                NoteElement entry = mElements.get(i);
                View entryView = entry.getView(mContext);
                int entryViewHeight = entryView.getHeight();
                // 最后一个仅含换行的文本如果紧跟在附件后面则跳过
                if (entryView instanceof NoteTextView && i == size - 1) {
                    EditText edittext = (EditText) entryView;
                    if (edittext.getText().toString().equals("\n") && size - 2 >= 0
                            && mElements.get(size - 2).getType() == NoteElement.Type.Attachment) {
                        continue;
                    } else {
                        mParams.validatePage();
                    }
                } else {
                    mParams.validatePage();
                }
                // 每个元素都需要判断剩余高度是否足够 不够需要分页处理
                boolean isTheme = mContext.getResources().getColor(R.color.notecontent_date_text_color)
                        != mContext.getResources().getColor(R.color.notecontent_date_text_color_print);
                if (isTheme) {
                    printIfBlackTheme(entry);
                }
                // An element that fits in the remaining space is drawn in one piece. A taller one
                // is split or scaled according to its type.
                if (entryViewHeight <= mParams.remanentAeraY) {
                    // 剩余高度有效 直接绘制
                    mParams.printViewAreaToPaper(entryViewHeight, PrintDisplayOperator.PRINT_MAPPING_TYPE_NOSCALE);
                } else {
                    switch (entry.getType()) {
                        case Attachment:
                            printAttachment(entry);
                            break;
                        case Bullet:
                            printBullet(entry);
                            break;
                        case Text:
                            printText(entry);
                            break;
                        default:
                            break;
                    }
                }
            }
        }

        /**
         * Applies print colours to text and bullet elements; other types are left as they are.
         */
        private void printIfBlackTheme(NoteElement entry) {
            switch (entry.getType()) {
                case Bullet:
                    printBulletFirstPage(entry);
                    break;
                case Text:
                    printTextFirstPage(entry);
                    break;
                default:
                    break;
            }
        }

        /*package*/ void printViewPaddintTop(View view) {
            // Prints the view's top padding as an unscaled band, so the clip offset reaches the
            // first text line.
            int paddintTop = view.getPaddingTop();
            mParams.printViewAreaToPaper(paddintTop, PrintDisplayOperator.PRINT_MAPPING_TYPE_NOSCALE);
        }

        /*package*/ void printViewPaddingBottom(View view) {
            int paddingBottom = view.getPaddingBottom();
            mParams.printViewAreaToPaper(paddingBottom, PrintDisplayOperator.PRINT_MAPPING_TYPE_NOSCALE);
        }

        /**
         * Called only when the attachment is taller than the space left. Portrait example with
         * minimum 0.5: 1000 px with 600 left gives 0.6, so it is squeezed into the 600. With 300
         * left and a 1200 px page it starts a new page and draws unscaled. A 3000 px attachment
         * (0.4 of the page) is split across pages without scaling.
         */
        private void printAttachment(NoteElement entry) {
            int entryViewHeight = entry.getView(mContext).getHeight();
            float mayScale = (float) mParams.remanentAeraY / entryViewHeight;
            float minScale = mParams.isLandscape ? MAX_SCALE_RATE_FOR_LANDSCAPE : MAX_SCALE_RATE;
            if (Float.compare(mayScale, minScale) < 0) {
                // 放入剩余空间需要的缩放比例小于最小比例 判断整页能否容纳
                float shareRate = (float) mParams.scaledPrintedAreaHeight / entryViewHeight;
                if (Float.compare(shareRate, minScale) < 0) {
                    // 整页也无法按最小比例容纳 不缩放 跨页绘制
                    mParams.printViewAreaToPaper(entryViewHeight, PrintDisplayOperator.PRINT_MAPPING_TYPE_NOSCALE);
                } else {
                    // 当前是新页面的话直接缩放绘制在本页
                    if (mParams.isANewPage()) {
                        mParams.printViewAreaToPaper(entryViewHeight, PrintDisplayOperator.PRINT_MAPPING_TYPE_SCALE_IF_BIGGER);
                    } else {
                        // 不是的话另起新的页面绘制
                        mParams.printViewAreaToPaper(entryViewHeight, PrintDisplayOperator.PRINT_MAPPING_TYPE_NEWPAGE_IF_BIGGER);
                    }
                }
            } else {
                mParams.printViewAreaToPaper(entryViewHeight, PrintDisplayOperator.PRINT_MAPPING_TYPE_SCALE_IF_BIGGER);
            }
        }

        @Override
        public void initDisplay() {
            if (mDateText == null || mRemindersContainer == null) {
                return;
            }
            mDateText.setTextColor(mContext.getResources().getColor(R.color.notecontent_date_text_color));
            TextView location = (TextView) mRemindersContainer.findViewById(R.id.content_location);
            TextView time = (TextView) mRemindersContainer.findViewById(R.id.content_time);
            // Uses the latest placed reminder, the same reminder printReminder checks.
            boolean isExpired = Reminder.isExpired(mContext, mReminder);
            if (location == null || time == null) {
                Log.e(TAG, "test the method initDisplay : if the TextView is null , "
                        + "location = " + location + ",time = " + time);
            }
            if (isExpired && location != null && time != null) {
                location.setTextColor(mContext.getResources().getColor(R.color.settings_option_tittle_color));
                time.setTextColor(mContext.getResources().getColor(R.color.settings_option_tittle_color));
            }
            int size = mElements.size();
            for (int i = 0; i < size; i++) {
                NoteElement entry = mElements.get(i);
                switch (entry.getType()) {
                    case Bullet:
                        initButtletText(entry);
                        break;
                    case Text:
                        initText(entry);
                        break;
                    default:
                        break;
                }
            }
        }

        /**
         * Resets body text to the default on-screen colour.
         */
        private void initText(NoteElement entry) {
            TextView text = (TextView) entry.getView(mContext);
            text.setTextColor(mContext.getResources().getColor(R.color.text_todo_default));
        }

        /**
         * Sets the text colour by the checkbox state and restores the selector background. Without
         * a checkbox or text view it changes nothing.
         */
        private void initButtletText(NoteElement entry) {
            ViewGroup todoView = (ViewGroup) entry.getView(mContext);
            TextView todoText = findTextViewInBulletView(todoView);
            CompoundButton todoBoxView = findBoxInBulletView(todoView);
            if (todoBoxView == null) {
                return;
            }
            boolean isBoxDone = todoBoxView.isChecked();
            int color = isBoxDone
                    ? mContext.getResources().getColor(R.color.text_todo_done)
                    : mContext.getResources().getColor(R.color.text_todo_default);
            Drawable drawable = mContext.getResources().getDrawable(R.drawable.bullet_selector);
            if (todoText == null) {
                return;
            }
            todoText.setTextColor(color);
            todoBoxView.setBackground(drawable);
        }

        /**
         * Sets only the print colour; the layout and drawing of the text happen elsewhere.
         */
        private void printTextFirstPage(NoteElement entry) {
            TextView text = (TextView) entry.getView(mContext);
            text.setTextColor(mContext.getResources().getColor(R.color.text_todo_default_print));
        }

        private void printText(NoteElement entry) {
            TextView text = (TextView) entry.getView(mContext);
            printViewPaddintTop(text);
            // rectCache is shared for the whole pass, so no Rect is allocated per line.
            final Rect lineRectBounds = mParams.rectCache;
            int lineNumbers = text.getLineCount();
            for (int j = 0; j < lineNumbers; j++) {
                mParams.validatePage();
                text.getLineBounds(j, lineRectBounds);
                int lineHeight = lineRectBounds.height();
                // Collects further lines while their total fits; j is stepped back so the outer
                // loop starts at the first line that does not fit.
                if (lineHeight < mParams.remanentAeraY) {
                    while (++j < lineNumbers) {
                        text.getLineBounds(j, lineRectBounds);
                        if (lineRectBounds.height() + lineHeight > mParams.remanentAeraY) {
                            j = j - 1;
                            break;
                        }
                        lineHeight += lineRectBounds.height();
                    }
                }
                mParams.printViewAreaToPaper(lineHeight, PrintDisplayOperator.PRINT_MAPPING_TYPE_NEWPAGE_IF_BIGGER);
            }
            printViewPaddingBottom(text);
        }

        /**
         * Gives a bullet the print text colour and a tinted done or waiting icon depending on
         * whether its box is checked.
         */
        private void printBulletFirstPage(NoteElement entry) {
            ViewGroup todoView = (ViewGroup) entry.getView(mContext);
            TextView todoText = findTextViewInBulletView(todoView);
            CompoundButton todoBoxView = findBoxInBulletView(todoView);
            if (todoBoxView == null) {
                return;
            }
            boolean isBoxDone = todoBoxView.isChecked();
            int dotoColor = mContext.getResources().getColor(R.color.todo_color_print);
            int color;
            Drawable drawable;
            if (isBoxDone) {
                color = mContext.getResources().getColor(R.color.text_todo_done_print);
                drawable = mContext.getResources()
                        .getDrawable(R.drawable.ic_notepad_todo_main);
                drawable = getColorDrawable(drawable, dotoColor);
            } else {
                color = mContext.getResources().getColor(R.color.text_todo_default_print);
                drawable = mContext.getResources().
                        getDrawable(R.drawable.ic_notepad_wait_todo_main);
                drawable = getColorDrawable(drawable, dotoColor);
            }
            if (todoText == null) {
                return;
            }
            todoText.setTextColor(color);
            todoBoxView.setBackground(drawable);
        }

        /**
         * Prints a bullet at line boundaries; the first band always contains the whole checkbox so
         * the box is never split across pages.
         */
        private void printBullet(NoteElement entry) {
            ViewGroup todoView = (ViewGroup) entry.getView(mContext);
            TextView todoText = findTextViewInBulletView(todoView);
            CompoundButton todoBoxView = findBoxInBulletView(todoView);
            if (todoText == null || todoBoxView == null) {
                return;
            }
            printViewPaddintTop(todoView);
            final int boxBottom = todoBoxView.getBottom();
            int attachmentNumbers = todoText.getLineCount();
            Rect lineRectBounds = mParams.rectCache;
            for (int j = 0; j < attachmentNumbers; j++) {
                mParams.validatePage();
                todoText.getLineBounds(j, lineRectBounds);
                int lineHeight = lineRectBounds.height();
                if (j == 0) {
                    // 第一行时需要计算paddingtop
                    lineHeight += todoText.getTotalPaddingTop();
                    while (j < attachmentNumbers && boxBottom > lineRectBounds.bottom && j
                            < attachmentNumbers - 1) {
                        // 向下累加行高 直到覆盖复选框的底部
                        j++;
                        todoText.getLineBounds(j, lineRectBounds);
                        lineHeight += lineRectBounds.height();
                    }
                    // If even the last line ends above the box bottom, the box height is used as
                    // the band height.
                    if (boxBottom > lineRectBounds.bottom) {
                        // 所有行都未覆盖复选框时 以复选框高度为准
                        lineHeight = todoBoxView.getHeight();
                    }
                }
                if (lineHeight < mParams.remanentAeraY) {
                    while (++j < attachmentNumbers) {
                        todoText.getLineBounds(j, lineRectBounds);
                        if (lineRectBounds.height() + lineHeight > mParams.remanentAeraY) {
                            j = j - 1;
                            break;
                        }
                        lineHeight += lineRectBounds.height();
                    }
                }
                mParams.printViewAreaToPaper(lineHeight, PrintDisplayOperator.PRINT_MAPPING_TYPE_NEWPAGE_IF_BIGGER);
            }
            // The band below the lower of the last line and the box, printed so the clip offset
            // reaches the bottom of the bullet view.
            int paddingBottom;
            if (boxBottom > lineRectBounds.bottom) {
                paddingBottom = todoView.getHeight() - boxBottom;
            } else {
                paddingBottom = todoView.getHeight() - lineRectBounds.bottom;
            }
            mParams.printViewAreaToPaper(paddingBottom, PrintDisplayOperator.PRINT_MAPPING_TYPE_NOSCALE);
        }

        /**
         * Returns the first EditText child, or null when there is none.
         */
        private TextView findTextViewInBulletView(ViewGroup todoView) {
            int count = todoView.getChildCount();
            TextView view = null;
            for (int i = 0; i < count; i++) {
                if (todoView.getChildAt(i) instanceof EditText) {
                    view = (TextView) todoView.getChildAt(i);
                    break;
                }
            }
            return view;
        }

        /**
         * Returns the first CompoundButton child, or null when there is none.
         */
        private CompoundButton findBoxInBulletView(ViewGroup todoView) {
            int count = todoView.getChildCount();
            CompoundButton view = null;
            for (int i = 0; i < count; i++) {
                if (todoView.getChildAt(i) instanceof CompoundButton) {
                    view = (CompoundButton) todoView.getChildAt(i);
                    break;
                }
            }
            return view;
        }

        /*
         * start new page failed
         */
        static class CanNotStartNewPageException extends RuntimeException {
            /**
             * serialVersionUID
             */
            private static final long serialVersionUID = 1179172387322051289L;

            public CanNotStartNewPageException() {
            }

            /**
             * Thrown with the page index when the PDF document returns no page. printSelfInner
             * catches it and ends the pass.
             */
            public CanNotStartNewPageException(String message) {
                super(message);
            }

        }

        /*package*/ static class PrintDisplayOperator {
            /**
             * Ways to handle a band taller than the space left: NOSCALE splits it across pages,
             * SCALE_IF_BIGGER shrinks it into the space left, and NEWPAGE_IF_BIGGER moves it to a
             * fresh page and shrinks it only if it exceeds a whole page.
             */
            public static final int PRINT_MAPPING_TYPE_NOSCALE = 0;
            public static final int PRINT_MAPPING_TYPE_SCALE_IF_BIGGER = 1;
            public static final int PRINT_MAPPING_TYPE_NEWPAGE_IF_BIGGER = 2;
            // input created on start
            /*package*/
            final PrintedPdfDocument document;
            /*package*/
            final View container;
            /*package*/
            final int viewWdth;
            /*package*/
            final int scaledPrintedAreaHeight;
            /**
             * Defaults to ALL_PAGES when none are given.
             */
            PageRange[] printedRanges;
            // ouptut created updated on need
            /*package*/
            Canvas canvas;
            /*package*/
            PdfDocument.Page page;
            /*package*/
            int remanentAeraY;
            /**
             * Height already used on the current page, in view pixels.
             */
            int currentYPerPage; // 当前页已经绘制高度
            int currentClipY = 0; // 外侧ScrollView的动态绘制区域clipY起点 即当前需要绘制View的起点
            /**
             * Starts at 1. After a pass it equals the number of pages used.
             */
            int pageIndex = 1; // 需要的页数 注意起始page index
            /**
             * Page content width divided by view width; every band is drawn at this base scale.
             */
            float scale = 1.0f; // 当前缩放比
            boolean isLandscape;
            Rect rectCache = new Rect(); // lineRectBounds cache

            // for page count
            public PrintDisplayOperator(Rect printedAeraRect, View container,
                                         PrintAttributes printAttributes) {
                // Counting only: document is null, so no page is started and nothing is drawn.
                this(null, printedAeraRect, container, null, printAttributes);
            }

            public PrintDisplayOperator(PrintedPdfDocument document, View container, PageRange[] printedRanges,
                                         PrintAttributes printAttributes) {
                // Drawing constructor; the page content area comes from the document.
                this(document, document.getPageContentRect(), container, printedRanges, printAttributes);
            }

            private PrintDisplayOperator(PrintedPdfDocument document, Rect geometry, View container,
                                         PageRange[] printedRanges, PrintAttributes printAttributes) {
                // A zero width would make the scale division meaningless, so construction fails
                // instead.
                if (container == null || container.getWidth() <= 0) {
                    throw new RuntimeException("not allow printed container null or width less than 0, isnull: "
                            + (container == null));
                }
                if (geometry == null && document == null) {
                    throw new RuntimeException("not allow both geometry and document are null! ");
                }
                this.document = document;
                final Rect localre = document != null ? document.getPageContentRect() : geometry;
                this.container = container;
                // initialize the xy part
                final Rect rect = new Rect(localre);
                viewWdth = container.getWidth();
                // For example, a 540-unit content width and a 1080 px view give scale 0.5. The
                // rect is then multiplied by 2, so a 720-unit page height becomes 1440 view pixels
                // in scaledPrintedAreaHeight.
                scale = (float) rect.width() / viewWdth; //所有内容按照水平缩放比为基准缩放
                rectScale(rect, 1.0f / scale); // adjust rect for scale!
                scaledPrintedAreaHeight = rect.height();
                // print ranges
                this.printedRanges = printedRanges;
                if (this.printedRanges == null) {
                    this.printedRanges = new PageRange[]{PageRange.ALL_PAGES};
                }
                judageIsLandscape(printAttributes);
            }

            // rect scale
            private void rectScale(Rect rect, float rate) {
                // Scales each edge and rounds half up.
                if (rate != 1.0f) {
                    rect.left = (int) (rect.left * rate + 0.5f);
                    rect.top = (int) (rect.top * rate + 0.5f);
                    rect.right = (int) (rect.right * rate + 0.5f);
                    rect.bottom = (int) (rect.bottom * rate + 0.5f);
                }
            }

            private void judageIsLandscape(PrintAttributes printAttributes) {
                //judge is landscape or not
                if (printAttributes != null && printAttributes.getMediaSize() != null) {
                    // Landscape follows the media size. Without media information it counts as
                    // portrait.
                    isLandscape = !printAttributes.getMediaSize().isPortrait();
                } else {
                    isLandscape = false;
                }
            }

            /**
             * Closes only the final open page; startNewPage has already closed the earlier ones.
             */
            public void finish() {
                //finish the last page
                if (page != null && document != null) {
                    document.finishPage(page);
                }
            }

            // starter
            void beginPrint() {
                // Resets all counters for a new pass. When page 1 is outside the print ranges, no
                // page is started and canvas stays null; drawing then only advances the counters.
                currentYPerPage = 0;
                remanentAeraY = scaledPrintedAreaHeight - currentYPerPage;
                currentClipY = 0;
                pageIndex = 1;// page num 1 based ,unlike index 0 based
                if (document == null) {
                    return;
                }
                if (!isCurrentPageNeedDraw()) {
                    return;
                }
                page = document.startPage(pageIndex);
                if (page == null) {
                    Log.e(TAG, "null page at index: " + pageIndex);
                    throw new CanNotStartNewPageException("failed to start page at: " + pageIndex);
                }
                //这里不需要clip 只需要平移即可
                canvas = getProperCanvas(page, scale, currentClipY);
            }

            // start a new page,force use case
            boolean startNewPage() {
                // An unused page is not replaced, so consecutive requests never produce blank
                // pages. This method always returns true.
                if (isANewPage()) {
                    // don't create page if never use old page
                    return true;
                }
                currentYPerPage = 0;
                remanentAeraY = scaledPrintedAreaHeight - currentYPerPage;
                pageIndex++; // to next page
                if (document == null) {
                    return true;
                }
                // The previous page is finished before the next one starts, and the canvas is
                // dropped so nothing draws on a finished page.
                if (page != null) {
                    document.finishPage(page);
                    page = null;
                    canvas = null;
                }
                if (!isCurrentPageNeedDraw()) {
                    return true;
                }
                page = document.startPage(pageIndex);
                if (page == null) {
                    throw new CanNotStartNewPageException("failed to start page at: " + pageIndex);
                }
                canvas = getProperCanvas(page, scale, currentClipY);
                return true;
            }

            /**
             * check need start new page or not for current
             */
            boolean isNeedStartNewPage() {
                // A page counts as full once the used height reaches the page height in view
                // pixels.
                return currentYPerPage >= scaledPrintedAreaHeight;
            }

            // get proper canvas for current
            Canvas getProperCanvas(PdfDocument.Page page, float scale, int clipY) {
                // Scales first and then translates, so the shift is in view pixels and view row
                // clipY lands at the top of the page.
                Canvas canvas = page.getCanvas();
                canvas.scale(scale, scale);
                canvas.translate(0, -clipY);
                return canvas;
            }

            /**
             * Example for NOSCALE with 300 px left, a 1000 px page and a 1500 px band: draws 300,
             * then 1000 on a new page, then the last 200 on a third page.
             */
            void printViewAreaToPaper(int heightInView, int scaleType) {
                validatePage();
                // Space left on the current page, in view pixels.
                int heightInPaper = remanentAeraY;
                Log.d(TAG, "current status: " + toString() + " willdrawInView: " + heightInView);
                if (heightInView <= heightInPaper) {
                    // current page，not start new page
                    drawViewInPageCanvas(heightInView, heightInView);
                    return;
                }
                // 当前剩余位置不足
                switch (scaleType) {
                    case PrintDisplayOperator.PRINT_MAPPING_TYPE_SCALE_IF_BIGGER:
                        // 强制缩放绘制，不新开页面
                        drawViewInPageCanvas(heightInView, heightInPaper);
                        break;
                    case PrintDisplayOperator.PRINT_MAPPING_TYPE_NEWPAGE_IF_BIGGER:
                        // 新开一页绘制 超过一页绘制范围则需要进行缩放
                        startNewPage(); // must start new page to draw
                        if (heightInView <= scaledPrintedAreaHeight) {
                            drawViewInPageCanvas(heightInView, heightInView);
                        } else {
                            // 比整个页面高度还高的时候 缩放到占满整个新页面
                            drawViewInPageCanvas(heightInView, scaledPrintedAreaHeight);
                        }
                        break;
                    case PRINT_MAPPING_TYPE_NOSCALE:
                    default:
                        // 分页绘制，不缩放
                        while (heightInView - remanentAeraY >= 0) {
                            heightInView = heightInView - remanentAeraY;
                            drawViewInPageCanvas(remanentAeraY, remanentAeraY);
                            // Starts a new page whenever the one just drawn is full, so each loop
                            // pass has space to draw in.
                            validatePage(); // ensure canvas is valide
                        }
                        if (heightInView != 0) {
                            // need not zero redraw
                            drawViewInPageCanvas(heightInView, heightInView);
                        }
                }
            }

            /**
             * 在页面上绘制view
             */
            private void drawViewInPageCanvas(int heightInView, int heightInPaper) {
                // Draws view rows currentClipY to currentClipY + heightInView into heightInPaper
                // rows of the page, then advances the counters even when nothing was drawn.
                if (heightInView == 0) {
                    return;
                }
                if (document != null && canvas != null && isCurrentPageNeedDraw()) {
                    // need draw on paper
                    canvas.save();
                    canvas.clipRect(0, currentClipY, viewWdth, currentClipY + heightInPaper);
                    // 需要缩放时以clip区域左上角为缩放点 同时将绘制内容横向居中
                    if (heightInView != heightInPaper && heightInPaper != 0) {
                        Log.d(TAG, "drawView, canvas may scale(v|p): " + heightInView + " | " + heightInPaper);
                        float localscale = (float) heightInPaper / heightInView;
                        // The scale pivots at the clip's top-left corner, so the shrunk band
                        // starts at the current row.
                        canvas.scale(localscale, localscale, 0, currentClipY);
                        // 将中间部分对准中心轴
                        float transx = viewWdth * (1 / localscale - 1) / 2;
                        canvas.translate(transx, 0);
                    }
                    container.draw(canvas);
                    canvas.restore();
                }
                // Counters advance even when drawing was skipped, so page counts and later clip
                // positions match those of a real print.
                currentClipY += heightInView;
                currentYPerPage += heightInPaper;
                remanentAeraY = scaledPrintedAreaHeight - currentYPerPage;
            }

            void validatePage() {
                if (isNeedStartNewPage()) {
                    startNewPage();
                }
            }

            @Override
            public String toString() {
                StringBuilder builder = new StringBuilder();
                // Logs space left, used height, clip offset and page index.
                builder.append("r, cpY, cvy, pcount : ")
                        .append(remanentAeraY).append(" | ")
                        .append(currentYPerPage).append(" | ")
                        .append(currentClipY).append(" | ")
                        .append(pageIndex).append(" | ");
                return builder.toString();
            }

            /**
             * return true if current page needs to be drawed on
             */
            boolean isCurrentPageNeedDraw() {
                // pageIndex is 1-based while PageRange bounds are 0-based, hence pageIndex - 1;
                // null ranges are ignored.
                for (PageRange pr : printedRanges) {
                    if (pr != null && judgePageRangeContainsSomeOne(pr, pageIndex - 1)) {
                        return true;
                    }
                }
                return false;
            }

            /**
             * judge pageRange contains one
             */
            boolean judgePageRangeContainsSomeOne(PageRange pageRange, int index) {
                // Both ends of the range are inclusive.
                return index >= pageRange.getStart() && index <= pageRange.getEnd();
            }

            /**
             * A page with nothing drawn on it yet; startNewPage and printAttachment check this.
             */
            boolean isANewPage() {
                return currentYPerPage == 0;
            }

        }
    }
}
