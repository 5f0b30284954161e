package com.elverel.domain.content.dataalerts;
import com.google.common.collect.Lists;
import com.elverel.core.spring.UseDelayedInstantiationProxy;
import com.elverel.domain.authorization.Cap;
import com.elverel.domain.content.customizedviews.ICustomizedView;
import com.elverel.domain.content.dataalerts.dao.IDataAlertDao;
import com.elverel.domain.content.dataalerts.entity.DataAlert;
import com.elverel.domain.content.dataalerts.entity.DataAlertsRecipient;
import com.elverel.domain.content.dataalerts.exceptions.errorcodes.DataDrivenAlertErrorCode;
import com.elverel.domain.content.views.IView;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;
import com.elverel.utils.UnicodeUtils;
import com.elverel.utils.logging.StructuredLogging;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Implementation of @see {@link IDataAlertService}.
 */
@Service
@UseDelayedInstantiationProxy(justification = "DataAlertRunner <--> DataAlertService")
public class DataAlertService implements IDataAlertService {
    private final Logger m_logger = LoggerFactory.getLogger(DataAlertService.class);
    private final IDataAlertDao m_dataAlertDao;
    private final IUserService m_userService;

    /**
     * Marks the given DataAlert as failing once its first failure is recorded.
     */
    @StructuredLogging("DataAlertService.takeFailureCountAction")
    private void takeFailureCountAction(IAuthenticatedUser authenticatedCaller, DataAlert dataAlert,
            int prevFailureCount, int failureCount) {
        // Only the first failure of a streak marks the alert failing. Counts of 2 and above fall
        // through, so setFailing runs once per streak rather than on every failed run.
        switch (failureCount) {
        case 1:
            m_dataAlertDao.setFailing(dataAlert);
            break;

        default:
            break;
        }
    }

    /**
     * Determine if something has been fixed based on the current and previous failure counts.
     */
    @StructuredLogging("DataAlertService.isAlertEvaluationFixed")
    private boolean isAlertEvaluationFixed(int prevFailureCount, int failureCount, int failureCountToWarnUser) {
        // True only when a streak that never reached the warning threshold has just ended. With a
        // threshold of 3: previous 2 and current 0 gives true; previous 3 gives false because the
        // user was already warned; previous 0 gives false because nothing was failing.
        return prevFailureCount > 0 && prevFailureCount < failureCountToWarnUser && failureCount == 0;
    }

    @Override
    @StructuredLogging("DataAlertService.cleanupOrphanCustomizedViews")
    public void cleanupOrphanCustomizedViews(IAuthenticatedUser authUser) {

        List<Integer> siteIds = m_savedFilterCleanupService.getOrphanSiteIds(authUser);
        // The batch size must be positive, or fromIndex never advances. With 25 sites and a batch
        // size of 10, the batches are [0,10), [10,20) and [20,25).
        int batchSize = TableauApplicationProperties.getDefault()
                .getInteger("tableau.server.dataalerts.cleanup.orphan.sites.batch.size");
        int numSites = siteIds.size();
        m_logger.debug("Starting data alert orphan customized view clean-up for " + numSites + " sites");
        int fromIndex = 0;
        int toIndex = 0;
        while (fromIndex < numSites) {
            toIndex = Math.min(fromIndex + batchSize, numSites);
            // subList is a view over siteIds, so siteIds must not be changed while a batch is
            // running.
            cleanupOrphanCustomizedViewsTransactionalBatch(authUser, siteIds.subList(fromIndex, toIndex));
            fromIndex = toIndex;
        }
    }

