package com.elverel.domain.content.dataalerts;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.vallalor.core.config.IAppConfig;
import com.elverel.core.spring.UseDelayedInstantiationProxy;
import com.elverel.domain.asyncjobs.IJobProgressHandler;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.instrumentation.Instrumented;
import com.elverel.utils.logging.StructuredLogging;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
@UseDelayedInstantiationProxy(justification = "DataAlertRunner <--> DataAlertService")
public class DataAlertService implements IDataAlertService
{
    private final Logger m_logger = LoggerFactory.getLogger(DataAlertService.class);

    private final IAppConfig m_app;

    /**
     * Reset sets the count to 0, Increment adds 1, and DontChange keeps it.
     */
    enum FailureCountAction { Reset, Increment, DontChange }

    @Transactional(rollbackFor = Exception.class,
                   propagation = Propagation.REQUIRED)
    public void addUsersToDataAlert(IAuthenticatedUser user, int dataAlertId, Set<Integer> userIds)
    {
        // Counts as adding self only when the set holds exactly the caller's id. For caller 7, {7}
        // is self, while {7, 9} and {} are not.
        checkAccess(user, dataAlertId, addingSelf(user.getId(), userIds));
        assert !userIds.contains(-1) : "Group not valid";

        checkTargetUsers(userIds, dataAlertId);

        Set<MinimumUserInfo> usersToAdd = dataAlertApplicationServices.getMinimumUserInfo(userIds);

        List<IDataAlertsRecipient> recipients = m_recipientDao.getDataAlertsRecipients(dataAlertId);

        // Users that are already recipients are ignored
        Set<Integer> nodeIdsToIgnore = Sets.newHashSet();
        // Only User recipients block re-adding; a Site recipient does not stop its users from
        // being added individually.
        for (IDataAlertsRecipient recipient : recipients)
        {
            switch (recipient.getType())
            {
                case User:
                    nodeIdsToIgnore.add(recipient.getId());
                    break;
                default:
            }
        }

        List<com.elverel.domain.content.dataalerts.entity.DataAlertsRecipient> newDataAlertRecipients = Lists.newArrayList();
        // Users already on the alert are dropped, so repeating the call adds nothing and may save
        // an empty list.
        for (MinimumUserInfo userToAdd : usersToAdd)
        {
            int subnetId = userToAdd.getSubnetId();
            int userId = userToAdd.getId();

            // Skip users that already receive this alert
            if (nodeIdsToIgnore.contains(userId))
                continue;

            newDataAlertRecipients.add(new com.elverel.domain.content.dataalerts.entity.DataAlertsRecipient(
                    dataAlertId, userId,
                    com.elverel.domain.content.dataalerts.entity.DataAlertsRecipient.RecipientType.User, subnetId));
        }

        // add recipients to database
        m_recipientDao.saveDataAlertsRecipients(newDataAlertRecipients);
    }

    @StructuredLogging("DataAlertService.isSystemOrSiteAdmin")
    private boolean isSystemOrSiteAdmin(IAuthenticatedUser user)
    {
        return user.isSystemAdmin()
            || m_authorizationService.userHasCapability(user, "", "tableau:manage_system", false);
    }

    @StructuredLogging("DataAlertService.isExplorerNonOwner")
    private boolean isExplorerNonOwner(IAuthenticatedUser user,
            com.elverel.domain.content.dataalerts.entity.DataAlert alert)
    {
        return user.isExplorer() && (user.getId() != alert.ownerId);
    }

    @StructuredLogging("DataAlertService.addingOthers")
    private boolean addingOthers(int userId, Set<Integer> userIds)
    {
        // Exact negation of addingSelf, so an empty set counts as adding others.
        return !(userIds.size() == 1 && userIds.iterator().next() == userId);
    }

    @StructuredLogging("DataAlertService.addingSelf")
    private boolean addingSelf(int userId, Set<Integer> userIds)
    {
        return userIds.size() == 1 && userIds.iterator().next() == userId;
    }

    @StructuredLogging("DataAlertService.hasCreateDataAlertCapability")
    private boolean hasCreateDataAlertCapability(IAuthenticatedUser user)
    {
        // The capability name is read from configuration, so which capability allows acting on
        // oneself can differ per deployment.
        return m_authorizationService.userHasCapability(user, "", m_app.getString("guestcapability.force.create.data.alert"), false);
    }

    @StructuredLogging("DataAlertService.isUserActingOnSelf")
    private boolean isUserActingOnSelf(IAuthenticatedUser user, Set<Integer> userIds)
    {
        return userIds.size() == 1 && userIds.iterator().next() == user.getId();
    }

