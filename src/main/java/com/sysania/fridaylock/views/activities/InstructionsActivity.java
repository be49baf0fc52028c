package com.sysania.fridaylock.views.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;

import com.sysania.fridaylock.presenters.InstructionsPresenter;

public class InstructionsActivity extends AppCompatActivity {

    private InstructionsPresenter presenter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.presenter = new InstructionsPresenter(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The presenter sees every key press first. It handles Back itself (web history first,
        // then close), so Back is consumed here; other keys go on to super.
        if (this.presenter != null) {
            this.presenter.handleKeyEvent(keyCode, event);
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

}
