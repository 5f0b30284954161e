/*
 * Builds data server sessions for either a resolved user or a service-to-service caller, and
 * answers each rejected step with a failure reply rather than an exception. createUserSession and
 * createServiceSession fill in a protocol version and hand off to createSession. createSession
 * resolves the site's service process user as the actor, then runs checks and lookups in a fixed
 * order, writing viewer and site details into the outgoing parameter tables and the logging
 * context as it goes. The lookup helpers store their results on a shared ReferenceWrapper and
 * return null on success. With a keychain and a datasource file in hand, the native server is
 * called with create.xml and its XML is parsed into the reply; the fetched file is deleted if that
 * call throws, or if the reply is not a success with HTTP 200.
 */
package com.elverel.controller.dataserver;

import com.google.common.base.Strings;
import com.newrelic.api.agent.Trace;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.siteisolation.ISingleSiteQueryHandler;
import com.elverel.art.ActivityTracer;
import com.elverel.controller.dataserver.logging.StructuredLogMessage;
import com.elverel.core.FeatureFlags;
import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.domain.authorization.Cap;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.datasources.IDatasource;
import com.elverel.domain.content.datasources.IDatasourceService;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.extracts.storage.ExtractStorageItemSet;
import com.elverel.domain.extracts.storage.IExtractStorageService;
import com.elverel.domain.keychain.IKeychainService;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IGroupService;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.nativeapi.dataserver.dll.StringOptionTable;
import com.elverel.server.status.reporting.HttpStatusCode;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;
import com.elverel.utils.Version;

import java.io.File;
import java.util.Optional;
import java.util.function.UnaryOperator;

import javax.annotation.Nullable;

import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * A Spring component that holds only injected collaborators and a fixed version threshold.
 * Per-request state lives in locals and in the ReferenceWrapper built by each createSession call.
 */
@Component
public class SessionCreator implements ISessionCreator{

    private final IAuthorizationService m_authorizationService;
    private final IDatasourceService m_datasourceService;
    private final IKeychainService m_keychainService;
    private final IUserService m_userService;
    /**
     * Native data server that receives the create.xml dispatch and returns its reply as XML text.
     */
    private final IDataServer m_localNativeDataServer;
    /**
     * Turns the native XML into a DataServiceReply; it is invoked inside a single-site query scope
     * for the actor's site.
     */
    private final CreateResponseParser m_createResponseParser;
    private final IGroupService m_groupService;
    private final StructuredLogBuilder m_structuredLogBuilder;
    private final ISiteService m_siteService;
    private final IAppConfig m_app;
    /**
     * Used only to serialize extract path mappings when the datasource file comes with extract
     * items.
     */
    private final IExtractStorageService m_extractStorageService;
    /**
     * Wraps response parsing so it runs scoped to one site id.
     */
    private final ISingleSiteQueryHandler m_singleSiteQueryHandler;

    /**
     * Threshold for error reporting. A client version newer than 1.11.0 gets the error codes
     * paired with the System source; older ones get codes paired with Client, DataSource or
     * similar sources. For example, 1.12.0 takes the newer branch and 1.9.0 takes the older one.
     */
    private final Version m_dataServerDECVersion = Version.newVersion(1, 11, 0);

    /**
     * Protected and non-final; every structured debug message and the keychain error log in this
     * class are written to it.
     */
    protected Logger m_logger = LoggerFactory.getLogger(SessionCreator.class);

    /**
     * Constructor injection only; each argument is stored unchanged and none is checked for null.
     */
    @Autowired
    public SessionCreator(
            IAuthorizationService authorizationService,
            IDatasourceService datasourceService,
            IKeychainService keychainService,
            IUserService userService,
            IDataServer localNativeDataServer,
            CreateResponseParser createResponseParser,
            IGroupService groupService,
            StructuredLogBuilder structuredLogBuilder,
            ISiteService siteService,
            IAppConfig app,
            IExtractStorageService extractStorageService,
            ISingleSiteQueryHandler singleSiteQueryHandler) {

        m_authorizationService = authorizationService;
        m_datasourceService = datasourceService;
        m_keychainService = keychainService;
        m_userService = userService;
        m_localNativeDataServer = localNativeDataServer;
        m_createResponseParser = createResponseParser;
        m_groupService = groupService;
        m_structuredLogBuilder = structuredLogBuilder;
        m_siteService = siteService;
        m_app = app;
        m_extractStorageService = extractStorageService;
        m_singleSiteQueryHandler = singleSiteQueryHandler;
    }

