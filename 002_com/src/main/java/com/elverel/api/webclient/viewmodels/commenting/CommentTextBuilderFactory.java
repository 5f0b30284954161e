/*
 * Chooses which comment text builder to create: a plain pass-through one, or one that rewrites
 * mention markers using a map of users keyed by user id and a localization helper.
 */
package com.elverel.api.webclient.viewmodels.commenting;

import com.elverel.api.webclient.util.LocalizationHelper;
import com.elverel.domain.user.IUser;

import java.util.Map;

public class CommentTextBuilderFactory
{
    static ICommentTextBuilder getInstance()
    {
        return new CommentTextBuilder();
    }

    static ICommentTextBuilder getInstanceWithMentionText(Map<Integer, IUser> userIdsToUsersMap, LocalizationHelper localizationHelper)
    {
        return new CommentMentionTextBuilder(userIdsToUsersMap, localizationHelper);
    }
}
