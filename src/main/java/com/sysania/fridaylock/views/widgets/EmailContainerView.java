/*
 * An ItemListView for Email items that builds one view per email from profile_email_item and hands
 * the email to that view's data binding. setEmails is a static helper that passes a list to
 * setItems.
 */
package com.sysania.fridaylock.views.widgets;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.util.AttributeSet;
import android.view.View;

import com.sysania.fridaylock.R;
import com.sysania.fridaylock.binding.EmailLabelBinding;
import com.sysania.fridaylock.models.Email;

import java.util.ArrayList;

public class EmailContainerView extends ItemListView<Email> {
    public EmailContainerView(Context context) {
        super(context);
    }

    public EmailContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmailContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public static void setEmails(EmailContainerView view, ArrayList<Email> emails) {
        view.setItems(emails);
    }

    @Override
    protected View createItemView(Email item) {
        // A null root returns the view unattached, and layout parameters on the XML root element
        // are not applied.
        View module = inflate(getContext(), R.layout.profile_email_item, null);
        // The binding is the generated class for profile_email_item; setEmail gives the layout's
        // expressions this item.
        EmailLabelBinding binding = DataBindingUtil.bind(module);
        binding.setEmail(item);
        return module;
    }
}
