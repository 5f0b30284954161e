/*
 * Flattens a comment and the pieces prepared by the comment view model builder into final fields
 * with getters. The constructor reads everything from the builder at once. It converts the
 * commentable type enum to its name and the creation time to an ISO 8601 string.
 */
package com.elverel.api.webclient.viewmodels.commenting;

import com.elverel.domain.commenting.utils.TimeFormats;
import com.elverel.api.webclient.viewmodels.UserViewModel;

import java.util.Date;
import java.util.List;

public class NewCommentViewModel
{
    final int m_id;
    final int m_commentableId;
    final String m_commentableType;
    final String m_commentText;
    final Integer m_authorId;
    final String m_createdAt;
    final List<MentionViewModel> m_mentions;
    final VizSnapshotViewModel m_vizSnapshot;
    final List<UserViewModel> m_users;

    public NewCommentViewModel(final NewCommentViewModelBuilder builder)
    {
        m_id = builder.getComment().getId();
        m_commentableId = builder.getComment().getCommentableId();
        m_commentableType = builder.getComment().getCommentableType().name();
        // The text comes from the builder rather than the comment, so any mention substitution
        // done by a text builder is kept.
        m_commentText = builder.getCommentText();
        m_authorId = builder.getComment().getAuthorId();
        // The creation time is treated as epoch milliseconds, as java.util.Date expects, and
        // formatted as ISO 8601.
        m_createdAt = TimeFormats.ISO8601.formatDate(new Date(builder.getComment().getCreatedAt()));
        m_mentions = builder.getMentionViewModels();
        m_vizSnapshot = builder.buildVizSnapshotViewModel();
        // This is null for comments built through the list paths, which pass no user view models.
        m_users = builder.getUserViewModels();
    }

    public int getId()
    {
        return m_id;
    }

    public int getCommentableId()
    {
        return m_commentableId;
    }

    public String getCommentableType()
    {
        return m_commentableType;
    }

    public String getText()
    {
        return m_commentText;
    }

    public Integer getAuthorId()
    {
        return m_authorId;
    }

    public String getCreatedAt()
    {
        return m_createdAt;
    }

    public VizSnapshotViewModel getVizSnapshot()
    {
        return m_vizSnapshot;
    }

    public List<MentionViewModel> getMentions()
    {
        return m_mentions;
    }

    public List<UserViewModel> getUsers()
    {
        return m_users;
    }
}