    /**
     * Helper method of {@link #cleanupOrphanCustomizedViews(IAuthenticatedUser)}.
     *
     * @param authUser the authenticated user
     * @param siteIds cleanup should be performed on these sites
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    private void cleanupOrphanCustomizedViewsTransactionalBatch(IAuthenticatedUser authUser, List<Integer> siteIds) {
        // Saved filters go first, then subscriptions for the same sites, so both deletions for a
        // batch are issued together.
        m_savedFilterCleanupService.deleteOrphanedSavedFiltersForUser(authUser, siteIds, IDataAlert.TARGET_TYPE, false);
        m_dataAlertDao.deleteOrphanedSubscriptionsForSites(siteIds);
    }

    /**
     * Create the new DataAlert Entity
     *
     * @param authUser                   : AuthenticatedCaller for the session
     * @param title                      : title of the data alert
     * @param view                       : IView of the subscription
     * @param customizedView             : Customized view of the Alert
     * @param dataSpecification          : dataSpecification to be used for the data alert
     * @param notificationInterval       : notification interval to be used for the
     *                                   data alerts
     * @param deviceType                 : the device type on which user wishes to be
     *                                   notified
     * @param isPublic                   : whether the data alert should be visible to
     *                                   site users or only to the owner
     * @return dataAlert : The created dataAlert
     */
    @StructuredLogging("DataAlertService.createDataAlertEntity")
    private DataAlert createDataAlertEntity(IAuthenticatedUser authUser, String title, IView view,
            ICustomizedView customizedView, String dataSpecification, Integer notificationInterval,
            IDataAlert.DeviceType deviceType, boolean isPublic) {
        // The creation time comes from the database clock, not from the JVM clock.
        Date now = m_userService.getDateTimeFromDatabase();

        // if the data specification is empty or the notification interval is negative
        // throw exception
        this.verifyCreationParams(dataSpecification, notificationInterval);

        DataAlert dataAlert = new DataAlert(authUser.getContentOwnerType(), authUser.getSiteIdAsInt(),
                authUser.getId(), isPublic, title, now, deviceType);

        dataAlert.setCustomizedView(customizedView);
        dataAlert.setView(view);

        dataAlert.setDataSpecification(dataSpecification);

        dataAlert.setRuntimeInterval(notificationInterval);

        dataAlert.setEvaluationState(EvaluationState.NONE);

        // The view must be non-null here because its id is copied onto the alert.
        dataAlert.setViewId(view.getId());

        m_dataAlertDao.create(dataAlert);
        return dataAlert;
    }

    /**
     * Verifies the data-driven alert parameters. Throws an exception with the first
     * error found.
     *
     * @param dataSpecification the DSL string
     * @param notificationInterval notification interval in minutes, must not be negative
     */
    private void verifyCreationParams(String dataSpecification, Integer notificationInterval) {
        // The specification must be non-null; only the empty string is rejected with an error
        // code.
        if (dataSpecification.isEmpty()) {
            throw new InvalidParameterException(CommonErrorCode.UNEXPECTED_PARAMETER_VALUE);
        }
        // A null interval is accepted, and zero is accepted too. Only negative values are
        // rejected.
        if (notificationInterval != null && notificationInterval < 0) {
            throw new InvalidParameterException(CommonErrorCode.UNEXPECTED_PARAMETER_VALUE);
        }
    }

    /**
     * Creates a check dataalert background job for the given data-driven alert.
     *
     * @param authUser the user
     * @param dataAlertId the Data-Driven Alert id
     */
    @StructuredLogging("DataAlertService.createCheckDataAlertBackgroundJob")
    private void createCheckDataAlertBackgroundJob(IAuthenticatedUser authUser, int dataAlertId) {
        m_backgroundJobService.loadJob(authUser, DataAlertCheckAsynchronousJob.createCheckDataAlertJobWithPriority(
                authUser.getContentOwnerType(), authUser.getSiteIdAsInt(), dataAlertId,
                Priority.DATA_DRIVEN_ALERT_RUNTIME.getPriorityOrder()));
    }

    /**
     * Confirms a title isn't blank and then normalizes it (trims whitespace)
     *
     * @param title title of the alert
     * @return normalized title
     */
    String normalizeAndVerifyTitle(String title) {
        // The blank check comes before trimming, so a title of only whitespace fails as blank
        // rather than as too long.
        if (StringUtils.isBlank(title)) {
            throw new InvalidParameterException(DataDrivenAlertErrorCode.DDA_TITLE_BLANK, "Alert title cannot be blank");
        }

        String trimmedTitle = title.trim();

        // The length is measured on the trimmed title with UnicodeUtils instead of
        // String.length(). Surrounding spaces never count, and 256 characters passes while 257
        // fails.
        if (UnicodeUtils.getUnicodeCharacterCount(trimmedTitle) > 256) {
            throw new InvalidParameterException(DataDrivenAlertErrorCode.DDA_TITLE_TOO_LONG,
                    "Title cannot have more than 256 characters : " + trimmedTitle);
        }

        return trimmedTitle;
    }