    /**
     * Entry point for a user request. It reads dbname from the normal table and username from the
     * sensitive table. A missing or empty dataserver-version is replaced with the flag-driven
     * default and written back, so later consumers of the table see the same value. A request
     * without a resolved user or viewer is rejected before any lookup. The session is created on
     * the resolved user's own site id, not on a site taken from the request.
     */
    @Override
    @Trace
    public DataServiceReply createUserSession(StringOptionTable normalParams, StringOptionTable sensitiveParam, ResolvedUserInfo resolvedUser) throws Exception {
        // The debug message is logged in the finally block, so it is emitted whether the call
        // returns or throws. Its text switches to completed only when createSession returns
        // normally.
        StructuredLogMessage structuredMessage = m_structuredLogBuilder.newStructuredMessage(
                "SessionCreator/createUserSession", "createUserSession() attempted");
        try{
            // dbname carries the datasource URL passed on to createSession; username is read from
            // the sensitive table, not the normal one.
            String dbName = normalParams.get("dbname");
            String userName = sensitiveParam.get("username");
            String dataserverVersionString = normalParams.get("dataserver-version");
            if ((dataserverVersionString == null) || (dataserverVersionString.isEmpty()))
            {
                dataserverVersionString = getDataServerProtocolVersion();//default to current
                normalParams.put("dataserver-version", dataserverVersionString);
            }

            // resolvedUser itself is dereferenced here, so the caller must pass a non-null
            // ResolvedUserInfo; only its user and viewer fields may be null.
            if (resolvedUser.user == null || resolvedUser.viewer == null) {
                return getNoUserErrorReply(normalParams);
            }

            // Optional.of throws on null, so a sensitive table without a username entry ends this
            // call with an exception instead of a failure reply.
            DataServiceReply reply = createSession(dbName, resolvedUser.user.getSiteId(), Optional.of(userName), Optional.of(resolvedUser),
                    normalParams, sensitiveParam, Version.newVersion(dataserverVersionString));
            structuredMessage.withMessage("createUserSession() completed");
            return reply;
        }
        finally {
            structuredMessage.logDebug(m_logger);
        }
    }

    /**
     * Builds the same no-user failure as the user check in createSession, but does not write the
     * default version back into the table. Both version branches report PERMISSION_DENIED; only
     * the error code and source depend on the client version.
     */
    @Override
    public DataServiceReply getNoUserErrorReply(StringOptionTable normalParams) throws Exception {
        String dataserverVersionString = normalParams.get("dataserver-version");
        if ((dataserverVersionString == null) || (dataserverVersionString.isEmpty()))
        {
            dataserverVersionString = getDataServerProtocolVersion(); //default to current
        }
        Version dataserverVersion = Version.newVersion(dataserverVersionString);
        final TableauErrorCode tec;
        final TableauErrorSource es;
        if (dataserverVersion.isNewerThan(m_dataServerDECVersion)) {
            tec = new TableauErrorCode(-1995750728);
            es = TableauErrorSource.System;
        } else {
            tec = new TableauErrorCode(485372196);
            es = TableauErrorSource.Client;
        }
        return getErrorResponseObject("DataServerNoAuth",
                "No Tableau Server user found.",
                new ServerStatusInfo(tec,
                        es,
                        TableauStatusCode.PERMISSION_DENIED));
    }

    /**
     * Picks the protocol version from feature flags in priority order. The spatial-relationships
     * flag wins even when the error-categorization flag is also set, giving 1.12.0. With only the
     * second flag set the result is 1.11.0, and with neither it is 1.9.0.
     */
    private String getDataServerProtocolVersion() {
        if (FeatureFlags.isFeatureFlagSet(m_app, "ObjectModelSpatialRelationships")) {
            return "1.12.0";
        } else if (FeatureFlags.isFeatureFlagSet(m_app, "DataserverErrorCategorization"))
        {
            return "1.11.0";
        } else {
            return "1.9.0";
        }
    }

    /**
     * Service-to-service entry point. No username or resolved user is passed, so createSession
     * treats the call as service-to-service and skips the user and permission checks. The query
     * and wire format versions are fixed here, and dataSourceUrl is used directly rather than read
     * from a dbname entry.
     */
    @Override
    @Trace
    public DataServiceReply createServiceSession(String dataSourceUrl, int dataSourceSiteId) throws Exception {
        StringOptionTable normalParams = new StringOptionTable();
        String dataserverVersion = getDataServerProtocolVersion();
        normalParams.put("dataserver-version", dataserverVersion);
        normalParams.put("query-version", "1.1.0");
        normalParams.put("wire-format", "3.0.0");

        // these params are empty
        StringOptionTable sensitiveParam = new StringOptionTable();

        // get authenticated details and a keychain for requested data source
        DataServiceReply reply = createSession(dataSourceUrl, dataSourceSiteId,
                Optional.empty(), Optional.empty(),
                normalParams,
                sensitiveParam,
                Version.newVersion(dataserverVersion));
        return reply;
    }

