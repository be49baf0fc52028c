package net.grandcentrix.tray.core;

/**
 * Stand-in for Tray's storage type: where a module keeps its data.
 */
public interface i {

    enum a_2 {
        /**
         * Tray's own enum also has an UNDEFINED constant, which this stub lacks.
         */
        USER, DEVICE
    }
}
