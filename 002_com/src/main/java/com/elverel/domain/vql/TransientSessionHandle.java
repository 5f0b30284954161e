/*
 * Wraps one native transient workbook session and prepares it for a caller. It records the acting
 * user with their locale and language, creates the native session from arguments built from that
 * user, their site and the resource limits, then builds the session keychain and loads a workbook
 * or datasource file into it. The expected order is an init overload first, then a
 * setupSessionForWorkbook overload or createSession/newSession, then the setters that act on the
 * native session, then the load calls, and finally closeSession or close. State shared across
 * these calls includes the authenticated user, the impersonated user id, the native session
 * pointer and id, the keychain string, the timeouts and two behaviour flags. After each native
 * load, throwIfError turns native errors, and optionally warnings, into runtime exceptions that
 * carry localized messages.
 */
package com.elverel.domain.vql;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.vallalor.core.config.IAppConfig;
import com.elverel.art.ActivityTracer;
import com.elverel.art.IActivity;
import com.elverel.core.encryption.IEncryptedAttributesService;
import com.elverel.core.localization.IInternationalizationService;
import com.elverel.core.localization.ILanguageCode;
import com.elverel.core.localization.ILocaleCode;
import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.core.localization.LanguageCode;
import com.elverel.core.localization.LocaleCode;
import com.elverel.data.caching.policies.service.ICachingPoliciesService;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.IContentItemWithSize;
import com.elverel.domain.content.datasources.IDatasource;
import com.elverel.domain.content.datasources.IDatasourceEmbeddedAndAssetKeyProvider;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.content.workbooks.IWorkbookEmbeddedAndAssetKeyProvider;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.UserNotFoundException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.extracts.storage.ExtractLocator;
import com.elverel.domain.extracts.storage.IExtractStorageService;
import com.elverel.domain.keychain.IKeychainService;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IGroup;
import com.elverel.domain.user.IGroupService;
import com.elverel.domain.user.ISystemUser;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.SystemUserId;
import com.elverel.domain.user.auth.EncryptedAttribute;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;
import com.elverel.nativeapi.dll.CreateTransientSessionArgs;
import com.elverel.nativeapi.dll.DetailedErrorMsgList;
import com.elverel.nativeapi.dll.DetailedErrorMsgPtr;
import com.elverel.nativeapi.dll.ITransientWorkbookSessionPtr;
import com.elverel.nativeapi.dll.NativeApi;
import com.elverel.nativeapi.dll.ResourceLimits;
import com.elverel.nativeapi.dll.StringOptionTable;
import com.elverel.nativeapi.dll.VQLSessionPtr;
import com.elverel.nativeapi.dll.WarningMsgList;
import com.elverel.nativeapi.dll.WarningMsgPtr;
import com.elverel.nativeapi.session.IVqlSessionId;
import com.elverel.nativeapi.session.ResourceLimitsData;
import com.elverel.nativeapi.session.VqlSessionId;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.ImmutablePair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;

/**
 * The final fields are collaborating services fixed for the life of the instance. The non-final
 * fields hold per-session state that init, the setup methods, the setters and closeSession change.
 */
class TransientSessionHandle implements ITransientSessionHandle
{
    private final Logger m_logger = LoggerFactory.getLogger(TransientSessionHandle.class);

    private final IAppConfig m_app;
    private final IUserService m_userService;
    private final IInternationalizationService m_i18nService;
    private final IAuthorizationService m_authorizationService;
    private final IGroupService m_groupService;
    private final IKeychainService m_keychainService;
    private final ILocalizedStrings m_localizedStrings;
    private final IWorkbookEmbeddedAndAssetKeyProvider m_workbookEmbeddedAndAssetKeyProvider;
    private final IDatasourceEmbeddedAndAssetKeyProvider m_datasourceEmbeddedAndAssetKeyProvider;
    private final IEncryptedAttributesService m_encryptedAttributesService;
    private final ISiteService m_siteService;
    private final IExtractStorageService m_extractStorageService;
    private final ICachingPoliciesService m_cachingPoliciesService;

    /**
     * Set only by init. Nearly every other method dereferences it, so init must run before
     * anything else or a NullPointerException follows.
     */
    private IAuthenticatedUser m_authUser;
    /**
     * Set by impersonateUserWithId only when a positive (user) id is impersonated. It becomes the
     * viewer id for keychain building when the authenticated user has no IUser.
     */
    private Integer m_impersonateUserId;
    /**
     * Set together with m_vqlSession by createSessionHelper or setSession, and cleared together
     * with it by closeSession.
     */
    private VqlSessionId m_vqlSessionId;
    private VQLSessionPtr m_vqlSession;
    /**
     * Query timeout in seconds. Null keeps the limit read from the session or from the user and
     * site; otherwise getResourceLimits converts it to milliseconds.
     */
    private Integer m_timeout;
    /**
     * Stays null until setNativeTaskTimeout runs. After that it always holds a number, 0 when the
     * config value could not be read.
     */
    private Integer m_nativeTaskTimeoutSeconds;
    private ILanguageCode m_languageCode;
    private ILocaleCode m_localeCode;
    /**
     * Keychain text passed to every native load. Each setKeychain path replaces it wholesale, and
     * addDataserverPermissionsToSessionKeychain extends it.
     */
    private String m_keychain;
    /**
     * When true, setSessionQueryCacheTS resets the cache timestamp instead of applying caching
     * policies.
     */
    private boolean m_isExtractAction = false;
    /**
     * When true, throwIfError throws on native warnings instead of only logging them.
     */
    private boolean m_warningsAsErrors = false;

