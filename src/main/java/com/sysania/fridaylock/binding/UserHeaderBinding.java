/*
 * Holds references to the views of a user header layout: the root, a header text, an avatar image
 * and a user name text. Three of these views are found by resource id through sViewsWithIds, and
 * the root is found by its binding position, for four slots in total. The user view model is kept
 * in a field with a getter and a setter. onFieldChange can set bit 0 for a whole-object change in
 * observed slot 0, and executeBindings only takes and clears the dirty flags, without updating any
 * view.
 */
package com.sysania.fridaylock.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.sysania.fridaylock.R;
import com.sysania.fridaylock.presenters.PersonViewModel;

public class UserHeaderBinding extends ViewDataBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;
  @Nullable
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    // Maps each resource id to its slot in the array returned by mapBindings, which is how
    // tvHeader, imgAvatar and tvUserName get indices 1, 2 and 3.
    sViewsWithIds.put(R.id.text_header, 1);
    sViewsWithIds.put(R.id.img_avatar, 2);
    sViewsWithIds.put(R.id.text_user_name, 3);
  }

  @Nullable
  private PersonViewModel user;
  @NonNull
  public final ImageView imgAvatar;
  @NonNull
  public final RelativeLayout rootLayout;
  @NonNull
  public final com.sysania.fridaylock.views.widgets.CustomTextView tvHeader;
  @NonNull
  public final com.sysania.fridaylock.views.widgets.CustomTextView tvUserName;
  // bit 0: user, bit 1: rebind everything
  private long dirtyFlags = -1;

  public UserHeaderBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
    super(bindingComponent, root, 1);
    final Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
    // Only the root's tag is cleared; the id-mapped views keep their tags.
    this.imgAvatar = (ImageView) bindings[2];
    this.rootLayout = (RelativeLayout) bindings[0];
    this.rootLayout.setTag(null);
    this.tvHeader = (com.sysania.fridaylock.views.widgets.CustomTextView) bindings[1];
    this.tvUserName = (com.sysania.fridaylock.views.widgets.CustomTextView) bindings[3];
    setRootTag(root);
    invalidateAll();
  }

  public void invalidateAll() {
    synchronized (this) {
      dirtyFlags = 0x2L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      if (dirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, Object variable) {
    return false;
  }

  public void setUser(@Nullable PersonViewModel user) {
    // Only stores the reference; it neither registers the user in slot 0 nor marks anything dirty.
    this.user = user;
  }

  @Nullable
  public PersonViewModel getUser() {
    return user;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
      case 0:
        return onUserChanged((PersonViewModel) object, fieldId);
    }
    return false;
  }

  private boolean onUserChanged(PersonViewModel user, int fieldId) {
    // Only field id 0 sets bit 0; any other property id returns false.
    if (fieldId == 0) {
      synchronized (this) {
        dirtyFlags |= 0x1L;
      }
      return true;
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    // Taking and zeroing the flags under the lock is what makes hasPendingBindings return false
    // after a pass.
    long dirtyFlags = 0;
    synchronized (this) {
      dirtyFlags = this.dirtyFlags;
      this.dirtyFlags = 0;
    }
  }
}
