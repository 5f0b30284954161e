package com.elverel.domain.content.datasources;
import com.vallalor.featureflag.IFeatureFlagService;
import com.elverel.core.encryption.IEncryptedAttributesService;
import com.elverel.core.spring.UseDelayedInstantiationProxy;
import com.elverel.domain.FilterParams;
import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.domain.authorization.Cap;
import com.elverel.domain.authorization.PermissionData;
import com.elverel.domain.authorization.PermissionSetClass;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.IContentItem;
import com.elverel.domain.content.IContentProvider;
import com.elverel.domain.content.PublishedResourceService;
import com.elverel.domain.content.UpdateContentParams;
import com.elverel.domain.content.dataconnections.IDataConnection;
import com.elverel.domain.content.dataconnections.IDataConnectionService;
import com.elverel.domain.content.datasources.dao.IDatasourceDao;
import com.elverel.domain.content.datasources.exceptions.errorcodes.DatasourceErrorCode;
import com.elverel.domain.content.datasources.permissions.DatasourcePermissionsHelper;
import com.elverel.domain.content.datasources.search.IDatasourceSearchService;
import com.elverel.domain.content.permissions.IContentPermissionProvider;
import com.elverel.domain.content.permissions.PermissionDataParams;
import com.elverel.domain.exception.MissingDataException;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.UserCannotSeeException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.model.repository.RepositoryException;
import com.elverel.model.repository.service.IRepositoryService;
import com.elverel.nativeapi.connections.ConnectionInfo;
import com.elverel.nativeapi.connections.DatasourceInfoUtils;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;
import com.elverel.sos.IAccess;
import com.elverel.sos.IRegistry;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.NotImplementedException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

