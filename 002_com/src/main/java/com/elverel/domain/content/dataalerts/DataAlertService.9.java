package com.elverel.domain.content.dataalerts;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.elverel.core.spring.UseDelayedInstantiationProxy;
import com.elverel.domain.authorization.Cap;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.collections.DomainIterableUtil;
import com.elverel.domain.content.dataalerts.dao.IDataAlertDao;
import com.elverel.domain.content.dataalerts.dao.IDataAlertsRecipientDao;
import com.elverel.domain.content.dataalerts.exceptions.DataDrivenAlertsDisabledException;
import com.elverel.domain.content.dataconnections.IDataConnection;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.exceptions.ForbiddenOperationException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.site.ISiteSettingsService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.function.Function;
import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
@UseDelayedInstantiationProxy(
        justification = "DataAlertRunner <--> DataAlertService"
)
public class DataAlertService implements IDataAlertService {
    private final IDataAlertDao m_dataAlertDao;

    private final IDataAlertsRecipientDao m_dataAlertsRecipientDao;

    private final IWorkbookService m_workbookService;

    private final ISiteService m_siteService;

    private final IUserService m_userService;

    private final Logger m_logger = LoggerFactory.getLogger(DataAlertService.class);

    protected final void verifyDataAlertsEnabled(IAuthenticatedUser user) {
        if (!dataAlertsCanBeProcessedOnUserSite(user)) {
            throw new DataDrivenAlertsDisabledException(String.format(
                    "This operation is forbidden because data alerts are disabled for Site-Id %d or the site is not active",
                    user.getSiteId()));
        }
    }

    /**
     * Adds an automatically created system admin user to the user's site.
     */
    protected final void addHiddenAdminToSite(IUser user) {
        // Only automatically created system admins are given site membership. Any other user is
        // left unchanged.
        if (user.getSystemAdminAuto()) {
            m_userService.ensureSiteMembership(user.getSystemUser().getSystemUserId(), user.getSiteId());
        }
    }

    /**
     * Verifies that the calling user has permission to manage data alerts.
     *
     * @param authUser   The calling user; allowed if it is the owner or a system or site admin.
     *
     * @param resourceId The id of the data alert.
     *
     * @param ownerId    The id of the user who will own the data alert.
     */
    protected final void verifyUserCanManageAlert(IAuthenticatedUser authUser, int resourceId, int ownerId) {
        // The owner passes without any role check. A non-owner must be a system or site admin.
        if (authUser.getUserId() == ownerId) {
            return;
        }

        if (!isSystemOrSiteAdmin(authUser)) {
            throw new PermissionDeniedException(
                CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                "No permission to access, create or manage data alert for user " + authUser.getQualifiedName()
                );
        }
    }

    private final IAuthorizationService m_authorizationService;

    /**
     * Verifies that the calling user has the given capability.
     *
     * @param capability The capability to check for.
     */
    protected final void verifyCapability(IAuthenticatedUser user, Cap capability) {
        if (!m_authorizationService.userSiteRoleAllowsCapability(user, capability)) {
            throw new PermissionDeniedException(
                CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                "User " + user.getUserId() + ": has no capability " + capability.name());
        }
    }

    /**
     * Verifies that the calling user is either the dataAlert owner, a site admin or a system admin.
     * 
     * @param action used in the error message
     */
    protected final void verifyOwnerOrAdmin(IAuthenticatedUser user,
            com.elverel.domain.content.dataalerts.entity.DataAlert dataAlert, String action) {
        // Admins pass without any ownership check.
        if (user.isSiteAdmin() || user.isSystemAdmin() || isAlertOwner(user, dataAlert)) {
            return;
        } else {
            throw new PermissionDeniedException(
                CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                "UserId " + user.getUserId()  + ": no permission to " + action);
        }
    }

    /**
     * Verifies that the calling user is a service process user.
     * 
     * @param action used in the error message
     */
    protected final void verifySystemProcessUser(IAuthenticatedUser user, String action) {
        if (!m_authorizationService.isAuthenticatedServiceProcessUser(user)) {
            throw new PermissionDeniedException(
                CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                "UserId " + user.getUserId()  + ": no permission to " + action);
        }
    }

