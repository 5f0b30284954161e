/*
 * Holds a flow subscription's target, subject, message and either a list of user ids or a
 * subscriber count, with ids stored as strings and parsed back to Integers in the getters. Each
 * convenience constructor fills only one of userIds and subscriberCount and leaves the other null.
 */
package com.elverel.api.webclient.viewmodels;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.elverel.api.shared.utils.UtilMethods;

import java.util.List;
import java.util.stream.Collectors;

public class SubscriptionFlowMetadataViewModel
{
    private final String m_targetId;
    private final String m_subject;
    private final String m_message;
    private final List<String> m_userIds;
    private final Integer m_subscriberCount;

    public SubscriptionFlowMetadataViewModel(final Integer targetId, final String subject,
                                             final String message, final List<Integer> userIds)
    {
        // userIds must be non-null here because it is streamed directly; each Integer becomes its
        // decimal text, so 42 is stored as "42".
        this(String.valueOf(targetId), subject, message,
             userIds.stream().map(x -> String.valueOf(x)).collect(Collectors.toList()),
             null);
    }

    public SubscriptionFlowMetadataViewModel(final Integer targetId, final String subject,
                                             final String message, final Integer subscriberCount)
    {
        // Guards a null targetId so it stays null rather than becoming text; userIds is left null.
        this(targetId == null ? null : String.valueOf(targetId), subject, message, null, subscriberCount);
    }

    @JsonCreator
    public SubscriptionFlowMetadataViewModel(@JsonProperty("targetId") final String targetId,
                                             @JsonProperty("subject") final String subject,
                                             @JsonProperty("message") final String message,
                                             @JsonProperty("userIds") final List<String> userIds,
                                             @JsonProperty("subscriberCount") final Integer subscriberCount)
    {
        m_targetId = targetId;
        m_subject = subject;
        m_message = message;
        m_userIds = userIds;
        m_subscriberCount = subscriberCount;
    }

    public Integer getTargetId()
    {
        // A null target returns null before UtilMethods.fromString is reached.
        if (m_targetId == null)
        {
            return null;
        }
        return UtilMethods.fromString(m_targetId);
    }

    public String getSubject()
    {
        return m_subject;
    }

    public String getMessage()
    {
        return m_message;
    }

    /**
     * Returns a new list per call, or null when no user ids were stored, as happens with the
     * count-based constructor.
     */
    public List<Integer> getUserIds()
    {
        return m_userIds == null
                ? null : m_userIds.stream().map(x -> UtilMethods.fromString(x)).collect(Collectors.toList());
    }

    public Integer getSubscriberCount()
    {
        return m_subscriberCount;
    }
}
