/*
 * Defines the contract for a service over workbook templates. It reports whether the service is
 * usable for a user, lists templates for a user and locale (either all of them, or those selected
 * by a connection type string), and creates a workbook from one template id. Creation returns a
 * small result holder, and the availability check returns one of four states whose text forms are
 * lowercase words.
 */
package com.elverel.dashboard.starters;

import com.elverel.domain.LocalizationInfo;
import com.elverel.domain.asyncjobs.IJobProgressHandler;
import com.elverel.domain.user.IAuthenticatedUser;

import java.net.URL;
import java.util.List;

public interface IWorkbookTemplateService 
{
    /**
     * The fields have no setters and package access, and both constructors also have package
     * access, so only code in this package can create or fill a result. The no-argument
     * constructor leaves all three values null.
     */
    static class CreateWorkbookFromTemplateResult
    {
        String m_workbookEditUrl;
        Integer m_jobId;
        String m_workbookViewPath;
        
        CreateWorkbookFromTemplateResult() {}
        
        CreateWorkbookFromTemplateResult(
            final String workbookEditUrl, 
            final Integer jobId,
            final String workbookViewPath)
        {
            m_workbookEditUrl = workbookEditUrl;
            m_jobId = jobId;
            m_workbookViewPath = workbookViewPath;
        }
        
        public String getWorkbookEditUrl()
        {
            return m_workbookEditUrl;
        }
        
        public Integer getJobId()
        {
            return m_jobId;
        }
        
        public String getWorkbookViewPath()
        {
            return m_workbookViewPath;
        }
    }
    
    /**
     * Each constant overrides toString to return a lowercase word, so ServiceDown gives
     * "servicedown". name() still returns the constant name, so valueOf must be given the name,
     * not the toString text.
     */
    static enum ServiceEnabledState
    {
        Enabled 
        {
            @Override
            public String toString() 
            {
                return "enabled";
            }
        },
        InvalidPermissions
        {
            @Override
            public String toString() 
            {
                return "invalidpermissions";
            }
        },
        ServiceDown 
        {
            @Override
            public String toString() 
            {
                return "servicedown";
            }
        },
        FeatureFlagOff
        {
            @Override
            public String toString() 
            {
                return "featureflagoff";
            }
        }
    };

    ServiceEnabledState getServiceState(
        IAuthenticatedUser currentUser,
        LocalizationInfo localizationInfo);
    
    CreateWorkbookFromTemplateResult createWorkbookFromTemplate(
        IAuthenticatedUser currentUser,
        String userId,
        String targetWorkbookName,
        Integer targetProjectId, 
        Integer siteId, 
        URL resourceAuthToken,
        LocalizationInfo localizationInfo, 
        IJobProgressHandler callback, 
        String templateId);

    List<WorkbookTemplate> getWorkbookTemplates(IAuthenticatedUser currentUser, String connectionType, LocalizationInfo localizationInfo);

    List<WorkbookTemplate> getAllWorkbookTemplates(IAuthenticatedUser currentUser, LocalizationInfo localizationInfo);
}