    /**
     * Copies site identity into the request. Zero for the cache lifetime or group size limit is
     * treated as unset, so the key is left out rather than sent as 0. The alternative federation
     * setting is sent only when it is disabled, as the literal false, and TIME_ZONE is sent only
     * when the site overrides the default.
     */
    private void populateStringTablewithSiteInfo(StringOptionTable normalParams, ISite site)
    {
        normalParams.put("site", String.valueOf(site.getId()));
        normalParams.put("site-name", site.getName());
        normalParams.put("site-luid", site.getLuid());

        if (site.getProtocolCacheLifetimeInMinutes() != 0)
        {
            normalParams.put("protocol-cache-lifetime-in-minutes", Integer.toString(site.getProtocolCacheLifetimeInMinutes()));
        }
        if (site.getProtocolGroupSizeLimit() != 0)
        {
            normalParams.put("protocol-group-size-limit", Integer.toString(site.getProtocolGroupSizeLimit()));
        }
        if (!site.isAlternativeFederationEngineEnabled())
        {
            normalParams.put("AlternativeFederationEngineSiteSetting", Boolean.toString(false));
        }
        if (!site.getSiteSettings().useDefaultTimeZone())
        {
            normalParams.put("TIME_ZONE", site.getSiteSettings().getTimeZone());
        }
    }

    /**
     * Adds the viewer's identity and session variables. Each value comes from a service lookup by
     * viewer id, and the groups string is built for the viewer's own site id.
     */
    private void populateStringTableWithViewerInfo(StringOptionTable normalParams, IUser viewer)
    {
        normalParams.put("user-name", viewer.getSystemUser().getName());
        normalParams.put("user-luid", viewer.getLuid());
        normalParams.put("SESSION_USER", m_userService.getFullyQualifiedName(viewer.getId()));
        normalParams.put("SESSION_USERDISPLAY", viewer.getSystemUser().getFriendlyName());
        normalParams.put("SESSION_USER_SHORT_DOMAIN", m_userService.getShortDomainName(viewer.getId()));
        normalParams.put("SESSION_GROUPS", m_groupService.getGroupsString(viewer.getSiteId(), viewer.getId()));
    }

    /**
     * Tags the thread's logging MDC and the active activity trace with the site name; the no-op
     * fallback means no trace needs to be active.
     */
    private void populateDiagnosticInfoSite(ISite site)
    {
        MDC.put("siteName", site.getName());
        ActivityTracer.instance().getActiveActivityOrNoOp().addContextAttributes(new String[]{"siteName", site.getName()});
    }

    private void populateDiagnosticInfoViewer(IUser viewer)
    {
        // Same pattern for the viewer's system user name, under the userName key in both sinks.
        MDC.put("userName", viewer.getSystemUser().getName());
        ActivityTracer.instance().getActiveActivityOrNoOp().addContextAttributes(new String[]{"userName", viewer.getSystemUser().getName()});
    }

    /**
     * The MDC key is dataSourceName but the trace attribute key is ds, so searches in each sink
     * need the matching key.
     */
    private void populateDiagnosticInfoDatasource(String dsName)
    {
        MDC.put("dataSourceName", dsName);
        ActivityTracer.instance().getActiveActivityOrNoOp().addContextAttributes(new String[]{"ds", dsName});
    }

    /**
     * With a user, the logged site id is the user's own site, plus the site name. Without a user
     * (service-to-service), only the data source's site id is logged, with no site name. The
     * viewer id is added whenever a viewer is present.
     */
    private void populateLogMessage(CreateSessionStructuredLogMessage createSessionMessage, IUser user, ISite site, int dataSourceSiteId, IUser viewer)
    {
        if (user != null)
        {
            createSessionMessage.withUserId(user.getId());
            createSessionMessage.withSiteName(site.getName());
            createSessionMessage.withSiteId(user.getSiteId());
        }
        // no user (service-to-service), so only log the data source's site
        else
        {
            createSessionMessage.withNoUserId();
            createSessionMessage.withSiteId(dataSourceSiteId);
        }

        if (viewer != null)
        {
            createSessionMessage.withViewerId(viewer.getId());
        }
    }