    @StructuredLogging("DataAlertService.isAlertOwner")
    private boolean isAlertOwner(IAuthenticatedUser user,
            com.elverel.domain.content.dataalerts.entity.DataAlert alert)
    {
        return alert.ownerId == user.getId();
    }

    @Transactional(rollbackFor = Exception.class,
                   propagation = Propagation.REQUIRED)
    public void removeUsersFromDataAlert(
            IAuthenticatedUser user,
            int dataAlertId,
            Set<Integer> userIds
    ) {
        boolean isActingOnSelf = isUserActingOnSelf(user, userIds);
        // The alert is loaded before the access decision, so an unknown id fails here rather than
        // as an authorization error.
        boolean isAlertOwner = isAlertOwner(user, m_dataAlertDao.getDataAlert(dataAlertId));
        boolean isSystemOrSiteAdmin = isSystemOrSiteAdmin(user);
        boolean hasDataAlertCapability = hasCreateDataAlertCapability(user);

        // The owner may remove anyone. Others may remove only themselves, and only with the
        // configured capability. Admins are granted access below regardless.
        boolean hasDeleteDataAlertAccess = isAlertOwner || (isActingOnSelf && hasDataAlertCapability);

        //System or site admins can delete any data alert
        if (isSystemOrSiteAdmin) {
            hasDeleteDataAlertAccess = true;
        }
        m_logger.info(
                "Checking access. DataAlertId [{}] UserAction [{}] " +
                        "User [{}] Is System Or Site Admin [{}] " +
                        "Is Alert Owner [{}]  Is Action On Self [{}] Has DataAlert Permission [{}]",
                dataAlertId, "DELETE", user.getId(), isSystemOrSiteAdmin,
                isAlertOwner, isActingOnSelf, hasDataAlertCapability);
        if (hasDeleteDataAlertAccess)
        {
            deleteDataAlertsRecipient(dataAlertId,
                    com.elverel.domain.content.dataalerts.entity.DataAlertsRecipient.RecipientType.User, userIds);
        }
        else
        {
            throwNotAuthorized("User does not have authorization to delete this alert");
        }
    }

    @StructuredLogging("DataAlertService.deleteDataAlertsRecipient")
    private void deleteDataAlertsRecipient(int dataAlertId,
            com.elverel.domain.content.dataalerts.entity.DataAlertsRecipient.RecipientType targetType,
            Collection<Integer> targetIds)
    {
        List<IDataAlertsRecipient> currentRecipients = m_recipientDao.getDataAlertsRecipients(dataAlertId);
        // Only counts are compared; ids are not matched against the current list. With 3
        // recipients, removing 3 ids is refused and removing 2 is allowed, so at least one row is
        // expected to remain.
        if (currentRecipients.size() <= targetIds.size())
        {
            String msg = "Cannot remove the last recipient(s) from a data alert.";
            throw new ApplicationDataConstraintException(msg, msg);
        }

        // Make sure every target exists before deleting anything
        for (int targetId : targetIds)
        {
            switch (targetType)
            {
                case User:
                    dataAlertApplicationServices.getMinimumUserInfo(targetId);
                    break;
                case Site:
                    dataAlertApplicationServices.getMinimumSiteInfo(targetId);
                    break;
                default:
            }
        }

        m_recipientDao.deleteDataAlertsRecipient(dataAlertId, targetType, targetIds);
    }

    @Transactional(rollbackFor = Exception.class,
                   propagation = Propagation.REQUIRED)
    public void deleteDataAlertsRecipientByUser(IAuthenticatedUser user, int userId)
    {
        // The assert only runs when the JVM enables assertions, so the feature flag is not
        // enforced here otherwise.
        assert m_app.getBool("dataAlerts.enable") : "Functionality is not enabled";

        boolean hasDataAlertCapability = hasCreateDataAlertCapability(user);
        // Users other than admins may clear recipient rows only for themselves, and only with the
        // configured capability.
        boolean isActingOnSelf = user.getId() == userId;
        if (isSystemOrSiteAdmin(user) || (isActingOnSelf && hasDataAlertCapability))
        {
            m_recipientDao.deleteDataAlertsRecipientByUser(userId);
        }
        else
        {
            throwNotAuthorized("User " + user.getId() + " cannot delete the data alerts recipients for user " + userId);
        }
    }

    @StructuredLogging("DataAlertService.getUserRecipient")
    public IDataAlertsRecipient getUserRecipient(IAuthenticatedUser user, int dataAlertId)
    {
        assert m_app.getBool("dataAlerts.enable") : "Functionality is not enabled";
        return m_recipientDao.getUserRecipient(dataAlertId, user.getId());
    }

