/*
 * Enforces comment permissions by asking the authorization service about capabilities on the
 * entity being commented on. Each user check asks for read first and then for a specific comment
 * capability, and both failures become not-found exceptions with different error codes. Comment
 * authors and effective owners of the entity skip those capability checks when viewing or deleting
 * a single comment. Mention filtering runs as the site's service process user and narrows a list
 * of user ids in two passes.
 */
package com.elverel.domain.commenting.utils;

import com.google.common.collect.ImmutableSet;
import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.domain.authorization.Cap;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.commenting.CommentableType;
import com.elverel.domain.commenting.exceptions.CommentableEntityNotFoundException;
import com.elverel.domain.commenting.exceptions.errorcodes.CommentingErrorCode;
import com.elverel.domain.content.ContentNotFoundException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collection;
import java.util.Collections;
import java.util.Optional;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PermissionsHelper {

    private final IAuthorizationService m_authorizationService;
    private final Logger m_logger = LoggerFactory.getLogger(PermissionsHelper.class);

    public PermissionsHelper (IAuthorizationService authorizationService) {
        m_authorizationService = authorizationService;
    }

    /**
     * Service process users pass without any authorization call. Everyone else goes through the
     * int overload, which checks read and then view_comments.
     */
    public void verifyUserHasPermissionsToViewComments(IAuthenticatedUser authUser, int commentableId, CommentableType commentableType) {
        if (!authUser.isServiceProcessUser()) {
            verifyUserHasPermissionsToViewComments(authUser.getUserId(), commentableId, commentableType);
        }
    }

    /**
     * Verifies that the specified user can add comments against a specific commentable entity
     * @param userId - user with which permission will be checked
     * @param commentableEntityId - the id of the entity being commented on. For example, in the case of a view, the ID of the view.
     * @param commentableEntityType - the type of the entity for which comments are being retrieved. For example, {@link CommentableType}.VIEW
     * @throws {@link CommentableEntityNotFoundException} if the root entity is not found, or if the user does not have the add_comment capability
     */
    public void verifyUserHasPermissionsToAddComment(int userId, int commentableEntityId, CommentableType commentableEntityType) {
        verifyUserHasPermissionsForComments(userId, commentableEntityId, commentableEntityType, Cap.add_comment);
    }

    /**
     * Verifies that the specified user can view comments on a specific commentable entity
     * @param userId - user with which permission will be checked
     * @param commentableEntityId - the id of the entity being commented on. For example, in the case of a view, the ID of the view.
     * @param commentableEntityType - the type of the entity for which comments are being retrieved. For example, {@link CommentableType}.VIEW
     * @throws {@link CommentableEntityNotFoundException} if the root entity is not found, or if the user does not have the view_comments capability
     */
    public void verifyUserHasPermissionsToViewComments(int userId, int commentableEntityId, CommentableType commentableEntityType) {
        verifyUserHasPermissionsForComments(userId, commentableEntityId, commentableEntityType, Cap.view_comments);
    }

    private void verifyUserHasPermissionsForComments(int userId, int commentableEntityId, CommentableType commentableEntityType, Cap capability) {
        m_logger.debug(String.format(
                "Verifying if user has permissions for comments. userId=%s | " +
                        "commentableId=%s | commentableType=\"%s\"", userId, commentableEntityId, commentableEntityType));

        // The commentable type is mapped once, and both capability checks use the result.
        AuthorizableType authorizableType = CommentableType.toAuthorizableType(commentableEntityType);
        // Read is checked before the requested capability. A user who cannot read the entity gets
        // COMMENTABLE_ENTITY_NOT_FOUND rather than a permission error.
        if (!m_authorizationService.userHasCapabilityForContent(userId, authorizableType, commentableEntityId, Cap.read)) {
            throw new CommentableEntityNotFoundException(CommentingErrorCode.COMMENTABLE_ENTITY_NOT_FOUND,
                    String.format("Commentable entity was not found. commentableType=\"%s\" | commentableId=%s",
                            commentableEntityType.name(), commentableEntityId)
            );
        }
        // This check is reached only with read granted. It throws the same exception class, but
        // with INSUFFICIENT_COMMENTING_PERMISSIONS, so callers tell the two cases apart by error
        // code.
        if (!m_authorizationService.userHasCapabilityForContent(userId, authorizableType, commentableEntityId, capability)) {
            throw new CommentableEntityNotFoundException(CommentingErrorCode.INSUFFICIENT_COMMENTING_PERMISSIONS,
                    String.format("User does not have permission to %s. userId=%s | commentableType=\"%s\" | commentableId=%s",
                            capability.toString(), userId, commentableEntityType.name(), commentableEntityId)
            );
        }
        m_logger.info(String.format("User has permissions for comments. userId=%s | commentableId=%s | commentableType=\"%s\"",
                userId, commentableEntityId, commentableEntityType));
    }

    public void verifyUserHasPermissionsToViewComment(IAuthenticatedUser authUser, int commentableId, CommentableType commentableType, Integer commentAuthorId) {
        m_logger.info(String.format(
                "Verifying if user has permissions to view a comment. userId=%s | " +
                        "commentableId=%s | commentableType=\"%s\" | commentAuthorId=%s",
                authUser.getUserId(), commentableId, commentableType, commentAuthorId));

        try  {
            // The author test needs no service call, so it runs first. The ownership lookup
            // happens only for users who are not the author. Authors and effective owners return
            // here without the read or view_comments checks.
            if (isAuthorOfComment(authUser, commentAuthorId) || doesUserHaveAllPermissionsForComments(authUser, commentableId, commentableType)) {
                m_logger.info("User is Author or Content Owner. Authorized to view.");
                return;
            }
            // Anyone who is neither author nor owner needs view_comments. Service process users
            // pass this step, because the IAuthenticatedUser overload skips them.
            verifyUserHasPermissionsToViewComments(authUser, commentableId, commentableType);
            m_logger.info("User has permissions to view comments. Authorized to view.");
        } catch (CommentableEntityNotFoundException | ContentNotFoundException e ) {
            throw new NotFoundException(CommentingErrorCode.COMMENT_NOT_FOUND);
        }
    }

    private boolean verifyUserIsServiceProcessUser(IAuthenticatedUser authUser) {
        return authUser.isServiceProcessUser();
    }

    /**
     * Only service process users pass. Every other user gets PermissionDeniedException.
     */
    public void verifyIfUserCanDeleteAllComments(IAuthenticatedUser authUser) {
        m_logger.info("Verifying if user is a service process user. userId=0");

        if (!verifyUserIsServiceProcessUser(authUser)) {
            throw new PermissionDeniedException(CommentingErrorCode.INSUFFICIENT_COMMENTING_PERMISSIONS);
        }
        m_logger.info("Authorized to delete all comments.");
    }

    /**
     * The result depends on who the caller is. An author or owner simply returns. A caller who
     * fails the view check gets NotFoundException. A caller who can view, but is neither author
     * nor owner, gets PermissionDeniedException.
     */
    public void verifyUserHasPermissionsToDeleteComment(IAuthenticatedUser authUser, int commentableId, CommentableType commentableType, Integer commentAuthorId) {
        m_logger.info(String.format(
                "Verifying if user has permissions to delete a comment. userId=%s | " +
                        "commentableId=%s | commentableType=\"%s\" | commentAuthorId=%s",
                authUser.getUserId(), commentableId, commentableType, commentAuthorId));

        try  {
            if (isAuthorOfComment(authUser, commentAuthorId) || doesUserHaveAllPermissionsForComments(authUser, commentableId, commentableType)) {
                m_logger.info("User is Author or Content Owner. Authorized to delete.");
                return;
            }
            verifyUserHasPermissionsToViewComments(authUser, commentableId, commentableType);
        } catch (CommentableEntityNotFoundException | ContentNotFoundException e) {
            throw new NotFoundException(CommentingErrorCode.COMMENT_NOT_FOUND);
        }
        // This is reached only when the view check passed, so a non-author without ownership is
        // refused. That includes service process users, which skip the view check and land here.
        throw new PermissionDeniedException(CommentingErrorCode.INSUFFICIENT_COMMENTING_PERMISSIONS);
    }

    /**
     * Ownership comes entirely from the authorization service's isEffectiveOwner for the mapped
     * type and id.
     */
    public boolean doesUserHaveAllPermissionsForComments(IAuthenticatedUser authenticatedUser, int commentableId, CommentableType commentableType) {
        AuthorizableType authorizableType = CommentableType.toAuthorizableType(commentableType);

        return m_authorizationService.isEffectiveOwner(authenticatedUser, authorizableType, commentableId);
    }

    private boolean isAuthorOfComment(IAuthenticatedUser authUser, Integer commentAuthorId) {
        // A null author id never matches, so a comment with no known author falls through to the
        // ownership and view checks.
        if (commentAuthorId == null) return false;
        return commentAuthorId == authUser.getUserId();
    }

    public Set<Integer> getUsersWithPermissionsForMentions(IAuthenticatedUser authUser,
                                                           int commentableId,
                                                           CommentableType commentableType,
                                                           Collection<Integer> userIdList) {

        // The filter runs as the site's service process user, not as the caller, so the result
        // does not depend on the caller's own rights. The caller only supplies the site id.
        IAuthenticatedUser svcUser = m_authorizationService.getAuthenticatedServiceProcessUser(authUser.getSiteId());
        return getUsersWithPermissionsForComments(svcUser, commentableId, commentableType, Cap.view_comments, userIdList);
    }

    private Set<Integer> getUsersWithPermissionsForComments(IAuthenticatedUser authUser, int commentableId, CommentableType commentableType, Cap cap, Collection<Integer> userIdList) {
        m_logger.debug("Verifying if users have permissions for comments. userIdList={} | " +
                "commentableId={} | commentableType={}", userIdList, commentableId, commentableType);

        AuthorizableType authorizableType = CommentableType.toAuthorizableType(commentableType);

        // There are two passes, and the second one sees only the survivors of the first. For
        // example, for users {1,2,3}, where 1 and 2 can read and only 2 has view_comments, the
        // result is {2}.
        Set<Integer> userIdsWithPermissionsToViewContent = filterUsersWithCapability(authUser, authorizableType,
            commentableId, userIdList, Cap.read);
        Set<Integer> userIdsWithPermissions = filterUsersWithCapability(authUser, authorizableType, commentableId, userIdsWithPermissionsToViewContent, cap);

        // A null list or result is logged as size 0 instead of failing.
        m_logger.info("Users: {}; Users with Permissions: {}",
            Optional.ofNullable(userIdList)
                .orElseGet(Collections::emptyList).size(),
            Optional.ofNullable(userIdsWithPermissions)
                .orElseGet(Collections::emptySet).size()
        );

        return userIdsWithPermissions;
    }

    private Set<Integer> filterUsersWithCapability(IAuthenticatedUser authUser, AuthorizableType authorizableType,
                                                   int commentableId, Collection<Integer> userIdList, Cap capability) {
        // A null or empty list skips the service call and returns an empty immutable set. So if
        // nobody survives the read pass, the second pass makes no call.
        if (userIdList != null && !userIdList.isEmpty()) {
            return m_authorizationService.filterUsersWithCapabilityOnResource(authUser, userIdList,
                authorizableType, commentableId, capability);
        }
        return ImmutableSet.of();
    }
}
