package com.elverel.domain.content.datasources;
import com.google.common.collect.Lists;
import com.elverel.core.spring.UseDelayedInstantiationProxy;
import com.elverel.domain.alerts.AlertData;
import com.elverel.domain.alerts.IExtractRefreshAlertService;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.IContentProvider;
import com.elverel.domain.content.PublishedResourceService;
import com.elverel.domain.content.dataconnections.IDataConnection;
import com.elverel.domain.content.dataconnections.IDataConnectionService;
import com.elverel.domain.content.datasources.exceptions.errorcodes.DatasourceErrorCode;
import com.elverel.domain.content.extracts.ExtractRefreshType;
import com.elverel.domain.content.permissions.IContentPermissionProvider;
import com.elverel.domain.content.publishing.DatasourceFileStoringHandler;
import com.elverel.domain.content.tags.ITagService;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.extracts.storage.ExtractStorageItemSet;
import com.elverel.domain.site.ISite;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUserService;
import com.elverel.model.workgroup.service.VqlServerService;
import com.elverel.nativeapi.connections.ConnectionInfo;
import com.elverel.web.utils.HttpUrlParser;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;
import org.apache.commons.lang3.tuple.Pair;
import org.springframework.orm.jpa.JpaOptimisticLockingFailureException;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Registered under this explicit bean name, so anything that injects this service by name must use
 * it rather than the default derived from the class name.
 */
@Component(value = "VizPortalDatasourceService")
@UseDelayedInstantiationProxy(justification = "circular dependencies, what else")
public class DatasourceService extends PublishedResourceService<com.elverel.domain.content.datasources.entity.Datasource> implements IDatasourceService, IContentPermissionProvider, IContentProvider {
    
    final VqlServerService m_vqlServerService;

    private final IUserService m_userService;

    private final ITagService m_tagService;

    private final IDataConnectionService m_dataConnectionService;
    
    private final DatasourceFileStoringHandler m_datasourceFileStoringHandler;
    
    private final IExtractRefreshAlertService m_alertService;

    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    private com.elverel.domain.content.datasources.entity.Datasource getDatasourceEntityByRepositoryUrl(final String datasourceUrl, final int siteId) {
        final com.elverel.domain.content.datasources.entity.Datasource datasource = m_datasourceRepository.getByRepositoryUrl(datasourceUrl, siteId);
        return datasource;
    }

    @Override
    public File getResourceFile(final IAuthenticatedUser user, final String datasourceUrl, boolean withExtract, final String requestUrl) throws Exception {
        return getDatasourceFile(user, datasourceUrl, false, null).getFile();
    }
    
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    void recordDownloadDatasource(final IAuthenticatedUser user, com.elverel.domain.content.datasources.entity.Datasource datasource) {
        m_userService.recordDownloadDataSource(user, datasource);
    }

