package com.elverel.domain.content.workbooks;
import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.domain.authorization.Cap;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.IContentProvider;
import com.elverel.domain.content.dataconnections.DataConnection;
import com.elverel.domain.content.dataconnections.dao.IDataConnectionDao;
import com.elverel.domain.content.permissions.IContentPermissionProvider;
import com.elverel.domain.content.workbooks.dao.IWorkbookDao;
import com.elverel.domain.content.workbooks.dao.IWorkbookVersionDao;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.UserCannotSeeException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.export.ISiteImportProcessor;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.utils.LUIDValidator;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component("VizPortalWorkbookService")
@SuppressFBWarnings(
        value = "NP_NULL_ON_SOME_PATH",
        justification = "TFS 1198521"
)
public class WorkbookService implements IWorkbookService, IContentPermissionProvider, IContentProvider, ISiteImportProcessor {
   private final IWorkbookDao m_workbookDao;
   private final IWorkbookVersionDao m_workbookVersionDao;
   private final IAuthorizationService m_authorizationService;
   private final IDataConnectionDao m_dataConnectionDao;

   @Override
   @Transactional(
           readOnly = true
   )
   public Map<Integer, Integer> getWorkbookCountsForDatasourceIds(IAuthenticatedUser authenticatedUser, final Collection<Integer> datasourceIds) {
      if (!m_authorizationService.isAuthenticatedServiceProcessUser(authenticatedUser)) {
         throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                 "User " + authenticatedUser.getUserId() + " is not a service process user.");
      }
      // The service-user check runs first, so an unauthorized caller fails even with empty input.
      // Empty input then returns an empty map without a query.
      if (datasourceIds == null || datasourceIds.isEmpty()) {
         return new HashMap<>();
      }
      return m_workbookDao.findCountsByDatasourceIds(datasourceIds);
   }

   @Override
   @Transactional(
           readOnly = true
   )
   public List<Integer> getExistingWorkbookIds(IAuthenticatedUser authenticatedUser, Collection<Integer> workbookIds) {
      // Any one of the three roles is enough.
      if (!authenticatedUser.isSystemAdmin()
              && !authenticatedUser.isServiceProcessUser()
              && !authenticatedUser.isSiteAdmin()) {
         throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                 "the calling user must be a system admin, service process user, or site admin");
      }

      // Only ids in the caller's own site are returned.
      return m_workbookDao.getExistingResourceIds(authenticatedUser.getSiteId(), workbookIds);
   }

   @Override
   @Transactional(
           readOnly = true
   )
   public List<Integer> getConnectedWorkbookIdsForDatasourceIds(final IAuthenticatedUser authenticatedUser,
                                                                final Integer datasourceId) {
      if (!m_authorizationService.isAuthenticatedServiceProcessUser(authenticatedUser)) {
         throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                 "User " + authenticatedUser.getUserId() + " is not a service process user.");
      }
      return m_workbookDao.findByDatasourceId(datasourceId);
   }

   @Override
   @Transactional(
           readOnly = true
   )
   public int getTotalNumberOfWorkbooksByOwnerIdWithRestrictions(final IAuthenticatedUser authenticatedUser,
                                                                 final int ownerId,
                                                                 final List<String> excludedRepoUrls,
                                                                 final List<String> includedRepoUrls,
                                                                 final Date hideNewWorkbooksAfter) {
      // This check uses the user's own flag, not the authorization service.
      if (!authenticatedUser.isServiceProcessUser()) {
         throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                 "Only a service process user can get the total number of workbooks.");
      }
      // The site comes from the caller, not from a parameter.
      return m_workbookDao.getWorkbookCountWithRestrictions(ownerId, authenticatedUser.getSiteId(),
              excludedRepoUrls, includedRepoUrls, hideNewWorkbooksAfter);
   }

   @Override
   @Transactional(
           readOnly = true
   )
   public Map<Integer, Long> getTotalStorageUsed(final IAuthenticatedUser authenticatedUser, final Set<Integer> siteIds) {
      // A null or empty set returns an empty map before the membership check, so no caller check
      // runs in that case.
      if (siteIds == null || siteIds.isEmpty()) {
         return new HashMap<>();
      }

      checkIsSiteMember(authenticatedUser, siteIds);
      final Map<Integer, Long> resourceStorageMap = m_workbookDao.getStorageUsed(siteIds);
      final Map<Integer, Long> resourceVersionStorageMap = m_workbookVersionDao.getStorageUsed(siteIds);
      // Each site's total is its workbook storage plus its workbook-version storage, and a site
      // missing from either map counts as 0. For example, 100 plus 40 gives 140, and a site with
      // no rows gives 0. Every requested site id appears in the result.
      return siteIds.stream().collect(
              Collectors.toMap(id -> id, id -> (resourceStorageMap.getOrDefault(id, 0L) + resourceVersionStorageMap.getOrDefault(id, 0L))));
   }

   @Override
   @Transactional(
           readOnly = true
   )
   public List<Integer> getWorkbookIdsBySite(final IAuthenticatedUser serviceUser, final int siteId) {
      // Only a service process user may list every workbook id in a site.
      if (!serviceUser.isServiceProcessUser()) {
         throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                                             "Only a service process user can be used to query all workbook Ids");
      }
      return m_workbookDao.findIdsBySite(siteId);
   }

   @Transactional(
           readOnly = true
   )
   @Override
   public List<DataConnection> getDataConnectionsForWorkbook(final IAuthenticatedUser authenticatedUser, final int workbookId) {
      if (!m_authorizationService.userSystemAdminOrHasCapabilityForContent(authenticatedUser,
                                                                           AuthorizableType.WORKBOOK,
                                                                           workbookId,
                                                                           Cap.read)) {
         // A caller without read access gets the workbook-not-found code, not a permission-denied
         // error.
         throw new UserCannotSeeException(CommonErrorCode.WORKBOOK_NOT_FOUND,
                 String.format("User [%s] does not have permission to see workbook with id [%s].",
                         authenticatedUser.getUserId(), workbookId));
      }
      // Each DAO row is wrapped in a new DataConnection object.
      return m_dataConnectionDao.findByWorkbookId(workbookId).stream().map(DataConnection::new).collect(Collectors.toList());
   }

   @Override
   @Transactional(
           readOnly = true
   )
   public List<Integer> getWorkbookIdsByLuids(IAuthenticatedUser user, List<String> luids) {
      // Unlike the other methods, null or empty input throws here instead of returning an empty
      // result.
      if (luids == null || luids.isEmpty()) {
         throw new InvalidParameterException(CommonErrorCode.NULL_OR_EMPTY_CONTENT_LUIDS, "workbook luids cannot be empty");
      }

      // Lookup is limited to the caller's site. Luids with no match there add no id, so the result
      // can be shorter than the input.
      final List<Integer> workbookIds = m_workbookDao.findIdsByLuids(user.getSiteId(), LUIDValidator.parseLuids(luids));
      // Service process users skip the read check. For anyone else, one unreadable workbook in the
      // list fails the whole request.
      if (!user.isServiceProcessUser() && !m_authorizationService.userHasCapabilityForContents(
              user.getUserId(), AuthorizableType.WORKBOOK, workbookIds, Cap.read)) {
         throw new UserCannotSeeException(CommonErrorCode.WORKBOOK_NOT_FOUND,
                 String.format("User [%s] does not have permission to see workbook with luids [%s].", user.getUserId(), luids));
      }
      return workbookIds;
   }
}
