package com.elverel.domain.content.flows;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.Maps;
import com.elverel.core.spring.UseDelayedInstantiationProxy;
import com.elverel.domain.FileData;
import com.elverel.domain.FilterParams;
import com.elverel.domain.ImageData;
import com.elverel.domain.LocalizationInfo;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.domain.authorization.Cap;
import com.elverel.domain.content.ContentAction;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.IContentProvider;
import com.elverel.domain.content.IResourceVersion;
import com.elverel.domain.content.IRevertResourceParams;
import com.elverel.domain.content.KeychainAttributes;
import com.elverel.domain.content.PublishedResourceService;
import com.elverel.domain.content.PublishedResourceVersion;
import com.elverel.domain.content.dataconnections.IDataConnectionService;
import com.elverel.domain.content.exceptions.errorcodes.DataConnectionErrorCode;
import com.elverel.domain.content.flows.dao.IFlowDao;
import com.elverel.domain.content.flows.dao.IFlowVersionDao;
import com.elverel.domain.content.flows.entity.Flow;
import com.elverel.domain.content.flows.entity.FlowVersion;
import com.elverel.domain.content.flows.exceptions.errorcodes.FlowErrorCode;
import com.elverel.domain.content.flows.permissions.FlowActionsPermissionsHelper;
import com.elverel.domain.content.flows.search.IFlowSearchService;
import com.elverel.domain.content.permissions.IContentPermissionProvider;
import com.elverel.domain.content.publishing.FlowFileStoringHandler;
import com.elverel.domain.content.tags.ITagService;
import com.elverel.domain.exceptions.ConnectionAuthenticationException;
import com.elverel.domain.exceptions.ConnectionException;
import com.elverel.domain.exceptions.IErrorCode;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.RevisionNotFoundException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.keychain.IKeychainService;
import com.elverel.domain.user.IAuthenticatedUser;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Spring service for flows. The base class supplies the versioning and publishing logic, and the
 * overrides below give it the flow content type, error codes and display name. Creation goes
 * through a delayed-instantiation proxy because of circular dependencies between services.
 */
@Component("VizPortalFlowService")
@UseDelayedInstantiationProxy(justification = "Unavoidable circular dependencies")
public class FlowService extends PublishedResourceService<Flow> implements IFlowService, IContentPermissionProvider, IContentProvider
{
    private final FlowFileStoringHandler m_flowFileStoringHandler;

    private final IFlowDao m_flowDao;

    private final IFlowVersionDao m_flowVersionDao;

    private final IDataConnectionService m_dataConnectionService;

    private final IKeychainService m_keychainService;

    private final FlowActionsPermissionsHelper m_flowActionsPermissionsHelper;

    private final ITagService m_tagService;

    private final IFlowDocumentService m_flowDocumentService;

    private final IFlowSearchService m_flowSearchService;

    private boolean m_isMaestroServerV1Enabled;



    /**
     * Order matters. The feature flag is checked first, then the flow is looked up on the caller's
     * site, then permission is checked, so a flow on another site reads as not found. Any
     * exception rolls the transaction back.
     */
    @Transactional( rollbackFor=Exception.class, propagation = Propagation.REQUIRED )
    public void removeFlowVersionContent(IAuthenticatedUser user, int flowId, int versionNumber) throws Exception
    {
        checkMaestroFeatureFlag();

        Flow flow = m_flowDao.findBySiteIdAndId( user.getSiteId(), flowId );
        if ( flow == null )
        {
            String message = String.format( "Flow with id %d could not be found.", flowId );
            throw new NotFoundException( CommonErrorCode.FLOW_NOT_FOUND, message );
        }

        if ( !m_flowActionsPermissionsHelper.canPerformAction( ContentAction.VERSION_MANAGEMENT, user, flow ) )
        {
            String message = String.format( "User %s does not have version management permissions for flow id %d", user.getName(), flow.getId() );
            throw new PermissionDeniedException( CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, message );
        }

        int numRowsUpdated = m_flowVersionDao.removeVersionContent( user.getSiteId(), flowId, versionNumber );

        // Zero rows means this flow has no version with that number on the caller's site.
        if ( numRowsUpdated == 0 )
        {
            String message = String.format("Removing content for flow version %d (id = %d) cannot be performed for site id %d.",
                    versionNumber, flow.getId(), user.getSiteId());
            throw new RevisionNotFoundException(message);
        }
    }

