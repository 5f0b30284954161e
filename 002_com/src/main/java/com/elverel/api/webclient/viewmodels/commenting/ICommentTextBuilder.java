/*
 * Defines the single operation that turns a comment into the text to display.
 */
package com.elverel.api.webclient.viewmodels.commenting;

import com.elverel.domain.commenting.IComment;

public interface ICommentTextBuilder
{
    String buildCommentText(IComment comment);
}