    /**
     * Make sure that users exist and that they have valid emails.
     *
     * @param userIds    The users that need to be verified.
     */
    protected final void verifyUserIdsAndEmails(IAuthenticatedUser user, Collection<Integer> userIds) {
        List<IUser> foundUsers = CheckedExceptionHandler.wrapUserVisibilityException(() -> {
            return m_userService.getUsersByIds(user, userIds);
        });

        // Found ids are removed from this set, so whatever remains was not found. Duplicate ids in
        // userIds collapse to one.
        final Set<Integer> userIdsSet = Sets.newHashSet(userIds);
        final Set<Integer> ungoodEmailUsers = Sets.newHashSet();
        for (IUser foundUser : foundUsers) {
            userIdsSet.remove(foundUser.getId());

            // Only null or empty addresses are rejected. A whitespace-only address passes.
            if (Strings.isNullOrEmpty(foundUser.getEmail())) {
                ungoodEmailUsers.add(foundUser.getId());
            }
        }
        // Missing users are reported before missing emails. A call that has both problems reports
        // only the missing users.
        if (!userIdsSet.isEmpty()) {
            throw new NotFoundException(CommonErrorCode.SITE_USER_NOT_FOUND,
                    "The following user ids could not be found " + userIdsSet);
        }

        if (!ungoodEmailUsers.isEmpty()) {
            throw new ForbiddenOperationException(CommonErrorCode.USER_INVALID_EMAIL_ADDRESS,
                "The following users ids do not have emails " + ungoodEmailUsers);
        }
    }

    public void transferOwnership(IAuthenticatedUser authUser, int oldOwnerId, int newOwnerId) {
        // Both admins and service process users may transfer. Anyone else is rejected before any
        // alert is read.
        if (!isSystemOrSiteAdmin(authUser) && !authUser.isServiceProcessUser()) {
            throw new PermissionDeniedException(
                CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                "Only service process users and admins are allowed to execute DataAlertService.transferOwnership."
                );
        }

        // ids of the old owner's data alerts, fetched in pages of 100
        final List<Integer> dataAlertIds = Lists.newArrayList(
            DomainIterableUtil.newFlattenedIterable(
            100,
            (offset, rows) -> {
                return m_dataAlertDao.getDataAlertIdsByOwner(oldOwnerId, offset, rows);
            },
            Function.identity()
        ));

        m_logger.info("Transferring ownership of {} data alerts from user {} to user {}.", dataAlertIds.size(), oldOwnerId, newOwnerId);

        // All ids are read in full before any owner is changed. Reassigning an alert removes it
        // from the old owner's result set, so paging by offset while reassigning would shift later
        // rows back and skip some alerts.
        for (final int dataAlertId : dataAlertIds) {
            setDataAlertOwner(authUser, dataAlertId, newOwnerId);
        }

    }

    private final ISiteSettingsService m_siteSettingsService;

