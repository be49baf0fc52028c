package com.github.euzee.permission;

/**
 * Stand-in for the euzee permission library's callback builder (not served by Maven Central):
 * a(d) sets the denied action, a(e) the granted action, a() builds the callback.
 */
public class a_2 {

    private d denied;
    private e granted;

    public a_2 a(d onDenied) {
        denied = onDenied;
        return this;
    }

    public a_2 a(e onGranted) {
        granted = onGranted;
        return this;
    }

    public i a() {
        final d onDenied = denied;
        final e onGranted = granted;
        return new i() {
            @Override
            public void a() {
                if (onGranted != null) {
                    onGranted.a();
                }
            }

            @Override
            public void b() {
                if (onDenied != null) {
                    onDenied.a();
                }
            }
        };
    }
}