    /**
     * Adds extract-path-map only when extract items exist and the storage service returns a
     * non-empty serialization; a null set or an empty string leaves the table unchanged.
     */
    private void mapExtractPaths(StringOptionTable normalParams, int siteId, @Nullable ExtractStorageItemSet extracts) {
        if (extracts != null) {
            final String mapping = m_extractStorageService.getSerializedExtractPathMapping(siteId, extracts);
            if (!Strings.isNullOrEmpty(mapping)) {
                normalParams.put("extract-path-map", mapping);
            }
        }
    }

    /**
     * Writes the last entries the native create call needs. The keychain goes into the sensitive
     * table next to an empty federated keychain. The datasource file's absolute path and the
     * temp-file flag go into the normal table. Extract paths are mapped using the datasource's
     * site id, not the actor's.
     */
    private void populateStringTableWithImportantAttributes(StringOptionTable normalParams, StringOptionTable sensitiveParams,
                                                            String keychain, File dsFile, IDatasource ds, @Nullable ExtractStorageItemSet extracts) {
        sensitiveParams.put("keychain", keychain);
        sensitiveParams.put("federated-keychain", "");
        normalParams.put("datasource", dsFile.getAbsolutePath());
        // All DS files we fetch from repoistory are temporary and need temp file
        // delete option set.
        normalParams.put("temp-file", "true");
        // Map extracts if they exist
        mapExtractPaths(normalParams, ds.getSiteId(), extracts);
    }

    /**
     * Runs each check in a fixed order and returns the first failure reply. A null result from a
     * helper means the step passed and its output was stored in refWrap. The temp file is only
     * deleted at the end or when the create call throws, so an early return leaves no file behind.
     */
    @Trace
    private DataServiceReply createSession(String dataSourceUrl, int dataSourceSiteId, Optional<String> username, Optional<ResolvedUserInfo> resolvedUser,
                                           StringOptionTable normalParams, StringOptionTable sensitiveParams,
                                           Version dataserverVersion)
    {
       /* No resolved user means a service-to-service call */
        boolean isService2Service = !resolvedUser.isPresent();

        // An empty ResolvedUserInfo is used when none was given, so the four reads below need no
        // presence check.
        ResolvedUserInfo emptyUser = new ResolvedUserInfo();
        IUser user = resolvedUser.orElse(emptyUser).user;
        IUser viewer = resolvedUser.orElse(emptyUser).viewer;
        String password = resolvedUser.orElse(emptyUser).decrypted;
        String decryptedKeychain = resolvedUser.orElse(emptyUser).decryptedKeychain;

        // The actor and site are resolved before any validation, so even a request that fails the
        // user check performs these lookups. A failure inside getActor propagates as an exception
        // rather than a failure reply.
        IAuthenticatedUser actor = getActor(dataSourceSiteId);
        ISite site = m_siteService.getSite(actor);
        // Shared holder for helper results. getDatasource fills m_ds, getKeyChain fills
        // m_keychain, and getDataSourceFile fills m_dsFile and m_extracts. Later steps read those
        // fields, so the call order below must be kept.
        ReferenceWrapper refWrap = new ReferenceWrapper();
        CreateSessionStructuredLogMessage createSessionMessage = m_structuredLogBuilder.newCreateSessionMessage(
                "SessionCreator/createSession", "createSession() attempted");

        //Verify that the user (and viewer) are set
        DataServiceReply failureReply = verifyUserAndViewer(isService2Service, dataserverVersion, user, viewer);
        if (failureReply != null) { return failureReply; }

        populateLogMessage(createSessionMessage, user, site, dataSourceSiteId, viewer);
        // Service-to-service calls have no viewer, so no user-name, user-luid or SESSION_* entries
        // are sent for them.
        if (viewer != null)
        {
            populateDiagnosticInfoViewer(viewer);
            populateStringTableWithViewerInfo(normalParams, viewer);
        }

        // Logged once, after the user check passes but before any datasource work, so requests
        // rejected later still leave this record.
        createSessionMessage.log(m_logger);

        // A null site skips the site entries and diagnostics rather than failing the request.
        if (site != null)
        {
            populateDiagnosticInfoSite(site);
            populateStringTablewithSiteInfo(normalParams, site);
        }

        // Check that there is a datasource URL for this "create" opertaion
        failureReply = verifyDatasourceUrl(dataSourceUrl, dataserverVersion);
        if (failureReply != null) { return failureReply; }

        // Acquire the datasource submitted on the URL
        failureReply = getDatasource(refWrap, actor, dataSourceUrl);
        if (failureReply != null) { return failureReply;}

        // getDatasource returns null only after storing a non-null datasource, so ds.getName() has
        // a value to read here.
        final IDatasource ds = refWrap.m_ds;
        final String dsName = ds.getName();
        populateDiagnosticInfoDatasource(dsName);

        failureReply = verifyDatasource(dataSourceUrl, dataserverVersion, ds);
        if (failureReply != null) { return failureReply; }
        // Compatibility is checked before permissions, so a cube or non-connectable datasource is
        // reported as unsupported even to a user who lacks access.
        failureReply = verifyDatasourceCompatibility(dataserverVersion, ds, dsName);
        if (failureReply != null) { return failureReply; }

        // Check that for non-service2service calls, there is adequate access to the data source
        failureReply = verifyDatasourceUserAuth(dataserverVersion, isService2Service, user, viewer, ds, dsName);
        if (failureReply != null) { return failureReply; }

        // Get the user's auth keychain for this particular datasource
        failureReply = getKeyChain(refWrap, username, isService2Service, viewer, password, decryptedKeychain, actor, ds, dataserverVersion);
        if (failureReply != null) { return failureReply; }

        // Get access to the datasource file
        failureReply = getDataSourceFile(refWrap, actor, dataSourceUrl, viewer, isService2Service, dataserverVersion);
        // The datasource file is fetched after every check has passed, and it is the only step
        // that produces something this method deletes on failure.
        if (failureReply != null) { return failureReply; }

        // Set the keychain, datasource file and temp-file flag on the params before the API call
        populateStringTableWithImportantAttributes(normalParams, sensitiveParams, refWrap.m_keychain, refWrap.m_dsFile, ds, refWrap.m_extracts);

        DataServiceReply response;
        try
        {
            // Make the native API call to create the session
            String xmlResponse = m_localNativeDataServer.dispatch("create.xml", normalParams, sensitiveParams);

            // Create the Java equivalent of the reply and return
            response = m_singleSiteQueryHandler.makeSingleSiteQuery(actor.getSiteId(),
                    () -> m_createResponseParser.parseResponse(actor, site, xmlResponse, ds, resolvedUser, refWrap.m_extracts));
        }
        catch (RuntimeException | Error e)
        {
            // Only unchecked throwables are caught. The file is removed and the same throwable is
            // rethrown unchanged, so callers see the original failure.
            refWrap.m_dsFile.delete();
            throw e;
        }
        // isFailure is tested first, so getSuccess is read only on a success reply. A failure, or
        // a success whose HTTP code is not 200, removes the file; on a 200 success this class
        // leaves the file in place.
        if (response.isFailure() || response.getSuccess().getHttpResponseCode() != HttpStatusCode.SC_OK.getCode())
        {
            refWrap.m_dsFile.delete();
        }

        return response;
    }

