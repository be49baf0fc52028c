/*
 * Wraps a SwitchButton and a label in one inflated layout, and clicking the layout's container
 * toggles the switch. The static helpers set the label, the text size and the checked state, and
 * attach change listeners. When a second callback is given, it runs after the listener on every
 * change. The switch is found through an id generated for each instance in init.
 */
package com.sysania.fridaylock.views.widgets;

import android.content.Context;
import android.databinding.InverseBindingListener;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sysania.fridaylock.R;
import com.kyleduo.switchbutton.SwitchButton;

public class SwitchWrapper extends RelativeLayout {

    private int switchId;

    public static void setLabel(SwitchWrapper view, String label) {
        TextView textView = (TextView) view.findViewById(R.id.custom_text_view);
        textView.setText(label);
    }

    public static void setTextSize(SwitchWrapper view, float size) {
        // A size of 0 keeps the layout's text size; any other size is taken in pixels.
        if (size != 0) {
            TextView textView = (TextView) view.findViewById(R.id.custom_text_view);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    public static void setupSwitch(SwitchWrapper view, CompoundButton.OnCheckedChangeListener listener,
            InverseBindingListener callback) {
        SwitchButton switchButton = view.getSwitch();
        // A click anywhere on the container flips the switch, which then reports through the
        // listener set below.
        view.findViewById(R.id.container).setOnClickListener(v -> switchButton.setChecked(!switchButton.isChecked()));
        if (callback == null) {
            switchButton.setOnCheckedChangeListener(listener);
        } else {
            switchButton.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (listener != null) {
                    listener.onCheckedChanged(buttonView, isChecked);
                }
                callback.onChange();
            });
        }
    }

    public static boolean isWrapperChecked(SwitchWrapper view) {
        return view.isChecked2();
    }

    public static void setWrapperChecked(SwitchWrapper view, boolean checked) {
        // Changes the switch only when the value differs, and then through setCheckedAnimated with
        // fireListener true.
        if (view.isChecked2() != checked) {
            view.setCheckedAnimated(checked, true);
        }
    }

    public boolean isChecked2() {
        return getSwitch().isChecked();
    }

    public SwitchWrapper(Context context) {
        this(context, null);
    }

    public SwitchWrapper(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwitchWrapper(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        View view = inflate(getContext(), R.layout.switch_wrapper, this);
        view.setClickable(true);
        SwitchButton switchButton = (SwitchButton) findViewById(R.id.custom_switch);
        // The inflated switch gets a freshly generated id, and getSwitch looks it up by that id
        // instead of by the layout id.
        switchId = switchButton.generateViewId();
        switchButton.setId(switchId);
    }

    private SwitchButton getSwitch() {
        return (SwitchButton) findViewById(switchId);
    }

    /**
     * fireListener chooses SwitchButton.setChecked over setCheckedImmediately; setCheckedSilently
     * below uses the NoEvent variants instead.
     */
    public void setCheckedAnimated(boolean isChecked, boolean fireListener) {
        if (fireListener) {
            getSwitch().setChecked(isChecked);
        } else {
            getSwitch().setCheckedImmediately(isChecked);
        }
    }

    public void setCheckedSilently(boolean isChecked, boolean withAnimation) {
        if (withAnimation) {
            getSwitch().setCheckedNoEvent(isChecked);
        } else {
            getSwitch().setCheckedImmediatelyNoEvent(isChecked);
        }
    }

}
