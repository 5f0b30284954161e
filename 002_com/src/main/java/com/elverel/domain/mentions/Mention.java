package com.elverel.domain.mentions;

import java.util.Optional;

/**
 * Represents a mention attached to a user generated post.  A mention contains
 * the target of the mention (ex: a USER) and the ID of the target.
 *
 */
public class Mention
{
    private final MentionType m_mentionTargetType;
    private final int m_mentionTargetId;
    /**
     * Held as an Optional rather than null; the two-argument constructor always fills it.
     */
    private final Optional<Integer> m_mentionId;

    /**
     * Constructor.
     * @param mentionTargetType
     *     The mention target type.
     * @param mentionTargetId
     *     The mention target id.
     */
    public Mention(final MentionType mentionTargetType, final int mentionTargetId)
    {
       // The target ID is used as the mention ID as well. For example, target 42 gives
       // Optional.of(42), so both getters report 42.
       this(mentionTargetType, mentionTargetId, Optional.of(mentionTargetId));
    }

    /**
     * Constructor.
     * @param mentionTargetType
     *     The mention target type.
     * @param mentionTargetId
     *     The mention target id.
     * @param mentionId
     *     The mention table id.
     */
    public Mention(final MentionType mentionTargetType,
                   final int mentionTargetId,
                   final Optional<Integer> mentionId)
    {
        m_mentionTargetType = mentionTargetType;
        m_mentionTargetId = mentionTargetId;
        m_mentionId = mentionId;
    }

    public MentionType getMentionTargetType()
    {
        return m_mentionTargetType;
    }

    public int getMentionTargetId()
    {
        return m_mentionTargetId;
    }

    public Optional<Integer> getMentionId()
    {
        return m_mentionId;
    }
}
