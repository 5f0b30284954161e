package com.elverel.domain.online.notifications;

/**
 * What are the areas where notifications can be displayed?
 */
public enum NotificationArea {
    PreLogin("prelogin"),
    PostLogin("postlogin"),
    Content("content"),
    GettingStarted("gettingstarted"),
    ToastMasthead("toastmasthead");

    /**
     * The lowercase name is stored separately, so renaming a constant leaves getName output
     * unchanged.
     */
    private final String m_name;

    private NotificationArea(String name) {
        m_name = name;
    }

    public String getName() {
        return m_name;
    }
}
