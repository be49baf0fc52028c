/*
 * Inflates the remove-shell screen, shows its illustration through Glide, and opens
 * InstructionsActivity when instructions are requested.
 */
package com.sysania.fridaylock.presenters;

import android.content.Context;
import android.content.Intent;
import android.databinding.BaseObservable;
import android.databinding.DataBindingUtil;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sysania.fridaylock.R;
import com.sysania.fridaylock.binding.RemoveShellBinding;
import com.sysania.fridaylock.net.GlideHelper;
import com.sysania.fridaylock.views.activities.InstructionsActivity;

public class RemoveShellViewHolder extends BaseObservable {

  private final RemoveShellBinding binding;

  public RemoveShellViewHolder(ViewGroup container) {
    // Inflated with attachToRoot false, so the caller must add getRoot() to the container itself.
    binding = DataBindingUtil.inflate(LayoutInflater.from(container.getContext()), R.layout.fragment_remove_shell,
        container, false);
    binding.setViewModel(this);
    GlideHelper.withFragment(container.getContext())
        .load(Integer.valueOf(R.drawable.ic_remove_shell))
        .into(binding.removeImage);
  }

  public View getRoot() {
    return binding != null ? binding.getRoot() : null;
  }

  /**
   * Uses the clicked view's context to start the activity and does nothing when the view or its
   * context is null.
   */
  public void onInstructionsClicked(View view) {
    if (view != null && view.getContext() != null) {
      final Context context = view.getContext();
      context.startActivity(new Intent(context, InstructionsActivity.class));
    }
  }
}
