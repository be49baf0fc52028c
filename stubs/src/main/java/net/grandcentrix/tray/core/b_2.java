package net.grandcentrix.tray.core;

/**
 * Stand-in for a Tray migration: moves values into a preferences module.
 */
public interface b_2 {

    void a(net.grandcentrix.tray.b_2 target);
}
