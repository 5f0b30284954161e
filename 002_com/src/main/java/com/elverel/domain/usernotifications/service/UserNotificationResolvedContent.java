/*
 * Holds the result of resolving a notification's content: a target URL, the target entity's type
 * and id, and a map of resolved values. All of these are set only in the constructor.
 */
package com.elverel.domain.usernotifications.service;

import com.elverel.domain.usernotifications.models.TableauEntityType;

import java.util.Map;

public class UserNotificationResolvedContent {

    private final String m_targetUrl;

    private final Map<String, Object> m_content;

    private Integer m_targetId;

    private TableauEntityType m_targetType;

    public UserNotificationResolvedContent(final String targetUrl, TableauEntityType targetType, Integer targetId, final Map<String, Object> resolvedContent) {
        m_targetUrl = targetUrl;
        m_targetType = targetType;
        m_targetId = targetId;
        // The caller's map is kept as the same reference, not copied, so later changes to it show
        // through getResolvedContent.
        m_content = resolvedContent;
    }

    public String getTargetUrl() {
        return m_targetUrl;
    }

    public Map<String, Object> getResolvedContent() {
        return m_content;
    }

    public TableauEntityType getTargetType() {
        return m_targetType;
    }

    public Integer getTargetId() {
        return m_targetId;
    }
}
