/*
 * A vertical LinearLayout that rebuilds its children from a list. setItems clears it, turns each
 * model into a view through the subclass's createItemView, and appends that view followed by an
 * inflated divider. It then shows itself only when the list has items.
 */
package com.sysania.fridaylock.views.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.sysania.fridaylock.R;

import java.util.ArrayList;

public abstract class ItemListView<T> extends LinearLayout {

  ItemListView(Context context) {
    super(context);
    init();
  }

  ItemListView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  ItemListView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init();
  }

  private void init() {
    // Starts hidden, so a list that has not been filled takes no space.
    setVisibility(GONE);
    setOrientation(LinearLayout.VERTICAL);
  }

  void setItems(ArrayList<T> models) {
    removeAllViews();

    // Null and empty lists both hide the view after its old children are removed.
    if (models == null || models.size() == 0) {
      setVisibility(GONE);
    } else {
      for (int i = 0, n = models.size(); i < n; i++) {
        addItemView(toView(models.get(i)));
      }

      setVisibility(VISIBLE);
    }
  }

  protected void addItemView(View view) {
    addView(view);
    // A divider follows every item, the last one included; a subclass returns false from
    // hasDivider to drop them.
    if (hasDivider()) {
      addDivider();
    }
  }

  protected boolean hasDivider() {
    return true;
  }

  private void addDivider() {
    inflate(getContext(), R.layout.divider_view, this);
  }

  protected abstract View createItemView(T model);

  private View toView(T model) {
    return createItemView(model);
  }

}
