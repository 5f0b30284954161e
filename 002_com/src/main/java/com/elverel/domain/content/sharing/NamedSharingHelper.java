/*
 * Splits share recipients into successful and failed lists, looking up all their ids through the
 * user service in one batch call. Each recipient is then matched to a fetched user by id. It fails
 * when there is no match or the matched user has a null or empty email. Otherwise it is kept as a
 * USER recipient, and input order is preserved in both lists.
 */
package com.elverel.domain.content.sharing;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Helper class containing logic specific to named recipients
 */
class NamedSharingHelper {
    private final IUserService m_userService;

    public NamedSharingHelper(IUserService userService) {
        m_userService = userService;
    }

    /**
     * @return the 'recipients' split into valid and failed ones.
     */
    public ShareContentResult checkValidityForRecipients(IAuthenticatedUser authUser,
                                                         final List<ShareContentRecipient> recipients) {
        final ShareContentResult resultForUsers = checkValidityForUsers(authUser, recipients);
        return resultForUsers;
    }

    /**
     * @return the 'users' split into valid and failed ones.
     */
    private ShareContentResult checkValidityForUsers(IAuthenticatedUser authUser, List<ShareContentRecipient> users) {
        List<ShareContentRecipient> successfulRecipients = new ArrayList<>();
        List<FailedShareContentRecipient> failedRecipients = new ArrayList<>();
        
        // Guava's transform returns a lazy view, so ids are read from the recipients as the
        // service iterates the list.
        List<Integer> allUserIds = Lists.transform(users, ShareContentRecipient::getRecipientId);
        // A recipient whose id is absent from the returned list is reported below as not found.
        List<IUser> usersFound = CheckedExceptionHandler.wrapUserVisibilityException(
                () -> m_userService.getUsers(authUser, allUserIds));

        for (ShareContentRecipient user : users) {
            final IUser targetUser = getUser(user, usersFound);
            if (targetUser == null) {
                failedRecipients.add(new FailedShareContentRecipient(user.getRecipientId(), ShareContentRecipientType.USER, CommonErrorCode.SITE_USER_NOT_FOUND.getErrorCode()));
                continue;
            }

            // A user who exists but has no email still fails, with its own error code.
            if (Strings.isNullOrEmpty(targetUser.getEmail())) {
                failedRecipients.add(new FailedShareContentRecipient(user.getRecipientId(), ShareContentRecipientType.USER, CommonErrorCode.USER_INVALID_EMAIL_ADDRESS.getErrorCode()));
                continue;
            }

            // The recipient is rebuilt with type USER whatever type the input carried; duplicate
            // ids each produce their own entry.
            successfulRecipients.add(new ShareContentRecipient(user.getRecipientId(), ShareContentRecipientType.USER));
        }

        return new ShareContentResult(successfulRecipients, failedRecipients);
    }

    // Returns null when no found user matches the recipient's id
    private IUser getUser(ShareContentRecipient user, List<IUser> usersFound) {
        // A linear scan for each recipient, so the loop costs recipients times found users; the
        // first match wins.
        for (IUser userFound : usersFound) {
            if (userFound.getId() == user.getRecipientId())
                return userFound;
        }
        return null;
    }

}