    /**
     * Skipped entirely for service-to-service calls. Otherwise the request passes when either the
     * user or the viewer holds connect on the datasource. On failure, both friendly names are
     * reported joined by a semicolon, for example nameA;nameB, or a single name when user and
     * viewer are equal.
     */
    private DataServiceReply verifyDatasourceUserAuth(Version dataserverVersion, boolean isService2Service, IUser user, IUser viewer, IDatasource ds, final String dsName)
    {
        if(!isService2Service) {
            if (areNotAuthorized(ds, user, viewer)){
                String uname = user.getSystemUser().getFriendlyName();
                String userNames = uname;
                if (!user.equals(viewer)) {
                    String vname = viewer.getSystemUser().getFriendlyName();
                    userNames = String.format("%s;%s", uname, vname);
                }
                TableauErrorCode tec = null;
                TableauErrorSource es;
                if (dataserverVersion.isNewerThan(m_dataServerDECVersion)) {
                    tec = new TableauErrorCode(-1723941749);
                    es = TableauErrorSource.System;
                } else {
                    tec = new TableauErrorCode(951798195);
                    es = TableauErrorSource.DataSource;
                }
                // Built directly rather than through getErrorResponseObject, with the datasource
                // name and user names attached as client-safe data and no cause.
                DataServiceFailure dsFailure = new DataServiceFailure("NoPermission",
                        "User(s) do not have permission to access datasource.",
                        new ServerStatusInfo(tec,
                                es,
                                TableauStatusCode.PERMISSION_DENIED))
                        .setClientSafeData("datasource", dsName)
                        .setClientSafeData("users", userNames);
                return DataServiceReply.failure(dsFailure);
            }
        }
        return null;
    }

