package com.elverel.domain.mentions.notifications.usernotifications;

import com.elverel.domain.commenting.CommentAttachmentType;
import com.elverel.domain.commenting.CommentableType;
import com.elverel.domain.commenting.IComment;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.vizsnapshot.service.IVizSnapshotDataService;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * A helper class that provides the {@code vizSnapshot} and the view thumbnail of a commented view for the
 * commenting mention notification formatters.
 */
@Component
public final class CommentingMentionUserNotificationHelper {
    private final Logger m_logger = LoggerFactory.getLogger(getClass());
    private final IVizSnapshotDataService m_vizSnapshotDataService;
    private final IWorkbookService m_workbookService;

    @Autowired
    CommentingMentionUserNotificationHelper(final IVizSnapshotDataService vizSnapshotDataService, final IWorkbookService workbookService) {
        m_vizSnapshotDataService = vizSnapshotDataService;
        m_workbookService = workbookService;
    }

    /**
     * @return a VizSnapshot image of type file if the comment has a VizSnapshotAttachment. Otherwise return null.
     */
    public File getVizSnapshot(final IAuthenticatedUser authUser, final IComment comment) {
        // get the first VizSnapshot attached to the comment
        return comment.getAttachments().stream()
                .filter(a -> a.getAttachmentType() == CommentAttachmentType.VIZ_SNAPSHOT)
                .findFirst()
                .map(attachment -> m_vizSnapshotDataService.getVizSnapshotImageFile(authUser, attachment.getAttachmentId()))
                .orElse(null);
    }

    /**
     * @return a view thumbnail image of type file, or null if it could not be generated.
     */
    public File getViewThumbnail(final IAuthenticatedUser authUser, final IComment comment) {
        // A non-VIEW type is only logged. The thumbnail request below still uses the commentable
        // id as a view id.
        if (comment.getCommentableType() != CommentableType.VIEW) {
            m_logger.error("Unexpected commentable type {}", comment.getCommentableType());
        }

        // Any failure becomes null, so a missing thumbnail never fails the notification. Callers
        // must handle null.
        try {
            return m_workbookService.getViewThumbnailAsFile(authUser, comment.getCommentableId(), null);
        } catch (final Exception e) {
            m_logger.warn("Could not generate view thumbnail authUser={}, viewId={}", authUser.getUserId(), comment.getCommentableId(), e);
            return null;
        }
    }
}
