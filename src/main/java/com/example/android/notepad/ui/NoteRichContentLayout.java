/*
 * Hosts a rich-text editor's font-style popup (indent buttons, four list-style buttons, a
 * font-size seek bar) and, as RichEditorSelectCallback, lets the editor set those controls'
 * enabled and selected state. The popup's content is inflated into pop_layout after inflation and
 * rebuilt when the orientation changes. Its visibility follows the soft keyboard: the height
 * hidden below the visible frame is compared with a cutoff, opening with the keyboard up hides the
 * keyboard first and a later measure pass shows the popup, and a keyboard appearing closes it.
 * Button and seek bar actions go to the RichEditorToolCallback set by setCallback and are reported
 * through NotePadReporter. Bottom padding reserves toolbar height in some states.
 */
package com.example.android.notepad.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.example.android.notepad.HwNotePadApplication;
import com.example.android.notepad.R;
import com.example.android.notepad.logUtil.Log;
import com.example.android.notepad.richedit.RTUtils;
import com.example.android.notepad.richedit.RichEditorSelectCallback;
import com.example.android.notepad.richedit.helper.RelativeSizeSpanHelper;
import com.example.android.notepad.richedit.span.CellSpan;
import com.example.android.notepad.richedit.span.HwBulletSpan;
import com.example.android.notepad.richedit.span.LetterSpan;
import com.example.android.notepad.richedit.span.NumberSpan;
import com.example.android.notepad.util.NotePadReporter;
import com.example.android.notepad.util.Utils;

public class NoteRichContentLayout extends RelativeLayout implements RichEditorSelectCallback {
    /**
     * Raw value passed to RTUtils.getDimens; the result in mInvisibleMaxHeight is the cutoff below
     * which the keyboard is treated as hidden.
     */
    private static final int INVISIBLE_MAX_HEIGHT = 65;

    /**
     * On PC screens the popup's blank area gets this fraction of the layout's width.
     */
    private static final int BLANK_AREA_WIDTH_SCALE_FOR_PC = 4;

    private static final String TAG = "NoteRichContentLayout";

    private int mInvisibleMaxHeight = INVISIBLE_MAX_HEIGHT;

    private RichEditorToolCallback mToolCallback;

    /**
     * -1 matches no orientation value, so the first loadResource always inflates the popup.
     */
    int mOrientation = -1;

    ViewGroup mFontStyleLayout;

    /**
     * True while the popup is requested, even before it is visible; the measure pass uses it to
     * open the popup once the keyboard has gone.
     */
    boolean mShowFontLayout;

    /**
     * Set around programmatic progress updates so the seek bar listener neither forwards nor
     * reports them.
     */
    boolean mInterceProgressChange;

    View mTabLeft;

    View mTabRight;

    View mText_123;

    View mText_abc;

    View mText_circle;

    View mText_square;

    SeekBar mFontSizeBar;

    View mCancelButton;

    int mToolbarHeight;

    View mFooterView;

    /**
     * Starts true, so the constructor's padding call takes the detail branch and does not touch
     * the callback, which is not yet set.
     */
    boolean mShowDetail = true;

    private Context mContextThis;

    /**
     * When true, onMeasure skips the popup check and the next onSizeChanged runs it once instead.
     */
    private boolean mIsOnSizeChanged = false;