    public PageOfItems<IResourceVersion> getFlowVersions(IAuthenticatedUser user, int flowId, PagingParams pagingParams)
    {
        checkMaestroFeatureFlag();

        Flow flow = m_flowDao.findBySiteIdAndId( user.getSiteId(), flowId );
        if ( flow == null )
        {
            String message = String.format( "Flow with id %d could not be found.", flowId );
            throw new NotFoundException( CommonErrorCode.FLOW_NOT_FOUND, message );
        }

        if ( !m_flowActionsPermissionsHelper.canPerformAction( ContentAction.VERSION_MANAGEMENT, user,
                flow ))
        {
            String message = String.format( "User %s does not have version management permissions for flow %d",
                    user.getName(), flow.getId() );
            throw new PermissionDeniedException( CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, message );
        }

        // Each stored version row is wrapped as a PublishedResourceVersion.
        return getVersions(user, flowId, pagingParams, PublishedResourceVersion::new);
    }

    /**
     * Adds a transaction boundary around the base class removal of every flow version on the
     * caller's site.
     */
    @Transactional( rollbackFor=Exception.class, propagation = Propagation.REQUIRED )
    public void removeAllFlowVersionsOnSite(IAuthenticatedUser user )
    {
        removeAllVersions(user);
    }

    /**
     * Adds a transaction boundary around the base class pruning of versions beyond the limit for
     * the given site.
     */
    @Transactional( rollbackFor=Exception.class, propagation = Propagation.REQUIRED )
    public void deleteExcessVersionsFromFlows(IAuthenticatedUser serviceProcessUser, int siteId, int limit)
    {
        beginDeleteExcessVersions(serviceProcessUser, siteId, limit);
    }

    @Override
    protected ContentType getContentType()
    {
        return ContentType.FLOW;
    }

    @Override
    protected CommonErrorCode getContentNotFoundError()
    {
        return CommonErrorCode.FLOW_NOT_FOUND;
    }

    @Override
    protected IErrorCode getVersioningFeatureNotEnabledError()
    {
        return FlowErrorCode.FLOW_VERSION_HISTORY_NOT_ENABLED;
    }

    @Override
    protected String getPrettyContentName()
    {
        return "Flow";
    }

    @Override
    public void replaceDataIdWithReducedDataId(Integer resourceId)
    {
        //Not applicable for flows
    }

    @Override
    public void replaceReducedDataIdWithDataId(Integer resourceId)
    {
        //Not applicable for flows
    }

    @Override
    public File getResourceFile(IAuthenticatedUser user, String luid, boolean includeExtract, String flowDataIdGetter)
    {
       return getFlowFile(user, luid).getFile();
    }

    /**
     * The transaction is read-only, and an exception does not mark it for rollback.
     */
    @Transactional( readOnly = true, noRollbackFor=Exception.class, propagation = Propagation.REQUIRED )
    public int getNumExcessRevisionsForLimit(IAuthenticatedUser user, int maxNumRevisions)
    {
        return getNumExcessRevisions( user, maxNumRevisions );
    }

    public Map<String, Integer> getTagToFlowCountMap(IAuthenticatedUser user, FilterParams filterParams)
    {
        checkMaestroFeatureFlag();

        return m_flowSearchService.getTagToFlowCountMap(user, filterParams);
    }

    @Transactional( rollbackFor=Exception.class, propagation = Propagation.REQUIRED )
    public void addFlowTags(IAuthenticatedUser user, int flowId, Set<String> tags )
    {
        checkMaestroFeatureFlag();

        Flow flow = getFlowInternal( user, flowId );

        // Tag changes require web-edit permission, not version-management permission.
        if ( !m_flowActionsPermissionsHelper.canPerformAction( ContentAction.WEB_EDIT_FLOW, user, flow ) )
        {
            String message =
                    String.format( "User %s does not have edit permissions for flow with luid %s", user.getName(), flow.getLuid() );
            throw new PermissionDeniedException( CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, message );
        }

        m_tagService.tag( user, flow, tags, true );
    }

    @Transactional( rollbackFor=Exception.class, propagation = Propagation.REQUIRED )
    public void removeFlowTags(IAuthenticatedUser user, int flowId, Set<String> tags )
    {
        checkMaestroFeatureFlag();

        Flow flow = getFlowInternal( user, flowId );

        if ( !m_flowActionsPermissionsHelper.canPerformAction( ContentAction.WEB_EDIT_FLOW, user, flow ) )
        {
            String message =
                    String.format( "User %s does not have edit permissions for flow with luid %s", user.getName(), flow.getLuid() );
            throw new PermissionDeniedException( CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, message );
        }

        // Untagging is limited to the given tags on this flow.
        m_tagService.untag( user, flow, tags, null, true );
    }