    /**
     * Only stores the services. No user, locale or native session exists until init and a create
     * or setup call.
     */
    TransientSessionHandle(
        IAppConfig app,
        IUserService userService,
        IInternationalizationService i18nService,
        IAuthorizationService authorizationService,
        IGroupService groupService,
        IKeychainService keychainService,
        ILocalizedStrings localizedStrings,
        IWorkbookEmbeddedAndAssetKeyProvider workbookEmbeddedAndAssetKeyProvider,
        IDatasourceEmbeddedAndAssetKeyProvider datasourceEmbeddedAndAssetKeyProvider,
        IEncryptedAttributesService encryptedAttributesService,
        ISiteService siteService,
        IExtractStorageService extractStorageService,
        ICachingPoliciesService cachingPoliciesService)
    {
        m_app = app;
        m_userService = userService;
        m_i18nService = i18nService;
        m_authorizationService = authorizationService;
        m_groupService = groupService;
        m_keychainService = keychainService;
        m_localizedStrings = localizedStrings;
        m_workbookEmbeddedAndAssetKeyProvider = workbookEmbeddedAndAssetKeyProvider;
        m_datasourceEmbeddedAndAssetKeyProvider = datasourceEmbeddedAndAssetKeyProvider;
        m_encryptedAttributesService = encryptedAttributesService;
        m_siteService = siteService;
        m_extractStorageService = extractStorageService;
        m_cachingPoliciesService = cachingPoliciesService;
    }

    /**
     * Builds an AuthenticatedUserProxy from the site id alone and delegates to
     * init(IAuthenticatedUser), which then selects the locale and language.
     */
    void init(int siteId)
    {
        init(new AuthenticatedUserProxy(siteId));
    }

    void init(IUser user, String cookieWorkgroupSessionId)
    {
        init(new AuthenticatedUserProxy(user, cookieWorkgroupSessionId));
    }

    void init(IUser user)
    {
        init(new AuthenticatedUserProxy(user));
    }

    /**
     * Locale and language must be set here because createTransientSessionArgs and throwIfError
     * call getCode on them and on m_languageCode without null checks.
     */
    void init(IAuthenticatedUser authUser)
    {
        m_authUser = authUser;
        if(!m_authUser.isGuest())
        {
            // For a non-guest this chain expects a user and a system user to be present. The
            // stored locale and language for that system user then replace the defaults.
            SystemUserId systemUser = m_authUser.getUser().getSystemUser().getSystemUserId();
            m_localeCode = new LocaleCode(m_userService.getLocaleForSystemUser(systemUser));
            m_languageCode = new LanguageCode(m_userService.getLanguageForSystemUser(systemUser));
        }
        else
        {
            // the user is a guest; use the defaults.
            m_localeCode = m_i18nService.getDefaultLocale();
            m_languageCode = m_i18nService.getDefaultLanguage();
        }
    }

    @Override
    public void setNativeTaskTimeout()
    {
        // Defaults to 0, so a missing or unreadable setting stores 0 rather than leaving the field
        // null. getResourceLimits then sets a native task timeout of 0 ms.
        int taskTimeoutSeconds = 0;
        try
        {
            taskTimeoutSeconds = m_app.getInt(
                "native_api.native_task_timeout_seconds");
        }
        catch(Exception ignored)
        {
            // Missing or invalid setting; fall back to 0.
        }
        // A configured value of 30 is stored as 30 and later becomes 30000 ms in
        // getResourceLimits.
        setNativeTaskTimeout(taskTimeoutSeconds);
    }

    @Override
    public void setIsExtractAction(boolean isExtractAction)
    {
        // Only read by setSessionQueryCacheTS, so it must be set before the load call that
        // triggers the cache refresh.
        m_isExtractAction = isExtractAction;
    }

    @Override
    public void setWarningsAsErrors(boolean warningsAsErrors)
    {
        m_warningsAsErrors = warningsAsErrors;
    }

    @Override
    public void setSkipNonHyperConnections(boolean skipNonHyperConnections)
    {
        // This setter and the ones below act on the live native session. The check throws
        // NullPointerException before createSession or after closeSession.
        Preconditions.checkNotNull(m_vqlSession);
        m_vqlSession.AsTransientSession().SetSkipNonHyperConnections(skipNonHyperConnections);
    }

    @Override
    public void setDatasourceFilter(List<String> allowedDsByHiddenName)
    {
        Preconditions.checkNotNull(m_vqlSession);

        // A null or empty list returns early, so any filter set earlier on the native session
        // stays in effect.
        if(allowedDsByHiddenName == null || allowedDsByHiddenName.isEmpty())
            return;

        // Names are joined with "<" as separator: ["a", "b"] becomes "a<b".
        String dsFilter = StringUtils.join(allowedDsByHiddenName, "<");
        m_vqlSession.AsTransientSession().SetDatasourceFilter(dsFilter);
    }

