/*
 * Enumerates log field keys. toString returns the hyphenated key, so SiteId prints as "site-id",
 * not as its constant name.
 */
package com.elverel.domain.slack.logging;

public enum LogVocabulary {
    Message("slack-message"),
    SiteId("site-id"),
    UserIds("user-ids"),
    Exception("exception"),
    SlackResponse("slack-response"),
    SlackMethod("slack-method")
    ;

    private final String m_key;

    LogVocabulary(String key) {
        m_key = key;
    }

    public String toString() { return m_key; }
}