    /**
     * Hierarchical is tested before non-connectable when choosing the message, so a datasource
     * that is both gets the cube text. Both cases share the UNIMPLEMENTED status and carry the
     * datasource name as client-safe data.
     */
    private DataServiceReply verifyDatasourceCompatibility(Version dataserverVersion, IDatasource ds, final String dsName)
    {
        if (!ds.isConnectable() || ds.isHierarchical()) {
            String msg = ds.isHierarchical() ? "Cube datasource not supported in Data Server"
                    : "Datasource not configured for connections";
            TableauErrorCode tec = null;
            TableauErrorSource es;
            if (dataserverVersion.isNewerThan(m_dataServerDECVersion)) {
                tec = new TableauErrorCode(1488296285);
                es = TableauErrorSource.System;
            } else {
                tec = new TableauErrorCode(688698130);
                es = TableauErrorSource.Client;
            }
            return getErrorResponseObject("UnsupportedOperation",
                    msg,
                    null,
                    x->x.setClientSafeData("datasource", dsName),
                    new ServerStatusInfo(tec,
                            es,
                            TableauStatusCode.UNIMPLEMENTED));
        }
        return null;
    }

    /**
     * A null datasource is reported as NOT_FOUND, with the requested URL as client-safe data; any
     * non-null datasource passes.
     */
    private DataServiceReply verifyDatasource(String dataSourceUrl, Version dataserverVersion, IDatasource ds)
    {
        if (ds == null) {
            final TableauErrorCode tec;
            final TableauErrorSource es;
            if (dataserverVersion.isNewerThan(m_dataServerDECVersion)) {
                tec = new TableauErrorCode(1491432648);
                es = TableauErrorSource.System;
            } else {
                tec = new TableauErrorCode(687907774);
                es = TableauErrorSource.Client;
            }
            return getErrorResponseObject("NotFound",
                    "datasource not found in repository",
                    null,
                    x->x.setClientSafeData("datasource", dataSourceUrl),
                    new ServerStatusInfo(tec,
                            es,
                            TableauStatusCode.NOT_FOUND));
        }
        return null;
    }

    /**
     * A null or empty URL fails with a message naming the dbname attribute, because user requests
     * take the URL from dbname; service calls get the same text.
     */
    private DataServiceReply verifyDatasourceUrl(String dataSourceUrl, Version dataserverVersion)
    {
        if ((dataSourceUrl == null) || (dataSourceUrl.isEmpty())) {
            TableauErrorCode tec = null;
            TableauErrorSource es;
            if (dataserverVersion.isNewerThan(m_dataServerDECVersion)) {
                tec = new TableauErrorCode(-1386238444);
                es = TableauErrorSource.System;
            } else {
                tec = new TableauErrorCode(-1137636118);
                es = TableauErrorSource.Client;
            }
            return getErrorResponseObject("NotFound",
                    "No 'dbname' attribute in request",
                    new ServerStatusInfo(tec,
                            es,
                            TableauStatusCode.NOT_FOUND));
        }
        return null;
    }

    /**
     * Requires both user and viewer unless the call is service-to-service, in which case either
     * may be null.
     */
    private DataServiceReply verifyUserAndViewer(boolean isService2Service, Version dataserverVersion, IUser user, IUser viewer)
    {
        if (!isService2Service && (user == null || viewer == null)) {
            TableauErrorCode tec = null;
            TableauErrorSource es;
            if (dataserverVersion.isNewerThan(m_dataServerDECVersion)) {
                tec = new TableauErrorCode(-481772138);
                es = TableauErrorSource.System;
            } else {
                tec = new TableauErrorCode(958890284);
                es = TableauErrorSource.Client;
            }
            return getErrorResponseObject("DataServerNoAuth",
                    "No Tableau Server user found.",
                    new ServerStatusInfo(tec,
                            es,
                            TableauStatusCode.PERMISSION_DENIED));
        }
        return null;
    }