    @Override
    public void setLoadingDataSourceWithLazyConnections(boolean enableLoadingDatasourceWithLazyConnection)
    {
        Preconditions.checkNotNull(m_vqlSession);
        m_vqlSession.AsTransientSession().SetLoadingDataSourceWithLazyConnections(enableLoadingDatasourceWithLazyConnection);
    }

    @Override
    public void setLazyConnectionsEnabled(boolean enableLazyConnections)
    {
        Preconditions.checkNotNull(m_vqlSession);
        m_vqlSession.AsTransientSession().SetLazyConnectionsEnabled(enableLazyConnections);
    }

    @Override
    public void setSkipLiveConnections(boolean skipLiveConnections)
    {
        Preconditions.checkNotNull(m_vqlSession);
        m_vqlSession.AsTransientSession().SetSkipLiveConnections(skipLiveConnections);
    }

    @Override
    public void setTdeScanOnce(boolean scanOnce)
    {
        Preconditions.checkNotNull(m_vqlSession);
        // Unlike the neighbouring setters, this calls the VQLSessionPtr directly rather than its
        // transient-session view.
        m_vqlSession.SetTdeScanOnce(scanOnce);
    }

    @Override
    public void setLanguageCode(ILanguageCode languageCode)
    {
        // Null is rejected because later message localization and session creation call getCode on
        // this value.
        if(languageCode == null)
        {
            throw new IllegalArgumentException("languageCode is null");
        }
        m_languageCode = languageCode;
    }

    @Override
    public ILanguageCode getLanguageCode()
    {
        return m_languageCode;
    }

    /**
     * Same null rule as setLanguageCode. It only affects sessions created after the call, since
     * the locale is copied into the creation arguments.
     */
    public void setLocaleCode(ILocaleCode localeCode)
    {
        if(localeCode == null)
        {
            throw new IllegalArgumentException("localeCode is null");
        }
        m_localeCode = localeCode;
    }

    @Override
    public Object getVqlSession()
    {
        // Returns the raw native pointer as Object. It is null before a session is created and
        // after closeSession.
        return m_vqlSession;
    }

    @Override
    public IAuthenticatedUser getAuthUser()
    {
        return m_authUser;
    }

    @Override
    public IVqlSessionId getSessionId()
    {
        return m_vqlSessionId;
    }

    /**
     * Null unless a positive id was impersonated. closeSession does not reset it.
     */
    public Integer getImpersonateUserId()
    {
        return m_impersonateUserId;
    }

    @Override
    public String getKeychain()
    {
        return m_keychain;
    }

    @Override
    public boolean getWarningsAsErrors()
    {
        return m_warningsAsErrors;
    }

    @Override
    public void closeSession()
    {
        // Guarded on the session id rather than the pointer. Once the id is cleared, further calls
        // do nothing, so closeSession and close can run repeatedly.
        if(m_vqlSessionId != null)
        {
            try
            {
                NativeApi.DestroyTransientWorkbookSession(m_vqlSession);
            }
            catch(Exception exc)
            {
                // A failure to destroy the native session is only logged at debug level and never
                // propagates to the caller.
                m_logger.debug("Exception destroying session:" + m_vqlSessionId.toString()
                        + " " + exc.getMessage());
            }
            finally
            {
                // The finally block always clears both fields and the MDC key, even when
                // destruction threw, so later setters fail their null checks.
                m_vqlSessionId = null;
                m_vqlSession = null;
                MDC.remove("vqlsessionid");
            }
        }
    }

    @Override
    public void setTimeout(Integer timeoutInSeconds)
    {
        // Takes effect only through getResourceLimits, which runs while the creation arguments are
        // built. A session that already exists keeps its earlier limits.
        m_timeout = timeoutInSeconds;
    }


    private void setNativeTaskTimeout(int timeoutInSeconds)
    {
        m_nativeTaskTimeoutSeconds = timeoutInSeconds;
    }

    @Override
    public void loadWorkbook(String twbPath, IWorkbook workbook, Date minDataTime)
    {
        // Requires an existing session. It uses whatever keychain is stored at this point, so a
        // setKeychain or setup call must come first.
        m_vqlSession.LoadWorkbookFromFile(twbPath, m_keychain);
        // Native errors from the load are checked before the cache timestamp is touched. A null
        // workbook yields the name "<unknown>" in the message and null ids for the cache policy
        // lookup.
        throwIfError("workbooks.messages.load_error", workbook != null ? workbook.getName() : "<unknown>");
        setSessionQueryCacheTS(minDataTime, workbook != null ? workbook.getId() : null,
                workbook != null ? workbook.getSiteId() : null);
    }

    @Override
    public void setupSessionForWorkbook
    (IWorkbook workbook, boolean userOverride, String keychainOverride, boolean skipExtractValidation, boolean usePrivateProtocolPools)
    {
        // Delegates with a null extract locator, so extract paths are mapped by workbook id later.
        setupSessionForWorkbook(workbook, userOverride, keychainOverride, skipExtractValidation, usePrivateProtocolPools, null);
    }

