package com.elverel.model.auditing;

/**
 * This enumeration is used to determine the action type of an activity.
 */
enum ActionType {
    ACTION_CREATE("Create"),
    ACTION_ACCESS("Access"),
    ACTION_UPDATE("Update"),
    ACTION_DELETE("Delete"),
    ACTION_PUBLISH("Publish"),
    ACTION_SEND_EMAIL("Send E-Mail");

    /**
     * Display label for the action; ACTION_SEND_EMAIL's label differs from its constant name.
     */
    private final String m_type;

    private ActionType(String type) {
        m_type = type;
    }

    String getActionType() {
        return m_type;
    }
}