    public ImageData getFlowGraphImage(IAuthenticatedUser user, int flowId )
    {
        checkMaestroFeatureFlag();

        // Unlike the other methods, the read capability is checked against the flow id before the
        // flow is looked up.
        verifyPermissions(
                user.isServiceProcessUser(),
                user.getUserId(),
                AuthorizableType.FLOW,
                flowId,
                Cap.read
        );

        Flow flow = m_flowDao.findBySiteIdAndId( user.getSiteId(), flowId );
        if ( flow == null )
        {
            String message = String.format( "Flow with id %d could not found.", flowId );
            throw new NotFoundException( CommonErrorCode.FLOW_NOT_FOUND, message );
        }

        return m_flowFileStoringHandler.getFlowGraphImage( flow );
    }

    /**
     * Never returns null. When the feature flag is off, the tag service is not queried and the set
     * is always empty.
     */
    private Set<String> getFlowTags( Flow flow )
    {
        Integer id = flow.getId();
        Set<String> tags = m_isMaestroServerV1Enabled
                ? m_tagService.getTagsForContent( id, getContentType() ) : null;

        return ( tags == null )
                ? new HashSet<>() : tags;
    }

    /**
     * Reverts a flow by republishing a stored version's file. Returns null on success. When the
     * first failing connection lacks valid credentials and its attributes are known, the exception
     * is returned rather than thrown, and nothing is republished, so the caller can prompt for
     * credentials and try again. Any other connection error is thrown.
     */
    public ConnectionAuthenticationException revertFlow(
            IAuthenticatedUser user, int flowId, int version, IRevertResourceParams revertResourceParams, List<KeychainAttributes> connectionCredentials )
    {
        checkMaestroFeatureFlag();

        Flow flow = m_flowDao.findBySiteIdAndId( user.getSiteId(), flowId );
        if ( null == flow )
        {
            String message = String.format( "Flow Id %d not found on site Id %d", flowId, user.getSiteId() );
            throw new NotFoundException( CommonErrorCode.FLOW_NOT_FOUND, message );
        }

        if ( !m_flowActionsPermissionsHelper.canPerformAction( ContentAction.VERSION_MANAGEMENT, user, flow ) )
        {
            String message = String.format( "User %s does not have version management permissions for flow %d", user.getName(), flow.getId() );
            throw new PermissionDeniedException( CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, message );
        }

        FlowVersion flowVersion = m_flowVersionDao.findVersionByResourceIdAndVersionNumber(
                flow.getSiteId(), flow.getId(), version );

        if ( flowVersion == null )
        {
            String message = String.format(
                    "Flow with id %d and version number %d not found on site with id %d.",
                    flow.getId(), version, user.getSiteId()
            );
            throw new RevisionNotFoundException( message );
        }

        FileData fileData = decryptIfNecessary(
                user, flow, flowVersion.getContentKey(), flowVersion, flowVersion.getEncryptionKeyId() );
        File file = fileData.getFile();

        // Flows whose file type is "na" skip the connection check and are republished directly.
        boolean checkConnectionsAndReportIssues = !"na".equals( flow.getFileType() );
        if ( checkConnectionsAndReportIssues )
        {
            Map<String, Map<String, String>> loomAttributesForFileConnections =
                    m_flowDocumentService.getFlowFileConnectionAttributesMap( user, file );

            List<ConnectionException> errors = checkFlowFileConnections( user, loomAttributesForFileConnections, connectionCredentials );

            if ( !errors.isEmpty() )
            {
                // Show only the first connection error.
                ConnectionException connectionException = errors.get(0);
                IErrorCode errorCode = connectionException.getErrorCode();
                // Attributes are looked up by the failing connection's name. If that name is not a
                // key, the map yields null and the error is thrown instead of returned.
                Map<String, String> connectionAttributes = loomAttributesForFileConnections.get( connectionException.getName() );

                if ( errorCode == DataConnectionErrorCode.CHECK_CONNECTION_WRONG_OR_ABSENT_CREDENTIALS &&
                        connectionAttributes != null )
                {
                    // The default user name may be null when the connection attributes have no
                    // "username" entry.
                    String defaultUserName = connectionAttributes.get( "username" );

                    return new ConnectionAuthenticationException(
                            connectionException.getErrorCode(),
                            connectionException.getName(),
                            connectionException.getType(),
                            connectionAttributes,
                            connectionException.getMessage(),
                            defaultUserName,
                            false
                    );
                }

                throw connectionException;
            }
        }

        // The keychain is built from the credentials the caller supplied, so the republished flow
        // uses them and not the ones stored with the old version.
        String userKeychain = m_keychainService.createUserKeychain(user, connectionCredentials);

        int projectId = getProjectIdForPublishedResource(user, flow);

        PublishFlowParams republishParam = new PublishFlowParams(
                file.getAbsolutePath(), projectId, flow.getName(), flow.getDescription(), true,
                revertResourceParams.getLocalizationInfo().getLanguageCode(), userKeychain, flow.getHidden(), flow.getKind());
        publishFlow( user, republishParam );

        return null;
    }