    /**
     * Chooses the identity the session runs as, then delegates to the Integer overload. The
     * workbook's thumb user id is positive for a user and negated for a group; null means no
     * impersonation.
     */
    @Override
    public void setupSessionForWorkbook
        (IWorkbook workbook, boolean userOverride, String keychainOverride, boolean skipExtractValidation, boolean usePrivateProtocolPools,
         ExtractLocator extractLocator)
    {
        // Decide which user or group (negative id) the session runs as.
        Integer sessionUserId = workbook.getThumbUserId();
        // The authenticated user's own id wins when a real user is present and either the caller
        // asks for an override or the workbook has no thumb user. A guest without an IUser always
        // takes the else branch.
        if(m_authUser.getUser() != null && (userOverride || sessionUserId == null))
        {
            sessionUserId = m_authUser.getUserId();
        }
        else // ignore user if not visible
        {
            if(sessionUserId != null)
            {
                // Visibility is checked with the site's service process account, because the
                // acting user may not be allowed to see the thumb user or group.
                ISite site = m_siteService.getSite(m_authUser);
                // We know we want to impersonate somebody, so use the service process account authority.
                IAuthenticatedUser serviceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(site.getId(), site.getLuid(), site.getName(), site.getUrlNamespace());

                // Example: a thumb id of -7 looks up group 7, and a null result drops the id, so
                // the session runs without impersonation. An id of 0 matches neither test and is
                // passed on unchanged.
                if ((sessionUserId > 0 && getImpersonatedUser(serviceProcessUser, sessionUserId, false) == null)
                    || sessionUserId < 0 && getImpersonatedGroup(serviceProcessUser, -sessionUserId, false) == null)
                {
                    sessionUserId = null;
                }
            }
        }

        setupSessionForWorkbook(workbook, sessionUserId, keychainOverride, skipExtractValidation, usePrivateProtocolPools, extractLocator);
    }

    /**
     * Adds dataserver connect permissions to the current keychain. It must run after the keychain
     * has been built, because the keychain service receives and returns the full keychain string.
     */
    private void addDataserverPermissionsToSessionKeychain(IWorkbook workbook)
    {
        if (workbook == null)
        {
            return;
        }
        IAuthenticatedUser serviceUser = m_authorizationService.getAuthenticatedServiceProcessUser(workbook.getSiteId());
        Integer viewerId = null;
        // The viewer is the authenticated user when one exists, otherwise the impersonated user
        // id. Both may be null, and then nothing is added.
        if(m_authUser.getUser() != null)
        {
            viewerId = m_authUser.getUserId();
        }
        else
        {
            viewerId = m_impersonateUserId;
        }
        if (serviceUser != null && viewerId != null)
        {
            Map<Integer, Boolean> dataserverPermissions = m_authorizationService.getConnectCapabilityForUserAndWorkbook(
                    serviceUser, viewerId, workbook.getId());
            // An empty permission map returns early and leaves the keychain exactly as setKeychain
            // built it.
            if (dataserverPermissions.isEmpty())
            {
                return;
            }
            m_keychain = m_keychainService.addDataserverPermissionsToKeychain(m_keychain, serviceUser, dataserverPermissions,
                    workbook.getId());
        }
    }

    @Override
    public void setupSessionForWorkbook
    (IWorkbook workbook, Integer impersonateId, String keychainOverride, boolean skipExtractValidation, boolean usePrivateProtocolPools)
    {
        // Delegates with a null extract locator, so workbook-id based extract mapping is used when
        // the id is non-zero.
        setupSessionForWorkbook(workbook, impersonateId, keychainOverride, skipExtractValidation, usePrivateProtocolPools, null);
    }

    @Override
    public void setupSessionForWorkbook
        (IWorkbook workbook, Integer impersonateId, String keychainOverride, boolean skipExtractValidation, boolean usePrivateProtocolPools,
         ExtractLocator extractLocator)
    {
        try
        {
            // The session is created first. Impersonation inside it can set m_impersonateUserId,
            // which setKeychain and the permission step read afterwards.
            createSession(
                impersonateId,
                usePrivateProtocolPools,
                workbook.getLuid()
                );
        }
        catch(NotFoundException e)
        {
            // Only user or group not-found errors are re-examined. Every other NotFoundException
            // is rethrown unchanged at the end of the catch block.
            if(e.getErrorCode() == CommonErrorCode.SITE_USER_NOT_FOUND
                || e.getErrorCode() == CommonErrorCode.GROUP_NOT_FOUND)
            {
                // The error is recast only when the failed id is the workbook's own thumb id.
                // Example: impersonateId -12 equal to a thumb id of -12 throws a group not-found
                // error for group 12.
                if(impersonateId != null && impersonateId.equals(workbook.getThumbUserId()))
                {
                // We were unable to impersonate the thumbnail user or group, so it no longer exists.
                    m_logger.error("Failed to create session: Thumbnail user or group no longer exists.");
                    if (impersonateId > 0)
                    {
                        throw new UserNotFoundException(CommonErrorCode.SITE_USER_NOT_FOUND,
                            "Thumbnail user " + impersonateId + " not found.");
                    }
                    throw new NotFoundException(CommonErrorCode.GROUP_NOT_FOUND,
                        "Thumbnail group " + (-impersonateId) + " not found.");
                }
            }
            throw e;
        }

        // Built after session creation so that the viewer id can come from the impersonation just
        // performed. The extract locator only matters when the workbook id is 0, because only that
        // branch of setKeychain uses it.
        setKeychain(workbook.getSiteId(), workbook.getId(), ContentType.WORKBOOK, keychainOverride, extractLocator);

        // Map the paths of any extracts used by this workbook for the session
        if (extractLocator != null)
        {
            // Extract paths are registered under the new session id string. An explicit locator
            // takes priority, and a workbook id of 0 with no locator maps nothing.
            m_extractStorageService.mapExtractPaths(getSessionId().toString(), extractLocator);
        }
        else if (workbook.getId() != 0)
        {
            m_extractStorageService.mapExtractPathsForWorkbook(getSessionId().toString(), workbook.getId());
        }
        // Runs after setKeychain; done earlier, the permissions would be overwritten when
        // setKeychain replaces the keychain.
        addDataserverPermissionsToSessionKeychain(workbook);

        ITransientWorkbookSessionPtr transientSession = m_vqlSession.AsTransientSession();
        transientSession.SetWorkbookName(workbook.getName());
        transientSession.SetBaseUrl(workbook.getRepositoryUrl());
        // Name, base URL and validation flag go onto the native session last, once the session and
        // its keychain are in place.
        transientSession.SetSkipExtractValidation(skipExtractValidation);
    }

