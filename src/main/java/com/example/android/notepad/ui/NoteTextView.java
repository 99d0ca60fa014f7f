/*
 * Serves as the text view for note content, with fixed styling, a minimum measured height and
 * custom input and paste handling. onCreateInputConnection wraps the input method connection in a
 * dynamic proxy. The proxy forwards every call and adds a DEL key event when a single-character
 * backspace arrives with nothing before the cursor. onTextContextMenuItem takes over paste: it
 * reads the first clip item as text and passes it, with the selection range, to
 * NotesPasteAsyncTask. That task truncates the text to 8000 characters off the main thread, then
 * replaces the range on the main thread and moves the cursor after the inserted text. onMeasure
 * grows the height to at least a dimension resource unless setNeedCutomMeasure(false) was called.
 */
package com.example.android.notepad.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputType;
import android.text.Layout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;

import com.example.android.notepad.R;
import com.example.android.notepad.logUtil.Log;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class NoteTextView extends SpandTextView {
    private static final String TAG = "NoteTextView";
    private boolean mIsNeedCutomMeasure = true;

    /**.
     * constructor
     *
     * @param context context
     * @param attrs attrs
     */
    public NoteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackground(null);
        setTextSize(15.0F);
        // Sets start and end padding to 0 and halves the inherited top and bottom padding.
        setPaddingRelative(0, getPaddingTop() / 2, 0, getPaddingBottom() / 2);
        setTextColor(context.getResources().getColor(R.color.notecontent_detail_text_color));
        setLinksClickable(false);
        setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_FLAG_NO_FULLSCREEN);
        setIncludeFontPadding(false);
        // Adds the sentence-capitalisation flag to the existing input type rather than replacing
        // it.
        setInputType(getInputType() | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
    }

    /**.
     * constructor
     *
     * @param context context
     */
    public NoteTextView(Context context) {
        this(context, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = super.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // ACTION_UP is always reported as consumed; every other action keeps the superclass
            // result.
            result = true;
        }
        return result;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection ic = super.onCreateInputConnection(outAttrs);
        if (ic == null) {
            return null;
        }

        // Gives the input method the current selection and the cursor caps mode, so it starts from
        // the real cursor position.
        if (outAttrs != null) {
            outAttrs.initialSelStart = getSelectionStart();
            outAttrs.initialSelEnd = getSelectionEnd();
            int value = ic.getCursorCapsMode(getInputType());
            outAttrs.initialCapsMode = value;
        }

        InputConnectionProxy proxy = new InputConnectionProxy(ic);

        ClassLoader classLoader = ic.getClass().getClassLoader();
        Class<?>[] interfacesList = {InputConnection.class};

        // The proxy implements only InputConnection and uses the class loader of the real
        // connection; if the result is somehow not an InputConnection, the unwrapped connection is
        // returned.
        Object objectProxy = Proxy.newProxyInstance(classLoader, interfacesList, proxy);

        if (objectProxy instanceof InputConnection) {
            return (InputConnection) objectProxy;
        } else {
            return ic;
        }
    }

    static class InputConnectionProxy implements InvocationHandler {
        private InputConnection mInputConnection;
        public InputConnectionProxy(InputConnection inputConnection) {
            mInputConnection = inputConnection;
        }

        /**
         * Forwards every call to the wrapped input connection. When the input method asks to
         * delete one character before the cursor and there is no text before it, a DEL key
         * event is sent as well so the deletion still reaches the editor.
         *
         * @param proxy the proxy object
         * @param method the method by proxy
         * @param args the arrays of arg
         * @return the value of method called
         * @throws Throwable the exception of invoking
         */
        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            // A null method is answered with null and nothing is forwarded.
            if (method == null) {
                return null;
            }
            // The args length guard prevents indexing past a shorter argument array; the two
            // lengths arrive boxed and are read through toString.
            if ("deleteSurroundingText".equals(method.getName()) && args.length > 1) {
                int leftLength = Integer.parseInt(args[0].toString());
                int rightLength = Integer.parseInt(args[1].toString());
                if (leftLength == 1 && rightLength == 0) {
                    CharSequence charSequence = mInputConnection.getTextBeforeCursor(1, 0);
                    // len stays -1 when getTextBeforeCursor returns null, so only an empty result,
                    // with the cursor at the start, triggers the extra key events.
                    int len = -1;
                    if (charSequence != null) {
                        len = charSequence.length();
                    }
                    if (len == 0) {
                        // The DEL key down and up pair goes out before the original
                        // deleteSurroundingText call, which is still forwarded below.
                        mInputConnection.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,
                                KeyEvent.KEYCODE_DEL));
                        mInputConnection.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP,
                                KeyEvent.KEYCODE_DEL));
                    }
                }
            }
            try {
                return method.invoke(mInputConnection, args);
            } catch (InvocationTargetException e) {
                // An exception thrown by the real connection is logged. Boolean-returning methods
                // then return false, and any other method rethrows the underlying cause.
                Log.w(TAG, e.getCause().toString());
                if (method.getGenericReturnType() == boolean.class) {
                    return false;
                } else {
                    throw e.getCause();
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // With custom measuring off, the superclass measurement stands unchanged.
        if (!mIsNeedCutomMeasure) {
            return;
        }
        Layout l = getLayout();
        if (l != null) {
            // Example: a layout height of 30 with extended paddings 4 and 4 gives 38. If the
            // minimum dimension is 48, the height becomes 48. Without a layout, the superclass
            // height is kept.
            int measuredHeight = l.getHeight() + getExtendedPaddingBottom()
                    + getExtendedPaddingTop();
            int minHeight = getResources().getDimensionPixelSize(R.dimen.notecontent_textview_min_height);
            Log.v(TAG, getMinHeight() + "  " + minHeight);
            if (measuredHeight < minHeight) {
                measuredHeight = minHeight;
            }
            setMeasuredDimension(getMeasuredWidth(), measuredHeight);
        }
    }

    /**.
     * call this API to use standard measure method
     *
     * @param need need custom measure or not
     */
    public void setNeedCutomMeasure(boolean need) {
        mIsNeedCutomMeasure = need;
    }

    @Override
    public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
        Log.d(TAG, "onKeyMultiple " + keyCode);
        // Multiple-key events are reported as unhandled without reaching the superclass.
        return false;
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        int selStart = getSelectionStart();
        int selEnd = getSelectionEnd();
        CharSequence editCharSequence = this.getText() == null ? "" : this.getText();

        boolean hasFocus = this.isFocused();
        // Without focus the selection is ignored and the paste goes at the end of the text.
        if (!hasFocus) {
            selStart = editCharSequence.length();
            selEnd = editCharSequence.length();
        }

        // will not be negative
        int min = 0 > (selStart < selEnd ? selStart : selEnd) ? 0 : (selStart < selEnd ? selStart
                : selEnd);
        // Like min above, max is the larger of the two selection ends floored at 0. Example: start
        // 7 and end 3 give min 3 and max 7, and -1 and -1 give 0 and 0.
        int max = 0 > (selStart > selEnd ? selStart : selEnd) ? 0 : (selStart > selEnd ? selStart
                : selEnd);

        boolean result = false;
        switch (id) {
            // Both paste variants take the same path: the first clip item is coerced to text, so
            // formatting is not kept.
            case android.R.id.paste:
            case android.R.id.pasteAsPlainText:
                ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(
                        Context.CLIPBOARD_SERVICE);
                ClipData clipData = clipboard.getPrimaryClip();
                CharSequence clipTxt = null;
                if (clipData != null && clipData.getItemCount() > 0) {
                    ClipData.Item item = clipData.getItemAt(0);
                    clipTxt = item.coerceToText(getContext());
                }
                // Insertion is asynchronous; with no clip text nothing is inserted, but the
                // keyboard is still shown and the menu item counts as handled.
                if (clipTxt != null ) {
                    NotesPasteAsyncTask task = new NotesPasteAsyncTask();
                    task.execute(clipTxt, min, max);
                }
                InputMethodManager ims = (InputMethodManager) getContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                ims.showSoftInput(this, 0);
                result = true;
                break;
            default:
                break;
        }
        // Ids other than the two paste ids fall through to the superclass.
        return result ? true : super.onTextContextMenuItem(id);
    }

    private class NotesPasteAsyncTask extends AsyncTask<Object, Void, CharSequence> {
        Handler mHandler;
        {
            // The instance initializer binds the handler to the main looper, so the edit in
            // onPostExecute runs on the main thread in a later message.
            mHandler = new Handler(Looper.getMainLooper());
        }
        private int mMin;
        private int mMax;
        private CharSequence mText;
        @Override
        protected CharSequence doInBackground(Object... params) {
            mText = (CharSequence) params[0];
            // The params must arrive in the order text, min, max, matching the execute call in
            // onTextContextMenuItem.
            mMin = (int) params[1];
            mMax = (int) params[2];
            // the pasted text is limited to 8000 characters
            if (TextUtils.isEmpty(mText)) {
                // Null or empty clip text becomes an empty string, so the replace step deletes the
                // selected range.
                mText = "";
            } else if (mText.length() >= 8000) {
                // Example: 9500 characters are cut to the first 8000; exactly 8000 give an
                // equal-length subsequence.
                mText = mText.subSequence(0, 8000);
            }

            return mText;
        }

        @Override
        protected void onPostExecute(final CharSequence result) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        Editable content = getText();
                        if (content == null) {
                            return;
                        }

                        // Clamp mMax to the current content length
                        if (mMax > content.length()) {
                            // The text may have changed since the selection was read. Example:
                            // content length 20 with mMax 25 gives 20; mMin is not clamped.
                            mMax = content.length();
                        }

                        // When mMin equals mMax, the text is inserted at that point; otherwise it
                        // replaces the range.
                        content.replace(mMin, mMax, result);
                        // Example: mMin 3 with 5 pasted characters puts the cursor at 8, or at the
                        // end of the content if that is shorter.
                        int position = mMin + mText.length();
                        if (content.length() >= position) {
                            setSelection(position);
                        } else {
                            setSelection(content.length());
                        }
                    } catch (IndexOutOfBoundsException e) {
                        // Reached when the range is still invalid, for example mMin beyond a
                        // shortened text; the paste is dropped and the range and text are only
                        // logged.
                        if (result != null) {
                            String errorReport = "paste IndexOutOfBoundsException: min: " + mMin +
                                    " ;max: " + mMax + " ;result: " + result.toString();
                            Log.e(TAG, errorReport);
                        } else {
                            Log.e(TAG, "result is null, error!");
                        }
                    } catch (Exception e) {
                        if (result != null) {
                            String errorReport = "paste exception: min: " + mMin + " ;max: " +
                                    mMax + " ;result: " + result.toString();
                            Log.e(TAG, errorReport);
                        } else {
                            Log.e(TAG, "result is null, error!");
                        }
                    }
                }
            });
        }
    }
}
