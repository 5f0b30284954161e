package com.elverel.domain.content.dataalerts;
import com.google.common.collect.Lists;
import com.vallalor.core.config.IAppConfig;
import com.elverel.core.spring.UseDelayedInstantiationProxy;
import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.domain.authorization.Cap;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.customizedviews.ICustomizedView;
import com.elverel.domain.content.customizedviews.ICustomizedViewDataService;
import com.elverel.domain.content.dataalerts.dao.IDataAlertDao;
import com.elverel.domain.content.views.IView;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.UserCannotSeeException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.user.IAuthenticatedUser;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@UseDelayedInstantiationProxy(justification = "DataAlertRunner <--> DataAlertService")
public class DataAlertService implements IDataAlertService {
    private final Logger m_logger = LoggerFactory.getLogger(DataAlertService.class);

    private final IAppConfig m_app;
    private final IDataAlertDao m_dataAlertDao;
    private final IWorkbookService m_workbookService;
    private final IAuthorizationService m_authorizationService;
    private final ICustomizedViewDataService m_customizedViewDataService;

    @Override
    public void checkUserPermissionsForView(Integer viewId, int userId) {
        boolean canAccess = m_authorizationService.userHasCapabilityForContents(userId, AuthorizableType.VIEW, Lists.newArrayList(viewId), Cap.read);
        if (!canAccess) {
            throw new UserCannotSeeException(CommonErrorCode.VIEW_NOT_FOUND,
                    String.format("User [%s] does not have permission to see view with id [%s].", userId, viewId));
        }
    }

    @Override
    public List<Integer> getDataAlertIdsForTimeCheck(IAuthenticatedUser user, int siteId, int startId, int maxItems) {
        verifyDataAlertsEnabled(user);
        // Only the system process user may fetch alerts for the time-based check.
        verifySystemProcessUser(user, "getDataAlertIdsForTimeCheck");

        int checkIntervalInMinutes = m_app.getInt("dataAlerts.checkIntervalInMinutes");

        return m_dataAlertDao.getDataAlertIdsByLastCheckedTime(siteId, checkIntervalInMinutes, startId, maxItems);
    }

    @Override
    @Transactional
    public List<IDataAlert> getDataAlertsForView(IAuthenticatedUser user, int viewId) {
        verifyDataAlertsEnabled(user);

        // throws if the user cannot see the view
        m_workbookService.getView(user, viewId);

        Set<Integer> accessibleCVIds = m_customizedViewDataService.getCustomizedViewsForViewId(user, viewId).stream()
                .filter(cv -> hasPermissionsToViewCustomizedView(user, cv))
                .map(cv -> cv.getId())
                .collect(Collectors.toSet());

        final int batchSize = 100;

        // Throws ArithmeticException if the count does not fit in an int.
        int alertCount = Math.toIntExact(
                m_dataAlertDao.getDataAlertCount(
                        user.getSiteId(),
                        viewId,
                        null,
                        null,
                        null));

        List<IDataAlert> alerts = new ArrayList<>(alertCount);

        // load all alerts on the view page by page
        while (alerts.size() < alertCount) {
            List<IDataAlert> batch = m_dataAlertDao.getDataAlerts(
                    alerts.size(),
                    batchSize,
                    new ArrayList<>(),
                    user.getSiteId(),
                    new IDataAlertDao.DataAlertQueryFilters(viewId, null, null, null, null));

            if (batch.isEmpty()) {
                break;
            }

            alerts.addAll(batch);
        }

        // Alerts on the base view have a null customized view id and are kept. Alerts on a
        // customized view are kept only if that view passed the check above. Each survivor must
        // then pass the per-alert visibility rules.
        return alerts.stream()
                .filter(a -> accessibleCVIds.contains(a.getCustomizedViewId()) || a.getCustomizedViewId() == null)
                .filter(a -> canViewDataAlert(user, a))
                .collect(Collectors.toList());
    }

    private boolean hasPermissionsToViewCustomizedView(IAuthenticatedUser user, ICustomizedView cv) {
        // The raw permission check runs first, so if it throws UserCannotSeeException the result
        // is false even for a public customized view.
        try {
            boolean readPermission = m_workbookService.checkCustomizedViewRawPermissions(user, cv.getId(), Cap.read);
            boolean isPublic = cv.isPublic();

            return readPermission || isPublic;
        } catch (UserCannotSeeException e) {
            return false;
        }
    }

    @Override
    public boolean canViewDataAlert(final IAuthenticatedUser user, IDataAlert alert) {
        // Checks run in order and stop at the first true one, so the recipient lookup is reached
        // only when the others fail.
        return
                // site and system admins
                isSystemOrSiteAdmin(user) ||
                // the creator of the alert
                user.getUserId() == alert.getCreatorId() ||
                // any site user if the alert is public
                alert.isPublic() ||
                // any individual recipient
                isUserRecipient(user, alert.getId());
    }

