/*
 * Hosts the PIN code flow in PinCodeController and cancels the controller's timer when the
 * activity is destroyed. EnterPinCodeFlowType names the flow variants.
 */
package com.sysania.fridaylock.views.activities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.sysania.fridaylock.presenters.PinCodeController;

@SuppressLint("Registered")
public class EnterPinCodeActivity extends AppCompatActivity {

    private PinCodeController presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new PinCodeController(this);
    }

    /**
     * Five flow variants. Nothing in this activity reads them.
     */
    public enum EnterPinCodeFlowType {
        SET, CHANGE, ENTER, REMOVE, REENTER
    }

    @Override
    protected void onDestroy() {
        // presenter is set in onCreate, which runs before onDestroy, so it is non-null here.
        presenter.cancelTimer();
        super.onDestroy();
    }
}