    @Override
    public boolean isUserOwnerOfAnyDataAlert(IAuthenticatedUser authenticatedCaller, int userId) {
        // Ensure the calling authenticated user is a system admin, service user process
        // or site admin
        if (!(authenticatedCaller.isSystemAdmin() || authenticatedCaller.isServiceProcessUser()
                || authenticatedCaller.isSiteAdmin())) {
            // Any caller that is not a system admin, a service process user or a site admin is
            // rejected before any user lookup.
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "Calling user does not have permissions for this method.");
        }

        // Make sure the user is visible to authenticatedCaller
        if (!authenticatedCaller.isSystemAdmin() && !authenticatedCaller.isServiceProcessUser()) {
            // A site admin only sees users visible to them. An unknown or invisible user yields
            // false rather than an error.
            List<?> userFound = CheckedExceptionHandler.wrapUserVisibilityException(
                    () -> m_userService.getUsers(authenticatedCaller, Lists.newArrayList(userId)));
            if (userFound.isEmpty()) {
                return false;
            }
        } else {
            // System admins and service process users get NotFoundException for a missing user
            // instead of false.
            IUser user = CheckedExceptionHandler.wrapUserVisibilityException(
                    () -> m_userService.getUserForId(authenticatedCaller, userId));
            if (user == null) {
                throw new NotFoundException(CommonErrorCode.SITE_USER_NOT_FOUND,
                        String.format("User not found, id = %d", userId));
            }
        }

        // Check if the user owns a data driven alert
        List<Integer> foundDataAlertIdsOwnedByUserId = m_dataAlertDao.findIdsOwnedByUserIds(Lists.newArrayList(userId), -1,
                1);
        m_logger.debug(String.format("UserId: %d owns %d data alerts", userId, foundDataAlertIdsOwnedByUserId.size()));

