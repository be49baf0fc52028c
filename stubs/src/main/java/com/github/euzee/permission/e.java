package com.github.euzee.permission;

/**
 * Stand-in for the euzee permission library's "granted" action (not served by Maven Central).
 */
public interface e {
    void a();
}
