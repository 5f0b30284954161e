/*
 * Checks a bundle publish request and then creates the project the bundles go into. validate runs
 * three steps in a fixed order: parameter and role checks, then the OAuth credential lookup, then
 * project creation, so a request that fails any check creates no project. Project creation records
 * the new project as the bundle container on the shared PublishBundlesContext. When the scope is
 * ADMIN_ONLY it also removes the project's permissions, and deletes the project again if that
 * removal fails.
 */
package com.elverel.domain.publishing.bundles;

import com.google.common.base.Strings;
import com.vallalor.publishing.metrics.contracts.IMetric;
import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.projects.ContainerParams;
import com.elverel.domain.content.projects.IContainerParams;
import com.elverel.domain.content.projects.IProject;
import com.elverel.domain.content.projects.IProjectService;
import com.elverel.domain.exception.PublishingException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.keychain.IKeychainEntry;
import com.elverel.domain.keychain.IKeychainService;
import com.elverel.domain.publishing.bundles.interfaces.IManifestProvider;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
  * Activity to validate parameters required for publishing bundle request.
  **/
@Component
public class ValidateBundlesActivity
{
   private final Logger m_logger = LoggerFactory.getLogger(ValidateBundlesActivity.class);

   private final IAuthorizationService m_authorizationService;
   private final ILocalizedStrings m_localizedStrings;
   private final IManifestProvider m_manifestProvider;
   private final IProjectService m_projectService;
   private final IKeychainService m_keychainService;

   @Autowired
   public ValidateBundlesActivity(
      IAuthorizationService authorizationService,
      ILocalizedStrings localizedStrings,
      IManifestProvider manifestProvider,
      IProjectService projectService,
      IKeychainService keychainService)
   {
      m_authorizationService = authorizationService;
      m_localizedStrings = localizedStrings;
      m_manifestProvider = manifestProvider;
      m_projectService = projectService;
      m_keychainService = keychainService;
   }

   /**
    * The checks read publishBundlesContext.getInput(), but project creation takes its user from
    * the context rather than from the authenticatedUser argument, so both should be the same user.
    */
   public void validate(
      IMetric context, IAuthenticatedUser authenticatedUser, PublishBundlesContext publishBundlesContext)
   {
      validateInputParams(context, authenticatedUser, publishBundlesContext.getInput());

      verifyIfOauthCredentialIdIsValid(authenticatedUser, publishBundlesContext.getInput());

      createProjectForBundles(publishBundlesContext);
   }

   private void validateInputParams(
      IMetric context,
      IAuthenticatedUser authenticatedUser,
      PublishBundlesParams publishBundlesParams)
   {
      // Null checks run first so the later calls never dereference a missing argument; the
      // language code is required because each localized error message below is looked up with it.
      Objects.requireNonNull(context, "IMetric cannot be null");

      Objects.requireNonNull(authenticatedUser, "IAuthenticatedUser cannot be null");

      Objects.requireNonNull(publishBundlesParams, "PublishBundlesParams cannot be null");

      Objects.requireNonNull(publishBundlesParams.getLanguageCode(), "LanguageCode cannot be null");

      // Either role is enough, and a user with neither is refused before the project name or
      // bundle ids are examined.
      if (!authenticatedUser.isSiteAdmin() && !authenticatedUser.isSystemAdmin())
      {
         throw new PermissionDeniedException(
            CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
            "Only SystemAdmin or SiteAdmin is allowed to perform this action");
      }

      // Rejects both a null and an empty name; a name made only of spaces is not rejected here.
      if (Strings.isNullOrEmpty(publishBundlesParams.getProjectName()))
      {
         m_logger.error("Project name cannot be null or empty");
         throw new PublishingException(
            m_localizedStrings.get(
               "errors.permissions.publish.project.non_existent",
               publishBundlesParams.getLanguageCode()),
            "",
            new ServerStatusInfo(
               new TableauErrorCode(-623555123),
               TableauErrorSource.Client,
               TableauStatusCode.INVALID_ARGUMENT));
      }

      // Each id must be known to the manifest provider; the first bad id is logged and ends the
      // loop with an exception. The list must have been set on the builder, and an empty list
      // passes with nothing checked.
      for (String bundleId : publishBundlesParams.getBundleIds())
      {
         if (!m_manifestProvider.isValidManifestId(bundleId))
         {
            m_logger.error("Invalid BundleId " + bundleId);
            throw new PublishingException(
               "Invalid BundleId",
               "BundleId is invalid",
               new ServerStatusInfo(
                  new TableauErrorCode(-623555123),
                  TableauErrorSource.Client,
                  TableauStatusCode.INVALID_ARGUMENT));
         }
      }
   }

