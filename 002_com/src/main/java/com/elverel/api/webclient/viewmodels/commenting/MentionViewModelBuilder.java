/*
 * Converts domain mentions into mention view models. The static list method walks the mentions in
 * order. For each one, a short-lived builder captures the target type, the target id and the
 * optional mention id. The view model constructor then reads them back through the getters.
 */
package com.elverel.api.webclient.viewmodels.commenting;

import com.elverel.domain.mentions.Mention;
import com.elverel.domain.mentions.MentionType;

import java.util.ArrayList;
import java.util.List;

/**
 * View model builder for mentions for comments.
 */
final class MentionViewModelBuilder
{
    private final MentionType m_targetType;
    private final int m_targetId;
    private final Integer m_mentionId;

    private MentionViewModelBuilder (final MentionType mentionType, final int targetId, final Integer mentionId)
    {
        m_targetType = mentionType;
        m_targetId = targetId;
        m_mentionId = mentionId;
    }

    public static List<MentionViewModel> build (final List<Mention > mentions)
    {
        // A null or empty mention list yields null rather than an empty list, so callers must
        // handle null.
        if (mentions == null || mentions.size() == 0) {
            return null;
        }
        final List<MentionViewModel> result = new ArrayList<MentionViewModel>(mentions.size());

        for (final Mention mention : mentions) {
            final MentionViewModel model = build(mention);
            result.add(model);
        }

        return result;
    }

    private static MentionViewModel build (final Mention mention)
    {
        // An absent mention id becomes null, which is why the mention id is held as a boxed
        // Integer.
        final MentionViewModelBuilder builder = new MentionViewModelBuilder(mention.getMentionTargetType(),
                mention.getMentionTargetId(), mention.getMentionId().orElse(null));
        return new MentionViewModel(builder);
    }

    public MentionType getTargetType()
    {
        return m_targetType;
    }

    public int getTargetId()
    {
        return m_targetId;
    }

    public Integer getMentionId() {
        return m_mentionId;
    }
}
