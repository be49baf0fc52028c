/*
 * An edit text that sets the typeface from FontHelper in each constructor and turns focus changes,
 * back-key presses before the IME, key presses and text edits into calls on its small listener
 * interfaces. The keyboard state listener is told visible on any focus change and not visible when
 * back is released before the IME. The text and key listeners are not stored; each setter wraps
 * its listener in a TextWatcher or an OnKeyListener on the view.
 */
package com.sysania.fridaylock.views.widgets;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;

import com.sysania.fridaylock.utils.FontHelper;

public class CustomEditText extends AppCompatEditText {
    /**
     * Package-private and null until setOnKeyboardStateListener runs; both places that use it
     * check for null first.
     */
    OnKeyboardStateListener keyboardStateListener;

    public CustomEditText(Context con) {
        super(con);
        setTypeface(FontHelper.getTypeface(getContext()));
    }

    public CustomEditText(Context con, AttributeSet atts) {
        super(con, atts);
        setTypeface(FontHelper.getTypeface(getContext()));
    }

    public CustomEditText(Context con, AttributeSet atts, int defStyle) {
        super(con, atts, defStyle);
        setTypeface(FontHelper.getTypeface(getContext()));
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // The focused flag is not consulted, so the listener gets visible = true whether focus was
        // gained or lost.
        if (keyboardStateListener != null)
            keyboardStateListener.onKeyboardStateChanged(this, true);
    }

    public void setError(String error) {
        super.setError(error);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, @NonNull KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // Only ACTION_UP is reported, so one back press gives one callback rather than one for
            // down and one for up.
            if (event.getAction() == KeyEvent.ACTION_UP) {
                if (keyboardStateListener != null)
                    keyboardStateListener.onKeyboardStateChanged(this, false);
            }
        }
        // The event is not consumed here; what the superclass returns decides its handling.
        return super.onKeyPreIme(keyCode, event);
    }

    public void setOnKeyboardStateListener(OnKeyboardStateListener listener) {
        this.keyboardStateListener = listener;
    }

    /**
     * This interface represents the Text Change Listener
     * of this class
     */
    public interface OnTextChangeListener {
        void onTextChanged(CustomEditText box, Editable textLength);
    }

    /**
     * Listeners for monitoring keyboard phase and
     * buttons
     */
    interface OnKeyboardStateListener {
        void onKeyboardStateChanged(CustomEditText box, boolean visible);
    }

    interface OnKeyboardButtonClickListener {
        void onBackspacePressed(CustomEditText box);

        void onEnterPressed(CustomEditText box);
    }

    /**
     * Sets the text change listener for the view
     *
     * @param listener The listener to set
     */
    public void setOnTextChangeListener(OnTextChangeListener listener) {
        // Each call adds another TextWatcher without removing earlier ones; only afterTextChanged
        // forwards, passing the whole Editable.
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                listener.onTextChanged(CustomEditText.this, s);
            }
        });
    }

    /**
     * Sets the keyboard button listener for the view
     *
     * @param listener The listener to set
     */
    public void setOnKeyboardButtonClickListener(OnKeyboardButtonClickListener listener) {
        // setOnKeyListener replaces any earlier key listener, so only the last listener set here
        // is active.
        setOnKeyListener((v, keyCode, event) -> {
            // Key repeats also arrive as ACTION_DOWN, so holding delete reports onBackspacePressed
            // for each repeat.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DEL:
                        listener.onBackspacePressed(CustomEditText.this);
                        break;
                    case KeyEvent.KEYCODE_ENTER:
                        listener.onEnterPressed(CustomEditText.this);
                        break;
                }
            }

            // Returning false leaves the key unconsumed, so the deletion or newline still reaches
            // the text.
            return false;
        });
    }

    public boolean hasTrailingNewline() {
        // True only when the last character is a newline, for example "12\n" but not "12" or an
        // empty field.
        return getText().toString().endsWith("\n");
    }
}