    @Override
    public boolean skipAndUpdateLastChecked(IAuthenticatedUser user, int dataAlertId, boolean isExtractRefreshTriggered)
    {
        try {
            // An extract-refresh trigger never skips, and hasNewData is not called in that case.
            if (isExtractRefreshTriggered || hasNewData(user, dataAlertId)) {
                return false;
            } else {
                // A skip for lack of new data moves the last-checked time but leaves the failure
                // count unchanged.
                updateDataAlertHistory(user, dataAlertId, true, FailureCountAction.DontChange);
                m_logger.debug("No new data found for dataAlertId: " + dataAlertId + ". Skipping alert");
                return true;
            }
        } catch (Throwable throwable) {
            m_logger.error("Error caught in skipAndUpdateLastChecked. dataAlertId: {}, {}, {}",
                    new Object[]{dataAlertId, throwable.getMessage(), throwable.getStackTrace()});
            updateDataAlertHistory(user, dataAlertId, false, FailureCountAction.Increment);
            // If data alert fails to check whether data is new or not, return true to skip.
            return true;
        }
    }

    @Override
    @StructuredLogging("DataAlertService.checkDataAlert")
    public DataAlertCheckResults checkDataAlert(IAuthenticatedUser user, boolean dependentAlert, int dataAlertId,
            int recipientId, IJobProgressHandler jobProgressHandler)
    {
        boolean success = false;

        DateTime lastCheckedTime;
        // Starts true so that a failure before the check below is reported with a null selection.
        boolean isNullSelectionTrue = true;
        boolean hasDataResults = false;

        try {
            // 1. Get the alert data
            com.elverel.domain.content.dataalerts.entity.DataAlert dataAlert = m_dataAlertDao.getDataAlert(dataAlertId);

            // 2. Check the alert data
            lastCheckedTime = dataAlert.lastRunTime;

            hasDataResults = m_dataAlertDataHelper.areThereNewDataResultsToAlert(dataAlert, user, jobProgressHandler, lastCheckedTime);
            isNullSelectionTrue = m_dataAlertDataHelper.isNullSelectionTrueForDataAlert(dataAlert, user);

            // 3. Send an email if criteria is met
            boolean returnToNormalEmailOnly = false;

            if (dataAlert.suspended) {
                m_logger.debug("check result: data is suppressed (suspended=true).");
            } else {
                m_logger.debug("check result: hasDataResults={} | returnToNormalEmailOnly={} | isStandaloneDependentAlert={} | isNullSelectionTrue={} | alertNotificationId={},",
                        hasDataResults, returnToNormalEmailOnly, dependentAlert, isNullSelectionTrue, recipientId);
                // returnToNormalEmailOnly is never set to true in this method, so a send always
                // needs hasDataResults.
                if (hasDataResults || returnToNormalEmailOnly) {
                    if (dependentAlert && !isNullSelectionTrue && recipientId > 0) {
                        assert(recipientId > 0);
                        Alert alert = m_alertNotificationManager.getAlert(user, recipientId);
                        if (alert != null) {
                            sendAlert(alert, dataAlert, returnToNormalEmailOnly, null);
                            success = true;
                        } else {
                            m_logger.debug("Unable to build alert " + recipientId);
                        }
                    } else if ((!isNullSelectionTrue && !dependentAlert) || recipientId <= 0) {
                        sendDataAlert(dataAlert, returnToNormalEmailOnly, null);
                        success = true;
                    }
                }
                m_logger.debug("sending email result, success=" + success);
            }
            // 4. Update the history
            // - Update the alert history
            // - Take suspend action
            updateDataAlertHistory(user, dataAlertId, true, success ? FailureCountAction.Reset : FailureCountAction.Increment);
            // The history update above runs first, so the threshold check here sees the new
            // failure count. A check that sends nothing, including on a suspended alert, counts as
            // a failure.
            takeSuspendAction(user, dataAlertId, true);

            // return the result
            return new DataAlertCheckResults(
                    /*hasDataResults*/ hasDataResults,
                    /*isNullSelectionTrue*/ isNullSelectionTrue,
                    /* isDataSuppressed */ dataAlert.suspended,
                    /*success*/ success);
        } catch (Throwable throwable) {
            m_logger.error("Error caught in checkDataAlert. dataAlertId: {}, {}, {}",
                    new Object[]{dataAlertId, throwable.getMessage(), throwable.getStackTrace()});
            // On an exception the last-checked time still moves and the count goes up by one.
            // takeSuspendAction is not run, and the result below reports hasDataResults true with
            // success false.
            updateDataAlertHistory(user, dataAlertId, true, FailureCountAction.Increment);
        }

        // Report a failed check
        return new DataAlertCheckResults(
                /*hasDataResults*/ true,
                /*isNullSelectionTrue*/ isNullSelectionTrue,
                /* isDataSuppressed */ false,
                /*success*/ false);
    }

