/*
 * Resolves the datasource an extract publish targets, identified either by repository URL or by
 * project id plus name. The user-scoped datasource service does the first lookup or a permission
 * check. The DAO then finds the stored record by URL and site, and it supplies the canonical name
 * and parent project. A final lookup as the site's service process user returns the datasource
 * once its structural object is confirmed. A missing record at either check raises
 * PublishingPermissionDeniedException with localized messages.
 */
package com.elverel.domain.publishing.extracts;

import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.datasources.IDatasource;
import com.elverel.domain.content.datasources.IDatasourceService;
import com.elverel.domain.content.datasources.dao.IDatasourceDao;
import com.elverel.domain.content.datasources.entity.Datasource;
import com.elverel.domain.content.projects.IProject;
import com.elverel.domain.content.projects.IProjectService;
import com.elverel.domain.exception.PublishingPermissionDeniedException;
import com.elverel.domain.site.ISite;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Authorizes and loads datasource structural objects used for extract publishing
 */
@Service
public class DataSourceForPublishExtractRetriever {
    private static final Logger LOGGER = LoggerFactory.getLogger(UpdateExtractAction.class);
    private final IAuthorizationService m_authorizationService;
    private final ILocalizedStrings m_localizedStrings;
    /**
     * Used both for lookups made as the calling user and for the final lookup made as the service
     * process user.
     */
    private final IDatasourceService m_datasourceService;
    /**
     * Used for the raw entity lookup by repository URL and site id.
     */
    private final IDatasourceDao m_datasourceDao;
    private final IProjectService m_projectService;

    @Autowired
    public DataSourceForPublishExtractRetriever(IAuthorizationService authorizationService,
      IDatasourceService datasourceService,
      IDatasourceDao datasourceDao,
      ILocalizedStrings localizedStrings,
      IProjectService projectService) {
        m_authorizationService = authorizationService;
        m_datasourceService = datasourceService;
        m_datasourceDao = datasourceDao;
        m_localizedStrings = localizedStrings;
        m_projectService = projectService;
    }

    /**
     * Get the parent datasource structural object using the specified argument values.
     */
    @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public IDatasource getDatasource(IAuthenticatedUser authUser, LanguageCode language, ISite site, String repositoryUrl, String datasourceName,
                                     Integer projectId) {

        // Without a URL, the datasource is first found as the user by project and name, and its
        // URL then drives the rest of the method. If that URL is null, the DAO block below is
        // skipped and the caller's name and project id go straight to the final lookup.
        if (repositoryUrl == null) {
            IDatasource datasource = m_datasourceService.getDatasourceByProjectIdAndName(authUser, projectId, datasourceName);
            repositoryUrl = datasource.getRepositoryUrl();
        } else {
            // Make sure user has permission to ask for the repositoryUrl
            m_datasourceService.getDatasource(authUser, repositoryUrl);
        }

        if (repositoryUrl != null) {
            LOGGER.info(String.format("Finding datasource by datasourceRepoUrl:%s", repositoryUrl));
            Datasource datasourceTemp = m_datasourceDao.findByRepositoryUrl(repositoryUrl, site.getId());
            // When no stored record is found for the URL, the method reports permission denied and
            // puts the URL in the detail message.
            if (datasourceTemp == null) {

                    throw new PublishingPermissionDeniedException(
                            m_localizedStrings.get("errors.html_404.missing_or_unauthorized_resource.project", language),
                            m_localizedStrings.get("errors.permissions.publish.datasource.non_existent", language, repositoryUrl),
                            new ServerStatusInfo(
                                    new TableauErrorCode(-816500499),
                                    TableauErrorSource.Client,
                                    TableauStatusCode.PERMISSION_DENIED ));

            }

            // Once the URL resolves, the stored name replaces the caller's. The project id is
            // replaced only when a parent project is found; otherwise the caller's projectId
            // stays.
            datasourceName = datasourceTemp.getName();
            IProject project = m_projectService.getParentProjectForContentItem(authUser,
                    new com.elverel.domain.content.datasources.Datasource(datasourceTemp));
            if (project != null) {
                projectId = project.getId();
            }
        }

        // The final lookup runs as the service process user for the caller's site rather than as
        // the caller, using the name and project id settled above.
        IDatasource iDatasource = m_datasourceService.findByProjectIdAndName(m_authorizationService.getAuthenticatedServiceProcessUser(authUser.getSiteId()), projectId, datasourceName);
        Datasource datasource = (Datasource)iDatasource.getStructuralObject();

        // A datasource without a structural object gets the same permission-denied error, this
        // time naming the datasource.
        if (datasource == null) {
            throw new PublishingPermissionDeniedException(
                    m_localizedStrings.get("errors.html_404.missing_or_unauthorized_resource.project", language),
                    m_localizedStrings.get("errors.permissions.publish.datasource.non_existent", language, datasourceName),
                    new ServerStatusInfo(
                            new TableauErrorCode(1357801570),
                            TableauErrorSource.Client,
                            TableauStatusCode.PERMISSION_DENIED ));
        }

        return iDatasource;
    }
}
