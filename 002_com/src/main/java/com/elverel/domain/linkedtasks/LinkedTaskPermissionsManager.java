package com.elverel.domain.linkedtasks;

import com.google.common.collect.ImmutableMap;
import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.domain.authorization.Cap;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.UserCannotSeeException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.linkedtasks.entity.LinkedTaskEntity;
import com.elverel.domain.linkedtasks.entity.LinkedTaskStepEntity;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Handles verifying permissions on linked task requests.
 */
@Component
public class LinkedTaskPermissionsManager {

  protected Logger m_logger = LoggerFactory.getLogger(LinkedTaskPermissionsManager.class);
  private final IAuthorizationService m_authorizationService;
  private final LinkedTaskContentServiceFactory m_linkedTaskContentServiceFactory;
  /**
   * Only Flow maps to an authorizable type. verifyReadContentPermissions uses this map for its
   * capability check.
   */
  private Map<ILinkedTaskStep.ContentType, AuthorizableType> m_linkedTaskContentToAuthorizeableType =
    ImmutableMap.of(ILinkedTaskStep.ContentType.Flow, AuthorizableType.FLOW);

  @Autowired
  public LinkedTaskPermissionsManager(
      IAuthorizationService authorizationService,
      LinkedTaskContentServiceFactory linkedTaskContentServiceFactory
  ) {
    m_authorizationService = authorizationService;
    m_linkedTaskContentServiceFactory = linkedTaskContentServiceFactory;
  }

  /**
   * To run a linked task, the user must have a "run now" capability for all content contained in
   * its steps. Throws an exception if the user does not have permissions for all the content.
   *
   * @param user     The user to verify permissions for.
   * @param linkedTask The task that the user will run
   * @throws com.elverel.domain.exceptions.PermissionDeniedException if user does not have requisite permissions
   *                                                              for all of the task's steps.
   */
  void verifyRunPermissionsForLinkedTask(
      IAuthenticatedUser user,
      LinkedTaskEntity linkedTask
  ) {

    // The bypass applies only when the user belongs to the task's own site, and it skips every
    // per-step check.
    if(isServiceProcessUserOrSystemAdmin(user, linkedTask.getSiteId())) return;

    // group content ids by type of content then check permissions across each type
    for (ILinkedTaskStep.ContentType contentType : ILinkedTaskStep.ContentType.values()) {
      // One content-service call per content type present. Example: steps Flow 5 and Flow 9 give
      // one call with [5, 9]. Types with no steps are skipped, so an unregistered type is never
      // looked up and cannot throw here.
      List<Integer> contentIds = linkedTask.getSteps().stream()
        .filter(step -> step.getContentType().equals(contentType))
        .map(step -> step.getContentId())
        .collect(Collectors.toList());
      if (!contentIds.isEmpty()) {
        ILinkedTaskContentService contentService =
            m_linkedTaskContentServiceFactory.getContentService(contentType);
        contentService.verifyRunPermissionsForContent(user, contentIds);
      }
    }
  }

