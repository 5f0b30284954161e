/*
 * Wraps each public operation of IWorkbookTemplateService in a final, traced method that builds a
 * per-call MonitoringContext and hands it to an abstract monitored counterpart that subclasses
 * implement. The context starts with user and localization data, gains the call's arguments before
 * delegation, and after a non-null return gains facts about the result. For three of the four
 * operations a RuntimeException is reported to New Relic and then rethrown unchanged, so callers
 * see the same exception they would see without the wrapper. Because the public methods are final,
 * a subclass can change behaviour only through the monitored methods and cannot skip the context
 * setup.
 */
package com.elverel.dashboard.starters;

import com.newrelic.api.agent.NewRelic;
import com.newrelic.api.agent.Trace;
import com.elverel.dashboard.starters.monitoring.MonitoringContext;
import com.elverel.dashboard.starters.monitoring.TemplatesMonitoringContext;
import com.elverel.domain.LocalizationInfo;
import com.elverel.domain.asyncjobs.IJobProgressHandler;
import com.elverel.domain.user.IAuthenticatedUser;

import java.net.URL;
import java.util.List;

/**
 * Wrap methods defined in {@link IWorkbookTemplateService} to collect logging
 * context etc in routines that are instrumented.
 */
abstract class WorkbookTemplateServiceMonitoringWrapper implements IWorkbookTemplateService {

    @Trace
    public final ServiceEnabledState getServiceState(IAuthenticatedUser user, LocalizationInfo localizationInfo) {
        MonitoringContext context = createMonitoringContext(user, localizationInfo);
        return monitoredGetServiceState(user, localizationInfo, context);
    }

    @Trace
    public final CreateWorkbookFromTemplateResult createWorkbookFromTemplate(IAuthenticatedUser forUser, String templateId,
                                                                             String newWorkbookName, Integer destinationProjectId, Integer connectionCredentialsId,
                                                                             URL publishURL, LocalizationInfo localizationInfo,
                                                                             IJobProgressHandler jobProgressHandler, String connectionName) {
        try {
            // The context records the call's inputs; connectionName goes only into the context and
            // is not passed on to monitoredCreateWorkbookFromTemplate.
            MonitoringContext context = createMonitoringContext(forUser, localizationInfo)
                    .add("templateId", templateId)
                    .add("templateName", newWorkbookName)
                    .add("projectId", destinationProjectId)
                    .add("credentialId", connectionCredentialsId)
                    .add("connectionName", connectionName);
            // The same context object is handed down, so the implementation can add its own
            // entries or attach it to exceptions it throws.
            CreateWorkbookFromTemplateResult returnValue = monitoredCreateWorkbookFromTemplate(
                    forUser,
                    templateId,
                    newWorkbookName,
                    destinationProjectId,
                    connectionCredentialsId,
                    publishURL,
                    localizationInfo,
                    jobProgressHandler,
                    context);
            // Result details are added only on a non-null return; a null result is handed back to
            // the caller as is.
            if (returnValue != null) {
                context.add("editUrl", returnValue.getWorkbookEditUrl())
                        .add("viewUrl", returnValue.getWorkbookViewPath())
                        .add("extractJobId", returnValue.getJobId());
            }
            return returnValue;
        } catch (RuntimeException e) {
            // Reports the error to New Relic before rethrowing it unchanged; checked exceptions
            // and Errors are not caught here.
            NewRelic.noticeError(e);
            throw e;
        }
    }

    @Trace
    public final List<WorkbookTemplate> getWorkbookTemplates(IAuthenticatedUser user,
                                                             String connectionType,
                                                             LocalizationInfo localizationInfo) {
        try {
            // The connection type is the only argument recorded beyond user and localization.
            MonitoringContext context = createMonitoringContext(user, localizationInfo)
                    .add("connection", connectionType);
            List<WorkbookTemplate> returnValue = monitoredGetWorkbookTemplates(
                    user,
                    connectionType,
                    localizationInfo,
                    context);
            if (returnValue != null) {
                // Records how many templates came back, e.g. 3 for a three-element list; an empty
                // list records 0, while a null result records nothing.
                context.add("returnedDashboards", returnValue.size());
            }
            return returnValue;
        } catch (RuntimeException e) {
            NewRelic.noticeError(e);
            throw e;
        }
    }

    @Trace
    public final List<WorkbookTemplate> getAllWorkbookTemplates(IAuthenticatedUser user,
                                                                LocalizationInfo localizationInfo) {
        try {
            MonitoringContext context = createMonitoringContext(user, localizationInfo);
            List<WorkbookTemplate> returnValue = monitoredGetAllWorkbookTemplates(
                    user,
                    localizationInfo,
                    context);
            if (returnValue != null) {
                context.add("returnedDashboards", returnValue.size());
            }
            return returnValue;
        } catch (RuntimeException e) {
            NewRelic.noticeError(e);
            throw e;
        }
    }

    /**
     * Create method-level monitoring context.
     */
    private  MonitoringContext createMonitoringContext(IAuthenticatedUser forUser, LocalizationInfo localizationInfo) {
        // Every operation starts from the same two entries, user and localization, and each caller
        // then adds its own.
        return TemplatesMonitoringContext
                .create()
                .addUserMonitoring(forUser)
                .addLocalizationMonitoring(localizationInfo);
    }

    /**
     * Represents the basic problem flow for this service, in a form that can be monitored.
     */
    abstract ServiceEnabledState monitoredGetServiceState(IAuthenticatedUser  forUser,
                                                          LocalizationInfo localizationInfo,
                                                          MonitoringContext context);

    /**
     * Represents the basic problem flow for this service, in a form that can be monitored.
     */
    abstract CreateWorkbookFromTemplateResult monitoredCreateWorkbookFromTemplate(IAuthenticatedUser forUser,
                                                                                  String templateId,
                                                                                  String newWorkbookName,
                                                                                  Integer destinationProjectId,
                                                                                  Integer connectionCredentialsId,
                                                                                  URL publishURL,
                                                                                  LocalizationInfo localizationInfo,
                                                                                  IJobProgressHandler jobProgressHandler,
                                                                                  MonitoringContext context);

    /**
     * Called only from getWorkbookTemplates, after the connection type is in the context; the size
     * of the returned list is recorded afterwards unless it is null.
     */
    abstract List<WorkbookTemplate> monitoredGetWorkbookTemplates(IAuthenticatedUser user,
                                                                  String connectionType,
                                                                  LocalizationInfo localizationInfo,
                                                                  MonitoringContext context);

    /**
     * Called only from getAllWorkbookTemplates, with a context holding just the user and
     * localization entries.
     */
    abstract List<WorkbookTemplate> monitoredGetAllWorkbookTemplates(IAuthenticatedUser user,
                                                                     LocalizationInfo localizationInfo,
                                                                     MonitoringContext context);
}
