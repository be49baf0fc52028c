/*
 * Combines a title, an optional value line and a checkbox in one inflated layout. The value line
 * is hidden whenever its text is empty. The checkbox is found through an id generated for each
 * instance, and init clears both the check and the value.
 */
package com.sysania.fridaylock.views.widgets;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sysania.fridaylock.R;

public class TwoLinesCheckText extends RelativeLayout {

    private int checkBoxId;

    public static void setTitle(TwoLinesCheckText view, String label) {
        TextView textView = (TextView) view.findViewById(R.id.custom_text_view);
        textView.setText(label);
    }

    public static void setValueText(TwoLinesCheckText view, String valueText) {
        view.setValue(valueText);
    }

    public static void setCheckedState(TwoLinesCheckText view, boolean checked) {
        // Writes to the checkbox only when the state differs.
        if (view.isChecked2() != checked) {
            view.setChecked(checked);
        }
    }

    /**
     * Clicks are attached to the container view, not to the checkbox.
     */
    public static void setClickListener(TwoLinesCheckText view, View.OnClickListener listener) {
        view.findViewById(R.id.container).setOnClickListener(listener);
    }

    public void setValue(String value) {
        TextView tv = (TextView) findViewById(R.id.custom_text_value);
        tv.setText(value);
        // Null or empty text hides the line; any other text shows it.
        tv.setVisibility(TextUtils.isEmpty(value) ? View.GONE : View.VISIBLE);
    }

    public boolean isChecked2() {
        return getCheckBox().isChecked();
    }

    public void setChecked(boolean isChecked) {
        getCheckBox().setChecked(isChecked);
    }

    public TwoLinesCheckText(Context context) {
        this(context, null);
    }

    public TwoLinesCheckText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TwoLinesCheckText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateViews();
    }

    private void inflateViews() {
        View view = inflate(getContext(), R.layout.two_lines_check_text, this);
        view.setClickable(true);
        CheckBox checkBox = (CheckBox) findViewById(R.id.cb_state);
        // The checkbox gets a generated id, and getCheckBox finds it by that id.
        checkBoxId = checkBox.generateViewId();
        checkBox.setId(checkBoxId);
    }

    public void init() {
        setChecked(false);
        setValue(null);
    }

    private CheckBox getCheckBox() {
        return (CheckBox) findViewById(checkBoxId);
    }
}
