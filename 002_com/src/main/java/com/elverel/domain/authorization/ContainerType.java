package com.elverel.domain.authorization;

/**
 * The kinds of item that contain authorizable content (and whose permissions the content may
 * take on). getValue gives the name as shown to clients, e.g. "Project".
 */
public enum ContainerType {
    Project("Project"),
    Database("Database"),
    Table("Table"),
    Collection("Collection"),
    PersonalSpace("PersonalSpace");

    private final String m_value;

    ContainerType(String value) {
        m_value = value;
    }

    public String getValue() {
        return m_value;
    }
}
