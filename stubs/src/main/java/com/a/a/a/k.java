package com.a.a.a;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for a custom event of the event-logging kit: a name and its attributes.
 */
public class k {

    final String name;
    final Map<String, String> attributes = new HashMap<>();

    public k(String name) {
        this.name = name;
    }

    public k a(String key, String value) {
        attributes.put(key, value);
        return this;
    }
}
