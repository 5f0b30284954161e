/*
 * Holds one session with the Remote Query Service over a Thrift client and sends requests within
 * it. The constructor opens the session at once, after an optional pool id lookup, and keeps the
 * session id and remote agent id that come back. doRemoteOperation and deleteSession then send
 * both ids with the site, datasource, auth and a fixed connection name. Thrift failures become
 * unchecked exceptions, RemoteQueryServiceException for service errors, so the constructor itself
 * can throw. RemoteExtractRefreshJobRunner builds one provider per job through the factory, uses
 * it to run and cancel, and calls deleteSession when it releases the job.
 */
package com.elverel.domain.online.remoteagents;

import com.elverel.domain.content.datasources.IDatasource;
import com.elverel.domain.exceptions.IErrorCode;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.site.ISite;
import com.elverel.remotequery.CreateSessionRequest;
import com.elverel.remotequery.CreateSessionResponse;
import com.elverel.remotequery.DeleteSessionRequest;
import com.elverel.remotequery.RemoteOperationRequest;
import com.elverel.remotequery.RemoteQueryService;
import com.elverel.services.remoteagents.thrift.ServiceException;
import com.elverel.services.remoteagents.thrift.ServiceRequestInfo;
import com.elverel.services.remoteagents.thrift.TableauServerAuth;
import com.elverel.services.remoteagents.thrift.ThriftUtils;

import java.util.Map;

