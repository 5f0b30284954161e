package com.elverel.api.rest.impl;
import com.elverel.api.rest.IRestApiAppService;
import com.elverel.api.rest.exceptions.ForbiddenRestException;
import com.elverel.api.rest.materializedviews.RestApiDataAccelerationAppService;
import com.elverel.api.rest.users.RestApiUserHelpers;
import com.elverel.api.rest.util.RestApiErrorResponseCode;
import com.elverel.api.rest.util.RestApiHelper;
import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.api.rest.viewmodels.DataSourceType;
import com.elverel.api.rest.viewmodels.ProjectType;
import com.elverel.api.rest.viewmodels.UserType;
import com.elverel.api.rest.viewmodels.WorkbookType;
import com.elverel.domain.backgroundjobs.ISchedule;
import com.elverel.domain.containerservice.ContainerType;
import com.elverel.domain.containerservice.IContainer;
import com.elverel.domain.content.IContentItem;
import com.elverel.domain.content.datasources.IDatasource;
import com.elverel.domain.content.datasources.IDatasourceService;
import com.elverel.domain.content.extracts.IExtractEncryptionApiService;
import com.elverel.domain.content.projects.IProject;
import com.elverel.domain.content.projects.IProjectService;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.dataquality.IDataQualityIndicator;
import com.elverel.domain.dataquality.IDataQualityService;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;
import java.util.Set;
import org.apache.commons.lang.StringUtils;
import org.aspectj.lang.JoinPoint;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Each transactional body is a static method that takes this service as its first argument.
 */
@Component
public class RestApiAppService implements IRestApiAppService {

    private final IDatasourceService m_datasourceService;
    private final IProjectService m_projectService;
    private final RestApiHelper m_restApiHelper;
    private final ISiteService m_siteService;
    private final IUserService m_userService;
    private final IWorkbookService m_workbookService;
    private final RestApiUserHelpers m_restApiUserHelpers;
    private final IExtractEncryptionApiService m_extractEncryptionApiService;
    private final IFeatureActivationService m_featureActivationService;
    private final RestApiDataAccelerationAppService m_restApiDataAccelerationAppService;
    private final IDataQualityService m_dataQualityService;

    private final Logger m_logger = LoggerFactory.getLogger(RestApiAppService.class);

    /**
     * Throws only when the feature is active for the site, the site enables self-service refresh
     * schedules, and the schedule is defined by a system admin. Otherwise it returns with no
     * effect.
     */
    private void validateScheduleType(IAuthenticatedUser authUser, ISchedule schedule) {
        final ISite userSite = m_siteService.getSite(authUser);
        if (m_featureActivationService.isFeatureActive("SelfServiceSchedulesForRefresh",userSite.getLuid())
            && userSite.getSiteSettings().isSelfServiceScheduleForRefreshEnabled()
            && schedule.getDefinedBy() == ISchedule.DefinedBy.SYSTEM_ADMIN) {
                throw new ForbiddenRestException("Self Service Schedules is enabled for refresh jobs on this site. Cannot assign the resource to an admin schedule for this site", RestApiErrorResponseCode.ADMIN_SCHEDULES_NOT_SUPPORTED, "errors.forbidden.detail.admin_schedules_not_supported");
            }
    }

    /**
     * Both parts must hold: the site has the feature, and the request uses at least V3_13.
     */
    private boolean isPersonalSpaceEnabledWithRestApiVersion(final IAuthenticatedUser authUser, RestApiVersion apiVersion)
    {
        return m_featureActivationService.isFeatureActive("PersonalSpace", authUser.getSiteId())
            && apiVersion.isEqualToOrAfter(RestApiVersion.V3_13);
    }

    /**
     * A missing payload or a blank id keeps the current owner, so the owner is unchanged.
     */
    private IUser getNewOwnerForContent(IAuthenticatedUser authUser, UserType newOwnerPayload, final int currentOwnerId)
    {
        if (newOwnerPayload != null && !StringUtils.isBlank(newOwnerPayload.getId())) {
            return m_restApiUserHelpers.getUser(authUser, newOwnerPayload.getId());
        }

        return CheckedExceptionHandler.wrapUserVisibilityException(() -> m_userService.getUserForId(authUser, currentOwnerId));
    }

    /**
     * A missing payload or a blank id falls back to the item's current parent project.
     */
    private IProject getNewProjectForContent(IAuthenticatedUser authUser, ProjectType newProjectPayload, IContentItem contentItem)
    {
        if (newProjectPayload != null && !StringUtils.isBlank(newProjectPayload.getId())) {
            return m_restApiHelper.getProject(authUser, newProjectPayload.getId());
        } else {
            return m_projectService.getParentProjectForContentItem(authUser, contentItem);
        }
    }

