package com.elverel.domain.content.datasources;
import com.google.common.collect.Lists;
import com.elverel.core.spring.UseDelayedInstantiationProxy;
import com.elverel.domain.FileData;
import com.elverel.domain.FilterParams;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.alerts.AlertData;
import com.elverel.domain.alerts.IExtractRefreshAlertService;
import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.domain.authorization.Cap;
import com.elverel.domain.authorization.CapabilityLists;
import com.elverel.domain.content.IContentProvider;
import com.elverel.domain.content.PublishedResourceService;
import com.elverel.domain.content.datasources.dao.IDatasourceDao;
import com.elverel.domain.content.datasources.search.IDatasourceSearchService;
import com.elverel.domain.content.permissions.IContentPermissionProvider;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.UserCannotSeeException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUserService;

import java.io.File;
import java.util.List;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Component("VizPortalDatasourceService")
@UseDelayedInstantiationProxy(justification="circular dependencies, what else")
public class DatasourceService extends PublishedResourceService<com.elverel.domain.content.datasources.entity.Datasource>
                               implements IDatasourceService,
                                          IContentPermissionProvider,
                                          IContentProvider
{

    @Autowired @Qualifier("DatasourceSearchServiceFacade") private IDatasourceSearchService m_datasourceSearchService;

    private final IDatasourceDao m_datasourceDao;
    private final IUserService m_userService;
    private final IExtractRefreshAlertService m_alertService;



    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    public IDatasource getDatasourceByLuid(IAuthenticatedUser user, String luid) {
        return getDatasourceByLuidWithCapability(user, luid, Cap.read);
    }

    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    public List<Integer> getDatasourceIdsByLuids(IAuthenticatedUser user, List<String> luids) {
        return m_datasourceDao.findDatasourceIdsByLuids(user.getSiteId(), luids);
    }

    private IDatasource getDatasourceByLuidWithCapability(IAuthenticatedUser user, String luid, Cap capability) {
        com.elverel.domain.content.datasources.entity.Datasource datasourceEntity = m_datasourceDao.findByLuid(user.getSiteId(), luid);
        if (datasourceEntity == null) {
            throw new NotFoundException(CommonErrorCode.DATASOURCE_NOT_FOUND, "Datasource with Luid "+luid+" could not be found.");
        }

        if ( !user.isServiceProcessUser() && !m_authorizationService.userHasCapabilityForContent(user.getUserId(), AuthorizableType.DATASOURCE, datasourceEntity.getId(), capability)) {
            // reported as 'not found' rather than 'not allowed'
            throw new UserCannotSeeException(CommonErrorCode.DATASOURCE_NOT_FOUND, String.format("User [%s] does not have permission to see datasource with luid [%s].", user.getUserId(), luid));
        }

        AlertData.Alert alert = m_alertService.getNonLocalizedAlertForDatasource(user, datasourceEntity.getId());
        return new Datasource(datasourceEntity, datasourceEntity.getDbClass(), getTags(datasourceEntity), alert, true);
    }

    public IDatasource getDatasourceForTask(IAuthenticatedUser user, int id, int siteId) {
        if(! user.isSystemAdmin() && siteId != user.getSiteId()) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "Only administrators can run tasks for sites they are no logged onto.");
        }

        return getDatasource(user, id, siteId);
    }

    private IDatasource getDatasource(IAuthenticatedUser user, int id, int siteId) {
        com.elverel.domain.content.datasources.entity.Datasource datasourceEntity = m_datasourceDao.findById(siteId, id);

        if ( !user.isServiceProcessUser() && !m_authorizationService.userHasCapabilityForContent(user.getUserId(), AuthorizableType.DATASOURCE, datasourceEntity.getId(), Cap.read)) {
            // reported as 'not found' rather than 'not allowed'
            throw new UserCannotSeeException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "Datasource with id "+id+" could not be found.");
        }

        AlertData.Alert alert = m_alertService.getNonLocalizedAlertForDatasource(user, datasourceEntity.getId());
        return new Datasource(datasourceEntity, datasourceEntity.getDbClass(), getTags(datasourceEntity), alert, true);
    }

    @Override
    public IDatasource getDatasource(IAuthenticatedUser user, String url) {
        com.elverel.domain.content.datasources.entity.Datasource entity = m_datasourceDao.findByUrl(url, user.getSiteId());

        if (entity == null) {
            throw new NotFoundException(CommonErrorCode.DATASOURCE_NOT_FOUND, "Datasource with URL "+url+" could not be found.");
        }

        if ( !user.isServiceProcessUser() && !m_authorizationService.userHasCapabilityForContent(user.getUserId(),
                                                                   AuthorizableType.DATASOURCE, entity.getId(), Cap.read))
        {
            // reported as 'not found' rather than 'not allowed'
            throw new UserCannotSeeException(CommonErrorCode.DATASOURCE_NOT_FOUND, String.format(
                    "User [%s] does not have permission to see datasource with url [%s].", user.getUserId(), url));
        }

        String languageCode = m_userService.getLanguageForSystemUser(user.getUser().getSystemUser().getSystemUserId());
        AlertData.Alert alert = m_alertService.getNonLocalizedAlertForDatasource(user, entity.getId());
        return createDatasource(user, entity, languageCode, alert, true /* retrievedAlerts */);
    }

    public IDatasource getDatasourceByProjectIdAndName(IAuthenticatedUser user, int projectId, String datasourceName) {
        com.elverel.domain.content.datasources.entity.Datasource entity = findByProjectIdAndName(projectId, datasourceName);
        if (entity == null) {
            throw new NotFoundException(CommonErrorCode.DATASOURCE_NOT_FOUND, "Datasource with name "+datasourceName+" could not be found.");
        }

        if ( !user.isServiceProcessUser() && !m_authorizationService.userHasCapabilityForContent(user.getUserId(),
                                                                   AuthorizableType.DATASOURCE, entity.getId(), Cap.read)) {
            // reported as 'not found' rather than 'not allowed'
            throw new UserCannotSeeException(CommonErrorCode.DATASOURCE_NOT_FOUND, String.format(
                    "User [%s] does not have permission to see datasource with name [%s].", user.getUserId(), datasourceName));
        }

        String languageCode = m_userService.getLanguageForSystemUser(user.getUser().getSystemUser().getSystemUserId());
        AlertData.Alert alert = m_alertService.getNonLocalizedAlertForDatasource(user, entity.getId());
        return createDatasource(user, entity, languageCode, alert, true /* retrievedAlerts */);
    }

    @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public com.elverel.domain.content.datasources.entity.Datasource findByProjectIdAndName(int projectId, String datasourceName) {
        // No permissions check here; callers check permissions themselves.
        return m_datasourceDao.findByProjectIdAndName(projectId, datasourceName);
    }

    @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public List<IDatasource> getDatasourcesForProject(IAuthenticatedUser user, int projectId,
                                                      List<Cap> capabilities)
    {
        List<com.elverel.domain.content.datasources.entity.Datasource> datasources = m_datasourceDao.findForProjectWithCapabilities(user, projectId, capabilities);
        return packageAsIDatasources(user, datasources, capabilities);
    }

    @Override
    @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public List<IDatasource> getDatasourcesForWorkbook(IAuthenticatedUser user, int workbookId) {
        int siteId = user.getSiteId();
        List<com.elverel.domain.content.datasources.entity.Datasource> datasources = m_datasourceDao.getForWorkbook(workbookId, siteId);
        return packageAsIDatasources(user, datasources, CapabilityLists.SELECT_CAPS);
    }

    private IDatasource datasourceFromEntity(com.elverel.domain.content.datasources.entity.Datasource dsEntity) {
        IDatasource ds = new Datasource( dsEntity, getTags(dsEntity) );
        return ds;
    }

    private ProxyAndPublishedDatasource proxyAndPublishedDatasourceFromEntity(IAuthenticatedUser user,
                                                                              IDatasourceDao.ProxyAndPublishedDatasource proxyAndPublishedDsEntity)
    {
        IDatasource dsProxy = datasourceFromEntity(proxyAndPublishedDsEntity.dsProxy);
        IDatasource dsPublished = datasourceFromEntity(proxyAndPublishedDsEntity.dsPublished);
        return new ProxyAndPublishedDatasource(dsProxy, dsPublished);
    }

    @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public List<IDatasource> getPublishedDatasourcesByWorkbookId(IAuthenticatedUser user, int workbookId) {
        List< ProxyAndPublishedDatasource> proxyAndPublishedDatasources = m_datasourceDao.getPublishedDatasourcesByWorkbookId(workbookId, user);
        List<IDatasource> publishedDatasources = Lists.newArrayList();
        for (ProxyAndPublishedDatasource proxyAndPublishedDatasource : proxyAndPublishedDatasources) {
            publishedDatasources.add(proxyAndPublishedDatasource.getPublishedDatasource());
        }
        return publishedDatasources;
    }

    public PageOfItems<IDatasource> getDatasources(IAuthenticatedUser user,
                                                   FilterParams filterParams,
                                                   List<SortOrderClause> sortOrderClauses,
                                                   PagingParams pagingParams)
    {
        return m_datasourceSearchService.getDatasources(user, filterParams, sortOrderClauses, pagingParams);
    }

    @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public List<IDatasource> getPublishedDatasources(IAuthenticatedUser user, PagingParams pagingParams) {
        return getPublishedDatasources(user, user.getSiteId(), pagingParams);
    }

    @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public List<IDatasource> getPublishedDatasources(IAuthenticatedUser user, int siteId, PagingParams pagingParams) {
        List< ProxyAndPublishedDatasource> proxyAndPublishedDatasources = m_datasourceDao.getPublishedDatasources(user, siteId, pagingParams);
        List<IDatasource> publishedDatasources = Lists.newArrayList();
        for (ProxyAndPublishedDatasource proxyAndPublishedDatasource : proxyAndPublishedDatasources) {
            publishedDatasources.add(proxyAndPublishedDatasource.getPublishedDatasource());
        }
        return publishedDatasources;
    }

    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void setDatasourceCertification(IAuthenticatedUser authUser,
                                           int datasourceId,
                                           Boolean isCertified,
                                           String certificationNote) {

        boolean certificationChanged = false;
        com.elverel.domain.content.datasources.entity.Datasource datasource = m_datasourceDao.findById(authUser.getSiteId(), datasourceId);
        if (propertyChanged(datasource.getIsCertified(), isCertified)) {
            datasource.setIsCertified(isCertified);
            datasource.setCertifier(authUser.getUser().getUserId());
            certificationChanged = true;
        }

        if (propertyChanged(datasource.getCertificationNote(), certificationNote)) {
            datasource.setCertificationNote(certificationNote);
            certificationChanged = true;
        }

        if (certificationChanged) {
            m_datasourceDao.updateById(authUser.getSiteId(),
                                       datasourceId,
                                       datasource.getIsCertified(),
                                       datasource.getCertifier(),
                                       datasource.getCertificationNote());
        }
    }

    private boolean propertyChanged( Object originalProperty, Object updatedProperty ) {
        return (updatedProperty != null) && !updatedProperty.equals(originalProperty);
    }

    public FileData getDatasourceFile(IAuthenticatedUser user, String datasourceUrl, boolean withExtract, String requestUrl) throws Exception {

        com.elverel.domain.content.datasources.entity.Datasource datasourceEntity = m_datasourceDao.findByUrl(datasourceUrl, user.getSiteId());
        if (datasourceEntity == null) {
            throw new NotFoundException(CommonErrorCode.DATASOURCE_NOT_FOUND, "Datasource with url "+datasourceUrl+" could not be found.");
        }
        if ( !user.isServiceProcessUser()) {
            if (! m_authorizationService.userHasCapabilityForContent(user.getUserId(),
                                                                     AuthorizableType.DATASOURCE,
                                                                     datasourceEntity.getId(),
                                                                     Cap.read))
            {
                // 'not found' instead 'not allowed'
                throw new NotFoundException(CommonErrorCode.DATASOURCE_NOT_FOUND, "Datasource with url "+datasourceUrl+" could not be found.");
            }

            if ( ! user.isServiceProcessUser() ) {
                if ( ! m_authorizationService.userHasCapabilityForContent(user.getUserId(),
                                                                      AuthorizableType.DATASOURCE,
                                                                      datasourceEntity.getId(), Cap.export_xml) ) {
                    throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "User "+user.getName()+
                            " does not have 'download' permissions for datasource with url "+datasourceUrl);
                }
            }
        }
        File tempFile = getDatasourceFile( user, withExtract, requestUrl, datasourceEntity );
        IDatasource iDatasource = convertToIDatasource(user, datasourceEntity, true, false);
        datasourceFileRecorded(user, datasourceEntity);
        return new FileData(tempFile, iDatasource);
    }

    private void datasourceFileRecorded(IAuthenticatedUser authUser, com.elverel.domain.content.datasources.entity.Datasource datasourceEntity) {
    }

}