   private void verifyIfOauthCredentialIdIsValid(
      IAuthenticatedUser authenticatedUser,
      PublishBundlesParams publishBundlesParams)
   {
      // An OAuth id is required for bundles even though the params type holds it as optional; an
      // empty Optional is rejected with the localized missing-credential message.
      if (!publishBundlesParams.getOauthId().isPresent())
      {
         m_logger.error("OAuthId is missing");
         throw new PublishingException(
            m_localizedStrings.get(
               "errors.publish.workbook.missing_oauth_credential",
               publishBundlesParams.getLanguageCode()),
            "",
            new ServerStatusInfo(
               new TableauErrorCode(-623555123),
               TableauErrorSource.Client,
               TableauStatusCode.INVALID_ARGUMENT));
      }

      // The lookup receives the calling user along with the id; a null result is reported as not
      // found, with the id in the message.
      IKeychainEntry keychainEntry =
         m_keychainService.getKeychainEntryByIdAndUserId(authenticatedUser, publishBundlesParams.getOauthId().get());

      if (keychainEntry == null)
      {
         throw new NotFoundException(
            CommonErrorCode.KEYCHAIN_ENTITY_NOT_FOUND,
            "keychainEntry is not found for OAuthCredentialId: " + publishBundlesParams.getOauthId().get());
      }
   }

   private void createProjectForBundles(PublishBundlesContext publishBundlesContext)
   {
      IAuthenticatedUser authenticatedUser = publishBundlesContext.getAuthenticatedUser();
      // The parent id string is converted before createProject is called, so a non-numeric parent
      // id throws NumberFormatException before any project exists.
      IProject projectToPublishBundles = m_projectService.createProject(
         authenticatedUser,
         publishBundlesContext.getInput().getProjectName(),
         publishBundlesContext.getInput().getProjectDescription(),
         true,
         true,
         getParentContainerNumericalId(publishBundlesContext.getInput().getParentContainerId())
      );
      int projectId = projectToPublishBundles.getId();

      // Only ADMIN_ONLY removes the project's permissions; INHERIT_FROM_PARENT_PROJECT leaves
      // whatever createProject set up.
      if (publishBundlesContext.getInput().getProjectPermissionScope() == PublishBundlesParams.ProjectPermissionScope.ADMIN_ONLY)
      {
         try
         {
            m_logger.info("Deleting project permissions for {}", projectId);
            m_authorizationService.deletePermissionsForContent(
               m_authorizationService.getAuthenticatedServiceProcessUser(),
               AuthorizableType.PROJECT,
               projectId);
         }
         catch (Exception ex)
         {
            // remove the newly created project so it isn't left orphaned
            m_projectService.deleteProject(authenticatedUser, projectId, null);
            // The caught exception still propagates after cleanup; if deleteProject itself throws,
            // that exception propagates instead.
            throw ex;
         }
      }
      // The container id is the project id as a decimal string, so project 57 becomes "57", tagged
      // with the type "PROJECT".
      IContainerParams containerParams = new ContainerParams(Integer.toString(projectToPublishBundles.getId()), "PROJECT");
      publishBundlesContext.setBundlesContainer(containerParams);
   }

   private Integer getParentContainerNumericalId(String parentContainerId)
   {
      // Null or empty means no parent and passes null to createProject; "42" gives 42, while "abc"
      // throws NumberFormatException.
      return Strings.isNullOrEmpty(parentContainerId) ? null : Integer.parseInt(parentContainerId);
   }
}
