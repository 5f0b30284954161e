/*
 * Lists the namespaces a command is addressed to; as with CommandName, toString yields the
 * lowercase wire name.
 */
package com.elverel.nativeapi.commands;

/**
 * Namespaces of commands
 *
 */
public enum CommandNamespace {
    TabSrv("tabsrv"),
    TabUi("tabui"),
    TabDoc("tabdoc"),
    ;
    
    private final String m_name;

    private CommandNamespace(String name) {
        m_name = name;
    }

    @Override
    public String toString() {
        return m_name;
    }
}
