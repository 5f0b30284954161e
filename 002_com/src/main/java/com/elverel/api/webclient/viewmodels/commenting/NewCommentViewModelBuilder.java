/*
 * Builds comment view models from domain comments. Each path creates mention view models, picks at
 * most one viz snapshot from the attachments and settles the comment text. It stores these in a
 * private builder instance that the view model constructor reads through its getters. The
 * single-comment build keeps the raw text and attaches the given user view models. The list builds
 * run each comment through a text builder chosen by the factory, either plain or
 * mention-rewriting, and attach no users.
 */
package com.elverel.api.webclient.viewmodels.commenting;

import com.elverel.api.webclient.util.LocalizationHelper;
import com.elverel.api.webclient.viewmodels.UserViewModel;
import com.elverel.domain.commenting.CommentAttachment;
import com.elverel.domain.commenting.CommentAttachmentType;
import com.elverel.domain.commenting.IComment;
import com.elverel.domain.user.IUser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * View model builder for comments.
 */
public final class NewCommentViewModelBuilder
{
    private final IComment m_comment;
    private final String m_commentText;
    private final List<MentionViewModel> m_mentionViewModels;
    private final VizSnapshotViewModel m_vizSnapshotViewModel;
    private final List<UserViewModel> m_userViewModels;

    private NewCommentViewModelBuilder(final IComment comment, final String commentText,
                                 final List<MentionViewModel> mentionViewModels,
                                 final VizSnapshotViewModel vizSnapshotViewModel,
                                 final List<UserViewModel> userViewModels)
    {
        m_comment = comment;
        m_commentText = commentText;
        m_mentionViewModels = mentionViewModels;
        m_vizSnapshotViewModel = vizSnapshotViewModel;
        m_userViewModels = userViewModels;
    }

    /**
     * Builds one comment with its users; the text is taken as stored, so mention markers are not
     * rewritten.
     */
    public static NewCommentViewModel build(IComment comment, List<UserViewModel> userViewModels)
    {
        final List<MentionViewModel> mentionViewModelList = MentionViewModelBuilder.build(comment.getMentions());
        final VizSnapshotViewModel vizSnapshotViewModel = buildVizSnapshotViewModel(comment.getAttachments());
        String commentText = comment.getText();
        final NewCommentViewModelBuilder builder = new NewCommentViewModelBuilder(comment, commentText,
                                                                                    mentionViewModelList,
                                                                                    vizSnapshotViewModel,
                                                                                    userViewModels);
        return new NewCommentViewModel(builder);
    }

    /**
     * Produces view models whose text is the stored comment text.
     */
    public static List<NewCommentViewModel> buildList(final List<IComment> comments)
    {
        final ICommentTextBuilder commentTextBuilder = CommentTextBuilderFactory.getInstance();
        return buildCommentList(comments, commentTextBuilder);
    }

    /**
     * Rewrites the mention markers in each comment's text with friendly names from the map, using
     * the localized removed-user text for ids missing from the map.
     */
    public static List<NewCommentViewModel> buildListWithMentionsText(
            final List<IComment> comments, Map<Integer, IUser> userIdToUsersMap, LocalizationHelper localizationHelper)
    {
        final ICommentTextBuilder commentTextBuilder =
                CommentTextBuilderFactory.getInstanceWithMentionText(userIdToUsersMap,localizationHelper);
        return buildCommentList(comments, commentTextBuilder);
    }

    private static List<NewCommentViewModel> buildCommentList(final List<IComment> comments,
                                                              final ICommentTextBuilder commentTextBuilder) {
        // The comments list must not be null; an empty list gives an empty result, and output
        // order matches input order.
        final List<NewCommentViewModel> commentViewModels = new ArrayList<NewCommentViewModel>(comments.size());

        for (IComment comment : comments) {
            final NewCommentViewModel newCommentViewModel = NewCommentViewModelBuilder.buildSingleComment(comment, commentTextBuilder);
            commentViewModels.add(newCommentViewModel);
        }

        return commentViewModels;
    }

    private static NewCommentViewModel buildSingleComment(IComment comment, final ICommentTextBuilder commentTextBuilder)
    {
        // The mention view model list is null when the comment has no mentions.
        final List<MentionViewModel> mentionViewModelList = MentionViewModelBuilder.build(comment.getMentions());
        final VizSnapshotViewModel vizSnapshotViewModel = buildVizSnapshotViewModel(comment.getAttachments());
        String commentText = commentTextBuilder.buildCommentText(comment);

        // No per-comment users are attached on the list paths.
        final NewCommentViewModelBuilder builder = new NewCommentViewModelBuilder(comment, commentText, mentionViewModelList, vizSnapshotViewModel, null);
        return new NewCommentViewModel(builder);
    }

    private static VizSnapshotViewModel buildVizSnapshotViewModel(final List<CommentAttachment> commentAttachments)
    {
        // If no attachments, just return null
        if (commentAttachments == null || commentAttachments.isEmpty()) {
            return null;
        }

        // Only the first attachment is considered
        if (commentAttachments.get(0).getAttachmentType() != CommentAttachmentType.VIZ_SNAPSHOT) {
            // A first attachment of any other type means no snapshot, even if a later attachment
            // is a viz snapshot.
            return null;
        }
        // The attachment id is used as the viz snapshot id for deriving the image and thumbnail
        // URLs.
        return VizSnapshotViewModelBuilder.build(commentAttachments.get(0).getAttachmentId());
    }

    public IComment getComment()
    {
        return m_comment;
    }

    public String getCommentText()
    {
        return m_commentText;
    }

    public List<MentionViewModel> getMentionViewModels()
    {
        return m_mentionViewModels;
    }

    /**
     * Returns the snapshot view model computed during build; no new object is created.
     */
    public VizSnapshotViewModel buildVizSnapshotViewModel()
    {
        return m_vizSnapshotViewModel;
    }

    public List<UserViewModel> getUserViewModels()
    {
        return m_userViewModels;
    }
}