    /**
     * For service-to-service calls the actor's own user id is used as the viewer id. Any
     * exception, including the one raised for a null file, becomes a NotFound reply. Its status is
     * the innermost status info found in the exception chain, or a version-dependent NOT_FOUND
     * default when there is none.
     */
    @Trace
    private DataServiceReply getDataSourceFile(ReferenceWrapper refWrap, IAuthenticatedUser actor, String dataSourceUrl, IUser viewer, boolean isService2Service,
                                               Version dataserverVersion)
    {
        final int viewerId;
        if (isService2Service) {
            viewerId = actor.getUserId();
        } else {
            viewerId = viewer.getId();
        }

        StructuredLogMessage structuredMessage = m_structuredLogBuilder.newStructuredMessage("SessionCreator/getDataSourceFile", "getDataSourceFile() attempted");
        try {
            Pair<File, Optional<ExtractStorageItemSet>> fileAndExtracts =
                    m_datasourceService.getDatasourceFileForDataserver(actor, dataSourceUrl, viewerId);
            refWrap.m_dsFile = fileAndExtracts.getLeft();
            // A missing extract set becomes null, which mapExtractPaths treats as nothing to map.
            refWrap.m_extracts = fileAndExtracts.getRight().orElse(null);
            if(refWrap.m_dsFile == null)
            {
                // Thrown into the catch below, so a null file is reported through the same failure
                // path as a service exception.
                throw new TableauRuntimeException("dsFile is null", new ServerStatusInfo(new TableauErrorCode(-789266484), TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN));
            }
            structuredMessage.withMessage("getDataSourceFile() completed");
        } catch (Exception ex) {
            ServerStatusInfo srvStatInfo = ServerStatusInfo.getInnermostStatusInfo(ex).
                    orElseGet(() -> {
                        final TableauErrorCode tec;
                        final TableauErrorSource es;
                        if (dataserverVersion.isNewerThan(m_dataServerDECVersion)) {
                            tec = new TableauErrorCode(-1351923278);
                            es = TableauErrorSource.System;
                        } else {
                            tec = new TableauErrorCode(691498986);
                            es = TableauErrorSource.Client;
                        }
                        return new ServerStatusInfo(tec,
                                es,
                                TableauStatusCode.NOT_FOUND);
                    });
            return getErrorResponseObject("NotFound",
                    "Internal error fetching datasource from repository",
                    ex,
                    x->x.setClientSafeData("datasource", dataSourceUrl),
                    srvStatInfo);
        } finally {
            structuredMessage.logDebug(m_logger);
        }
        return null;
    }

    /**
     * Looks up the authenticated service process user for the data source's site. Unlike the other
     * helpers it returns no failure reply: any exception propagates to the caller, and the debug
     * message is still logged by the finally block.
     */
    @Trace
    private IAuthenticatedUser getActor(final int dataSourceSiteId)
    {
        // get the service process user for the data source's site
        IAuthenticatedUser actor;
        StructuredLogMessage structuredMessage = m_structuredLogBuilder.newStructuredMessage("SessionCreator/getActor", "getActor() attempted");
        try {
            actor = m_authorizationService.getAuthenticatedServiceProcessUser(dataSourceSiteId);
            structuredMessage.withMessage("getActor() completed");
        } finally {
            structuredMessage.logDebug(m_logger);
        }
        return actor;
    }

    /**
     * Loads the datasource as the actor. Any exception, and a null result, turns into a NotFound
     * reply. The default status here is fixed with the Content source and does not depend on the
     * client version.
     */
    @Trace
    private DataServiceReply getDatasource(ReferenceWrapper refWrap, IAuthenticatedUser actor, String dataSourceUrl)
    {
        StructuredLogMessage structuredMessage = m_structuredLogBuilder.newStructuredMessage("SessionCreator/getDatasource", "getDatasource() attempted");
        try {
            refWrap.m_ds = m_datasourceService.getDatasource(actor, dataSourceUrl);
            if(refWrap.m_ds == null)
            {
                throw new TableauRuntimeException("ds is null", new ServerStatusInfo(new TableauErrorCode(-1336014082), TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN));
            }
            structuredMessage.withMessage("getDatasource() completed");
        } catch (Exception ex) {
            ServerStatusInfo srvStatInfo = ServerStatusInfo.getInnermostStatusInfo(ex)
                    .orElseGet(() -> new ServerStatusInfo(
                            new TableauErrorCode(957516320),
                            TableauErrorSource.Content,
                            TableauStatusCode.NOT_FOUND));
            return getErrorResponseObject("NotFound",
                    "datasource not found in repository",
                    ex,
                    x->x.setClientSafeData("datasource", dataSourceUrl),
                    srvStatInfo);
        } finally {
            structuredMessage.logDebug(m_logger);
        }
        return null;
    }

