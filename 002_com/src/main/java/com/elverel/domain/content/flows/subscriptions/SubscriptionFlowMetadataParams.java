/*
 * Final-field holder for who and what a flow subscription request concerns: the creating user, the
 * recipient user ids, a target id, the email subject and message, and an optional schedule id. The
 * constructor stores each value as given, and the values are only read afterwards.
 */
package com.elverel.domain.content.flows.subscriptions;

import java.util.List;

public class SubscriptionFlowMetadataParams {

    private final int m_creatorId;
    private final List<Integer> m_userIds;
    private final int m_targetId;
    private final String m_subject;
    private final String m_message;
    /**
     * Boxed, so null is allowed here, while the creator and target ids are primitives and always
     * hold a number.
     */
    private final Integer m_scheduleId;

    public SubscriptionFlowMetadataParams(final int creatorId,
            final List<Integer> userIds,
            final int targetId,
            final String subject,
            final String message,
            final Integer scheduleId) {
        m_creatorId = creatorId;
        m_userIds = userIds;
        m_targetId = targetId;
        m_subject = subject;
        m_message = message;
        m_scheduleId = scheduleId;
    }

    public int getCreatorId() {
        return m_creatorId;
    }

    public List<Integer> getUserIds() {
        return m_userIds;
    }

    public int getTargetId() {
        return m_targetId;
    }

    public String getSubject() {
        return m_subject;
    }

    public String getMessage() {
        return m_message;
    }

    public Integer getScheduleId() {
        return m_scheduleId;
    }

}
