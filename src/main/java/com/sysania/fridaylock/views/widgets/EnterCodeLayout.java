/*
 * Builds a row of code fields from a pattern string: each '_' becomes a CustomEditText, and any
 * other character becomes a plain TextView separator. The same three listener objects serve every
 * field and find its place through editTexts. Text in a field moves focus forward, backspace in an
 * empty field moves it back, and a filled last field or enter reports the joined code to
 * OnCodeChangeListener. setup must run before activate, clear or deactivate.
 */
package com.sysania.fridaylock.views.widgets;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sysania.fridaylock.R;
import com.sysania.fridaylock.utils.AppUtils;

import java.util.ArrayList;

public class EnterCodeLayout extends LinearLayout {

    /**
     * Holds the fields in pattern order, without separators; getCode and the field lookups rely on
     * this order.
     */
    private final ArrayList<CustomEditText> editTexts = new ArrayList<>();
    private LayoutInflater inflater;
    private OnCodeChangeListener codeChangeListener;
    private boolean password;
    private boolean hideKeyboardOnComplete = true;

    public EnterCodeLayout(Context context) {
        super(context);
        init(context, null);
    }

    public EnterCodeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public EnterCodeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // The attributes are ignored; only the inflater for the field layout is prepared.
        inflater = LayoutInflater.from(getContext());
    }

    /**
     * Affects only fields built by later setup calls.
     */
    public void setIsPassword(boolean password) {
        this.password = password;
    }

    public void setup(String code, boolean hideKeyboardOnComplete, OnCodeChangeListener listener) {
        this.hideKeyboardOnComplete = hideKeyboardOnComplete;
        this.codeChangeListener = listener;

        // Clearing first makes setup a rebuild, so repeated calls don't add to old fields. "__-__"
        // gives 4 fields and 5 children.
        removeAllViews();
        editTexts.clear();

        for (char c : code.toCharArray()) {
            if (c == '_') {
                CustomEditText editText = createEditText();
                editTexts.add(editText);
                addView(editText);
            } else {
                addView(createSeparatorView(c));
            }
        }
    }

    public void activate() {
        // Throws if the pattern had no '_'. clear and deactivate share this precondition.
        CustomEditText editText = editTexts.get(0);
        editText.requestFocus();
        AppUtils.showKeyboard(editText);
    }

    private CustomEditText createEditText() {
        // The cast requires view_code_edit_text to have a CustomEditText root; the null root drops
        // that root's layout parameters.
        CustomEditText editText = (CustomEditText) inflater.inflate(R.layout.view_code_edit_text,
                null);

        if (password) {
            // Only the display is masked; the text itself is unchanged, so getCode returns the
            // real characters.
            editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }

        editText.setOnTextChangeListener(textChangeListener);
        editText.setOnKeyboardStateListener(keyboardStateListener);
        editText.setOnKeyboardButtonClickListener(keyboardButtonListener);
        return editText;
    }

    private TextView createSeparatorView(char c) {
        TextView separatorView = new TextView(getContext());
        separatorView.setText(String.valueOf(c));
        return separatorView;
    }

    private CustomEditText findNextField(CustomEditText box) {
        // Search by identity; a box not in the list keeps index 0 and is treated as the first
        // field.
        int index = 0;
        for (int ii = 0; ii < editTexts.size(); ii++) {
            if (box == editTexts.get(ii)) {
                index = ii;
            }
        }

        // The last field has no next one, so four fields and a box at index 3 give null.
        return (index < editTexts.size() - 1) ? editTexts.get(index + 1) : null;
    }

    private CustomEditText findPreviousField(CustomEditText box) {
        int index = 0;
        for (int ii = 0; ii < editTexts.size(); ii++) {
            if (box == editTexts.get(ii)) {
                index = ii;
            }
        }

        // The first field has no previous one and gives null.
        return (index != 0) ? editTexts.get(index - 1) : null;
    }

    public String getCode() {
        StringBuilder builder = new StringBuilder();
        for (CustomEditText editText : editTexts) {
            // Trimmed text is joined, so an empty field adds nothing: fields "1", "" and "3" give
            // "13".
            builder.append(editText.getText().toString().trim());
        }
        return builder.toString();
    }

    public void clear() {
        for (CustomEditText editText : editTexts) {
            // Clearing fires afterTextChanged, but the text listener returns early on empty text,
            // so focus doesn't jump while fields empty.
            editText.getText().clear();
        }

        editTexts.get(0).requestFocus();
    }

    @Override
    public void setEnabled(boolean enabled) {
        // super.setEnabled is not called, so only the fields change and the layout's own enabled
        // state stays the same.
        for (EditText editText : editTexts) {
            editText.setEnabled(enabled);
        }
    }

    public void deactivate() {
        CustomEditText customEditText = editTexts.get(0);
        AppUtils.hideKeyboard(customEditText);
    }

    public interface OnCodeChangeListener {
        void onCodeChanged(String code);
    }

    /**
     * Listeners for monitoring keyboard phase and
     * buttons
     */
    final CustomEditText.OnKeyboardStateListener keyboardStateListener = (box, visible) -> {
        // Only the back-release report has visible = false; focus-change reports are always true
        // and leave focus alone.
        if (!visible) {
            box.clearFocus();
        }
    };

    final CustomEditText.OnKeyboardButtonClickListener keyboardButtonListener = new CustomEditText.OnKeyboardButtonClickListener() {
        @Override
        public void onBackspacePressed(CustomEditText box) {
            // The key listener runs before the deletion, so in a field holding "5" the first
            // backspace deletes it and the second moves to the previous field.
            if (TextUtils.isEmpty(box.getText().toString())) {
                CustomEditText previousBox = findPreviousField(box);
                if (previousBox != null) {
                    // The cursor goes after any text already in the previous field.
                    previousBox.setSelection(previousBox.getText().length());
                    previousBox.requestFocus();
                }
            }
        }

        @Override
        public void onEnterPressed(CustomEditText editText) {
            // Enter reports the current code even when some fields are still empty.
            if (codeChangeListener != null) {
                codeChangeListener.onCodeChanged(getCode());
            }
        }
    };

    /**
     * Moves focus to the next field once a field is filled and
     * reports the code after the last one
     */
    final CustomEditText.OnTextChangeListener textChangeListener = new CustomEditText.OnTextChangeListener() {
        @Override
        public void onTextChanged(CustomEditText box, Editable textLength) {
            // Empty text after a deletion or clear neither moves focus nor reports.
            if (TextUtils.isEmpty(box.getText().toString())) {
                return;
            }

            // Any non-empty text moves on, whatever its length.
            CustomEditText nextBox = findNextField(box);
            if (nextBox != null) {
                nextBox.setSelection(nextBox.getText().length());
                nextBox.requestFocus();
            } else {
                // Filling the last field reports the code even if an earlier field is empty, which
                // gives a shorter code.
                if (hideKeyboardOnComplete) {
                    box.clearFocus();
                    AppUtils.hideKeyboard(box);
                }
                if (codeChangeListener != null) {
                    codeChangeListener.onCodeChanged(getCode());
                }
            }
        }
    };

}
