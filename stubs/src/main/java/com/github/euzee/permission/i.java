package com.github.euzee.permission;

/**
 * Stand-in for the euzee permission library's short callback (not served by Maven Central):
 * a() is called when the permissions are granted, b() when they are denied; both do nothing
 * unless overridden.
 */
public abstract class i {

    public void a() {
    }

    public void b() {
    }
}