    /**
     * Enable data alerts for sites. System admins only.
     */
    public void enableDataAlertsForSites(IAuthenticatedUser user, List<Integer> siteIds) {
        // Both arguments are checked before the permission test. A null list throws
        // NullPointerException, but an empty list does nothing.
        Preconditions.checkNotNull(user);
        Preconditions.checkNotNull(siteIds);

        if (!user.isSystemAdmin()) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "must have an active system admin session bound to the request to execute this method.");
        }

        for (final Integer siteId : siteIds) {
            // A null entry is logged and skipped so that the remaining sites are still enabled.
            if (siteId == null) {
                m_logger.error("Null site id passed in.");
                continue;
            }

            m_logger.info("Enabling DataAlerts for site [" + siteId + "].");
            m_siteSettingsService.setSiteDataAlertsEnabledFlag(user, siteId, true);
        }
    }

    /**
     * Determine if data alert has new data since it was last checked, returning TRUE if it has or FALSE if it doesn't.
     * If the extracts have not been refreshed since the alert was last checked then there
     * is no new data so we return FALSE.
     * 
     * @return TRUE if the data alert has new data to consider for execution
     */
    public boolean hasNewData(IAuthenticatedUser user, Integer dataAlertId) {
        final com.elverel.domain.content.dataalerts.entity.DataAlert dataAlert = getDataAlertOrFail(user, dataAlertId);
        final Date lastChecked = dataAlert.getLastChecked();
        // if never checked, there's new data
        if (null == lastChecked) {
            m_logger.debug(String.format("New data: First time check for dataAlertId: %d", dataAlert.getId()));
            return true;
        }

        // if last evaluation failed, there's new data
        if (dataAlert.getFailureCount() > 0) {
            m_logger.debug(String.format("Failed evaluation last time. Treating as new data. dataAlertId: %d", dataAlert.getId()));
            return true;
        }

        m_logger.debug("Checking if there is new data for dataAlertId: " + dataAlertId);

        // the workbook's effective data connections and the time of their most recent refresh
        final Pair<List<IDataConnection>, Date> connectionsResult = m_workbookService.getEffectiveDataConnectionsForWorkbook(user, dataAlert.getWorkbookId());
        final List<IDataConnection> dataConnections = connectionsResult.getLeft();

        // if there are no data connections, there's new data
        if (dataConnections == null || dataConnections.size() == 0) {
            m_logger.debug(String.format("New data: No connecions present for dataAlertId: %d", dataAlert.getId()));
            return true;
        }

        // One live connection is enough to report new data. This loop must run before the
        // refresh-date test, because that date only matters when every connection is an extract.
        for (final IDataConnection connection : dataConnections) {
            if (!connection.hasExtract()) {
                m_logger.debug(String.format("New data: Connection %s is not an extract and deemed live", connection.getCaption()));
                // a live connection is assumed to have new data
                return true;
            }
        }

        final Date mostRecentRefresh = connectionsResult.getRight();

        // if no refresh ever happened and we are here,
        // there were no new refreshes since the last time we checked
        if (null == mostRecentRefresh) {
            m_logger.debug(String.format("No New data: Non first time check for dataAlertId: %d but extract not refreshed", dataAlert.getId()));
            return false;
        }

        // if a refresh happened after the last time we checked for data
        if (lastChecked.before(mostRecentRefresh)) {
            m_logger.debug(String.format("New data: dataAlertId: %d  was last checked at %s before the last refresh at %s", dataAlert.getId(), lastChecked, mostRecentRefresh));
            return true;
        }

        // If execution ends up here, there were no refreshes after last_checked date
        m_logger.debug(String.format("No New data: dataAlertId: %d  was last checked at %s after the last refresh at %s", dataAlert.getId(), lastChecked, mostRecentRefresh));
        return false;
    }

    /**
     * Create a data alert recipient. If no such recipient
     * exists, the recipient is created anew. Else no action.
     */
    protected final void createDataAlertsRecipient(int dataAlertId, Integer collectionId,
            com.elverel.domain.content.dataalerts.entity.DataAlertsRecipient.RecipientType dataAlertsRecipientType,
            int siteId) {
        com.elverel.domain.content.dataalerts.entity.DataAlertsRecipient dataAlertsRecipient =
                m_dataAlertsRecipientDao.findByAlertAndRecipient(dataAlertsRecipientType, collectionId, dataAlertId);
        // An existing recipient is left untouched. This makes repeated calls with the same alert,
        // type and collection id idempotent.
        if (dataAlertsRecipient == null) {
            dataAlertsRecipient = new com.elverel.domain.content.dataalerts.entity.DataAlertsRecipient(
                    dataAlertsRecipientType, collectionId.intValue(), dataAlertId, Integer.valueOf(siteId));

            m_dataAlertsRecipientDao.persist(dataAlertsRecipient);
        }
    }

    @Override
    public IDataAlert getIndividualDataAlert(IAuthenticatedUser authUser, String dataAlertLuid) {
        final IDataAlert dataAlert = m_dataAlertDao.getDataAlertByLuid(authUser.getSiteId(), dataAlertLuid);
        // The lookup is scoped to the caller's site, so a luid that belongs to another site is
        // reported as not found.
        if (dataAlert == null) {
            throw new NotFoundException(CommonErrorCode.DATA_ALERT_NOT_FOUND, "Data alert " + dataAlertLuid + " could not be found.");
        }
        return dataAlert;
    }

    public List<IDataAlertsRecipient> getDataAlertRecipients(int dataAlertId, List sortOrderClauses) {
        // The count is read first so that a single page starting at offset 0 returns every
        // recipient. Math.toIntExact throws ArithmeticException if the count does not fit in an
        // int. Recipients added between the count and the fetch are not returned.
        final int totalRecipients = Math.toIntExact(m_dataAlertsRecipientDao.getUserRecipientsCountForDataAlert(dataAlertId, null));
        final List<com.elverel.domain.content.dataalerts.entity.DataAlertsRecipient> dataAlertsRecipients =
                m_dataAlertsRecipientDao.getUserRecipientsForDataAlert(0, totalRecipients, sortOrderClauses, dataAlertId, null);
        final List<IDataAlertsRecipient> dataAlertsRecipientList = new ArrayList<>();
        for(com.elverel.domain.content.dataalerts.entity.DataAlertsRecipient dataAlertsRecipient : dataAlertsRecipients) {
            // The entity's recipient type is mapped to the interface enum by constant name.
            // valueOf throws IllegalArgumentException if a name has no matching constant.
            IDataAlertsRecipient.RecipientType dataalertRecipientType = IDataAlertsRecipient.RecipientType.valueOf(dataAlertsRecipient.getRecipientType().toString());
            dataAlertsRecipientList.add(new DataAlertsRecipient(dataAlertsRecipient.getId().intValue(), dataAlertsRecipient.getDataAlertId(), dataAlertsRecipient.getRecipientId(),
                    dataalertRecipientType, dataAlertsRecipient.getLastSent(), dataAlertsRecipient.getCreatedAt(), dataAlertsRecipient.getUpdatedAt()));
        }
        return dataAlertsRecipientList;
    }
}
