package com.elverel.tim.client;

/**
 * One query parameter: a name and its value.
 */
public class Pair {
    private final String m_name;
    private final String m_value;

    public Pair(String name, String value) {
        m_name = name == null ? "" : name;
        m_value = value == null ? "" : value;
    }

    public String getName() {
        return m_name;
    }

    public String getValue() {
        return m_value;
    }
}