    // Body of updateDatasourceTransactional, run inside its transaction.
    static final IDatasource updateDatasourceTransactional_aroundBody0(RestApiAppService service, IAuthenticatedUser authUser, DataSourceType datasourcePayload,
                                              IDatasource originalDatasource, int newOwnerId, boolean isCertified, String certificationNote,
                                              Boolean encryptExtracts, RestApiVersion apiVersion,String newDatasourceName, JoinPoint point)
    {
        Integer newProjectId;
        // From V3_13 the payload location is considered along with the project. Earlier versions
        // only look at the project.
        if (apiVersion.isEqualToOrAfter(RestApiVersion.V3_13)) {
            IContainer newContainer = service.m_restApiHelper.updateContentLocation(authUser, datasourcePayload.getLocation(),
                                                                            datasourcePayload.getProject(), originalDatasource);
            // newProjectId stays null when no container comes back or the container is not a
            // project, and that null is what updateDatasourceInformation receives.
            newProjectId = (newContainer!=null && newContainer.getContainerType() == ContainerType.PROJECT ? newContainer.getId() : null);
        } else {
            IProject project = service.getNewProjectForContent(authUser, datasourcePayload.getProject(), originalDatasource);
            newProjectId = (project != null ? project.getId() : null);
        }

        // The certification indicator and the re-read below run after this update, so they see the
        // new owner, project and name. StringUtils.isBlank treats a note that is only whitespace
        // as no note.
        service.m_datasourceService.updateDatasourceInformation(authUser, originalDatasource.getId(), newOwnerId,
                                                        newProjectId, isCertified, certificationNote,newDatasourceName);
        //Delete the certification indicator when the datasource is uncertified without a note.
        //Add or update it in all other cases
        if (!isCertified && StringUtils.isBlank(certificationNote))
            service.m_dataQualityService.deleteDataQualityIndicators(authUser, Set.of(originalDatasource),
                                                             Set.of(IDataQualityIndicator.IndicatorCategory.QUALITY_CERTIFICATION));
        else
            service.m_dataQualityService.addOrUpdateDataQualityIndicators(authUser, Set.of(originalDatasource),
                                                                  IDataQualityIndicator.IndicatorName.CERTIFIED,
                                                                  isCertified, certificationNote, false);

        //Get the latest version of datasource
        IDatasource datasourceToReturn = service.m_restApiHelper.getDatasource(authUser, originalDatasource.getLuid());

        // A null encryptExtracts leaves extract encryption as it is. The setter is called only
        // when the requested value differs from the freshly read datasource, and its result
        // replaces the datasource that is returned.
        if(encryptExtracts != null && encryptExtracts != datasourceToReturn.getEncryptExtracts()){
            datasourceToReturn = service.m_extractEncryptionApiService.setEncryptDatasourceExtracts(authUser,datasourceToReturn.getId(), encryptExtracts);
        }

        return datasourceToReturn;
    }

    // Body of updateWorkbookTransactional, run inside its transaction.
    static final IWorkbook updateWorkbookTransactional_aroundBody6(RestApiAppService service, RestApiVersion apiVersion, IAuthenticatedUser authUser,
                                          WorkbookType workbookPayload, IWorkbook originalWorkbook, int newOwnerId,
                                          boolean displayTabs, Integer thumbnailsUserId,  Boolean encryptExtracts, JoinPoint point) {

        // The location update runs for every API version and its result is not used. The
        // datasource path, by contrast, checks V3_13 and reads the project id from the result.
        service.m_restApiHelper.updateContentLocation(authUser, workbookPayload.getLocation(), workbookPayload.getProject(), originalWorkbook);

        final int workbookId = originalWorkbook.getId();
        service.m_logger.info("Updating workbook with id " + workbookId + ", owner id " + newOwnerId);

        IWorkbook workbookToReturn = service.m_workbookService.updateWorkbook(authUser, workbookId, newOwnerId, null,displayTabs, workbookPayload.getName(), thumbnailsUserId);
        // If updateWorkbook returns null, the encryption change is skipped and null is returned.
        if(encryptExtracts != null && workbookToReturn != null && encryptExtracts != workbookToReturn.getEncryptExtracts()){
            workbookToReturn = service.m_extractEncryptionApiService.setEncryptWorkbookExtracts(authUser,workbookId,encryptExtracts);
        }

        // This runs after any encryption change and uses workbookId, so it still runs when
        // workbookToReturn is null.
        service.m_restApiDataAccelerationAppService.updateMaterializedViewsEnablementConfig(authUser, workbookId, workbookPayload);

        return workbookToReturn;
    }
}