  /**
   * The calling user must be a creator or administrator, or the service process user or system
   * administrator of the site, in order to create linked tasks.
   *
   * @param user   The user to verify permissions for.
   * @param siteId The site ID within which we are checking permissions.
   * @throws com.elverel.domain.exceptions.PermissionDeniedException If the user is an
   *                                                                         unauthorized user.
   */
  void verifyCreatePermissions(IAuthenticatedUser user, int siteId) {
    // Creator-or-admin status is checked without the site ID. The site match applies only to the
    // service process user and system admin branch.
    boolean isCreatorOrAdmin = m_authorizationService.userIsCreatorOrAdmin(user);

    // Only creators/admins, the service process user and system admins may create linked tasks.
    if (!(isCreatorOrAdmin || isServiceProcessUserOrSystemAdmin(user, siteId))) {
      throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS);
    }
  }

  /**
   * Verifies that the user can run the content of a single linked task step.
   *
   * For performing permissions on the run operation of a whole linked task, see
   * verifyRunPermissionsForLinkedTask()
   *
   * @param user   The user to verify permissions for.
   * @param linkedTaskStep   The linked task step that permissions will be verified on.
   * @throws com.elverel.domain.exceptions.PermissionDeniedException If the user is an
   *                                                                         unauthorized user.
   */
  void verifyRunPermissionsForStep(
      IAuthenticatedUser user,
      LinkedTaskStepEntity linkedTaskStep) {
    // Unlike the whole-task check, this has no bypass for the service process user or system
    // admins. Every user is checked by the content service.
    if (linkedTaskStep == null) {
      throw new IllegalArgumentException("Linked task step must not be null for verifyLinkedTaskPermissionsForStep");
    }
    List<Integer> contentIds = Collections.singletonList(linkedTaskStep.getContentId());
    final ILinkedTaskStep.ContentType contentType = linkedTaskStep.getContentType();
    m_linkedTaskContentServiceFactory.getContentService(contentType).verifyRunPermissionsForContent(user, contentIds);
  }

  /**
   * The service process user and system administrators of the site may always schedule tasks on
   * linked task content steps; other users are checked by the content type's service.
   *
   * @param user   The user to verify permissions for.
   * @param siteId The site ID within which we are checking permissions.
   * @param contentType the LinkedTaskEntity contentType
   * @param contentId the contentId of the corresponding contentType table
   * @throws com.elverel.domain.exceptions.PermissionDeniedException If the user is an
   *                                                                         unauthorized user.
   */
  void verifySchedulePermissions(IAuthenticatedUser user, int siteId, ILinkedTaskStep.ContentType contentType, int contentId) {
    // Looked up before the bypass, so an unregistered content type throws even for the service
    // process user or a system admin.
    ILinkedTaskContentService contentService =
        m_linkedTaskContentServiceFactory.getContentService(contentType);

    if(isServiceProcessUserOrSystemAdmin(user, siteId)) return;

    // contentType specific permission handling
    contentService.verifySchedulePermissions(user, contentId);
  }

  /**
   * @param user   The user to verify permissions for.
   * @param siteId The site ID within which we are checking permissions.
   * @param linkedTaskContentType Type of content provided to verify reading
   * @param contentIds Collect contentIDs that are used to query and verify readability
   * @throws com.elverel.domain.exceptions.UserCannotSeeException if user does not have read permissions on all of the existing content.
   */
  void verifyReadContentPermissions(IAuthenticatedUser user, int siteId, ILinkedTaskStep.ContentType linkedTaskContentType , List<Integer> contentIds) {

    if(isServiceProcessUserOrSystemAdmin(user, siteId)) { return; }

    final AuthorizableType authorizableType = m_linkedTaskContentToAuthorizeableType.get(linkedTaskContentType);
    // All IDs are checked in one call first. The per-ID existence check runs only when this fails.
    final boolean userHasCapability = m_authorizationService.userHasCapabilityForContents(user.getUserId(), authorizableType,  contentIds, Cap.read);
    if (!userHasCapability) {
      int userId = user.getUserId();

      // Check to see whether the content is missing, or whether the user doesn't
      // have permissions for it. Content that no longer exists is not counted
      // against the user; only the content that still exists must be readable.
      IAuthenticatedUser svcProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(user.getSiteId());
      // One contentExists call per ID. Example: with IDs [3, 7], where 7 no longer exists and 3 is
      // readable, the second check passes.
      List<Integer> existingContentIds = contentIds.stream()
          .filter(contentId -> m_linkedTaskContentServiceFactory.getContentService(linkedTaskContentType).contentExists(svcProcessUser, contentId))
          .collect(Collectors.toList());
      boolean allExistingContentIsVisible = m_authorizationService.userHasCapabilityForContents(user.getUserId(), authorizableType,  existingContentIds, Cap.read);

      if (!allExistingContentIsVisible) {
        // The message lists every requested ID, not only the unreadable ones.
        throw new UserCannotSeeException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
            String.format("User [%s] does not have permission to see %s with ids [%s].", userId, authorizableType, contentIds.stream().map(id -> Integer.toString(id)).collect(Collectors.joining(", "))));
      }
    }
  }

  /**
   * Verifies that the calling user is the service process user.
   * @param svcProcessUser User to verify
   * @param siteId Target site
   * @throws com.elverel.domain.exceptions.PermissionDeniedException If specified user is not a service process user.
   */
  public void verifyServiceProcessUser(
      IAuthenticatedUser svcProcessUser,
      int siteId        // should be the same as the svcProcessUser site id.
  ) {
    // Both conditions must hold, so a service process user of another site is rejected.
    if (!(
        svcProcessUser.isServiceProcessUser() &&
            svcProcessUser.getSiteId() == siteId
    )) {
      throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS);
    }
  }

  /**
   * Checks whether the user is system admin or service process user
   * @param user User to verify
   * @param siteId Target site
   * @return true if user has any of the roles specified
   */
  private boolean isServiceProcessUserOrSystemAdmin(IAuthenticatedUser user, int siteId) {
    // A service process user or system admin whose own site differs from siteId gets false here
    // and goes through the regular checks.
    return user.getSiteId() == siteId &&
        (user.isServiceProcessUser() || user.isSystemAdmin());
  }
}
