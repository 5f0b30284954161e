/*
 * Checks the workbooks and data sources of one site, found by URL namespace, acting as that site's
 * service process user, and can ask each service to repair what it finds. The text each service
 * returns is gathered into one log, and any non-empty log turns the result into a failure.
 */
package com.elverel.domain.site;

import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.datasources.IDatasourceService;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.user.IAuthenticatedUser;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class SiteResourcesValidator implements ISiteResourcesValidator {
    private final Logger m_logger = LoggerFactory.getLogger(SiteResourcesValidator.class);

    private final IAuthorizationService m_authorizationService;

    private final IDatasourceService m_datasourceService;

    private final ISiteService m_siteService;

    private final IWorkbookService m_workbookService;

    @Autowired
    public SiteResourcesValidator(ISiteService siteService, IAuthorizationService authorizationService, IDatasourceService datasourceService,
            IWorkbookService workbookService) {
        m_authorizationService = authorizationService;
        m_siteService = siteService;
        m_datasourceService = datasourceService;
        m_workbookService = workbookService;
    }

    @Override
    public IResourceValidationResult execute(String siteUrlNamespace, boolean repairInvalidResource) throws IOException, InterruptedException {
        ResourceValidationResult result = new ResourceValidationResult();
        // A fresh log per call so output from another run is never reported here.
        StringBuilder validationLog = new StringBuilder();
        try {
            ISite site = m_siteService.getSiteByUrlNamespace(siteUrlNamespace);
            if (site == null) {
                // This exception is caught below, then logged and rethrown like any other runtime
                // failure.
                throw new IllegalArgumentException(String.format("no site found for url namespace %s", siteUrlNamespace));
            }
            int siteId = site.getId();
            // Validation runs as the site's service process user, not as any end user.
            IAuthenticatedUser systemProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(siteId);
            // Workbooks are validated before data sources, and their output is joined in that
            // order.
            validationLog.append(m_workbookService.validateSiteWorkbooks(systemProcessUser, siteId, repairInvalidResource));
            validationLog.append(m_datasourceService.validateSiteDatasources(systemProcessUser, siteId, repairInvalidResource));
            if (validationLog.length() > 0) {
                // All findings land in a single error entry: workbook text "A" and data source
                // text "B" give one error "AB", while two empty strings leave the result
                // successful.
                result.addError(validationLog.toString());
            }
            return result;
        } catch (RuntimeException ex) {
            m_logger.error("Exception thrown during site resources validation.", ex);
            // Only runtime exceptions are logged here; IOException and InterruptedException pass
            // through with no log entry.
            throw ex;
        }
    }
}
