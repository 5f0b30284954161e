/*
 * Serves the web client's workbook-template calls by passing the caller's user and locale to a
 * template service or a background job service and wrapping each result in a view model. The two
 * list calls share one private mapper that turns templates into view models. Creating a workbook
 * from a template needs the server URL taken from the request's IP chain, and it reports no
 * progress while it runs. A separate call tells the client whether a template-creation extract
 * refresh is still unfinished for a workbook. The class keeps no state beyond the two injected
 * services.
 */
package com.elverel.api.webclient.impl.dashboardstarters;

import com.google.common.collect.Lists;
import com.vallalor.modules.apiregistry.ApiRegistry;
import com.elverel.api.shared.utils.UtilMethods;
import com.elverel.api.webclient.remoting.AllowRestrictedTrustedUser;
import com.elverel.api.webclient.viewmodels.CreateTemplateFromWorkbookResultViewModel;
import com.elverel.api.webclient.viewmodels.WorkbookTemplateCreationRefreshExtractJobViewModel;
import com.elverel.api.webclient.viewmodels.WorkbookTemplateListViewModel;
import com.elverel.api.webclient.viewmodels.WorkbookTemplateViewModel;
import com.elverel.api.webclient.viewmodels.WorkbookTemplatesEnabledViewModel;
import com.elverel.dashboard.starters.IWorkbookTemplateService;
import com.elverel.dashboard.starters.WorkbookTemplate;
import com.elverel.domain.LocalizationInfo;
import com.elverel.domain.asyncjobs.IJobProgressHandler;
import com.elverel.domain.backgroundjobs.BackgroundJobType;
import com.elverel.domain.backgroundjobs.IBackgroundJob;
import com.elverel.domain.backgroundjobs.IBackgroundJobService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.auth.RemoteIPChain;
import com.elverel.instrumentation.Instrumented;
import com.elverel.webclient.PayloadParameter;
import com.elverel.webclient.RemotedMethod;
import com.elverel.webclient.WebClientApiMethodCollection;

import java.net.URL;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Web client api methods for Workbook templates.
 */
@ApiRegistry(teamAlias = "exporting")
@WebClientApiMethodCollection
public class WebClientDashboardStartersAppService
{
    /**
     * Backs the enablement check, both template listings and workbook creation.
     */
    private final IWorkbookTemplateService m_workbookTemplateService;
    /**
     * Used only by the extract-job lookup, to find unfinished jobs for a workbook.
     */
    private final IBackgroundJobService m_backgroundJobService;

    /**
     * Both services are dereferenced by the public calls without checks, so a null injected here
     * would fail with a NullPointerException on the first request that uses it.
     */
    @Autowired
    public WebClientDashboardStartersAppService(IWorkbookTemplateService workbookTemplateService,
            IBackgroundJobService backgroundJobService)
    {
        m_workbookTemplateService = workbookTemplateService;
        m_backgroundJobService = backgroundJobService;
    }

    @ApiRegistry(
            teamAlias = "exporting",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.FAST,
            supports = "DashboardStarters"
    )
    @RemotedMethod
    @Instrumented("api.webClient.isWorkbookTemplatesEnabled")
    public WorkbookTemplatesEnabledViewModel isWorkbookTemplatesEnabled(IAuthenticatedUser user,
            LocalizationInfo localizationInfo)
    {
        // The service works out enablement from the user and locale, and the view model only
        // carries the resulting state to the client.
        IWorkbookTemplateService.ServiceEnabledState state = m_workbookTemplateService
                .getServiceState(user, localizationInfo);
        return new WorkbookTemplatesEnabledViewModel(state);
    }

