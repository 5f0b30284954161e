/*
 * Supplies the lookups and text pieces that the data-alert email formatter combines: the alert,
 * its view and customized view, the recipient's language, a localized condition summary, view and
 * edit URLs, and whether the recipient may edit. Holds no state beyond injected services, and
 * every lookup is made on behalf of the recipient passed in. An alert whose customized view owner
 * id is set treats its target id as a customized view id; otherwise the target id is a view id.
 */
package com.elverel.domain.content.dataalerts.usernotifications;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.vallalor.core.config.IAppConfig;
import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.FilterClause;
import com.elverel.domain.FilterParams;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.content.customizedviews.ICustomizedView;
import com.elverel.domain.content.dataalerts.IDataAlert;
import com.elverel.domain.content.dataalerts.IDataAlertService;
import com.elverel.domain.content.dataalerts.UrlHelper;
import com.elverel.domain.content.util.IUrlProvider;
import com.elverel.domain.content.views.IView;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.SiteRole;
import com.elverel.domain.user.SystemUserId;

import java.util.ArrayList;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public final class DataAlertNotificationFormatterUtility {
    private final IAppConfig m_app;
    private final ILocalizedStrings m_localizedStrings;
    private final IWorkbookService m_workbookService;
    private final IUrlProvider m_viewUrlProvider;
    private final ISiteService m_siteService;
    private final IDataAlertService m_dataAlertService;
    private final IUserService m_userService;

    /**
     * Maps a comparison symbol to a localized-string key by exact match, so an unlisted symbol
     * such as "=" gives no entry and getSummary returns an empty string.
     */
    static final Map<String, String> OPERATION_MAP = ImmutableMap.of(
            ">=", "dataalerts.greater_or_equal",
            ">", "dataalerts.greater",
            "<=", "dataalerts.less_or_equal",
            "<", "dataalerts.less",
            "==", "dataalerts.equal"
    );

    @Autowired
    public DataAlertNotificationFormatterUtility(IAppConfig app, ILocalizedStrings localizedStrings,
            IWorkbookService workbookService, IUrlProvider urlProvider,
            ISiteService siteService,
            IDataAlertService dataAlertService, IUserService userService) {
        m_app = app;
        m_localizedStrings = localizedStrings;
        m_workbookService = workbookService;
        m_viewUrlProvider = urlProvider;
        m_siteService = siteService;
        m_dataAlertService = dataAlertService;
        m_userService = userService;
    }

    /**
     * Filters on id equality with an empty sort list and default paging, then returns the first
     * item or null. A null id would throw when it is unboxed for Integer.toString.
     */
    public IDataAlert getDataAlert(IAuthenticatedUser recipient, Integer dataAlertId) {
        FilterParams idFilter = new FilterParams(
                ImmutableList.of(
                        new FilterClause("id", FilterClause.Operator.EQUALS,
                                Integer.toString(dataAlertId))));
        PageOfItems<IDataAlert> alerts = m_dataAlertService.getDataAlerts(
                recipient, idFilter, new ArrayList<>(), new PagingParams());
        return  alerts.itemsInPage.stream().findFirst().orElse(null);
    }

    public ICustomizedView getCustomizedView(IAuthenticatedUser recipient,
            Integer customizedViewId) {
        if (customizedViewId == null) {
            return null;
        }
        return m_workbookService.getCustomizedView(recipient, customizedViewId);
    }

    /**
     * Uses a customized-view lookup when isCustomViewAlert says the target is a customized view,
     * and a plain view lookup otherwise.
     */
    public IView getView(IAuthenticatedUser recipient, IDataAlert alert) {
        if (isCustomViewAlert(alert)) {
            return m_workbookService.getViewByCustomizedViewId(recipient, alert.getTargetId());
        }
        return m_workbookService.getView(recipient, alert.getTargetId());
    }

    private boolean isCustomViewAlert(IDataAlert alert) {
        return alert.getCustomizedViewOwnerId() != null;
    }

    /**
     * For example, operation ">=" with measure "Sales" and threshold "100" formats the
     * "dataalerts.greater_or_equal" string with "Sales" and "100"; any unmapped operation returns
     * "".
     */
    public String getSummary(LanguageCode language, String alertMeasure, String alertOperation,
            String alertThreshold) {
        String summary = "";
        if (OPERATION_MAP.containsKey(alertOperation)) {
            summary = m_localizedStrings.get(OPERATION_MAP.get(alertOperation), language,
                    alertMeasure, alertThreshold);
        }
        return summary;
    }

    /**
     * For a custom-view alert, it loads the customized view and then its underlying view, and
     * builds the URL from both. When there is no customized view, or it is hidden, UrlHelper
     * reduces the URL to the original view's URL.
     */
    public String getViewURL(IAuthenticatedUser recipient, IDataAlert alert) {
        IView view;
        ICustomizedView customizedView = null;
        if (isCustomViewAlert(alert)) {
            customizedView = m_workbookService.getCustomizedView(recipient, alert.getTargetId());
            view = m_workbookService.getViewByCustomizedViewId(recipient, customizedView.getId());
        } else {
            view = m_workbookService.getView(recipient, alert.getTargetId());
        }

        String viewUrl = m_viewUrlProvider.getViewUrl(view, customizedView);
        if (customizedView == null || customizedView.isHidden()) {
            return UrlHelper.getOriginalViewUrl(viewUrl);
        }
        return viewUrl;
    }

    /**
     * Returns "" when the recipient may not edit; otherwise it recomputes the view URL and
     * combines it with the alert id.
     */
    public String getEditDataAlertUrl(IAuthenticatedUser recipient, IDataAlert alert) {
        if (!canEditAlert(recipient, alert)) {
            return "";
        }
        String viewUrl = getViewURL(recipient, alert);
        return UrlHelper.getEditDataAlertUrl(alert.getId(), viewUrl);
    }

    /**
     * Site and system admins may always edit; anyone else only when isOwnerNotViewer holds.
     */
    public boolean canEditAlert(IAuthenticatedUser recipient, IDataAlert alert) {
        return recipient.isSiteAdmin()
                || recipient.isSystemAdmin()
                || isOwnerNotViewer(recipient, alert);
    }

    private boolean isOwnerNotViewer(IAuthenticatedUser user, IDataAlert dataAlert) {
        // True only when the user created the alert and their site role is not VIEWER, so a
        // creator whose role is VIEWER cannot edit.
        return user.getUserId() == dataAlert.getCreatorId()
                && user.getUser().getSiteRole() != SiteRole.VIEWER;
    }

    public LanguageCode getLanguage(IAuthenticatedUser recipient) {
        // The language comes from the recipient's system-user record, read through the user
        // service.
        SystemUserId systemUser = recipient.getUser().getSystemUser().getSystemUserId();
        return new LanguageCode(m_userService.getLanguageForSystemUser(systemUser));
    }
}