    @Override
    public void updateDataAlertHistory(IAuthenticatedUser user, int dataAlertId, int recipientId, boolean success) {
        // On failure the last-checked time moves only when failed alerts are to be retried after
        // the check interval. The failure count is incremented either way.
        boolean updateLastChecked = needUpdateLastChecked(success);
        FailureCountAction failureCountAction = success ? FailureCountAction.Reset : FailureCountAction.Increment;

        // Only alert-wide updates (no recipient given) touch the alert history
        if (recipientId == -1) {
            // Any recipientId other than -1 changes nothing, including the failure count.
            updateDataAlertHistory(user, dataAlertId, updateLastChecked, failureCountAction);
        }
    }

    private boolean needUpdateLastChecked(boolean success) {
        // if success then update last checked time
        // if failed then only update it when failed alerts are retried after the check interval
        return success || m_app.getBool("dataAlerts.retryFailedAlertsAfterCheckInterval");
    }

    /**
     * Failure-count writes are meant to survive an exception rather than roll back.
     */
    @Transactional(noRollbackFor = Exception.class,
                   propagation = Propagation.REQUIRED)
    private boolean updateDataAlertHistory(IAuthenticatedUser user, int dataAlertId, boolean needUpdateLastChecked, FailureCountAction failureCountAction) {
        com.elverel.domain.content.dataalerts.entity.DataAlert dataAlert = m_dataAlertDao.getDataAlert(dataAlertId);
        // The failure count is persisted even when the last-checked time is left alone.
        int failureCount = updateFailureCount(dataAlert, failureCountAction);
        if (needUpdateLastChecked) {
            m_dataAlertDao.updateHistory(dataAlertId);
            m_logger.debug("updated alert history for dataAlertId: " + dataAlertId + " failureCount: " + failureCount);
            return true;
        }
        return false;
    }

    @Instrumented("service.dataalerts.api.takeSuspendAction")
    @Transactional(noRollbackFor = Exception.class,
                   propagation = Propagation.REQUIRED)
    public void takeSuspendAction(IAuthenticatedUser user, int alertId, boolean manual) {
        int newFailureCount;
        {
            com.elverel.domain.content.dataalerts.entity.DataAlert alert = m_dataAlertDao.getDataAlert(alertId);
            // hasNewData is evaluated on every call, even when manual is false.
            boolean noNewData = !hasNewData(user, alertId);
            // only suspend the alert when:
            // - suspension action is enabled
            // - there is no new data
            // - failure count threshold is met
            if (manual &&
                    m_app.getBool("dataAlerts.enableSuspensionOnInactivity") &&
                    noNewData &&
                    alert.failureCount >= m_app.getInt("dataAlerts.notificationRetryCountBeforeSuspendAction")) {
                // Example: with notificationRetryCountBeforeSuspendAction at 3, the alert suspends
                // once failureCount reaches 3. This also needs manual to be true, which the list
                // above leaves out.
                alert.suspended = true;

                // Falls back to "en" when no default locale is configured.
                Locale alertLocale = new Locale(m_app.getString("external.default_locale") != null
                        ? m_app.getString("external.default_locale") : "en");

                // Only the alert owner is told about the suspension, not the other recipients.
                List<String> recipients = Lists.newArrayList(alert.ownerEmail);
                String uuid = m_mailUtils.sendMail(
                        DataAlertMailType.DataAlertSuspendEmail,
                        alert.ownerName,
                        recipients,
                        alertLocale,
                        alert.id,
                        alert.datasourcePath);
                m_logger.debug("Sent inactivity email with UUID: " + uuid + " for alert: " + alert.id);

                // Reset FailureCount so the alert can be suspended again if the alert is re-enabled but still no new data
                newFailureCount = 0;
                alert.failureCount = newFailureCount;
                m_logger.debug("Reset the failure count for the data alert {}", alertId);
            } else {
                newFailureCount = alert.failureCount;
            }
            // The alert is written back on every call, even when nothing changed.
            m_dataAlertDao.updateDataAlert(alert);
        }

        m_logger.debug("updateFailureCount from {} to {}", alertId, newFailureCount);
    }

    @StructuredLogging("DataAlertService.updateFailureCount")
    private int updateFailureCount(com.elverel.domain.content.dataalerts.entity.DataAlert dataAlert,
            FailureCountAction failureCountAction) {
        switch (failureCountAction) {
            case Reset:
                dataAlert.failureCount = 0;
                break;
            case Increment:
                dataAlert.failureCount++;
                break;
            default:
                // DontChange leaves the count as it is
        }
        // The alert is saved even for DontChange.
        m_dataAlertDao.updateDataAlert(dataAlert);
        return dataAlert.failureCount;
    }

}
