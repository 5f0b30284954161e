/*
 * Checks and rewrites user mentions in comment text, where a mentioned user appears as a
 * placeholder such as "@{42}". findValidMentions keeps the USER-type target ids whose users the
 * service returns for the authenticated user and who are licensed. filterMentionsById then selects
 * mentions by those ids. removeInvalidMentions turns the placeholders of the other users into
 * plain "@name" text. verifyTextContainsMentions requires every user mention to appear in the
 * text, and replaceMentionIdsWithFriendlyNames renders placeholders as names in one pass. The only
 * state these methods share is the injected user service and the logger.
 */
package com.elverel.domain.mentions.utils;

import com.google.common.base.Preconditions;
import com.elverel.domain.commenting.exceptions.errorcodes.CommentingErrorCode;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.mentions.Mention;
import com.elverel.domain.mentions.MentionType;
import com.elverel.domain.mentions.exceptions.IllegalMentionException;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;
import com.elverel.domain.user.exceptions.QueryUserDeniedBecauseOfLimitedUserVisibilityException;
import com.elverel.instrumentation.Instrumentation;
import com.elverel.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class UserMentionsHelper
{
    private static final String SEARCH_STRING = "@{%s}";
    private static final String MENTION_STRING = "@%s";
    /**
     * This meter gets 1 for each id with no user in the map and 0 for each id that resolves, so it
     * can show a miss rate.
     */
    private static final String USER_NOT_FOUND_METRIC_NAME = "service.commenting.mentions.replaceMentionIdsWithFriendlyNames.userNotFound";

    private final Logger m_logger = LoggerFactory.getLogger(UserMentionsHelper.class);
    private final IUserService m_userService;

    @Autowired
    public UserMentionsHelper(@Nonnull final IUserService userService)
    {
        m_userService = userService;
    }

    @Nonnull
    public Set<Integer> findValidMentions(final IAuthenticatedUser authUser, final List<Mention> mentionList)
    {
        final Set<Integer> validUserMentionIds = new HashSet<>();

        final Set<Integer> userIdList = findUserMentionIds(mentionList);
        // Every distinct USER-type id is looked up in one service call for the authenticated user.
        // The visibility exception goes through CheckedExceptionHandler here instead of being
        // declared by this method.
        final Collection<IUser> usersList = CheckedExceptionHandler.wrapUserVisibilityException(() -> m_userService.getUsersForIds(authUser, userIdList));

        // A null result is treated as no valid users. Any id that the service does not return is
        // left out of the result.
        if (usersList != null)
        {
            for (final IUser user : usersList)
            {
                if (isMentionAllowedOnUser(user))
                {
                    validUserMentionIds.add(user.getId());
                }
            }
        }

        // The Optional wrappers make a null mentionList log a count of 0 instead of failing.
        m_logger.debug("mentions={}, valid={}",
                       Optional.ofNullable(mentionList).orElseGet(Collections::emptyList).size(),
                       Optional.ofNullable(validUserMentionIds).orElseGet(Collections::emptySet).size());
        return validUserMentionIds;
    }

    @Nonnull
    private static Set<Integer> findUserMentionIds(final Collection<Mention> mentionList)
    {
        // Using a set removes duplicates, so two mentions of id 7 yield {7}. A null list gives an
        // empty set.
        final Set<Integer> userMentionIds = new HashSet<>();
        if (mentionList != null)
        {
            for (final Mention mention : mentionList)
            {
                if (isUserMention(mention))
                {
                    userMentionIds.add(mention.getMentionTargetId());
                }
            }
        }
        return userMentionIds;
    }

    @Nonnull
    private static List<Mention> findUserMentions(final Collection<Mention> mentionList)
    {
        // Unlike findUserMentionIds, this keeps each user mention with its order and duplicates,
        // since callers here work per mention.
        final List<Mention> userMentionList = new ArrayList<>();
        if (mentionList != null)
        {
            for (final Mention mention : mentionList)
            {
                if (isUserMention(mention))
                {
                    userMentionList.add(mention);
                }
            }
        }
        return userMentionList;
    }

    private static boolean isUserMention(final Mention mention)
    {
        return mention != null && mention.getMentionTargetType() == MentionType.USER;
    }

    private static boolean isMentionAllowedOnUser(final IUser user)
    {
        // Users that were not loaded (null) and unlicensed users never count as valid mention
        // targets.
        return user != null && !user.isUnlicensed();
    }

    // Mentions of targets not in the valid set are turned into plain "@name" text.
    public String removeInvalidMentions(final IAuthenticatedUser authUser, final String text, final List<Mention> mentionList, final Set<Integer> validMentionTargetIdList) throws QueryUserDeniedBecauseOfLimitedUserVisibilityException
    {
        // A null argument fails at once with a NullPointerException carrying the given message.
        Preconditions.checkNotNull(text, "text cannot be null");
        Preconditions.checkNotNull(mentionList, "mentionList cannot be null");
        Preconditions.checkNotNull(validMentionTargetIdList, "validMentionTargetIdList cannot be null");

        String sanitizedText = text;

        final List<Mention> userMentionList = findUserMentions(mentionList);
        final Set<Integer> userIdList = userMentionList.stream().map(Mention::getMentionTargetId).collect(Collectors.toSet());
        // This lookup is not wrapped, so a visibility denial propagates as the checked exception
        // this method declares.
        final Map<Integer, IUser> userIdToUserMap = m_userService.getUsersForIdsMap(authUser, userIdList);

        for (final Mention userMention : userMentionList)
        {
            int userId = userMention.getMentionTargetId();
            // For example, with valid ids {7}, mentions of 7 and 9, and user 9 named "Pat", the
            // text "hi @{7} @{9}" becomes "hi @{7} @Pat". A repeated invalid mention repeats a
            // replace that finds nothing.
            if (!validMentionTargetIdList.contains(userId))
            {
                // If the map has no user for this id, replaceMentionText leaves the placeholder
                // unchanged.
                IUser user = userIdToUserMap.get(userId);
                sanitizedText = replaceMentionText(sanitizedText, user);
            }
        }

        return sanitizedText;
    }

    @Nonnull
    private static String replaceMentionText(@Nonnull final String text, final IUser user)
    {
        String updatedText = text;
        if (user != null)
        {
            // StringUtils.replace swaps every occurrence of the placeholder, not just the first.
            updatedText = StringUtils.replace(text, getSearchString(user.getId()), getReplacementString(user.getSystemUser().getFriendlyName()));
        }

        return updatedText;
    }

    @Nonnull
    private static String getSearchString(final int targetId)
    {
        return String.format(SEARCH_STRING, targetId);
    }

    @Nonnull
    private static String getReplacementString(@Nonnull final String name)
    {
        return String.format(MENTION_STRING, name);
    }

    public void verifyMentionIsAllowedOnTarget(final IAuthenticatedUser authUser, final int userId)
    {
        // A missing user and an unlicensed user both raise NotFoundException, and only the error
        // code tells them apart.
        final IUser user = CheckedExceptionHandler.wrapUserVisibilityException(() -> m_userService.getUserForId(authUser, userId));
        if (user == null)
        {
            throw new NotFoundException(CommentingErrorCode.USER_NOT_FOUND, String.format("User not found. userId=%s", userId));
        }

        if (user.isUnlicensed())
        {
            throw new NotFoundException(CommentingErrorCode.USER_UNLICENSED, String.format("User is unlicensed. userId=%s", user.getId()));
        }
    }

    @Nonnull
    public List<Mention> filterMentionsById(final List<Mention> mentions, final Set<Integer> mentionIds)
    {
        // Mention type is not checked, so any mention whose target id is in the set is kept, in
        // the original order and with duplicates. A null argument gives an empty list.
        final List<Mention> validMentions = new ArrayList<>();
        if (mentions != null && mentionIds != null)
        {
            for (final Mention mention : mentions)
            {
                if (mentionIds.contains(mention.getMentionTargetId()))
                {
                    validMentions.add(mention);
                }
            }
        }
        return validMentions;
    }

    public void verifyTextContainsMentions(final String text, final List<Mention> mentions)
    {
        // Only USER-type mentions are checked, each distinct id once. An empty or null mention
        // list passes, and a null text fails for any user mention because StringUtils.contains
        // returns false.
        final Set<Integer> userMentionIds = findUserMentionIds(mentions);
        for (final Integer userMentionId : userMentionIds)
        {
            if (!StringUtils.contains(text, getSearchString(userMentionId)))
            {
                final String error = "User Mention Id not found in text: userMentionId=" + userMentionId;
                throw new IllegalMentionException(CommentingErrorCode.MENTION_NOT_SPECIFIED_IN_COMMENT_TEXT, error);
            }
        }
    }

    // Users missing from the map get defaultReplacementString instead of their name.
    @Instrumented("service.commenting.mentions.replaceMentionIdsWithFriendlyNames")
    @Nonnull
    public String replaceMentionIdsWithFriendlyNames(final String text, final Collection<Integer> userMentionIds, final Map<Integer, IUser> userIdToUserMap, final String defaultReplacementString)
    {
        // When any of the first three arguments is null, the result is an empty string, not null
        // and not the original text.
        String updatedText = "";
        if (text != null && userMentionIds != null && userIdToUserMap != null)
        {
            final List<String> searchList = new ArrayList<>();
            final List<String> replacementList = new ArrayList<>();
            // The search and replacement lists grow in step, so index i of each list belongs to
            // the same id, as replaceEach requires.
            for (final Integer mentionUserId : userMentionIds)
            {
                searchList.add(getSearchString(mentionUserId));
                final IUser user = userIdToUserMap.get(mentionUserId);
                if (user != null)
                {
                    final String friendlyName = user.getSystemUser().getFriendlyName();
                    replacementList.add(getReplacementString(friendlyName));
                    Instrumentation.meter(USER_NOT_FOUND_METRIC_NAME, 0L);
                }
                else
                {
                    replacementList.add(defaultReplacementString);
                    Instrumentation.meter(USER_NOT_FOUND_METRIC_NAME, 1L);
                    m_logger.warn("User not found to replace id with friendly name. userId={}", mentionUserId);
                }
            }
            final String[] searchArray = searchList.stream().toArray(String[]::new);
            final String[] replacementArray = replacementList.stream().toArray(String[]::new);
            // replaceEach works in a single pass, so a name that itself looks like "@{9}" is not
            // replaced again. For example, with ids [7, 9], only user 7 ("Pat") in the map and
            // default "@unknown", the text "@{7} and @{9}" becomes "@Pat and @unknown".
            updatedText = StringUtils.replaceEach(text, searchArray, replacementArray);
        }

        return updatedText;
    }

}
