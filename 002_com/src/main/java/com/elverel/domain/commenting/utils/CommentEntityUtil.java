package com.elverel.domain.commenting.utils;

import com.elverel.domain.commenting.Comment;
import com.elverel.domain.commenting.CommentAttachment;
import com.elverel.domain.commenting.IComment;
import com.elverel.domain.commenting.entity.CommentAttachmentEntity;
import com.elverel.domain.commenting.entity.CommentEntity;
import com.elverel.domain.mentions.Mention;
import com.elverel.domain.mentions.entity.MentionEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This utility class contains static methods that can be used to convert {@link CommentEntity}
 * class object to a {@link IComment} class object.
 */
public class CommentEntityUtil {

    private static Logger s_logger = LoggerFactory.getLogger(CommentEntityUtil.class);

    /**
     * Returns {@link IComment} object from {@link CommentEntity} object
     * @param commentEntity {@link CommentEntity} object from which {@link IComment} object will be returned
     * @return {@link IComment} object
     */
    public static IComment getICommentFromCommentEntity(CommentEntity commentEntity) {
        // The entity's toString is logged at debug level here and again at info level after the
        // conversion.
        s_logger.debug(String.format("Converting comment entity obj into IComment. commentEntityObj=\"%s\"", commentEntity));

        // get list of comment attachments from comment attachment entities
        List<CommentAttachment> commentAttachments = toCommentAttachments(commentEntity.getCommentAttachments());

        // get list of mentions from mention entities
        List<Mention> mentions = toMentions(commentEntity.getMentions());

        IComment commentObj = new Comment(
            commentEntity.getId(),
            commentEntity.getUserId(),
            commentEntity.getCommentableId(),
            commentEntity.getCommentableType(),
            commentEntity.getComment(),
            commentEntity.getCreatedAt().getTime(),
            commentAttachments,
            mentions
        );

        s_logger.info(String.format("Comment entity object converted into IComment object. commentEntityObj=\"%s\" | commentObj=\"%s\"", commentEntity, commentObj));

        return commentObj;
    }

    /**
     * Keeps the entity order, and each attachment carries only its type and id.
     */
    private static List<CommentAttachment> toCommentAttachments(
            List<CommentAttachmentEntity> commentAttachmentEntities) {

        List<CommentAttachment> commentAttachments = new ArrayList<>();

        if (commentAttachmentEntities != null) {
            for (CommentAttachmentEntity commentAttachmentEntity : commentAttachmentEntities) {
                commentAttachments.add(new CommentAttachment(commentAttachmentEntity.getAttachmentType(),
                    commentAttachmentEntity.getAttachmentId()));
            }
        }

        return commentAttachments;
    }

    private static List<Mention> toMentions(List<MentionEntity> mentionEntities) {
        List<Mention> mentions = new ArrayList<>();
        if (mentionEntities != null) {
            for (MentionEntity mentionEntity : mentionEntities) {
                mentions.add(new Mention(mentionEntity.getTargetType(), mentionEntity.getTargetId(),
                        Optional.ofNullable(mentionEntity.getMentionId())));
            }
        }

        return mentions;
    }
}