    @Override
    public void setupSessionForWorkbook(String keychainOverride, boolean skipExtractValidation,  boolean usePrivateProtocolPools)
    {
        // Creates a session with no impersonation and no workbook luid. The keychain is then taken
        // verbatim from the override, which may be null.
        createSession(null, usePrivateProtocolPools);
        m_keychain = keychainOverride;
        ITransientWorkbookSessionPtr transientSession = m_vqlSession.AsTransientSession();
        transientSession.SetSkipExtractValidation(skipExtractValidation);
    }

    @Override
    public void loadDatasource(IDatasource datasource, String tdsPath, boolean skipExtractValidation)
    {
        // Base URL and the validation flag are applied before the load so that the native
        // datasource load sees them. An existing session and keychain are required.
        ITransientWorkbookSessionPtr transientSession = m_vqlSession.AsTransientSession();
        transientSession.SetBaseUrl(datasource.getRepositoryUrl());
        transientSession.SetSkipExtractValidation(skipExtractValidation);

        m_vqlSession.NewDatasourceFromFile(datasource.getName(), tdsPath, m_keychain);
        throwIfError("datasources.messages.load_error", datasource.getName());
        // Passes nulls, so the caching policy service computes freshness without a workbook or
        // site.
        setSessionQueryCacheTS(null, null, null);
    }

    /**
     * Checks the current native session. It throws NullPointerException when no session exists.
     */
    public void throwIfError(String stringId, Object... args)
    {
        throwIfError(m_vqlSession.AsTransientSession(), stringId, args);
    }

    @Override
    public void setSessionQueryCacheTS(Date minDataTime, Integer workbookId, Integer siteId)
    {
        // Extract actions only reset the session's cache timestamp and never consult caching
        // policies.
        if(m_isExtractAction)
        {
            m_vqlSession.ResetQueryCacheTimestamp();
            return;
        }

        // The pair's left value is the freshness delta passed as the first argument. The right
        // value is the workbook's custom freshness in minutes.
        ImmutablePair<Long, Integer> ret = m_cachingPoliciesService.getDataFreshnessDeltas(minDataTime, workbookId, siteId);
        int workbookCustomFreshnessMinutes = ret.getRight();
        long delta = ret.getLeft();

        m_vqlSession.RefreshCachedData(delta, true, workbookCustomFreshnessMinutes);
    }

    public void setKeychain(String keychain)
    {
        // Replaces the keychain verbatim, with no service lookup.
        m_keychain = keychain;
    }

    /**
     * Sets up the keychain for the given site and optional content item.
     * <p/>
     * It passes null to setKeychain for the keychain override and the extract locator.
     *
     * @param siteId
     * @param resourceEmbedsCredentials optional (=> can be NULL)
     */
    @Override
    public void setKeychain(Integer siteId, IContentItemWithSize resourceEmbedsCredentials)
    {
        // A null content item gives null id and type, which selects the site-only branch of the
        // private setKeychain.
        setKeychain(
            siteId,
            resourceEmbedsCredentials == null ? null : resourceEmbedsCredentials.getId(),
            resourceEmbedsCredentials == null ? null : resourceEmbedsCredentials.getType(),
            null,
            null
            );
    }

    /**
     * Sets up the session keychain when refreshing extracts for a data source.
     *
     * @param siteId
     * @param datasource
     */
    @Override
    public void setSessionKeychainWhenRefreshingExtractsForDatasource(Integer siteId, IDatasource datasource)
    {
        // Returns without touching the keychain when there is no datasource or no usable site id;
        // a site id of 0 counts as missing.
        if(datasource == null || siteId == null || siteId == 0)
        {
            return;
        }

        Integer resourceId = datasource.getId();

        // Same viewer rule as the other keychain paths: the authenticated user first, otherwise
        // the impersonated id, possibly null.
        Integer viewerId = null;
        if(m_authUser.getUser() != null)
        {
            viewerId = m_authUser.getUserId();
        }
        else
        {
            viewerId = m_impersonateUserId;
        }

        IAuthenticatedUser serviceUser = m_authorizationService.getAuthenticatedServiceProcessUser(siteId);

        // The embedded keychain is read with the site's service process account and decrypted
        // before it is handed to the keychain service as plain text.
        EncryptedAttribute embeddedAndAssetKey = m_datasourceEmbeddedAndAssetKeyProvider.getEmbeddedAndAssetKey(serviceUser, resourceId);
        String embeddedKeychain = m_encryptedAttributesService.decryptAttribute(embeddedAndAssetKey).getPlainText();

        m_keychain = m_keychainService.getKeychainForVqlSessionServiceWhenRefreshingExtractsForDatasource(
            resourceId,
            embeddedKeychain,
            viewerId,
            siteId);
    }

