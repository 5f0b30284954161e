/*
 * Returns each comment's stored text unchanged, with no mention rewriting; the factory's plain
 * builder is this class.
 */
package com.elverel.api.webclient.viewmodels.commenting;

import com.elverel.domain.commenting.IComment;

public class CommentTextBuilder implements ICommentTextBuilder
{
    CommentTextBuilder()
    {
    }

    @Override
    public String buildCommentText(IComment comment)
    {
        return comment.getText();
    }
}