import org.apache.commons.lang.Validate;
import org.apache.thrift.TException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RemoteQueryServiceSessionProvider implements IRemoteQueryServiceSessionProvider
{
    private static final Logger LOGGER = LoggerFactory.getLogger(RemoteQueryServiceSessionProvider.class);
    /**
     * Create, operation and delete requests all send this same connection name.
     */
    private static final String DEFAULT_CONNECTION_NAME = "CONNECTION_NAME";
    private final RemoteQueryServiceThriftClientProvider m_thriftClientProvider;
    private final IPoolIdForExtractRefreshFetcher m_poolIdForExtractRefreshFetcher;
    private final IBridgeFeatureConfigService m_bridgeFeatureConfigService;
    private RemoteQueryService.Iface m_remoteQueryServiceClient;
    private final ISite m_site;
    private final IDatasource m_datasource;
    private final boolean m_isRemoteExtractRefresh;
    /**
     * Set from the createSession response and read by every later request.
     */
    private String m_sessionId = null;
    private String m_remoteAgentId = null;
    /**
     * Stays null when multi-pool is off for the site or the lookup fails; the create request then
     * carries no pool id.
     */
    private String m_poolId = null;
    private final TableauServerAuth m_auth;

    /**
     * Constructor may throw {@link RemoteQueryServiceException}
     */
    public RemoteQueryServiceSessionProvider(
            ISite site,
            IDatasource datasource,
            boolean isRemoteExtractRefresh,
            RemoteQueryServiceThriftClientProvider thriftClientProvider,
            IPoolIdForExtractRefreshFetcher poolIdForExtractRefreshFetcher,
            IBridgeFeatureConfigService bridgeFeatureConfigService)
    {
        // Checked before any field is used, so a null site or datasource fails with
        // IllegalArgumentException and no remote call is made.
        Validate.notNull(site, "site cannot be null");
        Validate.notNull(datasource, "datasource cannot be null");

        m_thriftClientProvider = thriftClientProvider;
        m_bridgeFeatureConfigService = bridgeFeatureConfigService;
        m_isRemoteExtractRefresh = isRemoteExtractRefresh;
        m_site =  site;
        m_datasource = datasource;
        // Auth and client are taken once from the thrift client provider and reused by every
        // request in this session.
        m_auth = m_thriftClientProvider.getTableauServerAuth();
        m_remoteQueryServiceClient = m_thriftClientProvider.getRemoteQueryServiceClient();
        m_poolIdForExtractRefreshFetcher = poolIdForExtractRefreshFetcher;
        // Called last because it reads the client, auth, site, datasource, pool id fetcher and
        // feature config service assigned above. A failure to create the session propagates out of
        // the constructor.
        createSession();
    }

    /**
     * Sends the session id and remote agent id obtained in createSession. A Thrift failure
     * surfaces as an unchecked exception, which RemoteExtractRefreshJobRunner.releaseJob catches
     * and logs.
     */
    public void deleteSession()
    {

        DeleteSessionRequest thriftDeleteSessionRequest = new DeleteSessionRequest()
                .setSessionId(m_sessionId)
                .setDatasourceUri(m_datasource.getRepositoryUrl())
                .setSiteUri(m_site.getUrlNamespace())
                .setRemoteAgentId(m_remoteAgentId)
                .setAuth(m_auth)
                .setConnectionName(DEFAULT_CONNECTION_NAME)
                .setInfo(getAndLogRequestInfo(DeleteSessionRequest.class));

        try
        {
            m_remoteQueryServiceClient.deleteSession(thriftDeleteSessionRequest);
        }
        catch (TException e)
        {
            throw translateException(e);
        }
    }

    @Override
    public Map<String, String> doRemoteOperation(String operationType, Map<String, String> attrs)
    {
        // Only the operation type is checked. attrs is passed on as given, and the service's
        // response attributes are returned; the runner reads status, agent name and error fields
        // from them.
        Validate.notEmpty(operationType, "Operation Type cannot be empty");

        RemoteOperationRequest thriftRemoteOperationRequest = new RemoteOperationRequest()
                .setSessionId(m_sessionId)
                .setSiteUri(m_site.getUrlNamespace())
                .setDatasourceUri(m_datasource.getRepositoryUrl())
                .setRemoteAgentId(m_remoteAgentId)
                .setOperationType(operationType)
                .setRequestAttributes(attrs)
                .setAuth(m_auth)
                .setConnectionName(DEFAULT_CONNECTION_NAME)
                .setInfo(getAndLogRequestInfo(RemoteOperationRequest.class));

        try
        {
            return m_remoteQueryServiceClient.remoteOperation(thriftRemoteOperationRequest).getResponseAttributes();
        }
        catch (TException e)
        {
            throw translateException(e);
        }
    }

    /**
     * Stores the session id and agent id in fields for later requests; the constructor does not
     * use the returned session id.
     */
    private String createSession()
    {
        // the poolId may stay null, in which case the default pool is used
        try
        {
            // fetch the pool_id if multi pool edge is enabled for this site
            if (m_bridgeFeatureConfigService.isBridgeEdgeMultiPoolsEnabled(m_site.getLuid()))
            {
                LOGGER.info("attempting to get poolId for datasource:{} and site:{}", m_datasource.getRepositoryUrl(), m_site.getUrlNamespace());
                m_poolId = m_poolIdForExtractRefreshFetcher.getPoolId(m_site, m_datasource);
            }
        }
        catch (Exception e)
        {
            // Any exception from the feature check or the pool lookup is only logged, so a failed
            // lookup falls back to no pool id instead of stopping session creation.
            LOGGER.warn("Exception while fetching poolId for datasource:{} and site: {}",
                    m_datasource.getRepositoryUrl(), m_site.getUrlNamespace(), e);
        }

        CreateSessionRequest thriftCreateSessionRequest = new CreateSessionRequest()
                .setDatasourceUri(m_datasource.getRepositoryUrl())
                .setAuth(m_auth)
                .setIsRemoteExtractRefresh(m_isRemoteExtractRefresh)
                .setConnectionName(RemoteQueryServiceSessionProvider.DEFAULT_CONNECTION_NAME)
                .setInfo(getAndLogRequestInfo(CreateSessionRequest.class))
                .setSiteLuid(m_site.getLuid())
                .setSiteUri(m_site.getUrlNamespace());

        // An empty pool id is treated like null: the request goes out without one, and the log
        // reports that the default pool is used.
        if (m_poolId != null && !m_poolId.isEmpty())
        {
            LOGGER.info("using poolId: {} for extract refresh of datasource: {} belonging to site: {}", m_poolId, m_datasource.getRepositoryUrl(), m_site.getUrlNamespace());
            thriftCreateSessionRequest.setPoolId(m_poolId);
        }
        else
        {
            LOGGER.info("no poolId available for datasource:{} belonging to site: {} , using default pool", m_datasource.getRepositoryUrl(), m_site.getUrlNamespace());
        }

        try
        {
            CreateSessionResponse thriftCreateSessionResponse = m_remoteQueryServiceClient.createSession(thriftCreateSessionRequest);
            m_sessionId = thriftCreateSessionResponse.getSessionId();
            m_remoteAgentId = thriftCreateSessionResponse.getRemoteAgentId();
            return m_sessionId;
        }
        catch (TException e)
        {
            throw translateException(e);
        }
    }

    /**
     * Service errors become a RemoteQueryServiceException with a mapped error code. Any other
     * TException, such as a transport failure, is wrapped in a plain RuntimeException.
     */
    private static RuntimeException translateException(TException e)
    {
        if (e instanceof ServiceException)
        {
            // The cast selects the ServiceException overload below; without it, this call would
            // resolve to this same method.
            return translateException((ServiceException)e);
        }

        return new RuntimeException(e);
    }

    private static RuntimeException translateException(ServiceException e)
    {
        StringBuilder errorMessageBuilder = new StringBuilder();
        ThriftUtils.appendInfo(errorMessageBuilder, e);
        String errorMessage = errorMessageBuilder.toString();

        // The category-based code chosen below is used only when the service's domain error code
        // is 0. A nonzero domain code is mapped through RemoteAgentErrorCode in getErrorCode
        // instead.
        IErrorCode defaultErrorCode = CommonErrorCode.NONE;

        switch (e.getErrorCategory())
        {
            // For example, AUTHENTICATION_FAILED with domain code 0 gives LOGIN_FAILED, while the
            // same category with a nonzero domain code gives that code's RemoteAgentErrorCode.
            case AUTHENTICATION_FAILED:
                defaultErrorCode = CommonErrorCode.LOGIN_FAILED;
                break;
            case PERMISSION_DENIED:
                defaultErrorCode = CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS;
                break;
            default:
                RemoteAgentErrorCode svrcError = RemoteAgentErrorCode.DATASOURCE_NOT_FOUND;
                if (e.domainErrorCode == svrcError.getNumericValue())
                {
                    defaultErrorCode = CommonErrorCode.DATASOURCE_NOT_FOUND;
                }
        }

        return new RemoteQueryServiceException(getErrorCode(e, defaultErrorCode), errorMessage, e);
    }

    private static IErrorCode getErrorCode(final ServiceException exception, final IErrorCode defaultCode)
    {
        return exception.getDomainErrorCode() == 0 ?
                defaultCode : RemoteAgentErrorCode.findByNumericValue(exception.getDomainErrorCode());
    }

    private static ServiceRequestInfo getAndLogRequestInfo(final Class<?> requestClass)
    {
        // Each request gets a fresh ServiceRequestInfo, whose details are logged with the request
        // class's simple name before the request is sent.
        ServiceRequestInfo result = ThriftUtils.createRequestInfo();

        StringBuilder message = new StringBuilder();
        message.append("Issuing request to RemoteQueryService: ");
        message.append(requestClass.getSimpleName());
        message.append(": ");
        ThriftUtils.appendInfo(message, result);
        LOGGER.info(message.toString());
        return result;
    }
}