    /**
     * This method sets up the keychain to be used by VQLSessionService.
     *
     * @param siteId
     * @param resourceId
     * @param contentType
     * @param keychainOverride Optional (=> it can be NULL)
     * @param extractLocator   Optional (=> it can be NULL)
     */
    private void setKeychain(
        Integer siteId,
        Integer resourceId,
        ContentType contentType,
        String keychainOverride,
        ExtractLocator extractLocator)
    {
        Integer viewerId = null;
        if(m_authUser.getUser() != null)
        {
            viewerId = m_authUser.getUserId();
        }
        else
        {
            viewerId = m_impersonateUserId;
        }

        // A null or 0 resource id builds a keychain from the viewer and site alone. A site id of 0
        // is normalised to null here, and only this branch passes an extracts descriptor from the
        // locator.
        if(resourceId == null || resourceId == 0)
        {
            if (siteId == null || siteId == 0)
            {
                siteId = null;
            }
            m_keychain = m_keychainService.getKeychainForVqlSessionService(null, null, null, viewerId, siteId, keychainOverride, extractLocator != null ? extractLocator.getExtractsDescriptorForEncryption() : null);
        }
        else
        {
            EncryptedAttribute embeddedAndAssetKey = null;
            IKeychainService.ResourceType keychainType = null;
            // The service process account for the site is used to read the resource's encrypted
            // embedded keychain.
            IAuthenticatedUser serviceUser = m_authorizationService.getAuthenticatedServiceProcessUser(siteId);

            // Only DATASOURCE and WORKBOOK are handled; other types throw
            // IllegalArgumentException. A null contentType with a non-zero id throws
            // NullPointerException at the switch.
            switch(contentType)
            {
                case DATASOURCE:
                    keychainType = IKeychainService.ResourceType.DATASOURCE;
                    embeddedAndAssetKey = m_datasourceEmbeddedAndAssetKeyProvider.getEmbeddedAndAssetKey(serviceUser, resourceId);
                    break;

                case WORKBOOK:
                    keychainType = IKeychainService.ResourceType.WORKBOOK;
                    embeddedAndAssetKey = m_workbookEmbeddedAndAssetKeyProvider.getEmbeddedAndAssetKey(serviceUser, resourceId);
                    break;

                default:
                    throw new IllegalArgumentException("Unexpected resource type: " + contentType);
            }

            // The decrypted text is combined with the resource, viewer, site and override by the
            // keychain service. The extract locator is not used in this branch.
            String embeddedKeychain = m_encryptedAttributesService.decryptAttribute(embeddedAndAssetKey).getPlainText();

            m_keychain = m_keychainService.getKeychainForVqlSessionService(
                keychainType,
                resourceId,
                embeddedKeychain,
                viewerId,
                siteId,
                keychainOverride);
        }
    }

    /**
     * @return this session's Resource Limits.
     */
    @Override
    public ResourceLimitsData getResourceLimits()
    {
        // The site is resolved from the authenticated user. It is passed to ResourceLimitsData in
        // both branches, including when it is null.
        ISite site = m_siteService.getSite(m_authUser);
        ResourceLimitsData limits;
        // When a native session exists, its current limits are the base values. During a first
        // createSession no session exists yet, so the limits come from the user and site.
        if(m_vqlSession != null)
        {
            ResourceLimits nativeLimits = m_vqlSession.GetResourceLimits();

            limits = new ResourceLimitsData(
                m_authUser.getUser(),
                site,
                nativeLimits.getMaxQueryTimeMS(),
                nativeLimits.getMaxProtocolGroupSize(),
                nativeLimits.getProtocolCacheLifetimeInMinutes(),
                nativeLimits.getNativeTaskTimeoutMS());
        }
        else
        {
            // No session yet; derive the limits from the user and site only.
            limits = new ResourceLimitsData(m_authUser.getUser(), site);
        }

        // Explicit overrides are applied last and win over both sources. Example: m_timeout 45
        // gives 45000 ms, and a native task timeout of 0 gives 0 ms.
        if(m_timeout != null)
        {
            limits.setMaxQueryTimeMS(m_timeout * 1000);
        }

        if(m_nativeTaskTimeoutSeconds != null)
        {
            limits.setNativeTasksTimeoutMS(m_nativeTaskTimeoutSeconds * 1000);
        }

        return limits;
    }

    @Override
    public void newSession()
    {
        // A real user impersonates their own id; a guest gets no impersonation. No workbook luid
        // is passed, and private protocol pools are off.
        Integer impersonateId = null;
        if(m_authUser.getUser() != null)
        {
            impersonateId = m_authUser.getUserId();
        }
        createSession(impersonateId, false);
    }

