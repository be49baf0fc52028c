/*
 * Holds editable email rows. Each row is inflated from a layout, bound to an Email, and tagged
 * with its binding so later passes can reach its text field. Rows come either from setEmails
 * through ItemListView or one at a time from addEmail. A field is checked when it loses focus and
 * gets a red underline if it holds non-empty text that is not a valid email. init re-checks every
 * row, and getEmails collects the non-empty texts.
 */
package com.sysania.fridaylock.views.widgets;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.sysania.fridaylock.R;
import com.sysania.fridaylock.binding.EmailEditBinding;
import com.sysania.fridaylock.models.Email;
import com.sysania.fridaylock.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class RemovableEmailContainerView extends ItemListView {


    public static void setEmails(RemovableEmailContainerView view, ArrayList<Email> lockAssignedEmails) {
        view.setItems(lockAssignedEmails);
    }

    /**
     * Applied to a row's remove button when that row is created, so it must be set before rows are
     * added.
     */
    private View.OnClickListener removeClickListener = null;

    @Override
    protected View createItemView(Object item) {
        return createEmailView((Email) item);
    }

    public RemovableEmailContainerView(Context context) {
        super(context);
    }

    public RemovableEmailContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RemovableEmailContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Makes the container visible first, so createEmailView sees it visible and gives the new
     * field focus.
     */
    public void addEmail(Email email) {
        if (getVisibility() == GONE) {
            setVisibility(VISIBLE);
        }
        View view = createEmailView(email);
        addItemView(view);
    }

    protected View createEmailView(Email email) {
        View root = inflate(getContext(), R.layout.profile_removable_email_item, null);
        EmailEditBinding binding = DataBindingUtil.bind(root);
        binding.setEmail(email);
        binding.removeButton.setOnClickListener(removeClickListener);
        // Losing focus validates the field. Gaining focus clears the background, which removes any
        // red underline.
        binding.emailEdit.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                validateField(v);
            } else {
                v.setBackground(null);
            }
        });
        if (getVisibility() == VISIBLE) {
            binding.emailEdit.requestFocus();
        }
        root.setTag(binding);
        return root;
    }

    /**
     * Empty text counts as valid. Only non-empty invalid text gets the underline; a valid field's
     * background is left unchanged.
     */
    private boolean validateField(View view) {
        boolean valid;
        Editable text = ((CustomEditText) view).getText();
        valid = TextUtils.isEmpty(text) || AppUtils.isValidEmail(text);
        if (!valid) {
            view.setBackground(getResources().getDrawable(R.drawable.red_underline));
        }
        return valid;
    }


    public void setClickListener(OnClickListener listener) {
        removeClickListener = listener;
    }

    // Validates every email field and returns whether all of them are valid
    public boolean init() {
        // Uses &= instead of stopping at the first failure, so every invalid field gets marked.
        boolean valid = true;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getTag() != null) {
                EmailEditBinding binding = (EmailEditBinding) child.getTag();
                valid &= validateField(binding.emailEdit);
            }
        }
        return valid;
    }

    public List<String> getEmails() {
        List<String> ret = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Children without a binding tag are skipped, and empty fields are left out of the
            // result.
            if (child.getTag() != null) {
                EmailEditBinding binding = (EmailEditBinding) child.getTag();
                if (!TextUtils.isEmpty(binding.emailEdit.getText().toString())) {
                    ret.add(binding.emailEdit.getText().toString());
                }
            }
        }
        return ret;
    }
}