    /**
     * Chooses one of three keychain lookups. Service-to-service calls pass only the actor and
     * datasource id. User calls without a pre-decrypted keychain pass the viewer id, the username
     * (an empty string when absent) and the password. User calls with a decrypted keychain pass
     * that keychain instead of credentials.
     */
    @Trace
    private DataServiceReply getKeyChain(ReferenceWrapper refWrap,
            Optional<String> username,
            boolean isService2Service,
            IUser viewer,
            String password,
            String decryptedKeychain,
            IAuthenticatedUser actor,
            IDatasource ds,
            Version dataserverVersion)
    {
        StructuredLogMessage structuredMessage = m_structuredLogBuilder.newStructuredMessage("SessionCreator/getKeyChain", "getKeyChain() attempted");
        try
        {
            if (isService2Service) {
                refWrap.m_keychain = m_keychainService.getKeychainForDatasource(actor, ds.getId(), null, null);
            } else if (decryptedKeychain == null)
            {
                refWrap.m_keychain = m_keychainService.getKeychainForDatasource(actor, ds.getId(), Integer.valueOf(viewer.getId()), username.orElse(""), password);
            }
            else
            {
                refWrap.m_keychain = m_keychainService.getKeychainForDatasource(actor, ds.getId(), Integer.valueOf(viewer.getId()), decryptedKeychain);
            }
            structuredMessage.withMessage("getKeyChain() completed");
        }
        // dis-ambiguate access ex
        catch (NotFoundException e)
        {
            // NotFoundException is caught before the general handler, so it maps to
            // NoAssociatedCustomOAuthKey with a version-dependent PERMISSION_DENIED default. Every
            // other exception falls to the AccessTokenFailure branch.
            ServerStatusInfo srvStatInfo = ServerStatusInfo.getInnermostStatusInfo(e)
                    .orElseGet(() -> {
                final TableauErrorCode tec;
                final TableauErrorSource es;
                if (dataserverVersion.isNewerThan(m_dataServerDECVersion)) {
                    tec = new TableauErrorCode(1934352542);
                    es = TableauErrorSource.System;
                } else {
                    tec = new TableauErrorCode(-518774781);
                    es = TableauErrorSource.Client;
                }
                return new ServerStatusInfo(tec,
                        es,
                        TableauStatusCode.PERMISSION_DENIED);
            });
            return getErrorResponseObject("NoAssociatedCustomOAuthKey",
                    "No associated user key found for the data source.",
                    e,
                    srvStatInfo);
        }
        catch (Exception ex) {
            // Only this branch writes an error log; the NotFoundException branch returns its reply
            // without logging the exception.
            m_logger.error("error", ex);
            ServerStatusInfo srvStatInfo = ServerStatusInfo.getInnermostStatusInfo(ex)
                    .orElseGet(() -> new ServerStatusInfo(new TableauErrorCode(881922740),
                                TableauErrorSource.System,
                                TableauStatusCode.PERMISSION_DENIED));
            return getErrorResponseObject("AccessTokenFailure",
                    "General failure.",
                    ex,
                    srvStatInfo);
        }
        finally {
            structuredMessage.logDebug(m_logger);
        }
        return null;
    }

    /**
     * Returns true only when neither the user nor the viewer has connect capability. Both lookups
     * always run, even when the first one already grants access.
     */
    @Trace
    private boolean areNotAuthorized(IDatasource ds, IUser user, IUser viewer) {
        int dsId = ds.getId();
        // either the user or the viewer may have access
        boolean userAuthorized = m_authorizationService.userHasCapabilityForContent(user.getId(), AuthorizableType.DATASOURCE, dsId, Cap.connect);
        boolean viewerAuthorized = m_authorizationService.userHasCapabilityForContent(viewer.getId(), AuthorizableType.DATASOURCE, dsId, Cap.connect);
        return !userAuthorized && !viewerAuthorized;
    }

    /**
     * Core failure builder. It attaches the exception as the cause when one is given, then lets
     * forEnhanced add client-safe data. The operator's return value replaces the failure, so it
     * must return the failure to keep it.
     */
    @Trace
    private DataServiceReply getErrorResponseObject(String errType,
                                                    String errMsg,
                                                    Throwable ex,
                                                    UnaryOperator<DataServiceFailure> forEnhanced,
                                                    ServerStatusInfo srvStatInfo)
    {
        DataServiceFailure fail = new DataServiceFailure(errType, errMsg, srvStatInfo);
        if (ex != null)
        {
            fail.initCause(ex);
        }
        fail = forEnhanced.apply(fail);
        return DataServiceReply.failure(fail);
    }

    /**
     * Overload with no extra data; the identity operator returns the failure unchanged.
     */
    @Trace
    private DataServiceReply getErrorResponseObject(String errType, String errMsg, Throwable ex, ServerStatusInfo srvStatInfo)
    {
        return getErrorResponseObject(errType, errMsg, ex, UnaryOperator.identity(), srvStatInfo);
    }

    /**
     * Overload for failures that have no cause exception.
     */
    @Trace
    private DataServiceReply getErrorResponseObject(String errType,
            String errMsg,
            ServerStatusInfo srvStatInfo)
    {
        return getErrorResponseObject(errType, errMsg, null, srvStatInfo);
    }
}