    private CreateTransientSessionArgs createTransientSessionArgs(
        boolean usePrivateProtocolPools,
        String workbookLuid)
    {
        CreateTransientSessionArgs args = new CreateTransientSessionArgs();
        args.SetUsePrivateProtocolPools(usePrivateProtocolPools);
        // Resource limits are computed now and copied into the arguments, so later changes to the
        // timeouts do not reach this session.
        args.SetResourceLimits(getResourceLimits().toNativeResourceLimits());

        // Set the user we think we are, regardless of impersonation.
        if(m_authUser.getName() != null)
        {
            args.SetUserName(m_authUser.getName());
        }

        IUser user = m_authUser.getUser();
        if (user != null)
        {
            ISystemUser systemUser = user.getSystemUser();
            if(systemUser != null && systemUser.getFriendlyName() != null) {
                args.SetFriendlyName(systemUser.getFriendlyName());
            }

            // The user id and luid are set only for a real user. Impersonation later adds details
            // for the impersonated user, and a positive impersonated id also overwrites the
            // friendly name.
            args.SetUserId(user.getId());
            args.SetUserLuid(user.getLuid());
        }

        ISite site = m_siteService.getSite(m_authUser);
        // The flag table is always passed, possibly empty. The only entry written here turns the
        // alternative federation engine off when the site disables it.
        StringOptionTable sessionFlags = new StringOptionTable();
        if(site != null)
        {
            args.SetSiteId(site.getId());
            args.SetSiteLuid(site.getLuid());
            args.SetSiteName(site.getName());
            args.SetSiteNamespaceUrl(site.getUrlNamespace());

            // Turn the alternative federation engine off when the site setting disables it.
            if(!site.isAlternativeFederationEngineEnabled())
            {
                sessionFlags.put("AlternativeFederationEngineSiteSetting", "false");
            }

            // A time zone is sent only when the site overrides the default; otherwise the argument
            // is left unset.
            if(!site.getSiteSettings().useDefaultTimeZone())
            {
                args.SetTimeZone(site.getSiteSettings().getTimeZone());
            }
        }

        //  Pass in the session configuration options
        args.SetSessionFlags(sessionFlags);

        // Pass in the locale stuff
        String locale = m_localeCode.getCode();
        // Null or empty codes are skipped, so that argument stays unset. Both the session's own
        // locale and language and the service defaults are sent.
        if(!Strings.isNullOrEmpty(locale))
        {
            args.SetLocale(locale);
        }
        String defaultLocale = m_i18nService.getDefaultLocale().getCode();
        if(!Strings.isNullOrEmpty(defaultLocale))
        {
            args.SetDefaultLocale(defaultLocale);
        }
        String language = m_languageCode.getCode();
        if(!Strings.isNullOrEmpty(language))
        {
            args.SetLanguage(language);
        }
        String defaultLanguage = m_i18nService.getDefaultLanguage().getCode();
        if(!Strings.isNullOrEmpty(defaultLanguage))
        {
            args.SetDefaultLanguage(defaultLanguage);
        }

        // Only the workbook-specific createSession overload supplies a luid.
        if (workbookLuid != null)
        {
            args.SetWorkbookLuid(workbookLuid);
        }

        return args;
    }

    private IUser getImpersonatedUser(final IAuthenticatedUser serviceProcessUser, final int impersonateId, final boolean throwUserNotFoundException) throws UserNotFoundException
    {
        //noinspection ConstantConditions
        IUser user = CheckedExceptionHandler.wrapUserVisibilityException(() -> m_userService.getUserForId(serviceProcessUser, impersonateId));
        // With the flag true a null lookup becomes a user not-found error. createSession relies on
        // this error to detect a missing thumb user.
        if (throwUserNotFoundException && user == null)
        {
            throw new UserNotFoundException(CommonErrorCode.SITE_USER_NOT_FOUND, "User " + impersonateId + " not found.");
        }
        return user;
    }

    private IGroup getImpersonatedGroup(final IAuthenticatedUser serviceProcessUser, final int impersonateId, final boolean throwNotFoundException) throws NotFoundException
    {
        //noinspection ConstantConditions
        IGroup group = CheckedExceptionHandler.wrapUserVisibilityException(() -> m_groupService.findGroupById(serviceProcessUser, impersonateId));
        // Same pattern as getImpersonatedUser, for groups. Callers pass the positive group id,
        // already negated back from the session id.
        if (throwNotFoundException && group == null)
        {
            throw new NotFoundException(CommonErrorCode.GROUP_NOT_FOUND, "Group " + impersonateId + " not found.");
        }
        return group;
    }

