package com.elverel.domain.content.alerts;

import com.elverel.domain.alerts.AlertData;
import com.elverel.domain.alerts.AlertableResourceType;
import com.elverel.domain.alerts.IAlertService;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Combines alerts from every injected IAlertProvider. Provider order does not matter to callers
 * because the helper re-sorts or re-keys the merged results.
 */
@Service
public class AlertService implements IAlertService {

    private final List<IAlertProvider> m_activeAlertProviders;
    private final AlertServiceHelper m_alertServiceHelper;

    @Autowired
    public AlertService(List<IAlertProvider> activeAlertProviders, AlertServiceHelper alertServiceHelper) {
        m_activeAlertProviders = activeAlertProviders;
        m_alertServiceHelper = alertServiceHelper;
    }

    @Override
    public AlertData getAlertsForUser(IAuthenticatedUser user, Integer limit) {
        // Each provider may return up to effectiveLimit alerts, so the merged list can hold
        // providers × limit entries before trimming. For example, two providers with a limit of 10
        // give up to 20 alerts, cut back to the 10 newest.
        int effectiveLimit = m_alertServiceHelper.getEffectiveAlertLimit(limit);
        List<AlertData> allAlerts = new ArrayList<>();
        for (IAlertProvider provider : m_activeAlertProviders) {
            allAlerts.add(provider.getAlertsForUser(user, effectiveLimit));
        }
        return m_alertServiceHelper.reduceAlertsToLimit(allAlerts, effectiveLimit);
    }

    /**
     * Retrieves the most recent alert for each of a list of workbooks or datasources, or returns empty if there are no alerts.
     *
     * @param user - The user calling this method
     * @param resourceIds - A list of resource ids to retrieve alerts for. All resource ids must be the same type
     * @param resourceType - The type of the resources to retrieve alerts for
     * @return - The most recent alert by resource id for the provided workbooks or datasources, or empty
     */
    @Override
    public Map<Integer, AlertData.Alert> getMostRecentAlertForResources(IAuthenticatedUser user,
                                                                        Collection<Integer> resourceIds,
                                                                        AlertableResourceType resourceType) {
        // The check runs before any provider is queried, so a non-service caller never reaches the
        // providers.
        if (!user.isServiceProcessUser()) {
            throw new PermissionDeniedException(
                    CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "Only a service process user can retrieve active alerts");
        }

        List<Map<Integer, AlertData.Alert>> listOfRecentAlertsByResourceId = new ArrayList<>();
        for (IAlertProvider provider : m_activeAlertProviders) {
            listOfRecentAlertsByResourceId.add(provider.getMostRecentAlertForResources(user, resourceIds, resourceType));
        }
        return m_alertServiceHelper.reduceAlertsToMostRecent(listOfRecentAlertsByResourceId);
    }

    /**
     * The limit is passed through unchanged, possibly null. The total is a plain sum of provider
     * counts and is not capped here.
     */
    @Override
    public int getUserAlertCount(IAuthenticatedUser user, Integer limit) {
        int totalCount = 0;
        for (IAlertProvider provider : m_activeAlertProviders) {
            totalCount += provider.getUserAlertCount(user, limit);
        }
        return totalCount;
    }

}
