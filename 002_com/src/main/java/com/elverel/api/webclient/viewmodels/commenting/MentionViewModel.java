package com.elverel.api.webclient.viewmodels.commenting;

import com.google.common.annotations.VisibleForTesting;

/**
 * targetType holds the enum constant name, such as "USER", not the enum itself.
 */
public class MentionViewModel
{
    public String targetType;
    public int targetId;
    /**
     * Null when the mention carries no id.
     */
    public Integer mentionId;

    public MentionViewModel() {

    }

    /** This should generally not be used in the non test scenario, it is retained here for simple testing of the class. */
    @VisibleForTesting
    public MentionViewModel (String targetType, int targetId, Integer mentionId) {
        this.targetType = targetType;
        this.targetId = targetId;
        this.mentionId = mentionId;
    }

    public MentionViewModel (final MentionViewModelBuilder builder)
    {
        // Stores name(), so the string matches the MentionType constant exactly.
        this.targetType = builder.getTargetType().name();
        this.targetId = builder.getTargetId();
        this.mentionId = builder.getMentionId();
    }

    public int getTargetId()
    {
        return targetId;
    }

    public Integer getMentionId() {
        return mentionId;
    }

    public String getTargetType()
    {
        return targetType;
    }
}