        // Only whether the list is empty matters; the count is used only for the debug log.
        return !foundDataAlertIdsOwnedByUserId.isEmpty();
    }

    @StructuredLogging("DataAlertService.hasNewData")
    public boolean hasNewData(IAuthenticatedUser authenticatedCaller, Integer dataAlertId) {
        // load up the data alert
        DataAlert dataAlert = this.getDataAlertOrFail(authenticatedCaller, dataAlertId);
        // The loaded alert, recipients included, is wrapped in a runtime view for the check.
        IDataAlertRuntime dar = new DataAlertRuntime((DataAlert) dataAlert);

        return m_dataAlertViewService.hasNewData(authenticatedCaller, dar);
    }

    /**
     * enable data driven alert feature for the given sites
     *
     * @param authenticatedCaller
     *            the authenticated caller
     * @param siteIds
     *            the list of ids of the sites to be enabled data alert
     */
    @StructuredLogging("DataAlertService.enableDataAlertsForSites")
    public void enableDataAlertsForSites(IAuthenticatedUser authenticatedCaller, List<Integer> siteIds) {
        if (siteIds == null) {
            throw new InvalidParameterException(CommonErrorCode.REQUIRED_PARAMETER_IS_MISSING);
        }
        // The caller's list is copied, so removing sites here leaves the argument unchanged.
        List<Integer> sitesToEnable = new ArrayList<>(siteIds);
        Iterator<Integer> iterator = sitesToEnable.iterator();
        while (iterator.hasNext()) {
            int id = iterator.next();
            ISite site = m_siteService.getSiteForId(authenticatedCaller, id);
            // A missing site and a site without the DATA_ALERTS feature are both dropped from the
            // copy.
            if (site == null || !FeatureConfiguration.isEnabled(FeatureConfiguration.DATA_ALERTS, site.getId())) {
                iterator.remove();
            }
        }

        SiteSettings siteSettings = m_siteSettingsService.getSiteSettings();
        // The global setting is switched on regardless of how many sites remained after filtering.
        siteSettings.setDataAlertsGloballyEnabled(true);
    }

    /**
     * Loads and returns a DataAlert using the id passed in
     * @param authenticatedCaller : AuthenticatedCaller for the session
     * @param id : id of the data driven alert
     * @return the DataAlert with its recipients
     */
    @StructuredLogging("DataAlertService.getDataAlertOrFail")
    private DataAlert getDataAlertOrFail(IAuthenticatedUser authenticatedCaller, int id) {
        DataAlert dataAlert = (DataAlert) CheckedExceptionHandler.wrapExceptions(
                () -> this.m_dataAlertDao.findByIdFetchRecipients(DataAlert.class, id), HibernateException.class,
                SQLException.class);
        // Existence is checked before view access, so a missing id raises NotFoundException even
        // for a caller without access.
        if (dataAlert == null) {
            throw new NotFoundException(DataDrivenAlertErrorCode.NO_SUCH_DATA_DRIVEN_ALERT,
                    "Data-driven alert not found : " + id);
        }
        // The caller must be able to access the alert's view before the alert is returned.
        verifyViewAccessOrFail(authenticatedCaller, dataAlert);
        return dataAlert;
    }

    /**
     * Adds a new recipient for the data alert
     * @param dataAlertId : id of the data alert
     * @param id : id of the recipient to be added
     * @param recipientType : type of the recipient
     * @param siteId : id of the site of the recipient
     */
    @StructuredLogging("DataAlertService.createDataAlertsRecipient")
    private void createDataAlertsRecipient(int dataAlertId, Integer id,
            DataAlertsRecipient.RecipientType recipientType, int siteId) {
        DataAlertsRecipient dataAlertsRecipient = new DataAlertsRecipient(dataAlertId, id, recipientType, siteId);
        m_dataAlertsRecipientDao.create(dataAlertsRecipient);
    }

    @Override
    @StructuredLogging("DataAlertService.dataAlertsCanBeProcessedOnUserSite")
    public boolean dataAlertsCanBeProcessedOnUserSite(IAuthenticatedUser authUser) {
        boolean featureEnabled = FeatureConfiguration.DATA_ALERTS.isEnabled();
        // Processing needs the DATA_ALERTS feature and at least one current visible view.
        boolean hasCurrentViews = !m_viewService.getAllCurrentVisibleViews(null).isEmpty();
        // if the data alerts config file option is enabled and there is a current view on
        // server then
        // we want this site to be listed as one where data driven alerts are desired
        boolean enabled = (featureEnabled && hasCurrentViews);
        if (enabled) {
            // one last thing to check, if site does not already have a Tableau Subscription
            // user, then
            // must make sure we do not try to create one.
            List<IUser> users = m_userService.findAllUsers(authUser, null);
            boolean hasHiddenUser = false;
            // The scan stops at the first hidden user; one is enough.
            for (IUser user : users) {
                if (user.isHidden()) {
                    hasHiddenUser = true;
                    break;
                }
            }

            // if there is no hidden tableau subscriptions user then we're not auto enabling
            // DAs on this site
            if (!hasHiddenUser) {
                // Without a hidden user on the site, data alerts are never reported as
                // processable.
                enabled = false;
            }
        }
        return enabled;
    }

    /**
     * Checks the site settings to see if they are enabled. If they are not then it will
     * cause them to be enabled.
     *
     * @param authenticatedCaller the authenticated user
     */
    @StructuredLogging("DataAlertService.verifyDataAlertsEnabled")
    private void verifyDataAlertsEnabled(IAuthenticatedUser authenticatedCaller) {
        boolean autoEnable = this.dataAlertsCanBeProcessedOnUserSite(authenticatedCaller);

        if (autoEnable) {
            SiteSettings siteSettings = m_siteSettingsService.getSiteSettings();
            // if data alerts are not enabled yet and auto enable is true, then auto-enable
            // DAs
            if (siteSettings.getDataAlertsGloballyEnabled() == Boolean.FALSE) {
                if (m_logger.isDebugEnabled()) {
                    m_logger.debug(
                            String.format("Automatically enabling data driven alert feature for site: %d, user: %d",
                                    authenticatedCaller.getSiteIdAsInt(), authenticatedCaller.getId()));
                }

                // set silent auto-enabling only if site has a Tableau Subscription Hidden user
                List<IUser> hiddenUsers = m_userService.findSiteHiddenUsers(authenticatedCaller);
                // Hidden users are checked again here. The settings change only if at least one
                // exists; otherwise an error is logged and the site stays disabled.
                if (hiddenUsers.size() > 0) {
                    siteSettings.setDataAlertsGloballyEnabled(true);
                    // The inform message is marked as displayed together with enabling, so it is
                    // not shown for a silent auto-enable.
                    siteSettings.setDataAlertsInformMsgDisplayed(true);
                } else {
                    m_logger.error(String.format("Cannot auto-enable DAs for site: %d, user: %d, because no "
                            + "Tableau Subscription user was not found for site.",
                            authenticatedCaller.getSiteIdAsInt(), authenticatedCaller.getId()));
                }
            }
        }
    }

    /**
     * Puts the hidden user on the site
     *
     * @param hiddenUser : The hidden user to put on the site
     */
    @StructuredLogging("DataAlertService.addHiddenAdminToSite")
    private void addHiddenAdminToSite(IUser hiddenUser) {
        try {
            // An UnrecoverableDomainException is logged and swallowed. The caller continues
            // without knowing whether the hidden admin was added.
            m_userService.addHiddenAdminToSite(hiddenUser, SystemUserLevel.SITEADMINEXPLORER);
        } catch (UnrecoverableDomainException e) {
            // There is an incomplete transaction, so we need to wait until it completes.

            m_logger.warn(
                    "Incomplete transaction from the DataAlertRefreshServlet. Wait until it completes to start a new one.");
            m_logger.debug(e.getMessage());
        }
    }

    /**
     * Verifies that the user can manage the alert
     *
     * @param authenticatedCaller : user making the call
     * @param resourceId : id of the dataAlert trying to be managed
     * @param ownerId : user id of the owner of the dataAlert
     */
    @StructuredLogging("DataAlertService.verifyUserCanManageAlert")
    private void verifyUserCanManageAlert(IAuthenticatedUser authenticatedCaller, int resourceId, int ownerId) {
        // The capability check comes first, so even an owner without MANAGE_SUBSCRIPTION_RESOURCE
        // is rejected.
        this.verifyCapability(authenticatedCaller, Cap.MANAGE_SUBSCRIPTION_RESOURCE);
        // System and site admins may manage any alert; anyone else must be the owner.
        if (!authenticatedCaller.isSystemAdmin() && !authenticatedCaller.isSiteAdmin()
                && ownerId != authenticatedCaller.getId()) {
            throw new PermissionDeniedException(DataDrivenAlertErrorCode.DDA_NOT_ADMIN_OR_OWNER,
                    "User not authorized to manage: " + resourceId);
        }
    }

    /**
     * Verifies that the user has the capability to do the passed operation
     *
     * @param authenticatedCaller : user making the call
     * @param capability : capability the user is trying to access
     */
    @StructuredLogging("DataAlertService.verifyCapability")
    private void verifyCapability(IAuthenticatedUser authenticatedCaller, Cap capability) {
        if (!this.m_capabilityService.hasCapability(authenticatedCaller, capability)) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "User does not have the required capability");
        }
    }

    /**
     * Verifies that the user is the owner of the data alert or an admin
     *
     * @param authenticatedCaller : user making the call
     * @param dataAlert : the data driven alert
     * @param action: the action the caller is trying to do
     */
    @StructuredLogging("DataAlertService.verifyOwnerOrAdmin")
    private void verifyOwnerOrAdmin(IAuthenticatedUser authenticatedCaller, DataAlert dataAlert, String action) {
        // getUserId is compared with equals, so the owner id must be non-null for a non-admin
        // caller.
        if (!(authenticatedCaller.isSystemAdmin() || authenticatedCaller.isSiteAdmin())
                && !dataAlert.getUserId().equals(authenticatedCaller.getId())) {
            throw new PermissionDeniedException(DataDrivenAlertErrorCode.DDA_NOT_ADMIN_OR_OWNER,
                    "User not authorized for " + action + ": " + dataAlert.getId());
        }
    }

    /**
     * Check to make sure the user is the System Process User and throw a permission denied exception if they are not
     *
     * @param authenticatedCaller the user in question
     * @param action the method they are attempting
     */
    @StructuredLogging("DataAlertService.verifySystemProcessUser")
    private void verifySystemProcessUser(IAuthenticatedUser authenticatedCaller, String action) {
        // Only the data alerts system process user passes. Admins and other service users are
        // rejected.
        if (!authenticatedCaller.isDataAlertsServerSystemProcessUser()) {
            throw new PermissionDeniedException(DataDrivenAlertErrorCode.DDA_ONLY_FOR_DA_SYSTEM_PROCESS,
                    String.format("Only the Data-Driven Alerts system process user can do '%s'", action));
        }
    }

}
