/*
 * Lists WiFi segment entries as bound rows inflated from a layout. Before ItemListView adds each
 * row, the row gets full width, a fixed height from a dimension, and margins.
 */
package com.sysania.fridaylock.views.widgets;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.sysania.fridaylock.R;
import com.sysania.fridaylock.binding.WifiSegmentBinding;
import com.sysania.fridaylock.models.WifiSegmentInfo;

import java.util.ArrayList;

public class WifiFwContainerView extends ItemListView<WifiSegmentInfo> {
    public WifiFwContainerView(Context context) {
        super(context);
    }

    public WifiFwContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WifiFwContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * Passes the list to ItemListView.setItems.
     */
    public static void setItems(WifiFwContainerView view, ArrayList<WifiSegmentInfo> items) {
        view.setItems(items);
    }


    @Override
    protected View createItemView(WifiSegmentInfo item) {
        View root = inflate(getContext(), R.layout.wifi_fw_item, null);
        WifiSegmentBinding binding = DataBindingUtil.bind(root);
        binding.setWifiSegment(item);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) root.getLayoutParams();
        // A row inflated without a parent has no layout params, so full-width params with the
        // item-size height are created here.
        if (params == null) {
            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    (int) getResources().getDimension(R.dimen.wifi_fw_item_size));
        }
        int v = (int) getResources().getDimension(R.dimen.wifi_fw_selectable_item_padding);
        int h = (int) getResources().getDimension(R.dimen.activity_horizontal_margin);
        // Horizontal margins use the activity margin and vertical margins use the selectable-item
        // padding; both new and existing params get them.
        params.setMargins(h, v, h, v);
        root.setLayoutParams(params);
        return root;
    }

    @Override
    protected boolean hasDivider() {
        return false;
    }
}
