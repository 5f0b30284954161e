/*
 * Adds a permission gate between the monitoring layer and the concrete template service: the
 * create and both list operations first check the caller, then delegate to abstract secured
 * methods that subclasses implement. A caller passes when they are a system admin or when their
 * site role grants Cap.add_new_datasource; otherwise a PermissionDeniedException is thrown before
 * any secured method runs. The outcome of the check is written to the shared MonitoringContext
 * under "permission". monitoredGetServiceState is left abstract here, so service state is answered
 * without this check.
 */
package com.elverel.dashboard.starters;

import com.elverel.dashboard.starters.monitoring.MonitoringContext;
import com.elverel.domain.LocalizationInfo;
import com.elverel.domain.asyncjobs.IJobProgressHandler;
import com.elverel.domain.authorization.Cap;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.user.IAuthenticatedUser;

import java.net.URL;
import java.util.List;

/**
 * The overrides are final so subclasses cannot bypass the check; they supply only the secured
 * methods and, optionally, a different userHasValidPermissions.
 */
abstract class WorkbookTemplateServiceSecurityWrapper extends WorkbookTemplateServiceMonitoringWrapper {

    /**
     * Consulted only when the user is not a system admin.
     */
    private final IAuthorizationService m_authorizationService;

    WorkbookTemplateServiceSecurityWrapper(IAuthorizationService authorizationService) {
        m_authorizationService = authorizationService;
    }

    @Override
    final CreateWorkbookFromTemplateResult monitoredCreateWorkbookFromTemplate(IAuthenticatedUser forUser, String templateId, String newWorkbookName, Integer destinationProjectId, Integer connectionCredentialsId, URL publishURL, LocalizationInfo localizationInfo, IJobProgressHandler jobProgressHandler, MonitoringContext context) {
        verifyUserHasValidPermissions(forUser, context);
        return securedCreateWorkbookFromTemplate(
                forUser,
                templateId,
                newWorkbookName,
                destinationProjectId,
                connectionCredentialsId,
                publishURL,
                localizationInfo,
                jobProgressHandler,
                context);
    }

    @Override
    final List<WorkbookTemplate> monitoredGetWorkbookTemplates(IAuthenticatedUser user, String connectionType, LocalizationInfo localizationInfo, MonitoringContext context) {
        verifyUserHasValidPermissions(user, context);
        // The user is dropped after the check; the secured list methods receive only the filter,
        // locale and context.
        return securedGetWorkbookTemplates(connectionType, localizationInfo, context);
    }

    @Override
    final List<WorkbookTemplate> monitoredGetAllWorkbookTemplates(IAuthenticatedUser user, LocalizationInfo localizationInfo, MonitoringContext context) {
        verifyUserHasValidPermissions(user, context);
        return securedGetAllWorkbookTemplates(localizationInfo, context);
    }

    abstract CreateWorkbookFromTemplateResult securedCreateWorkbookFromTemplate(IAuthenticatedUser forUser,
                                                                                String templateId,
                                                                                String newWorkbookName,
                                                                                Integer destinationProjectId,
                                                                                Integer connectionCredentialsId,
                                                                                URL publishURL,
                                                                                LocalizationInfo localizationInfo,
                                                                                IJobProgressHandler jobProgressHandler,
                                                                                MonitoringContext context);

    abstract List<WorkbookTemplate> securedGetAllWorkbookTemplates(LocalizationInfo localizationInfo, MonitoringContext context);

    abstract List<WorkbookTemplate> securedGetWorkbookTemplates(String connectionType, LocalizationInfo localizationInfo, MonitoringContext context);

    private void verifyUserHasValidPermissions(IAuthenticatedUser user, MonitoringContext context) {
        if (!userHasValidPermissions(user, context)) {
            // userHasValidPermissions has already set "permission" to "denied" by this point, so
            // the context text placed in the message includes that entry.
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    String.format("User %s is not a system admin or content admin. More context: %s", user.getName(), context.toString()));
        }
    }

    /**
     * Checks in order and stops at the first match, system admin and then the site-role
     * capability, so the authorization service is never asked about admins. Each path records
     * exactly one "permission" value: "admin", "capability" or "denied". A null user fails with a
     * NullPointerException at isSystemAdmin. Being protected, subclasses may override it to change
     * who passes.
     */
    protected boolean userHasValidPermissions(final IAuthenticatedUser user, MonitoringContext context) {
        //Admins can always publish
        if (user.isSystemAdmin()) {
            context.add("permission", "admin");
            return true;
        }

        //Otherwise the site role must allow adding new data sources
        if (m_authorizationService.userSiteRoleAllowsCapability(user, Cap.add_new_datasource)) {
            context.add("permission", "capability");
            return true;
        }
        context.add("permission", "denied");
        return false;
    }

    /**
     * Gives subclasses the authorization service passed to the constructor.
     */
    protected IAuthorizationService getAuthenticationService() {
        return m_authorizationService;
    }
}
