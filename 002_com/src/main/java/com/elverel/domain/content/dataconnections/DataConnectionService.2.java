package com.elverel.domain.content.dataconnections;

import com.elverel.core.configuration.GlobalSetting;
import com.elverel.core.configuration.IGlobalSettingService;
import com.elverel.core.encryption.IEncryptedAttributesService;
import com.elverel.domain.FacetResult;
import com.elverel.domain.FilterParams;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.dataconnections.dao.IDataConnectionDao;
import com.elverel.domain.content.datasources.search.IDataConnectionSearchService;
import com.elverel.domain.content.exceptions.errorcodes.DataConnectionErrorCode;
import com.elverel.domain.content.flows.FlowKeychainHelper;
import com.elverel.domain.content.flows.dao.IFlowDao;
import com.elverel.domain.content.flows.entity.Flow;
import com.elverel.domain.content.permissions.IContentPermissionProvider;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.search.SearchIndexEntityType;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.auth.UnencryptedAttribute;
import com.elverel.keychain.Keychain;
import com.elverel.nativeapi.transport.cache.ExtractOnlyDataConnectionCache;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Component("VizPortalDataConnectionService")
public class DataConnectionService implements IDataConnectionService,
                                              IContentPermissionProvider
{

    private final IDataConnectionDao m_dataConnectionDao;
    private final IEncryptedAttributesService m_encryptedAttributesService;
    private final IGlobalSettingService m_globalSettingService;
    private final IFlowDao m_flowDao;
    private final FlowKeychainHelper m_flowKeychainHelper;
    @Autowired
    @Qualifier("DataConnectionSearchServiceFacade")
    private IDataConnectionSearchService m_dataConnectionSearchService;

    @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public java.util.List<IDataConnection> findByWorkbookId(IAuthenticatedUser user, final int workbookId)
    {
        final List<com.elverel.domain.content.dataconnections.entity.DataConnection> dcs = m_dataConnectionDao.findByWorkbookId(workbookId);
        List<IDataConnection> ret = new ArrayList<>();
        for (final com.elverel.domain.content.dataconnections.entity.DataConnection dc : dcs)
        {
            final IDataConnection workbookDataConn = DataConnection.fromEntityForUI(dc, getConnAttrsForDatasourceOrWorkbook(user, dc));
                ret.add(workbookDataConn);
        }
        return ret;
    }

    @Override
    @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public List<IDataConnection> findByDatasourceId(IAuthenticatedUser user, final int datasourceId)
    {
        final List<com.elverel.domain.content.dataconnections.entity.DataConnection> dcs =
                m_dataConnectionDao.findByDatasourceId(datasourceId);
        final List<IDataConnection> ret = new ArrayList<IDataConnection>();
        for (final com.elverel.domain.content.dataconnections.entity.DataConnection dc : dcs)
        {
            final IDataConnection datasourceDataConn = DataConnection.fromEntityForUI(dc, getConnAttrsForDatasourceOrWorkbook(user, dc));
            ret.add(datasourceDataConn);
        }
        return ret;
    }

    @Override
    @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public List<IDataConnection> findByFlowId(IAuthenticatedUser user, final int flowId)
    {
        final List<com.elverel.domain.content.dataconnections.entity.DataConnection> dcs =
                m_dataConnectionDao.findByFlowId(flowId);
        final List<IDataConnection> ret = new ArrayList<IDataConnection>();
        for (final com.elverel.domain.content.dataconnections.entity.DataConnection dc : dcs)
        {
            ret.add(DataConnection.fromEntityForUI(dc, getConnAttrsForFlows(dc)));
        }
        return ret;
    }

    /**
     * Finds a list of all the data connections belonging to the owner with the given id and content
     * type.
     *
     * @exception IllegalArgumentException when ownerContentType is not one of:
     *                  ContentType.WORKBOOK
     *                  ContentType.FLOW
     *                  ContentType.DATASOURCE
     */
    public List<IDataConnection> findByOwnerId(final IAuthenticatedUser user, final int ownerId, final ContentType ownerContentType)
    {
        switch (ownerContentType) {
            case WORKBOOK:
                return findByWorkbookId(user, ownerId);
            case FLOW:
                return findByFlowId(user, ownerId);
            case DATASOURCE:
                return findByDatasourceId(user, ownerId);
            default:
                throw new IllegalArgumentException("Unsupported content type: " + ownerContentType.name());
            }
    }

    @Override
    @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public IDataConnection findByOwnerAndName(final int ownerId, final String name,
            final IDataConnection.OwnerType ownerType)
    {
        final com.elverel.domain.content.dataconnections.entity.DataConnection dc = m_dataConnectionDao.findByOwnerAndName(ownerId, name, ownerType);
        if (dc != null) {
            return new DataConnection(dc);
        }
        return null;
    }

    @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public boolean verifyDatasourceHasEmbeddedCredentials(final int datasourceId)
    {
        final List<com.elverel.domain.content.dataconnections.entity.DataConnection> datasourceConns =
                m_dataConnectionDao.findByDatasourceId(datasourceId);
        for (final com.elverel.domain.content.dataconnections.entity.DataConnection datasourceConn : datasourceConns)
        {
            if (Boolean.TRUE.equals(new DataConnection(datasourceConn).getEmbedPassword()))
            {
                return true;
            }
        }
        return false;
    }

    public void verifyUserCanEmbedCredentials(final IAuthenticatedUser user)
    {
        if (!m_globalSettingService.getBoolean(GlobalSetting.Setting.EMBEDDED_CREDENTIALS) &&
                !user.isSiteAdmin() &&
                !user.isSystemAdmin() )
        {
            final String errorMessage = "Administrator settings on the server do not allow passwords embedded in data connections. " +
                    "In the Publish dialog box, set the authentication for each connection to Prompt user.";
            throw new PermissionDeniedException(DataConnectionErrorCode.UPDATE_CONNECTIONS_EMBEDDED_CREDENTIALS_DISABLED, errorMessage);
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class, noRollbackFor = {PermissionDeniedException.class, NotFoundException.class}, propagation = Propagation.REQUIRED)
    public IDataConnection getDataConnection(IAuthenticatedUser user, int id)
    {
            final com.elverel.domain.content.dataconnections.entity.DataConnection dc = m_dataConnectionDao.findById(id);
            if (dc == null)
            {
                return null;
            }
            IDataConnection dataConnection = DataConnection.fromEntityForUI(dc, getConnAttrs(user, dc));
            return dataConnection;
    }

    @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public IDataConnection getDataConnectionByDataSourceIdAndName(IAuthenticatedUser user, int datasourceId, String name)
    {
        com.elverel.domain.content.dataconnections.entity.DataConnection dbConn =
                m_dataConnectionDao.findByDatasourceIdAndName(datasourceId, name);
        if (dbConn != null)
        {
            return DataConnection.fromEntityForUI(dbConn, getConnAttrsForDatasourceOrWorkbook(user, dbConn));
        }
        return null;
    }

    /**
     * Gets a page of the data connections of a site. Only system admins may call this.
     *
     * @param siteId site whose data connections will be retrieved
     * @param startId lowest data connection id to be retrieved
     * @param maxItems maximum number of data connections to be retrieved
     */
    public List<IDataConnection> getDataConnections(IAuthenticatedUser user, int siteId, int startId, int maxItems)
    {
        if(!user.isSystemAdmin()) {
            throw new PermissionDeniedException(
                    CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "User " + user.getUserId() + " is not a system admin."
            );
        }
        final List<IDataConnection> dataConnections = new ArrayList<IDataConnection>();
        final List<com.elverel.domain.content.dataconnections.entity.DataConnection> persistedConnections =
                m_dataConnectionDao.findBySitePaged(siteId, startId, maxItems);
        for(com.elverel.domain.content.dataconnections.entity.DataConnection dbDataConnection :
                persistedConnections)
        {
            final IDataConnection dataConnection = new DataConnection(dbDataConnection);
            dataConnections.add(dataConnection);
        }
        return dataConnections;
    }

    @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public Collection<IDataConnection> getDataConnectionsForIds(IAuthenticatedUser user, Collection<Integer> dataConnectionIds)
    {
        Collection<com.elverel.domain.content.dataconnections.entity.DataConnection> dcs = m_dataConnectionDao.findByIds(dataConnectionIds);
        Collection<IDataConnection> ret = new ArrayList<IDataConnection>();

        for (com.elverel.domain.content.dataconnections.entity.DataConnection dc : dcs)
        {
            ret.add(dc != null ? DataConnection.fromEntityForUI(dc, getConnAttrs(user, dc)) : null);
        }

        return ret;
    }

    @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public Map<Integer, Collection<Integer>> getDatasourceIdToDataConnectionIdMap(IAuthenticatedUser authenticatedServiceProcessUser,
                                                                                  Collection<Integer> publishedDatasourceIds)
    {
        return m_dataConnectionDao.getDatasourceIdToDataConnectionIdMap(publishedDatasourceIds);
    }

    public PageOfItems<String> getDataConnectionTypes(IAuthenticatedUser user, final FilterParams filterParams,
            List<SortOrderClause> sortOrderClauses, PagingParams pagingParams)
    {
        return m_dataConnectionSearchService.getDataConnectionTypes(user, filterParams, sortOrderClauses, pagingParams);
    }

    @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public int getAllDataConnectionsCount(IAuthenticatedUser user) throws PermissionDeniedException
    {
        return m_dataConnectionDao.getAllDataConnectionsCount();
    }

    public PageOfItems<FacetResult> getDataConnectionOwnerNamesWithCounts(IAuthenticatedUser user, FilterParams filterParams,
            List<SortOrderClause> sortOrderClauses, PagingParams pagingParams)
    {
        return m_dataConnectionSearchService.getOwnerNamesWithCounts(user, SearchIndexEntityType.DATA_CONNECTION,
                filterParams, sortOrderClauses, pagingParams);
    }

    public Map<String, Integer> getTagToDataConnectionCountMap(IAuthenticatedUser user, FilterParams filterParams) {
        return m_dataConnectionSearchService.getTagToDataConnectionCountMap(user, filterParams);
    }

    @Override
    public boolean isExtractOnlyDataConnection(String dbClass)
    {
        return ExtractOnlyDataConnectionCache.getInstance().getIsExtractOnlyDataConnection(dbClass);
    }

    public Map<String, Integer> getConnectionTypeToDataConnectionCountMap(IAuthenticatedUser user, FilterParams filterParams) {
        return m_dataConnectionSearchService.getConnectionTypeToDataConnectionCountMap(user, filterParams);
    }

    @Override
    @Transactional(noRollbackFor = PermissionDeniedException.class, rollbackFor = Exception.class,
            propagation = Propagation.REQUIRED)
    public void deleteByOwner(IAuthenticatedUser serviceProcessUser, IDataConnection.OwnerType ownerType, int ownerId)
    {
        m_dataConnectionDao.deleteByOwner(ownerType, ownerId);
    }

    @Transactional(rollbackFor = Exception.class, noRollbackFor = PermissionDeniedException.class, propagation = Propagation.REQUIRED)
    public boolean checkConnection(IAuthenticatedUser user, int dataConnectionId, String server, String port,
            String username, Boolean embedPassword, String password, List<String> errors)
    {
        // Embedding a password is only allowed when the server settings or the user's role permit it
        if (Boolean.TRUE.equals(embedPassword))
        {
            verifyUserCanEmbedCredentials(user);
        }
        final IDataConnection dataConnection = getDataConnection(user, dataConnectionId);
        return dataConnection != null && (errors == null || errors.isEmpty());
    }

    private Map<String, String> getConnAttrs(IAuthenticatedUser user,
            com.elverel.domain.content.dataconnections.entity.DataConnection dc)
    {
        switch (dc.getOwnerType()) {
            case Flow:
                return getConnAttrsForFlows(dc);
            case Datasource:
            case Workbook:
                return getConnAttrsForDatasourceOrWorkbook(user, dc);
            default:
                throw new IllegalArgumentException("Unexpected resource type: " + dc
                        .getOwnerType());
        }
    }

    private Map<String, String> getConnAttrsForFlows(com.elverel.domain.content.dataconnections.entity
            .DataConnection dc)
    {
        final Flow flow = m_flowDao.findBySiteIdAndId(dc.getSiteId(), dc.getOwnerId());

        UnencryptedAttribute unencryptedKeychain = m_encryptedAttributesService.decryptAttribute(flow.getEmbeddedAndAssetKey());
        final String plainText = unencryptedKeychain.getPlainText();

        final Keychain keychain = new Keychain(plainText);

        // Map each data connection identifier to its connection attributes (attribute name to value)
        final Map<String, Map<String, String>> identifierToConnAttrs = m_flowKeychainHelper.findConnectionMapFromFlowKeychain(keychain);

        return identifierToConnAttrs.get(dc.getName());
    }

}
