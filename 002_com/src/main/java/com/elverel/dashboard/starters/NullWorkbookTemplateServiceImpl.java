/*
 * Stands in as an IWorkbookTemplateService that does nothing: every method ignores its arguments,
 * builds no context and calls nothing else. It reports the feature as switched off and answers
 * every lookup with an empty result, so callers get fixed, non-null values without any template
 * source. It implements the interface directly rather than through the monitoring and security
 * wrappers, so no tracing, error reporting or permission check happens on these calls.
 */
package com.elverel.dashboard.starters;

import com.elverel.domain.LocalizationInfo;
import com.elverel.domain.asyncjobs.IJobProgressHandler;
import com.elverel.domain.user.IAuthenticatedUser;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Service;

/**
 * Registered as a Spring bean, so it can be injected wherever an IWorkbookTemplateService is
 * required.
 */
@Service
public class NullWorkbookTemplateServiceImpl implements IWorkbookTemplateService {
    @Override
    public CreateWorkbookFromTemplateResult createWorkbookFromTemplate(IAuthenticatedUser forUser,
                                                                                                                                        String templateId,
                                                                                                                                        String displayName,
                                                                                                                                        Integer destinationProjectId,
                                                                                                                                        Integer connectionCredentialsId,
                                                                                                                                        URL serverURL,
                                                                                                                                        LocalizationInfo localizationInfo,
                                                                                                                                        IJobProgressHandler jobProgressHandler,
                                                                                                                                        String connectionName) {
        // Returns a freshly constructed result holding whatever defaults its no-argument
        // constructor sets; no workbook or job is created.
        return new CreateWorkbookFromTemplateResult();
    }

    @Override
    public  ServiceEnabledState getServiceState(IAuthenticatedUser  user, LocalizationInfo  localizationInfo){
        // Always FeatureFlagOff, whatever the user or locale.
        return ServiceEnabledState.FeatureFlagOff;
    }

    @Override
    public List<WorkbookTemplate> getWorkbookTemplates(IAuthenticatedUser forUser, String connectionType, LocalizationInfo localizationInfo) {
        // A new mutable empty list on each call, never null; the connection type is ignored.
        return new ArrayList<>();
    }

    @Override
    public List<WorkbookTemplate> getAllWorkbookTemplates(IAuthenticatedUser forUser, LocalizationInfo localizationInfo) {
        // Same as the filtered lookup: empty, new on each call and never null.
        return new ArrayList<>();
    }
}
