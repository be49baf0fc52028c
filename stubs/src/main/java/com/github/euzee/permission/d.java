package com.github.euzee.permission;

/**
 * Stand-in for the euzee permission library's "denied" action (not served by Maven Central).
 */
public interface d {
    void a();
}