    @Override
    public boolean updateDataAlert(IAuthenticatedUser user, DataAlertUpdateParams updateParams) {
        final String actionName = "updateDataAlert";
        return (Boolean) performDataAlertEditWithPermissionChecks(user, updateParams.alertId, actionName,
                alert -> updateDataAlertInternal(user, alert, updateParams));
    }

    private boolean updateDataAlertInternal(IAuthenticatedUser user,
            com.elverel.domain.content.dataalerts.entity.DataAlert alert, DataAlertUpdateParams updateParams) {
        // Exactly one of condition and specification being blank is rejected; both must be given
        // together or both left blank.
        if (StringUtils.isBlank(updateParams.updatedDataCondition) ^ StringUtils.isBlank(updateParams.updatedDataSpecification)) {
            throw new InvalidParameterException(CommonErrorCode.UNEXPECTED_NULL_OR_EMPTY_PARAMETER,
                    "Cannot specify only one of data condition or data specification.");
        }

        boolean updated = false;
        if (!StringUtils.isBlank(updateParams.updatedTitle)) {
            String normalizedTitle = normalizeAndVerifyTitle(updateParams.updatedTitle);
            // An unchanged title after normalization is not treated as an update.
            if (!alert.getTitle().equals(normalizedTitle)) {
                alert.setTitle(normalizedTitle);
                m_logger.debug(String.format("Updating title to \"%s\" for dataAlertId: %d", updateParams.updatedTitle, updateParams.alertId));
                updated = true;
            }
        }

        if (updateParams.updatedNotificationIntervalInMinutes != null) {
            // Validation runs only when the interval actually changes, so resending the stored
            // value is never rejected.
            if (!alert.getNotificationIntervalInMinutes().equals(updateParams.updatedNotificationIntervalInMinutes)) {
                verifyUpdatedNotificationIntervalInMinutes(updateParams);
                alert.setNotificationIntervalInMinutes(updateParams.updatedNotificationIntervalInMinutes);
                m_logger.debug(String.format("Updating notification interval to %d for dataAlertId: %d",
                        updateParams.updatedNotificationIntervalInMinutes, updateParams.alertId));
                updated = true;
            }
        }

        // The specification is normalized against the alert's own customized view when it has one,
        // otherwise against its base view. The normalized form is what gets compared and stored.
        if (!StringUtils.isBlank(updateParams.updatedDataCondition) && !StringUtils.isBlank(updateParams.updatedDataSpecification)) {
            // Retrieve the normalized data specification when both
            // data condition and specification (i.e. filters) are updated.
            String normalizedDataSpecification;
            Integer cViewId = alert.getCustomizedViewId();
            if (cViewId == null) {
                Integer viewId = alert.getViewId();
                IView view = m_workbookService.getView(user, viewId);
                normalizedDataSpecification = serializeDataAlert(user, updateParams.updatedDataCondition,
                        updateParams.updatedDataSpecification, view, null);
            } else {
                ICustomizedView cView = m_workbookService.getCustomizedView(user, cViewId);
                IView view = m_workbookService.getViewByCustomizedViewId(user, cViewId);
                normalizedDataSpecification = serializeDataAlert(user, updateParams.updatedDataCondition,
                        updateParams.updatedDataSpecification, view, cView);
            }

            // A request equivalent to the stored specification after normalization does not count
            // as an update.
            if (!alert.getDataSpecification().equals(normalizedDataSpecification)) {
                alert.setDataSpecification(normalizedDataSpecification);
                m_logger.debug(String.format("Updating data spec/condition for dataAlertId: %d", updateParams.alertId));
                updated = true;
            }
        }

        // Recipient changes go through their own calls and never set updated, so a request that
        // only changes recipients returns false. Adds run before removes.
        if (!updateParams.userIdsToAdd.isEmpty()) {
            addUsersToDataAlert(user, updateParams.alertId, updateParams.userIdsToAdd);
        }

        if (!updateParams.userIdsToRemove.isEmpty()) {
            removeUsersFromDataAlert(user, updateParams.alertId, updateParams.userIdsToRemove);
        }

        if (updateParams.updatedIsPublic != null && alert.isPublic() != updateParams.updatedIsPublic) {
            alert.setPublic(updateParams.updatedIsPublic);
            updated = true;
        }

        // The alert entity is persisted only when one of its own fields changed.
        if (updated) {
            updateDataAlertInternalTransaction(alert, user.getSiteId());
        }

        return updated;
    }

}