@Component("VizPortalDatasourceService")
@UseDelayedInstantiationProxy(justification = "circular dependencies, what else")
public class DatasourceService extends PublishedResourceService<com.elverel.domain.content.datasources.entity.Datasource> implements IDatasourceService,
        IContentPermissionProvider, IContentProvider {
    
    private static final Logger LOGGER = LoggerFactory.getLogger(DatasourceService.class);
    
    private final IDatasourceDao m_datasourceDao;
    private final IRepositoryService m_repositoryService;
    private final IDataConnectionService m_dataConnectionService;
    private final IEncryptedAttributesService m_encryptedAttributesService;
    private final DatasourcePermissionsHelper m_datasourcePermissionsHelper;
    
    @Autowired
    IRegistry m_registry;

    @Autowired
    @Qualifier("DatasourceSearchServiceFacade")
    private IDatasourceSearchService m_datasourceSearchService;
    
    @Autowired
    private final IFeatureFlagService m_featureFlagService;

    /**
     * Returns a new temp file holding the datasource's content, and the caller owns and must
     * delete it. The reduced-extract branch is taken whenever the repository extract data id is
     * nonzero, and the object id, storage id and component type below are always chosen as one set
     * from that flag.
     */
    public File getDatasourceFile(final Integer datasourceId) throws Exception {
        final com.elverel.domain.content.datasources.entity.Datasource datasource = getDatasource(datasourceId);

        boolean isReducedExtract = datasource.getRepositoryExtractDataId() != 0;
        Long objectId = isReducedExtract ? datasource.getRepositoryExtractDataId() : datasource.getRepositoryDataId();
        String sosId = isReducedExtract ? datasource.getReducedDataId() : datasource.getDataId();

        String componentDataType = isReducedExtract ? "datasource_reduced" : "datasource";

        // A null storage id yields no access handle, which routes the read to the repository by
        // objectId instead of the registry.
        IAccess access = sosId != null ? m_registry.getAccess(componentDataType) : null;

        File tempFile;
        try {
            // The temp file is created before either source is read, so both fetch paths write
            // into the same path.
            tempFile = File.createTempFile("repoItem", ".tmp");
            LOGGER.info(String.format("DatasourceService::getDatasourceFile() created temp file '%1$s'", tempFile.getAbsolutePath()));
        } catch (IOException e) {
            throw new MissingDataException("Failed to create temp file", new ServerStatusInfo(new TableauErrorCode(1575173702),
                    TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN), e);
        }

        if (access != null) {
            // A null file from the registry is treated as missing data, the same as a failed copy,
            // but with its own error code.
            File sosFile = access.getFile(sosId);
            if (sosFile != null)
                try {
                    FileUtils.copyFile(sosFile, tempFile);
                } catch (IOException ie) {
                    throw new MissingDataException("Could not get " + componentDataType + " with sosId: " + sosId,
                            new ServerStatusInfo(new TableauErrorCode(1325870861), TableauErrorSource.NeedsClassification,
                                    TableauStatusCode.UNKNOWN));
                }
            else
                throw new MissingDataException("Could not get " + componentDataType + " with sosId: " + sosId,
                        new ServerStatusInfo(new TableauErrorCode(1906687498), TableauErrorSource.NeedsClassification,
                                TableauStatusCode.UNKNOWN));
        } else
            try {
                // The repository writes the object straight into the temp file's absolute path
                // rather than returning a stream.
                m_repositoryService.getFile(tempFile.getAbsolutePath(), objectId);
            } catch (RepositoryException re) {
                throw new MissingDataException("Could not get repo data with dataId: " + objectId,
                        new ServerStatusInfo(new TableauErrorCode(-2069244276), TableauErrorSource.NeedsClassification,
                                TableauStatusCode.UNKNOWN));
            }
        return tempFile;
    }

    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    public void deleteEmbeddedDatasources(int workbookId) {
        m_datasourceDao.deleteEmbeddedDatasources(workbookId);
    }

    /**
     * Retrieve the list of unique connection info objects for a published datasource.
     *
     * @param user          User that is accessing the datasource
     * @param datasourceUrl Url of the datasource
     * @return Returns the list of ConnectionInfo objects that represent all the connections on the given datasource.
     * Returns null if the datasource has an extract or its connections can't be read
     */
    private List<ConnectionInfo> getLiveConnectionInfosForDatasource(IAuthenticatedUser user, final String datasourceUrl) {
        // Kept outside the try so the finally block can delete the temp file on every exit,
        // including the early null return for extracts.
        File datasourceFile = null;
        try {
            datasourceFile = getDatasourceFileForInternalUse(user, datasourceUrl, false);
            com.elverel.nativeapi.connections.DatasourceInfo info = DatasourceInfoUtils.extractDatasourceInfoFromDatasourceFile(datasourceFile);
            if (info.hasExtract()) {
                return null;
            }
            List<com.elverel.nativeapi.connections.DatasourceInfo> dataSourceInfoList = Collections.singletonList(info);
            return DatasourceInfoUtils.getUniqueConnectionsUpdateDCNameWhenNull(dataSourceInfoList);
        } catch (Exception exe) {
            LOGGER.error("Can't get connectionInfos for datasource {}", datasourceUrl, exe);
        } finally {
            if (datasourceFile != null) {
                FileUtils.deleteQuietly(datasourceFile);
            }
        }
        return null;
    }

    // Checks whether any live connection of the datasource still needs credentials from the given user.
    @Override
    public boolean datasourceNeedsAuth(IAuthenticatedUser datasourceUser, final String datasourceUrl, final int siteId) {
        // The file is read as the site's service process user rather than the calling user.
        // datasourceUser is used only to match keychain attributes further down.
        IAuthenticatedUser user = m_authorizationService.getAuthenticatedServiceProcessUser(siteId);
        
        final Collection<ConnectionInfo> connInfos = getLiveConnectionInfosForDatasource(user, datasourceUrl);

        // Null and empty both mean "no auth needed", so a read failure also answers false.
        if (CollectionUtils.isEmpty(connInfos)) {
            return false; // datasource is extracted or its connections couldn't be read
        }

        // nothing to check when no connection carries attributes
        List<ConnectionInfo> allInfos = connInfos.stream()
                .filter(e -> e != null && !CollectionUtils.isEmpty(e.getConnectionAttributes()))
                .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(allInfos)) {
            return false;
        }

        try {
            final IDatasource datasource = getDatasource(datasourceUrl, siteId);
            final int datasourceId = datasource.getId();
            // Holds the decrypted plain text of the embedded and asset key, despite the name. It
            // is passed to every keychain match in the loop.
            String encryptedCredentials = m_encryptedAttributesService.decryptAttribute(datasource.getEmbeddedAndAssetKey())
                    .getPlainText();

            // Iterates all connection infos, not just allInfos. Connections without a data
            // connection row, with an extract, or without keychain attributes are skipped, not
            // failed.
            for (ConnectionInfo connectionInfo : connInfos) {
                final IDataConnection dbEntry = m_dataConnectionService.findByOwnerAndName(datasourceId, connectionInfo.getName(),
                        IDataConnection.OwnerType.Datasource);
                if (dbEntry == null) {
                    LOGGER.error(String.format("Skipping checking connection of '%s' because couldn't find dataconnection entry from postgres", connectionInfo.getName()));
                    continue;
                }
                if (dbEntry.hasExtract() || dbEntry.getKeychainConnectionAttributes() == null) {
                    LOGGER.info(String.format("Skipping checking connection of '%s' because it has extract or has no keychain attributes", dbEntry.getName()));
                    continue;
                }
                Map<String, String> connectionAttributes = connectionInfo.getConnectionAttributes();

                // keychain attributes are matched only if the entry doesn't have extract and keychain attributes exist.
                Map<String,String> matched = m_dataConnectionService.getMatchedKeychainAttrs(datasourceUser, dbEntry, encryptedCredentials);
                // Matched keychain values are merged into the map returned by
                // getConnectionAttributes, overwriting entries with the same key before the auth
                // check.
                if (!matched.isEmpty())
                    connectionAttributes.putAll(matched);
                // The first connection that still needs auth ends the loop with true.
                if (m_dataConnectionService.needsAuth(connectionAttributes))
                    return true;
            }

            return false;
        } catch (Exception ex) {
            LOGGER.error("Can't check connections for datasource {}", datasourceUrl, ex);
            return false;
        }
    }

    @Transactional(propagation = Propagation.REQUIRED, readOnly = true, noRollbackFor = {Exception.class})
    public List<IContentItem> getDatasourcesForInternalOperation(IAuthenticatedUser user, Collection<Integer> projectIds,
            int startId, int maxItems) {
        List<IDatasource> contentItems = new ArrayList<>();

        // 1st, get the list of all datasources on the site, up to maxItems
        List<com.elverel.domain.content.datasources.entity.Datasource> datasourceList = m_datasourceDao
                .findDatasourcesForInternalOperation(projectIds, startId, maxItems, user.getSiteId());

        // add markers for all the datasources
        contentItems.addAll(convertToIDatasources(user, datasourceList, false, false));

        // The elements are IDatasource objects. The cast goes through List<?> because a
        // List<IDatasource> is not a List<IContentItem> under Java generics.
        return (List<IContentItem>) (List<?>) contentItems;
    }
    
    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void setDatasourceUpdatedAt(final IAuthenticatedUser user, final int datasourceId, final Date date) {
        
        // only the service process may do this
        if (!user.isServiceProcessUser()) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "Only a service process user may do this");
        }
        
        int siteId = user.getSiteId();
        // The lookup is scoped to the caller's site, so an id from another site is treated as not
        // found.
        com.elverel.domain.content.datasources.entity.Datasource datasource = m_datasourceDao.findBySiteAndId(siteId, datasourceId);
        if (datasource != null) {
            datasource.setTextScanUpdatedAt(date);
            m_datasourceDao.persist(datasource);
        } else {
            // A missing datasource is only logged, so the transaction commits with no change.
            LOGGER.warn("Can't locate datasource by id: " + siteId + "." + datasourceId);
        }
    }
    
    @Override
    @Transactional(readOnly = true, noRollbackFor = {Exception.class}, propagation = Propagation.REQUIRED)
    public List<String> getAllTdsLuids(int siteId) {
        return m_datasourceDao.getAllTdsLuids(siteId);
    }
    
    public void deferModifiedByUserForeignKeyConstraint() {
        m_datasourceDao.deferModifiedByUserForeignKeyConstraint();
    }
    
    public Map<String, Integer> getTagToDatasourceCountMap(final IAuthenticatedUser user, final FilterParams filterParams) {
        return m_datasourceSearchService.getTagToDatasourceCountMap(user, filterParams);
    }

    @Override
    public PermissionData getPermissionDataByLuid(IAuthenticatedUser authUser, ContentType contentType, UUID contentLuid,
            PermissionDataParams optionalParams) {
        // contentType is not consulted, and the luid is always resolved as a datasource.
        IDatasource contentItem = getDatasource(authUser, contentLuid.toString());
        return m_datasourcePermissionsHelper.getPermissionDataByIds(authUser, contentItem, optionalParams);
    }
    
    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = {Exception.class})
	public Map<String, PermissionData> getPermissionDataByLuids(final IAuthenticatedUser authUser, final ContentType contentType,
            final List<UUID> contentLuids, final PermissionDataParams optionalParams) {

        List<IDatasource> contentItemList = new ArrayList<>();
		
		// Items are resolved one at a time in the order of contentLuids before the single batched
		// permission lookup.
		for(UUID contentLuid : contentLuids) {
			IDatasource contentItem = getDatasource(authUser, contentLuid.toString());
			contentItemList.add(contentItem);
		}
		
        return m_datasourcePermissionsHelper.getPermissionDataByIds(authUser, contentItemList, optionalParams);
	}

    public Map<PermissionSetClass, Set<Integer>> getPermissionSetIdsForDatasource(IAuthenticatedUser user, int datasourceId) {
        // The flag is checked before the user, so with the flag off any caller gets an empty map
        // instead of a permission error.
        if (!m_featureFlagService.isEnabledForServer("PermissionSets")) {
            return new HashMap<>();
        }
        if (!user.isServiceProcessUser()) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "Only a service process user may access permission sets");
        }
        IDatasource datasource = getDatasource(user, datasourceId);
        return m_datasourcePermissionsHelper.getPermissionSetIdByClass(user, datasource);
    }

    public IContentItem createContent(final IAuthenticatedUser authUser, final String name, final IContentItem container,
            UUID contentLuid) {
        throw new NotImplementedException("createContent method is not implemented");
    }

    public Collection<IContentItem> getContentItems(final IAuthenticatedUser user,
            final ContentType contentType, final Collection<UUID> luids) {
        // Null and empty input are both rejected before any lookup.
        if (CollectionUtils.isEmpty(luids)) {
            throw new InvalidParameterException(DatasourceErrorCode.DATASOURCE_NULL_OR_EMPTY_DATASOURCE_IDS);
        }

        // Luids with no datasource on the user's site are absent from the result rather than
        // reported.
        List<com.elverel.domain.content.datasources.entity.Datasource> datasources = m_datasourceDao.findByLuids(user.getSiteId(), luids);
        List<Integer> datasourceIds = datasources.stream()
                .map(com.elverel.domain.content.datasources.entity.Datasource::getId)
                .collect(Collectors.toList());

        // Service process users skip the capability check. For everyone else, the check covers all
        // found ids at once, so one unreadable datasource fails the whole request.
        if (!user.isServiceProcessUser()
                && !m_authorizationService.userHasCapabilityForContents(user, AuthorizableType.DATASOURCE, datasourceIds, Cap.read)) {
            throw new UserCannotSeeException(CommonErrorCode.DATASOURCE_NOT_FOUND,
                String.format("User [%s] does not have permission to see one or more requested datasources.", user.getUserId()));
        }

        List<IDatasource> iDatasources = convertToIDatasources(user, datasources, false, true);

        // Returns distinct items.
        return new HashSet<>(iDatasources);
    }
    
    public void deleteContent(final IAuthenticatedUser authUser, UUID luid) {
        throw new NotImplementedException("deleteContent method is not implemented");
    }

    /** 
     * Get {@link List} of content item ids within given project ids.
     *
     * @param user
     * 
     * @param projectIds list of project ids in which content ids are sought
     * @param siteId
     * @param startId id of the first content item
     * @param maxItems upper limit of the number of items to be returned
     * 
     * @return {@link List} of content item ids, starting at given startId
     * 
     */
    public List<Integer> getContentIdsForProjects(IAuthenticatedUser user, Collection<Integer> projectIds, int siteId,
            int startId, int maxItems) {
        // The siteId argument is not forwarded. Only the user, project ids and paging bounds reach
        // the lookup.
        return getDatasourceIdsForProjects(user, projectIds, startId, maxItems);
    }

    public IContentItem updateContent(IAuthenticatedUser authUser, UUID luid, UpdateContentParams updateContentParams) {
        throw new NotImplementedException("updateContent not implemented");
    }
    
    @Transactional(rollbackFor = {Exception.class}, propagation = Propagation.REQUIRED)
    public void addDatasourceTags(final IAuthenticatedUser user, final int datasourceId, final Set<String> tags) {
        
        // only the service process may do this
        if (!user.isServiceProcessUser()) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "Only a service process user may do this");
        }
        
        // Runs inside this method's transaction, which rolls back on any exception, checked ones
        // included.
        m_datasourceSearchService.addNewTags(datasourceId, tags);
    }
}