    private com.elverel.domain.content.datasources.entity.Datasource getDatasourceEntityForInternalUse(final IAuthenticatedUser user, String datasourceUrl) throws Exception {
        // The role check runs before the lookup, so a caller who is not a service process user
        // gets PermissionDeniedException whether or not the URL exists.
        if(!user.isServiceProcessUser()) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "Only a service process user can retrieve a datasource for internal use");
        }
        
        // The lookup is limited to the caller's own site, so the same URL on another site is
        // reported as not found.
        final com.elverel.domain.content.datasources.entity.Datasource datasource = getDatasourceEntityByRepositoryUrl(datasourceUrl, user.getSiteId());
        if (datasource == null) {
            throw new NotFoundException(CommonErrorCode.DATASOURCE_NOT_FOUND, "Datasource with url " + datasourceUrl + " could not be found.");
        }
        return datasource;
    }
    
    public File getDatasourceFileForInternalUse(final IAuthenticatedUser user, String datasourceUrl, boolean withExtract) throws Exception {
        com.elverel.domain.content.datasources.entity.Datasource datasourceEntity = getDatasourceEntityForInternalUse(user, datasourceUrl);
        return m_datasourceFileStoringHandler.getPublishedResourceFile(user, datasourceEntity, withExtract);
    }

    private File getLastPublishedDatasourceFileForInternalUse(final IAuthenticatedUser user, int datasourceId, final boolean withExtract) throws Exception {
        // Scoped to the caller's site, unlike getByIdOrFail, which looks up by id alone.
        com.elverel.domain.content.datasources.entity.Datasource datasourceEntity = getBySiteIdAndIdOrFail(user.getSiteId(), datasourceId);
        return m_datasourceFileStoringHandler.getPublishedResourceFile(user, datasourceEntity, withExtract);
    }

    private File getDatasourceFile(final IAuthenticatedUser user, boolean withExtract, final String requestUrl, com.elverel.domain.content.datasources.entity.Datasource datasourceEntity) throws Exception {
        File datasourceFile = m_datasourceFileStoringHandler.getPublishedResourceFile(user, datasourceEntity, withExtract);

        // Failing here, before the rewrite branch, means the finally block below never sees a null
        // file.
        if (datasourceFile == null) {
            throw new NotFoundException(DatasourceErrorCode.DATASOURCE_REPOSITORY_FILE_NOT_FOUND, "The repository file for datasource with url "
					+ datasourceEntity.getRepositoryUrl() + " could not be found.");
        }

        // By operator precedence this reads (non-null and WDC based) or sqlproxy. The null check
        // only guards isWDCBased; the string comparison on the right already accepts null.
        if ((datasourceEntity.getDbClass() != null) && ConnectionInfo.isWDCBased(datasourceEntity.getDbClass()) || 
        		"sqlproxy".equals(datasourceEntity.getDbClass())) {
            // WDC and SQL proxy datasources are rewritten for the host of the request; the stored copy is removed afterwards
        	try {
	            // edit the url using the HTTP request
	            final HttpUrlParser.Host requestHost = HttpUrlParser.parseSchemeHostAndPort(requestUrl);
	            
	            // The site is loaded as the service process user rather than the caller, so this
	            // lookup does not depend on the caller's own permissions.
	            ISite site = m_siteService.getSite(m_authorizationService.getAuthenticatedServiceProcessUser(),
	                                               datasourceEntity.getSiteId());
	            // This returns a separate rewritten file. The stored file passed in is deleted in
	            // the finally block, even if parsing the request URL or the edit throws.
	            File file = m_vqlServerService.editDatasourceOnDownloadFromFile(datasourceFile.getAbsolutePath(), site, 
	                                                                            requestHost.scheme(), requestHost.host(), requestHost.portStr(),
	                                                                            requestUrl, datasourceEntity.getRevision());
	            return file;
        	} finally {
        	    datasourceFile.delete();
        	}
        }

        return datasourceFile;
    }

    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public Pair<File, Optional<ExtractStorageItemSet>> getDatasourceFileForDataserver(final IAuthenticatedUser user,
                                                                                      String datasourceUrl, int viewerId) throws Exception {
        // Unlike the other lookups, this one does not use the caller's site. The site and ids for
        // the extract lookup come from the entity that is found.
        final com.elverel.domain.content.datasources.entity.Datasource datasource = m_datasourceRepository.getByRepositoryUrl(datasourceUrl, -1);
        File datasourceFile = m_datasourceFileStoringHandler.getPublishedResourceFile(user, datasource, true);
        // Extracts are only looked up when the datasource has a revision; otherwise the pair
        // carries Optional.empty().
        return Pair.of(
            datasourceFile,
            datasource.getRevision() != null ? m_extractStorageService.getExtractsForDatasourceRevision(
                user, datasource.getSiteId(), datasource.getId(), datasource.getRevision(), false, viewerId) :
                Optional.empty());
    }
    
    /**
     * Read-only, and a NotFoundException from verifyDatasourceFound is not listed as a rollback
     * cause.
     */
    @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    private com.elverel.domain.content.datasources.entity.Datasource getByIdOrFail(int id) {
        com.elverel.domain.content.datasources.entity.Datasource datasource = m_datasourceRepository.getById(id);
        verifyDatasourceFound(datasource, id);
        return datasource;
    }

    @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    private com.elverel.domain.content.datasources.entity.Datasource getBySiteIdAndIdOrFail(int siteId, int id) {
        com.elverel.domain.content.datasources.entity.Datasource datasource = m_datasourceRepository.getBySiteIdAndId(siteId, id);
        verifyDatasourceFound(datasource, id);
        return datasource;
    }

    private void verifyDatasourceFound(com.elverel.domain.content.datasources.entity.Datasource datasource, int id) {
        if (datasource == null) {
            throw new NotFoundException(CommonErrorCode.DATASOURCE_NOT_FOUND, "Datasource with id " + id + " could not be found.");
        }
    }

    /**
     * The single-entity path loads tags for this one datasource. convertToIDatasources loads tags
     * for the whole list in one call instead.
     */
    private Datasource createDatasource(IAuthenticatedUser user, com.elverel.domain.content.datasources.entity.Datasource datasourceEntity, String languageCode, AlertData.Alert alert, boolean retrievedAlerts) {
        Set<String> tags = getTags(datasourceEntity);
        return createDatasource(user, datasourceEntity, languageCode, tags, alert, retrievedAlerts);
    }
    
    private Datasource createDatasource(IAuthenticatedUser user, com.elverel.domain.content.datasources.entity.Datasource datasourceEntity, String languageCode, Set<String> tags, AlertData.Alert alert, boolean retrievedAlerts) {
            // With no language code the type stays the raw db class; otherwise it is replaced by
            // the localized connection type name.
            String type = datasourceEntity.getDbClass();
            if (languageCode != null) {
                type = m_dataConnectionService.getFriendlyConnectionTypeName(
                        datasourceEntity.getDbClass(), languageCode);
            }

            return new Datasource(datasourceEntity, type, tags, alert, retrievedAlerts);
    }
    
    private List<IDatasource> convertToIDatasources(IAuthenticatedUser user, List<com.elverel.domain.content.datasources.entity.Datasource> datasourceEntities, boolean useLanguageCode, boolean includeAlerts) {
        // The language is resolved once for the whole list rather than per datasource.
        final String languageCode = useLanguageCode ? m_userService.getLanguageForSystemUser(user.getUser().getSystemUser().getSystemUserId()) : null;
        // Guava's transform gives a lazy view, so ids are read from the entities each time the
        // list is traversed.
        List<Integer> dsIds = Lists.transform(datasourceEntities, entity -> entity.getId());
        
        // When alerts are off, the empty map makes every alert null. Passing includeAlerts as
        // retrievedAlerts lets Datasource tell "not fetched" apart from "no alert".
        Map<Integer, AlertData.Alert> alertsByDatasourceId = includeAlerts ? m_alertService.getAlertsForDatasources(user, dsIds) : new HashMap<>();
        
        Map<Integer, Set<String>> tagsForDatasources = m_tagService.getTagsForContent(dsIds, ContentType.DATASOURCE);
        
        List<IDatasource> res = new ArrayList<>();
        for(com.elverel.domain.content.datasources.entity.Datasource entity : datasourceEntities) {
            // Datasources with no tags get their own empty set, so no set is shared between
            // results.
            Set<String> tags = tagsForDatasources.getOrDefault(entity.getId(), new TreeSet<>());
            // Results keep the order of datasourceEntities, one entry per entity.
            res.add(createDatasource(user, entity, languageCode, tags, alertsByDatasourceId.get(entity.getId()), includeAlerts));
        }
        return res;
    }
    
    private IDatasource convertToIDatasource(IAuthenticatedUser user, com.elverel.domain.content.datasources.entity.Datasource datasourceEntity, boolean useLanguageCode, boolean includeAlerts) {
        final String languageCode = useLanguageCode ? m_userService.getLanguageForSystemUser(
                user.getUser().getSystemUser().getSystemUserId()) : null;
        // Only one of the two alert lookups is shown as non-localized by its method name; the list
        // path calls getAlertsForDatasources.
        AlertData.Alert alert = includeAlerts ? m_alertService.getNonLocalizedAlertForDatasource(user, datasourceEntity.getId()) : null;
        return createDatasource(user, datasourceEntity, languageCode, alert, includeAlerts);
    }

    @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public List<IDataConnection> getDataConnectionsForDatasource(final IAuthenticatedUser user, final int datasourceId) {
        final com.elverel.domain.content.datasources.entity.Datasource datasourceEntity = getByIdOrFail(datasourceId);

        return datasourceEntity.getConnections()
                .stream()
                .map(datasourceConnection -> m_dataConnectionService.convertToIDataConnection(user,
                        datasourceConnection.getDataConnection(), false, false))
                .collect(Collectors.toList());
    }

    @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public IDataConnection getDataConnectionForDatasource(final IAuthenticatedUser user, final int datasourceId, final String connectionLuid) {
        com.elverel.domain.content.datasources.entity.Datasource datasourceEntity = getByIdOrFail(datasourceId);
        // The first connection whose luid equals connectionLuid wins. A null connectionLuid never
        // matches, so it ends in NotFoundException.
        return datasourceEntity.getConnections()
                .stream()
                .filter(datasourceConnection -> datasourceConnection.getDataConnection().getLuid().equals(connectionLuid))
                .findFirst()
                .map(datasourceConnection -> m_dataConnectionService.convertToIDataConnection(user,
                        datasourceConnection.getDataConnection(), false, false))
                .orElseThrow(() -> new NotFoundException(CommonErrorCode.DATA_CONNECTION_NOT_FOUND,
                        "The connection with ID " + connectionLuid + " was not associated with this datasource."));
    }

	@Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
	private com.elverel.domain.content.datasources.entity.Datasource getDatasourceEntityById(Integer datasourceId) {
		com.elverel.domain.content.datasources.entity.Datasource datasourceEntity = m_datasourceRepository.getById(datasourceId);
		return datasourceEntity;
	}

    /**
     * PermissionDeniedException and optimistic-lock failures leave the transaction committable;
     * any other exception rolls it back.
     */
    @Transactional(rollbackFor = Exception.class, noRollbackFor = { PermissionDeniedException.class,
            JpaOptimisticLockingFailureException.class }, propagation = Propagation.REQUIRED)
    public IDatasource obtainLockAndUpdateDatasource(IAuthenticatedUser user, IDatasource datasource) {
        com.elverel.domain.content.datasources.entity.Datasource datasourceEntity = getByIdOrFail(datasource.getId().getNativeValue());
        // The lock is taken on the freshly loaded entity before the update is written. The result
        // is converted with the user's language and without alerts.
        return convertToIDatasource(user, updateDatasourceFileInDatabase(
                user, m_datasourceFileStoringHandler.obtainLock(datasourceEntity), datasource), true, false);
    }

    @Transactional(rollbackFor = Exception.class, noRollbackFor = PermissionDeniedException.class,
            propagation = Propagation.REQUIRED)
    public void updateWorkbookDatasourceRefreshTimestamps(IAuthenticatedUser user, Integer workbookId,
                                                          ExtractRefreshType refreshType, Date now) {
        // Collecting into a set drops duplicate datasource ids, so a datasource used more than
        // once by the workbook is updated once.
        final Set<Integer> datasourceIds = m_workbookDatasourceRepository.getByWorkbookId(workbookId)
                .stream()
                .map(workbookDatasource -> workbookDatasource.getDatasourceId())
                .collect(Collectors.toSet());

        List<com.elverel.domain.content.datasources.entity.Datasource> datasources = m_datasourceRepository.getByIds(datasourceIds);
        for(com.elverel.domain.content.datasources.entity.Datasource datasource : datasources) {
            // Every datasource of the workbook gets the same timestamp, the now value passed in,
            // for the given refresh type.
            datasource.setExtractRefreshTimestamps(refreshType, now);
            m_datasourceRepository.merge(datasource);
        }
    }

    @Override
    @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public Collection<IDatasource> getDatasourcesForIds(IAuthenticatedUser user, Collection<Integer> datasourceIds) {
        List<com.elverel.domain.content.datasources.entity.Datasource> datasourceEntities = m_datasourceRepository.getByIds(datasourceIds);
        // Types are localized to the caller's language and alerts are not fetched. Ids with no
        // matching entity produce no entry.
        return convertToIDatasources(user, datasourceEntities, true, false);
    }
}