    @ApiRegistry(
            teamAlias = "exporting",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.FAST,
            supports = "DashboardStarters"
    )
    @RemotedMethod
    @Instrumented("api.webClient.createWorkbookFromTemplate")
    public CreateTemplateFromWorkbookResultViewModel createWorkbookFromTemplate(IAuthenticatedUser user,
            LocalizationInfo localizationInfo, RemoteIPChain remoteIpChain,
            @PayloadParameter(value = "templateId", required = true) String templateId,
            @PayloadParameter(value = "credentialId", required = false) Integer credentialId,
            @PayloadParameter(value = "templateName", required = true) String templateName,
            @PayloadParameter(value = "projectId", required = false) Integer projectId,
            @PayloadParameter(value = "connectionName", required = false) String connectionName) throws Exception
    {
        // The server URL string is parsed into a java.net.URL before the service is called, so a
        // malformed URL throws MalformedURLException and no workbook is created. Progress is
        // discarded through NULL_PROGRESS_HANDLER. The optional credentialId, projectId and
        // connectionName are passed on as received, which may be null. The service expects
        // projectId before credentialId, the reverse of the payload order.
        IWorkbookTemplateService.CreateWorkbookFromTemplateResult createWorkbookFromTemplateResult = m_workbookTemplateService
                .createWorkbookFromTemplate(user, templateId, templateName, projectId,
                        credentialId, new URL(remoteIpChain.getServerUrl()), localizationInfo,
                        IJobProgressHandler.NULL_PROGRESS_HANDLER, connectionName);
        // Copies the edit URL, job id and view path from the service result into the response.
        CreateTemplateFromWorkbookResultViewModel resultViewModel
                = new CreateTemplateFromWorkbookResultViewModel(
                        createWorkbookFromTemplateResult.getWorkbookEditUrl(),
                        createWorkbookFromTemplateResult.getJobId(),
                        createWorkbookFromTemplateResult.getWorkbookViewPath());
        return resultViewModel;
    }

    @ApiRegistry(
            teamAlias = "exporting",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.FAST,
            supports = "DashboardStarters"
    )
    @RemotedMethod
    @Instrumented("api.webClient.getWorkbookTemplates")
    public WorkbookTemplateListViewModel getWorkbookTemplates(IAuthenticatedUser user,
            LocalizationInfo localizationInfo,
            @PayloadParameter(value = "connectionType", required = true) String connectionType) throws Exception
    {
        // connectionType is required and goes to the service along with the user and locale,
        // unlike getAllWorkbookTemplates, which sends no such value.
        List<WorkbookTemplate> templates = m_workbookTemplateService.getWorkbookTemplates(
                user, connectionType, localizationInfo);
        return getWorkbookTemplatesListViewModel(templates);
    }

    @ApiRegistry(
            teamAlias = "exporting",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.FAST,
            supports = "DashboardStarters"
    )
    @RemotedMethod
    @Instrumented("api.webClient.getAllWorkbookTemplates")
    public WorkbookTemplateListViewModel getAllWorkbookTemplates(IAuthenticatedUser user,
            LocalizationInfo localizationInfo) throws Exception
    {
        List<WorkbookTemplate> templates = m_workbookTemplateService.getAllWorkbookTemplates(
                user, localizationInfo);
        return getWorkbookTemplatesListViewModel(templates);
    }

    /**
     * Maps each template to one view model, keeping list order, so an empty list gives an empty
     * view model and a null list throws on stream().
     */
    private WorkbookTemplateListViewModel getWorkbookTemplatesListViewModel(List<WorkbookTemplate> templates)
    {
        List<WorkbookTemplateViewModel> viewModels = templates
                .stream().map(WorkbookTemplateViewModel::new).collect(Collectors.toList());
        return new WorkbookTemplateListViewModel(viewModels);
    }

    @ApiRegistry(
            teamAlias = "exporting",
            criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
            latencyProfile = ApiRegistry.LatencyProfile.FAST,
            supports = "DashboardStarters"
    )
    @RemotedMethod
    @AllowRestrictedTrustedUser
    @Instrumented("api.webclient.getWorkbookTemplateCreationRefreshExtractJob")
    public WorkbookTemplateCreationRefreshExtractJobViewModel getWorkbookTemplateCreationRefreshExtractJob(
            IAuthenticatedUser user,
            @PayloadParameter(value = "id", required = true) String id)
    {
        // The workbook id arrives in the payload as a string and is converted to an int before the
        // job service is queried.
        int workbookId = UtilMethods.fromString(id);
        // Only template-creation extract refresh jobs are searched for. They are wrapped in a list
        // because the service takes a list of job types.
        List<String> jobTypes = Lists.newArrayList(BackgroundJobType.TemplateCreationRefreshExtracts.getJobType());
        List<IBackgroundJob> jobs = m_backgroundJobService.findIncompleteJobsForWorkbookByType(user,
                workbookId, jobTypes);
        // If no unfinished job of that type exists, the client gets false with -1 in place of a
        // job id.
        if (jobs.isEmpty())
        {
            return new WorkbookTemplateCreationRefreshExtractJobViewModel(false, -1);
        }
        else
        {
            // When several unfinished jobs exist, only the first one the service returned is
            // reported; for example, jobs with ids [17, 42] give (true, 17).
            return new WorkbookTemplateCreationRefreshExtractJobViewModel(true, jobs.get(0).getId());
        }
    }
}