    /**
     * Gated by the flows-enabled check for the site rather than the feature flag used elsewhere.
     */
    public IFlow copyFlow( IAuthenticatedUser user, int flowID, String name )
    {
        // Don't allow this API to be used when the feature is disabled.
        verifyPrometheusFlowsEnabled( user.getSiteLuid() );

        final Flow srcFlow = getFlowInternal( user, flowID );

        // A null or empty name becomes the source name followed by a random UUID with no
        // separator. For example, "Sales" becomes "Sales" plus 36 more characters.
        if ( Strings.isNullOrEmpty( name ) )
        {
            // In case no name has been provided make sure the new flow has a unique name.
            name = srcFlow.getName() + UUID.randomUUID().toString();
        }

        final String filePath = getFlowFilePath( user, srcFlow.getDataId() );
        IFlow newFlow = publishFlow( user, srcFlow, filePath, name );

        // Add remaining fields to match the hidden and kind values of the original
        // flow.
        Flow flowById = m_flowDao.findById( newFlow.getId() );
        flowById.setHidden( srcFlow.getHidden() );
        // Kind is copied only when the source has one, so a null never overwrites the value set at
        // publish.
        if ( srcFlow.getKind() != null )
        {
            flowById.setKind( srcFlow.getKind() );
        }

        return new FlowImpl( flowById, getFlowTags( flowById ) );
    }

    @Override
    public void updateFlowDataId( IAuthenticatedUser user, int flowId, final String dataId )
    {
        // Rejects a null or empty dataId with IllegalArgumentException before any lookup or
        // permission check.
        Preconditions.checkArgument(!Strings.isNullOrEmpty(dataId), "The dataId can not be null or empty");
        Flow flow = getFlowInternal( user, flowId );

        if ( !m_flowActionsPermissionsHelper.canPerformAction( ContentAction.WEB_EDIT_FLOW, user, flow ) )
        {
            throw new PermissionDeniedException(
                    CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "User " + user.getName() + " does not have edit permissions for flow with luid " + flow.getLuid()
            );
        }

        flow.setDataId( dataId );
    }

    /**
     * Republishes an existing file as a new flow. It uses a keychain built from no credentials and
     * the default locale, and it passes neither hidden nor kind.
     */
    private IFlow publishFlow( IAuthenticatedUser user, Flow srcFlow, String filePath, String name )
    {
        String keychain = m_keychainService.createUserKeychain( user, new ArrayList<>() );
        final int projectId = getProjectIdForPublishedResource( user, srcFlow );

        PublishFlowParams republishParam = new PublishFlowParams(
                filePath,
                projectId,
                name,
                srcFlow.getDescription(),
                false,
                LocalizationInfo.DEFAULT_LOCALE.getLanguageCode(),
                keychain );

        return publishFlow( user, republishParam );
    }

    private List<ConnectionException> checkFlowFileConnections(
            IAuthenticatedUser user, Map<String, Map<String, String>> loomConnAttrMap, List<KeychainAttributes> connectionCredentials )
    {
        String keychain = m_keychainService.createUserKeychain( user, connectionCredentials );
        // Null attribute maps and data extract connections are dropped before checking, so neither
        // can produce a connection error.
        loomConnAttrMap = Maps.filterValues( loomConnAttrMap,
                attributes -> attributes != null && !PrometheusUtils.isTableauDataExtract( attributes )
        );

        return m_dataConnectionService.checkConnections( user, loomConnAttrMap, keychain );
    }

    @Deprecated
    @Transactional( rollbackFor=Exception.class, propagation = Propagation.REQUIRED )
    public void updateRunFlowTask( IAuthenticatedUser user, int taskId, Integer scheduleId, Integer priority, Integer flowRunSpecId )
    {
        checkMaestroFeatureFlag();

        // Only the priority is changed. The flag marks it as changed so the new value is applied
        // even when it is null.
        final TaskTriggerData triggerData = new TaskTriggerData();
        triggerData.setPriorityChanged( true );
        triggerData.setNewPriority( priority );

        m_taskAdminService.updateTaskTriggerData( user, taskId, scheduleId, triggerData );
    }

    @Transactional( rollbackFor=Exception.class, propagation = Propagation.REQUIRED )
    public void deleteRunFlowTask( IAuthenticatedUser user, int taskId )
    {
        checkMaestroFeatureFlag();

        m_taskAdminService.deleteTask( user, taskId );
    }

}