    /**
     * The sign of the id selects a user or a group. Example: 5 impersonates user 5, while -5
     * impersonates group 5 and sets only the session groups, in the form "domain\name".
     */
    private void impersonateUserWithId(CreateTransientSessionArgs args, int impersonateId)
    {
        // Looked up without site arguments, unlike the site-specific service process users used
        // elsewhere in this class.
        IAuthenticatedUser serviceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser();

        if (impersonateId > 0)
        {
            IUser user = getImpersonatedUser(serviceProcessUser, impersonateId, true);
            // Recorded only after the lookup succeeds, so a missing user leaves any earlier value
            // in place.
            m_impersonateUserId = impersonateId;
            // set important info about the user we're trying to impersonate.
            args.SetFullyQualifiedName(m_userService.getFullyQualifiedName(impersonateId));
            args.SetFriendlyName(user.getSystemUser().getFriendlyName());
            args.SetUserShortDomain(m_userService.getShortDomainName(impersonateId));
            args.SetSessionGroups(m_groupService.getGroupsString(user.getSiteId(), impersonateId));
        }
        else
        {
            IGroup group = getImpersonatedGroup(serviceProcessUser, -impersonateId, true);
            args.SetSessionGroups(group.getDomain().getName() + "\\" + group.getName());
        }
    }

    private void createSessionHelper(Integer impersonateId, CreateTransientSessionArgs args)
    {
        // Pass in the id of the user we want to impersonate.
        if(impersonateId != null)
        {
            // Impersonation runs before native creation. A failed user or group lookup therefore
            // throws before any native session exists, and no cleanup is needed.
            impersonateUserWithId(args, impersonateId);
        }

        // Creates and locks the created session
        m_vqlSession = NativeApi.CreateAndLockTransientWorkbookSession(args);

        // Extract the session id for later use.
        m_vqlSessionId = VqlSessionId.build(m_vqlSession.AsTransientSession().GetSessionId());
        m_logger.info("Created session id:" + m_vqlSessionId.toString());
        // The id is placed in the logging MDC and on the active activity so that later log lines
        // and traces carry it. closeSession removes only the MDC entry.
        MDC.put("vqlsessionid", m_vqlSessionId.toString());
        Optional<IActivity> currentActivity = ActivityTracer.instance().getActiveActivity();
        currentActivity.ifPresent(iActivity -> iActivity.addContextAttributes("vqlsessionid", m_vqlSessionId.toString()));
    }

    @Override
    public void createSession(Integer impersonateId, boolean usePrivateProtocolPools)
    {
        // Set everything up.
        CreateTransientSessionArgs args = createTransientSessionArgs(usePrivateProtocolPools, null);
        createSessionHelper(impersonateId, args);
    }

    @Override
    public void createSession(Integer impersonateId, boolean usePrivateProtocolPools, String workbookLuid)
    {
        CreateTransientSessionArgs args = createTransientSessionArgs(usePrivateProtocolPools, workbookLuid);
        createSessionHelper(impersonateId, args);
    }

    @Override
    public void setSession(VQLSessionPtr vqlSessionPtr, VqlSessionId sessionId)
    {
        // Adopts an existing native session instead of creating one. It does not add the activity
        // attribute, and a null sessionId throws NullPointerException at toString.
        m_vqlSession = vqlSessionPtr;
        m_vqlSessionId = sessionId;
        m_logger.info("Set session id:" + m_vqlSessionId.toString());
        MDC.put("vqlsessionid", m_vqlSessionId.toString());
    }

    @Override
    public void close()
    {
        // Delegates to closeSession, so closing twice is harmless.
        closeSession();
    }

    @Override
    public void throwIfError(ITransientWorkbookSessionPtr nativeSession, String stringId, Object... args)
    {
        // Errors are checked before warnings. When any error exists, the method throws and the
        // warnings are never examined.
        DetailedErrorMsgList detailedErrors = nativeSession.GetErrors();

        if(detailedErrors != null && !detailedErrors.isEmpty())
        {
            String errors = "";

            // Builds one string for all errors. Example: error "E" with details "a" and "b" gives
            // "E: a b ", and a second error is appended right after.
            for(int i = 0; i < detailedErrors.size(); ++i)
            {
                DetailedErrorMsgPtr err = detailedErrors.get(i);
                errors += err.GetError() + ": ";

                for(Object errDetail : err.GetDetailsVector())
                {
                    // Each detail is cast to String, so a non-string element would throw
                    // ClassCastException here.
                    errors += (String) errDetail + " ";
                }
            }

            // The caller's string id and arguments are localized in the session language and
            // placed before the native error text.
            String msg = m_localizedStrings.get(stringId, m_languageCode, args);
            throw new TableauRuntimeException(msg + "\n" + errors, new ServerStatusInfo(new TableauErrorCode(738396112), TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN));
        }

        WarningMsgList warningList = nativeSession.GetWarnings();
        if(warningList != null && !warningList.isEmpty())
        {
            String warnings = "";
            for(int i = 0; i < warningList.size(); ++i)
            {
                WarningMsgPtr warn = warningList.get(i);
                // Each warning becomes "title: text " and is appended in list order.
                warnings += warn.GetTitle() + ": " + warn.GetText() + " ";
            }

            String msg = m_localizedStrings.get(stringId, m_languageCode, args);
            // Warnings fail the call only when m_warningsAsErrors is set. Otherwise they are
            // logged with the localized message and processing continues.
            if (m_warningsAsErrors)
            {
                throw new TableauRuntimeException(msg + "\n" + warnings, new ServerStatusInfo(new TableauErrorCode(779652814), TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN));
            }
            m_logger.warn("VQLSessionService warnings ignored: " + msg + "\n" + warnings);
        }
    }
}