    /**
     * constructor.
     *
     * @param context context
     * @param attrs attrs
     */
    public NoteRichContentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContextThis = context;
        mInvisibleMaxHeight = RTUtils.getDimens(INVISIBLE_MAX_HEIGHT);
        mToolbarHeight = getResources().getDimensionPixelSize(R.dimen.toolbar_height);
        // Runs with mShowDetail true, so it only zeroes the bottom padding.
        setPaddingBottomForToolBar();
    }

    public void setCallback(RichEditorToolCallback callback) {
        // Needed before setShowDetail(false) on phones or pads when the orientation is not
        // portrait or the popup is requested, since the padding rule then calls getIsInMultWindow
        // on it.
        mToolCallback = callback;
    }

    public void setShowDetail(boolean showDetail) {
        mShowDetail = showDetail;
        // Needs the footer bound by initLayout, so call only after inflation. Hiding the detail
        // leaves the padding unchanged until the next setPaddingBottomForToolBar, which onMeasure
        // runs on every pass.
        if (mShowDetail) {
            setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), 0);
            mFooterView.setVisibility(View.VISIBLE);
        } else {
            mFooterView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        Log.i(TAG, "onFinishInflate");
        // pop_layout must be among the inflated children; loadResource fills it.
        mFontStyleLayout = (ViewGroup) findViewById(R.id.pop_layout);
        loadResource();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        loadResource();
    }

    private void loadResource() {
        int orientation = getResources().getConfiguration().orientation;
        Log.i(TAG, "loadResource   mOrientation = " + mOrientation + "   orientation = "
            + orientation);
        // Rebuilds only on first load or an orientation change, so other configuration changes
        // keep the current popup views and listeners.
        if (mOrientation == orientation) {
            return;
        }

        // Old children are removed first so the layout is not appended twice; every view field and
        // listener is then rebound to the new children.
        mFontStyleLayout.removeAllViews();
        inflate(getContext(), R.layout.font_style_pop, mFontStyleLayout);
        initLayout();
        initListener();

        // Recorded only after the views are bound.
        mOrientation = orientation;
    }

    private void initLayout() {
        Log.i(TAG, "initLayout");
        mCancelButton = (View) findViewById(R.id.btn_cancel);
        mTabLeft = (View) findViewById(R.id.text_left_indent);
        mTabRight = (View) findViewById(R.id.text_right_indent);
        mText_123 = (View) findViewById(R.id.text_123_style);
        mText_abc = (View) findViewById(R.id.text_abc_style);
        mText_circle = (View) findViewById(R.id.text_circle_style);
        mText_square = (View) findViewById(R.id.text_square_style);
        mFontSizeBar = (SeekBar) findViewById(R.id.fontstyle_seekbar);
        mFooterView = findViewById(R.id.footer_view);
        // Runs once after the next layout, when the width is known, then unregisters itself; a
        // 1600 px wide layout gives a 400 px blank area on PC screens.
        ViewTreeObserver vto = mFontStyleLayout.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressLint("NewApi")
            @Override
            public void onGlobalLayout() {
                ViewTreeObserver obs = mFontStyleLayout.getViewTreeObserver();
                obs.removeOnGlobalLayoutListener(this);
                int blankAreaWidthForPc = NoteRichContentLayout.this.getWidth() / BLANK_AREA_WIDTH_SCALE_FOR_PC;
                if (HwNotePadApplication.getIsInPCScreen(mContextThis)) {
                    View blankArea = findViewById(R.id.font_style_blank_area);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(blankAreaWidthForPc,
                        LinearLayout.LayoutParams.MATCH_PARENT);
                    blankArea.setLayoutParams(params);
                }
            }
        });
    }

    private void initListener() {
        Log.d(TAG, "initListener");
        // One listener instance serves all seven buttons and dispatches on view id.
        FontStyleOnClickListener listener = new FontStyleOnClickListener();
        mCancelButton.setOnClickListener(listener);
        mTabLeft.setOnClickListener(listener);
        mTabRight.setOnClickListener(listener);
        mText_123.setOnClickListener(listener);
        mText_abc.setOnClickListener(listener);
        mText_circle.setOnClickListener(listener);
        mText_square.setOnClickListener(listener);
        mFontSizeBar.setOnSeekBarChangeListener(new FontSizeSeekBarChangeListener());
    }

    public void openFontStyleLayout() {
        Log.i(TAG, "openFontStyleLayout");
        mShowFontLayout = true;
        // With the keyboard hidden the popup shows at once; otherwise the keyboard is dismissed,
        // and since mShowFontLayout is already true a later measure pass opens the popup once the
        // hidden height drops under the cutoff.
        if (getInVisibleHeight() < mInvisibleMaxHeight) {
            setFontStyleLayoutVisible();
        } else {
            InputMethodManager manager =
                (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private void setFontStyleLayoutVisible() {
        // Shows the popup, drops the toolbar padding because mShowFontLayout is set, hides the
        // menu and notifies the callback of a span change.
        mFontStyleLayout.setVisibility(View.VISIBLE);
        setPaddingBottomForToolBar();
        closeMenu();
        onSpanChange();
    }

    public void closeFontStyleLayout() {
        Log.d(TAG, "closeFontStyleLayout");
        // Clearing the flag first keeps the measure pass from reopening the popup.
        mShowFontLayout = false;
        mFontStyleLayout.setVisibility(View.GONE);
        setPaddingBottomForToolBar();
        openMenu();
    }

    /**
     * Set toolbar padding.
     * If show detail mode, set button layout bottom padding 0; else see conditions.
     */
    public final void setPaddingBottomForToolBar() {
        // Detail mode always uses zero bottom padding.
        if (mShowDetail) {
            setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), 0);
            return;
        }

        // Toolbar height is reserved only while the popup is not requested and either the
        // orientation is portrait or a phone or pad is in multi-window; landscape on a phone
        // outside multi-window gives zero.
        if ((Configuration.ORIENTATION_PORTRAIT == mOrientation && !mShowFontLayout)
            || (Utils.isPhoneOrPad(getContext()) && mToolCallback.getIsInMultWindow() && !mShowFontLayout)) {
            setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), mToolbarHeight);
        } else {
            setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), 0);
        }
    }

    /**
     * Set tab selected.
     *
     * @param isLeft left margin clicked
     * @param enabled set enabled or disabled for current tab indicator
     */
    private void setTabSelect(boolean isLeft, boolean enabled) {
        Log.d(TAG, "FontStyleOnClickListener onclick");
        if (isLeft) {
            mTabLeft.setEnabled(enabled);
        } else {
            mTabRight.setEnabled(enabled);
        }
    }

    /**
     * Set style view is selected.
     *
     * @param selected select or not
     * @param views style view objects
     */
    private void setStyleSelect(boolean selected, View... views) {
        // Stops at the first null view, leaving later ones unchanged; before inflation every style
        // field is null, so nothing changes.
        if (views == null) {
            return;
        }
        for (View view : views) {
            if (view == null) {
                return;
            }
            view.setSelected(selected);
        }
    }

    /**
     * Set is on size changed.
     *
     * @param isChanged is changed
     */
    public void setIsOnSizeChanged(boolean isChanged) {
        mIsOnSizeChanged = isChanged;
    }

    /**
     * Set text size.
     *
     * @param sizeIndex size index
     */
    private void setRTTextSize(int sizeIndex) {
        if (mToolCallback == null) {
            return;
        }
        mToolCallback.setRTTextSize(sizeIndex);
    }

    /**
     * Set bullet span.
     *
     * @param clazz class of span
     */
    private <T> void setBulletSpan(Class<T> clazz) {
        if (mToolCallback == null) {
            return;
        }
        // Tab and bullet edits are followed by onSpanChange; size changes through setRTTextSize
        // are not.
        mToolCallback.setBulletSpan(clazz);
        onSpanChange();
    }

    /**
     * Add tab span para.
     */
    private void addTabSpan() {
        if (mToolCallback == null) {
            return;
        }
        mToolCallback.addTabSpan();
        onSpanChange();
    }

    /**
     * Delete tab span para.
     */
    private void deleteTabSpan() {
        if (mToolCallback == null) {
            return;
        }
        mToolCallback.deleteTabSpan();
        onSpanChange();
    }

    private void openMenu() {
        if (mToolCallback == null) {
            return;
        }
        mToolCallback.openMenu();
    }

    private void closeMenu() {
        if (mToolCallback == null) {
            return;
        }
        mToolCallback.closeMenu();
    }

    private void onSpanChange() {
        if (mToolCallback == null) {
            return;
        }
        mToolCallback.onSpanChange();
    }

    //this will check keyboard visible
    private int getInVisibleHeight() {
        // Root height minus the visible frame's bottom minus this layout's bottom padding: root
        // 2000, frame bottom 1200 and padding 0 give 800, read as keyboard shown; without a
        // keyboard the frame reaches close to the root bottom and the result is small.
        Rect rect = new Rect();
        getWindowVisibleDisplayFrame(rect);
        int inVisibleHeight = getRootView().getHeight() - rect.bottom - getPaddingBottom();
        return inVisibleHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Padding is re-evaluated on every measure pass, picking up orientation, multi-window and
        // popup changes.
        setPaddingBottomForToolBar();
        // While a size change is pending the keyboard check waits for onSizeChanged; the flag
        // stays set until the size actually changes.
        if (mIsOnSizeChanged) {
            return;
        } else {
            openOrCloseFontStyleLayoutIfNeeded();
        }
    }

    private void openOrCloseFontStyleLayoutIfNeeded() {
        int inVisibleHeight = getInVisibleHeight();
        // A popup that was requested but not yet shown opens here once the keyboard has gone.
        // A visible popup is closed when the keyboard shows, which also reopens the menu.
        if (inVisibleHeight < mInvisibleMaxHeight) {
            if (mShowFontLayout && mFontStyleLayout.getVisibility() != View.VISIBLE) {
                setFontStyleLayoutVisible();
            }
        } else if (mFontStyleLayout.getVisibility() == View.VISIBLE) {
            closeFontStyleLayout();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Log.i(TAG, "onSizeChanged --> w = " + w + ", h = " + h + ", oldw = " + oldw + ", oldh = " + oldh);
        // Clears the pending flag so later measure passes resume the check.
        if (mIsOnSizeChanged) {
            mIsOnSizeChanged = false;
            openOrCloseFontStyleLayoutIfNeeded();
        }
    }

    @Override
    public void setTabEnableAll(boolean enabled) {
        Log.i(TAG, "setTabEnableAll  enabled = " + enabled);
        mTabLeft.setEnabled(enabled);
        mTabRight.setEnabled(enabled);
    }

    @Override
    public void setTabEnable(boolean isLeft, boolean enabled) {
        Log.i(TAG, "setTabEnable  isLeft = " + isLeft + "   enabled = " + enabled);
        setTabSelect(isLeft, enabled);
    }

    @Override
    public void setFontStyleSelectAll(boolean select) {
        Log.i(TAG, "setFontStyleSelectAll  select = " + select);
        setStyleSelect(select, mText_123, mText_abc, mText_circle, mText_square);
    }

    @Override
    public <T> void setFontStyleSelected(Class<T> clazz, boolean select) {
        Log.i(TAG, "setFontStyleSelect  T = " + clazz + "   select = " + select);
        View selectView;
        // Maps each list span class to its button; any other class is ignored.
        if (NumberSpan.class == clazz) {
            selectView = mText_123;
        } else if (LetterSpan.class == clazz) {
            selectView = mText_abc;
        } else if (HwBulletSpan.class == clazz) {
            selectView = mText_circle;
        } else if (CellSpan.class == clazz) {
            selectView = mText_square;
        } else {
            return;
        }
        // Selection is exclusive: all four buttons are cleared first, so at most one stays
        // selected.
        if (select) {
            setStyleSelect(false, mText_123, mText_abc, mText_circle, mText_square);
            setStyleSelect(true, selectView);
        } else {
            setStyleSelect(false, selectView);
        }
    }

    @Override
    public void setFontSizeIndex(int index) {
        // Only indexes from 0 to the seek bar's maximum are applied.
        if (mFontSizeBar == null || index < 0 || index > mFontSizeBar.getMax()) {
            return;
        }

        // The flag brackets setProgress so the listener call it triggers is neither forwarded nor
        // reported.
        mInterceProgressChange = true;
        mFontSizeBar.setProgress(index);
        mInterceProgressChange = false;
    }

    /**
     * Each button either closes the popup or forwards an edit to the callback, and then the click
     * is reported.
     */
    class FontStyleOnClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Reported indexes: right indent 1, left indent 0; the 123, abc, circle and square
                // styles are 0 to 3.
                case R.id.btn_cancel:
                    closeFontStyleLayout();
                    NotePadReporter.reportClickCloseFontStyleLayout(getContext());
                    break;
                case R.id.text_right_indent:
                    addTabSpan();
                    NotePadReporter.reportClickTabSpan(getContext(), 1);
                    break;
                case R.id.text_left_indent:
                    deleteTabSpan();
                    NotePadReporter.reportClickTabSpan(getContext(), 0);
                    break;
                case R.id.text_123_style:
                    setBulletSpan(NumberSpan.class);
                    NotePadReporter.reportClickFontStyle(getContext(), 0);
                    break;
                case R.id.text_abc_style:
                    setBulletSpan(LetterSpan.class);
                    NotePadReporter.reportClickFontStyle(getContext(), 1);
                    break;
                case R.id.text_circle_style:
                    setBulletSpan(HwBulletSpan.class);
                    NotePadReporter.reportClickFontStyle(getContext(), 2);
                    break;
                case R.id.text_square_style:
                    setBulletSpan(CellSpan.class);
                    NotePadReporter.reportClickFontStyle(getContext(), 3);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Forwards user font size changes to the size helper and the callback.
     */
    class FontSizeSeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {

        /**
         * -1 makes the first progress callback count as a change.
         */
        int mProgress = -1;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only changes not flagged as programmatic are applied and reported; the value is
            // recorded either way, so a suppressed update becomes the baseline for the next
            // comparison.
            if (mProgress != progress) {
                if (!mInterceProgressChange) {
                    RelativeSizeSpanHelper.setSize(progress);
                    setRTTextSize(progress);

                    NotePadReporter.reportSelectFontSize(getContext(), progress);
                }
            }

            mProgress = progress;
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }

    }

    /**
     * Rich Editor Toolbar Callback
     */
    public interface RichEditorToolCallback {

        /**
         * Receives the seek bar index, after RelativeSizeSpanHelper.setSize has been given the
         * same index.
         */
        void setRTTextSize(int sizeIndex);

        <T> void setBulletSpan(Class<T> what);

        void addTabSpan();

        void deleteTabSpan();

        void openMenu();

        void closeMenu();

        void onSpanChange();

        /**
         * Consulted by setPaddingBottomForToolBar on phones or pads.
         */
        boolean getIsInMultWindow();
    }
}
