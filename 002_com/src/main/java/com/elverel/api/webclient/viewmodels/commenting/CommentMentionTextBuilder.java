package com.elverel.api.webclient.viewmodels.commenting;

import com.elverel.api.webclient.util.LocalizationHelper;
import com.elverel.domain.commenting.IComment;
import com.elverel.domain.mentions.Mention;
import com.elverel.domain.mentions.MentionType;
import com.elverel.domain.user.IUser;

import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * Replaces the mention markers in comment text with the friendly names of the mentioned users.
 */
public class CommentMentionTextBuilder implements ICommentTextBuilder
{
    final static String USER_REMOVED = "commenting.user_removed";
    /**
     * Every mention marker has this form, so target id 42 is searched as "@{42}" and becomes "@"
     * followed by a name.
     */
    final static String SEARCH_STRING = "@{%s}";
    final static String MENTION_STRING = "@%s";

    private final Map<Integer, IUser> m_userIdToUsersMap;
    private final LocalizationHelper m_localizationHelper;

    CommentMentionTextBuilder(Map<Integer, IUser> userIdToUsersMap, LocalizationHelper localizationHelper)
    {
        m_userIdToUsersMap = userIdToUsersMap;
        m_localizationHelper = localizationHelper;
    }

    @Override
    public String buildCommentText(IComment comment)
    {
        String newText = comment.getText();
        if (comment.getMentions() != null && !comment.getMentions().isEmpty()) {
            // This is looked up once per comment and only when there are mentions. Every user id
            // missing from the map shares it.
            final String userRemovedLocalizedString = m_localizationHelper.getLocalizedString(USER_REMOVED);
            for (Mention mention : comment.getMentions()) {
                // Each pass rewrites the text left by the previous pass. A repeated mention of the
                // same id finds nothing left to replace, so duplicates do no harm.
                newText = this.replaceMentionInCommentText(newText, mention, userRemovedLocalizedString);
            }
        } else {
            // With null or empty mentions the stored text comes back as is, markers included.
            return comment.getText();
        }
        return newText;
    }

    private String replaceMentionInCommentText(String currentText, Mention mention, String userRemovedLocalizedString)
    {
        String updatedText = currentText;

        /**
         * All mentions in the comment text take this form: @{userId}; the user ids of the given mentions
         * determine which username to display.
         *
         * If a user id does not match any of the retrieved users, then the username will be replaced
         * with the localized string for 'USER_REMOVED'.
         */
        if (MentionType.USER == mention.getMentionTargetType()) {
            final IUser user = m_userIdToUsersMap.get(mention.getMentionTargetId());
            // An id with no entry in the map shows the localized removed-user text instead of a
            // name.
            String userName = userRemovedLocalizedString;
            if (user != null) {
                userName = user.getSystemUser().getFriendlyName();
            }
            // Replaces every occurrence of the marker, not just the first. Mentions of other
            // target types leave the text unchanged.
            updatedText = StringUtils.replace(currentText, getSearchString(mention.getMentionTargetId()), getReplacementString(userName));
        }
        return updatedText;
    }

    private static String getSearchString(final int targetId)
    {
        // %s on an int gives plain decimal digits, so 1234 becomes "@{1234}" with no grouping
        // separators.
        return String.format(SEARCH_STRING, targetId);
    }

    private static String getReplacementString(final String name)
    {
        return String.format(MENTION_STRING, name);
    }
}
