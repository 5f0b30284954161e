/*
 * Builds the data a viz session needs to open a published view: it finds the view and workbook in
 * the database, works out the requesting user's capabilities, copies the workbook file to a temp
 * file, and can serve that result from an Ehcache entry. fetchPayloadImpl calls fetchView, which
 * takes either the cached path (fetchViewFromCache) or the direct path (fetchViewFromDBAndRepo),
 * then attaches connect permissions and rejects responses that grant no capabilities; when
 * authoring may load a draft, the draft service's result is merged in. getKeychain and
 * getStickyVqlSessionKey both take the finished response, so they must run after the fetch: the
 * first decrypts the embedded credentials and may strip them for non-owners, the second builds the
 * key for reusing a session. Caching is off until postInjectionInitialization finds both a cache
 * bean and a nonzero size setting.
 */
package com.elverel.model.vizql.service.viewer.workbookpayload;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Stopwatch;
import com.vallalor.core.config.IAppConfig;
import com.elverel.aspects.RequestMetrics;
import com.elverel.core.encryption.IEncryptedAttributesService;
import com.elverel.domain.authorization.Cap;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.dataconnections.IDataConnectionService;
import com.elverel.domain.content.extracts.ExtractApiErrorCode;
import com.elverel.domain.content.views.IView;
import com.elverel.domain.content.views.entity.View;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.content.workbooks.dao.IWorkbookDao;
import com.elverel.domain.content.workbooks.entity.Workbook;
import com.elverel.domain.exception.MissingDataException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.extracts.IExtractOperation;
import com.elverel.domain.extracts.IExtractOperationService;
import com.elverel.domain.extracts.storage.ExtractStorageItemSet;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.keychain.IKeychainService;
import com.elverel.domain.publicservice.viewoption.IViewOptionService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.auth.ISession;
import com.elverel.model.repository.RepositoryException;
import com.elverel.model.repository.service.IRepositoryService;
import com.elverel.model.vizql.RequestMetricsWrappers;
import com.elverel.model.vizql.exception.FailedAuthorizationException;
import com.elverel.model.vizql.service.dataalert.IDataAlertService;
import com.elverel.model.vizql.session.VizqlRetrieveMode;
import com.elverel.model.vizql.util.IVizqlAuthorizationService;
import com.elverel.model.vizql.util.LogInfoBuilder;
import com.elverel.model.workgroup.util.SessionSite;
import com.elverel.nativeapi.dll.OAuthSessionAction;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;
import com.elverel.sos.IAccess;
import com.elverel.sos.IRegistry;
import com.elverel.utils.hash.HashUtils;

import java.io.File;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.BitSet;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;

import net.sf.ehcache.Ehcache;
import net.sf.ehcache.Element;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Its fields hold only injected services and the caching switch; each request's data travels
 * between methods inside the FetchViewResponse they pass and mutate.
 */
@Service
public class NormalWorkbookPayloadService
        extends AbstractWorkbookPayloadService<NormalWorkbookPayloadParams>
{
    protected Logger m_logger = LoggerFactory.getLogger(NormalWorkbookPayloadService.class);
    /**
     * Set to true only by postInjectionInitialization. fetchView copies it into a local, so
     * turning caching off for one call does not affect other calls.
     */
    protected boolean m_cachingEnabled = false;

    private IAppConfig m_app;

    private IKeychainService m_keychainService;

    private IWorkbookDao m_workbookDao;

    private IWorkbookService m_workbookService;

    private IUserService m_userService;

    private IRepositoryService m_repositoryService;

    private IAuthorizationService m_authorizationService;

    private IVizqlAuthorizationService m_vizqlAuthorizationService;

    private IViewOptionService m_viewOptionService;

    private IDataConnectionService m_dataConnectionService;

    /**
     * May be null, which postInjectionInitialization checks for. Entries map the string from
     * CacheKeyGenerator.toKey to a whole FetchViewResponse.
     */
    private Ehcache m_workbookServiceCache;

    private IRegistry m_registry;

    private IDataAlertService m_dataAlertService;

    private IEncryptedAttributesService m_encryptedAttributesService;

    private IExtractOperationService m_extractOperationService;

    private IFeatureActivationService m_featureActivationService;

    /**
     * Used only from fetchPayloadImpl, and only when authoring is allowed to try a draft workbook.
     */
    private DraftWorkbookPayloadService m_draftPayloadService;

    /**
     * Spring injects every dependency here, and the qualifier picks the named workbook cache bean.
     */
    @Autowired
    public NormalWorkbookPayloadService(
            IAppConfig app,
            IKeychainService keychainService,
            IWorkbookDao workbookDao,
            IWorkbookService workbookService,
            IDataAlertService dataAlertService,
            IUserService userService,
            IRepositoryService repositoryService,
            IAuthorizationService authorizationService,
            IVizqlAuthorizationService vizqlAuthorizationService,
            IViewOptionService viewOptionService,
            IDataConnectionService dataConnectionService,
            @Qualifier("workbookServiceCache")
            Ehcache workbookServiceCache,
            IRegistry registry,
            IEncryptedAttributesService encryptedAttributesService,
            IExtractOperationService extractOperationService,
            IFeatureActivationService featureActivationService,
            DraftWorkbookPayloadService draftWorkbookPayloadService)
    {
        m_app = app;
        m_keychainService = keychainService;
        m_workbookDao = workbookDao;
        m_workbookService = workbookService;
        m_dataAlertService = dataAlertService;
        m_userService = userService;
        m_repositoryService = repositoryService;
        m_authorizationService = authorizationService;
        m_vizqlAuthorizationService = vizqlAuthorizationService;
        m_viewOptionService = viewOptionService;
        m_dataConnectionService = dataConnectionService;
        m_workbookServiceCache = workbookServiceCache;
        m_registry = registry;
        m_encryptedAttributesService = encryptedAttributesService;
        m_extractOperationService = extractOperationService;
        m_featureActivationService = featureActivationService;
        m_draftPayloadService = draftWorkbookPayloadService;
    }

    /**
     * Leaves every dependency null. postInjectionInitialization still runs safely in that state,
     * because it checks the cache for null before it reads m_app.
     */
    public NormalWorkbookPayloadService()
    {
    }

    /**
     * Decides once, after injection, whether fetchView may use the cache. An absent setting counts
     * as 0 and disables caching, while "500" enables it. A non-numeric value makes parseInt throw
     * a NumberFormatException. The number is only logged here; how big the cache actually is
     * depends on the cache bean's own configuration.
     */
    @PostConstruct
    @VisibleForTesting
    public void postInjectionInitialization()
    {
        if (null == m_workbookServiceCache) {
            m_logger.warn("The 'workbookServiceCache' Spring bean is not present, so " +
                    "WorkbookService caching is disabled.");
        }
        else {
            int maxElements = 0;
            // A null result means the key is not configured, so maxElements stays 0.
            String sVal = m_app.getString("vizqlserver.workbookservicecache.maxelements");
            if (null != sVal) {
                maxElements = Integer.parseInt(sVal);
            }
            if (0 == maxElements) {
                m_logger.info("vizqlserver.workbookservicecache.maxelements " +
                        "is set to zero, so WorkbookService caching is disabled.");
            }
            else {
                m_cachingEnabled = true;
                m_logger.info("WorkbookService caching is enabled and " +
                        "configured with " + maxElements + " elements allowed in the cache.");
            }
        }
    }

    @Override
    @VisibleForTesting
    public FetchViewResponse fetchPayloadImpl(
            IAuthenticatedUser authUser,
            NormalWorkbookPayloadParams params)
            throws Exception
    {
        // The timer measures the view fetch and any draft fetch together, and the elapsed time is
        // logged once at the end.
        Stopwatch timer = Stopwatch.createStarted();
        FetchViewResponse viewInfo = fetchView(params, authUser);

        // The draft request is built from the published workbook's luid, so fetchView must succeed
        // first. The draft response provides both the draft workbook and the retrieve mode;
        // without a draft attempt the mode is PUBLISHED.
        if (params.isAuthoring() && params.mayAttemptToLoadDraftWorkbook()) {
            DraftFetchPayloadParams draftParams = new DraftFetchPayloadParams(viewInfo.workbook.getLuid(), true);
            // Forwards the same feature flag overrides, so the draft session runs under the same
            // flags as the published fetch.
            draftParams.setVqlSessionFeatureFlags(params.vqlSessionFeatureFlags);

            FetchViewResponse draftFetchResponse = m_draftPayloadService.fetchPayload(authUser, draftParams);
            viewInfo.draftWorkbook = draftFetchResponse.draftWorkbook;
            viewInfo.vizqlRetrieveMode = draftFetchResponse.vizqlRetrieveMode;
        } else {
            viewInfo.vizqlRetrieveMode = VizqlRetrieveMode.PUBLISHED;
        }

        timer.stop();
        m_logger.info(LogInfoBuilder
                .newBuilder("fetchPayload")
                .add("elapsed-ms", timer.elapsed(TimeUnit.MILLISECONDS))
                .build());
        return viewInfo;
    }

    @Override
    public String getKeychain(
            IAuthenticatedUser user,
            NormalWorkbookPayloadParams params,
            FetchViewResponse response)
    {
        // Gives null when the workbook has no site id; the keychain service calls below receive
        // that null as is.
        Integer siteId = Optional.ofNullable(response.workbook.getSiteId()).orElse(null);

        // The keychain comes from the workbook's own encrypted embedded key, or from the extract
        // draft operation's key when an extractDraftId is present. In the draft case it throws
        // NotFoundException if the session user has no such operation.
        String keychainOverride = params.extractDraftId == null
                ? m_encryptedAttributesService.decryptAttribute (response.workbook.getEmbeddedAndAssetKey()).getPlainText()
                : getKeychainFromExtractDraft(params);

        // The check for stored passwords runs before the keychain is rewritten for the non-owner,
        // so it sees the original connections and can require a credentials prompt on save. The
        // workbook file is then rewritten for custom OAuth, which changes
        // response.workbookFileName.
        if (mustClearUserPasswordIfNotPasswordOwner(params.getIsAuthoring(), params.wgsession, response)) {
            response.requireCredentialsPromptForSave =
                    m_keychainService.checkIfAnyConnectionHasPassword(keychainOverride);
            keychainOverride = m_keychainService.updateEmbeddedKeychainWebAuthoringNonOwner(response.workbook.getId(),
                    keychainOverride, user.getUserId(), siteId, user.getSessionId());
            enableEditingByNonAuthorWithOAuthDataSource(response);
        }
        // Only extract drafts pass an extracts descriptor. For normal workbooks it stays null when
        // the keychain is decrypted.
        String extractsDescriptor = null;
        if (params.extractDraftId != null) {
            extractsDescriptor = getExtractsDescriptorFromExtractDraft(params);
        }
        String keychainString =
                m_keychainService.decryptKeychainForWorkbookService(response.workbook.getId(),
                                                                    keychainOverride,
                                                                    user.getUserId(),
                                                                    siteId,
                                                                    user.getSessionId(),
                                                                    extractsDescriptor);

        // Adds the dataserverPermissions that fetchView computed, so getKeychain relies on a
        // response produced by fetchView.
        return m_keychainService.addDataserverPermissionsToKeychain(keychainString,
                user,
                response.dataserverPermissions,
                response.workbook.getId());

    }

    /**
     * Sets the bit at each capability's ordinal and hex-encodes BitSet.toByteArray, which is
     * little-endian. For example, ordinals 0 and 3 give byte 0x09 and the string "09". A null or
     * empty set gives an empty array and therefore "". Because ordinals are used, reordering the
     * Cap enum changes every key.
     */
    private String getHexEncodedCapability(Set<Cap> allowedCapabilities)
    {
        BitSet ordinalBitSet = new BitSet();

        if (null != allowedCapabilities) {
            for (Cap capability : allowedCapabilities) {
                ordinalBitSet.set(capability.ordinal());
            }
        }

        return Hex.encodeHexString(ordinalBitSet.toByteArray());
    }


    /**
     * Builds the key that decides whether an existing viz session can be reused. A difference in
     * any field added here leads to a separate session.
     */
    @Override
    @VisibleForTesting
    public CacheKeyGenerator<Object> getStickyVqlSessionKey(
            IAuthenticatedUser user,
            NormalWorkbookPayloadParams params,
            FetchViewResponse response)
    {
        CacheKeyGenerator cacheKeyGenerator = CacheKeyGenerator.newGenerator();

        addSessionToCacheKey(cacheKeyGenerator, params);

        String dataserverPermissionsHashCode;
        try {
            // Hashes the permissions map instead of embedding it in the key. If the hash algorithm
            // is unavailable, the checked exception is wrapped in an unchecked runtime exception.
            dataserverPermissionsHashCode = HashUtils.getSecureHashCodeOfMap(response.dataserverPermissions);
        } catch (NoSuchAlgorithmException e) {
            throw new TableauRuntimeException(
                    new ServerStatusInfo(
                            new TableauErrorCode(1309024145),
                            TableauErrorSource.NeedsClassification,
                            TableauStatusCode.UNKNOWN),
                    e);
        }

        // When dataAlertViewId is set, a fresh random UUID goes into the key, so that key never
        // matches an earlier one. Otherwise null is added. unknownParams contributes its SHA-256
        // hex digest, or "" when it is null or empty.
        cacheKeyGenerator
                .add("workbookId", response.workbook.getId())
                .add("isAuthoring", params.getIsAuthoring())
                .add("lastUpdatedAt", response.lastUpdatedAt) // Key changes if workbook changes
                .add("isOfflineMode", params.isOfflineMode)
                //if this is a dataalerts cached session, we don't want to reuse them
                .add("dataAlertViewId", (response.dataAlertViewId == null)?(null):(UUID.randomUUID().toString()))
                .add("dataserverPermissions", dataserverPermissionsHashCode)
                .add("capabilities", getHexEncodedCapability(response.allowedCapabilities))
                .add("unknownParamsHash", (params.unknownParams == null || params.unknownParams.isEmpty()) ? "" : DigestUtils.sha256Hex(params.unknownParams));

        // Only the URL override flags take part, and they are null when the request carries no
        // feature flag object.
        Map<String, Boolean> featureFlags = (params.vqlSessionFeatureFlags != null) ? params.vqlSessionFeatureFlags.getUrlOverrides() : null;
        addFeatureFlagsToCacheKey(cacheKeyGenerator, featureFlags);

        // This condition (tabs hidden, not authoring) is the one where updateViewsForResponse
        // sends only the target view as backendViews. The session is therefore specific to that
        // view, and its id must be part of the key.
        if (!response.workbook.getDisplayTabs() && !params.getIsAuthoring()) {
            cacheKeyGenerator.add("viewId", response.view.getId());
        }

        if (params.extractDraftId != null) {
            cacheKeyGenerator.add("extractDraftId", params.extractDraftId);
        }


        return cacheKeyGenerator;
    }

    /**
     * Works out the site and user, extends the request's cache key, checks that the user is on the
     * requested site, loads the response with or without the cache, and then adds per-request
     * permissions. It throws FailedAuthorizationException on a site mismatch or when no
     * capabilities are granted.
     */
    private FetchViewResponse fetchView(NormalWorkbookPayloadParams params, IAuthenticatedUser requestingUser)
            throws Exception
    {
        boolean isCacheEnabled = m_cachingEnabled;
        CacheKeyGenerator cacheKeyGenerator = params.getCacheKey();

        int siteId;
        String siteLuid;
        int userId;
        // Without a workgroup session, the site comes from SessionSite and the user is that site's
        // guest, so anonymous requests share the guest's cache entries.
        if (params.wgsession != null) {
            siteId = params.wgsession.getUser().getSiteId();
            siteLuid = requestingUser.getSiteLuid();
            userId = params.wgsession.getUser().getId();
        } else {
            // No session: fall back to the current site's guest user
            siteId = SessionSite.getSiteId();
            siteLuid = SessionSite.getSite().getLuid();
            userId = m_userService.getGuestUser(siteId).getId();
        }

        // The user id is part of the key, so a cached response, with its capability data, is never
        // served to a different user.
        cacheKeyGenerator.add("userId", userId);

        // With site isolation active, the site luid joins the key. If the luid is missing, this
        // call skips the cache and goes straight to the database and repository instead of using a
        // key that lacks the site.
        if (m_featureActivationService.isFeatureActive("VSMCacheSiteIsolation", siteId)) {
            if (siteLuid != null) {
                cacheKeyGenerator.add("siteLuid", siteLuid);
            } else {
                if (isCacheEnabled) {
                    isCacheEnabled = false;
                    m_logger.warn(String.format("Failed to retrieve siteLuid for siteId=%d, disabling WorkbookServiceCache for this call", siteId));
                }
            }
        }
        // This runs before any data is loaded, so a user authenticated to another site gets
        // nothing. On the guest path the SessionSite id must still equal the authenticated user's
        // site id.
        throwFailedAuthorizationExceptionIfMismatchedSiteId(requestingUser, siteId);

        if (params.extractDraftId != null) {
            cacheKeyGenerator.add("extractDraftId", params.extractDraftId);
        }

        FetchViewResponse res = isCacheEnabled ?
                fetchViewFromCache(requestingUser, params, cacheKeyGenerator) :
                fetchViewFromDBAndRepo(requestingUser, params);

        // Connection capabilities are looked up as the site's service process user.
        IAuthenticatedUser serviceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(siteId);
        // Connect permissions are recomputed on every call, cache hits included, and are looked up
        // for the requesting user's id on this workbook.
        res.dataserverPermissions = m_authorizationService.getConnectCapabilityForUserAndWorkbook(serviceProcessUser, requestingUser.getUserId(), res.workbook.getId());

        m_dataAlertService.applyDataAlertsEditingDialog(params, res);

        // fetchViewFromDBAndRepo returns early with no capabilities, and that case becomes an
        // authorization failure here.
        if (res.allowedCapabilities == null || res.allowedCapabilities.size() == 0) {
            throw new FailedAuthorizationException("Permission check failed");
        }

        return res;
    }

    /**
     * A null view gives null, which fetchViewFromCache treats as outdated.
     */
    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    @RequestMetrics
    private Date getCacheUpdatedAtForView(View view) {
        if (view == null) {
            return null;
        }
        return m_workbookService.getForCacheUpdatedAt(view.getId());
    }

    /**
     * A cached response is reused only when the view's stored forCacheUpdatedAt equals the
     * database value and the workbook temp file still exists. Otherwise the response is reloaded
     * and the entry replaced. Either way, lastUpdatedAt is recomputed before returning.
     */
    @RequestMetrics
    private FetchViewResponse fetchViewFromCache(IAuthenticatedUser authUser,
                                                 NormalWorkbookPayloadParams params,
                                                 CacheKeyGenerator<Object> cacheKeyGenerator)
            throws Exception
    {
        FetchViewResponse res = null;
        String cacheKey = cacheKeyGenerator.toKey();

        boolean missingOrStale = false;

        // The key string already holds the user, site and draft parts that fetchView added to the
        // request's key.
        Element cacheElement = m_workbookServiceCache.get(cacheKey);
        m_logger.debug("Cache Element retrieved. Key:" + cacheKey + "\nValue :" + cacheElement);

        if (cacheElement == null) {
            missingOrStale = true;
        } else {
            res = (FetchViewResponse) cacheElement.getObjectValue();
            Date forCacheUpdatedAt = getCacheUpdatedAtForView(res.view);

            // If the forCacheUpdatedAt value differs from what was cached,
            // then that indicates we need to either
            // 1) request the latest file from the repository and then
            // 2) update the workbook and views within the cache.

            boolean cacheIsNullOrOutdated = forCacheUpdatedAt == null ||
                    !forCacheUpdatedAt.equals(res.view.getForCacheUpdatedAt());

            // Temp files can disappear between requests, so an entry is treated as stale when its
            // file path is null or no longer exists.
            boolean workbookFileIsNullOrNonexistent =
                    res.workbookFileName == null || !new File(res.workbookFileName).exists();
            // Catch possiblity res.workbookFileName is already deleted or missing.
            if (cacheIsNullOrOutdated || workbookFileIsNullOrNonexistent) {
                missingOrStale = true;
                m_logger.info(String.format("workbook file '%1$s' is missing or stale", res.workbookFileName));
            }
        }

        if (missingOrStale) {
            // Because we have just missed the cache,
            // we now need to update whatever is in the cache.
            res = fetchViewFromDBAndRepo(authUser, params);
            // The stored response already includes this user's capabilities, and the user id in
            // the key keeps it to this user.
            m_workbookServiceCache.put(new Element(cacheKey, res));
        }
        else {
            // Refresh the cached workbook file's last modified time to the current time.
            new File(res.workbookFileName).setLastModified((new Date()).getTime());

            // Capabilities are per request, so they are recomputed even on a cache hit.
            res.allowedCapabilities = m_vizqlAuthorizationService.getCapabilitiesForVizViewing(authUser,
                                                                                               res.view.getId(),
                                                                                               params.getIsAuthoring());
        }

        // The last updated time is the latest of the workbook's and its views' update times.
        res.lastUpdatedAt = res.workbook.getUpdatedAt() != null ? res.workbook.getUpdatedAt().getTime() : 0;
        // Takes the latest time across the workbook and all views, ignoring null view times. For
        // example, workbook 1000 with views 1500 and null gives 1500; a null workbook time starts
        // the search at 0.
        for (View v : res.views) {
            Date update = v.getForCacheUpdatedAt();
            if (update != null && update.getTime() > res.lastUpdatedAt) {
                res.lastUpdatedAt = update.getTime();
            }
        }

        return res;
    }

    /**
     * allowedCapabilities must be non-null here, which fetchViewFromDBAndRepo ensures by returning
     * early. In the first branch, views and backendViews become the same list object, so anything
     * added to one later also appears in the other.
     */
    private void updateViewsForResponse(IAuthenticatedUser authUser,
                                        NormalWorkbookPayloadParams params,
                                        FetchViewResponse response,
                                        View targetView) {
        boolean canDownload = response.allowedCapabilities.contains(Cap.export_xml);
        // When are we sending more than the targetView to VizQL?
        //  - when displaying a tabbed workbook without a specific view id
        //  - when the user is authoring and has export_xml permission
        if ((response.workbook.getDisplayTabs() && params.viewId == null) ||
 (params.getIsAuthoring() && canDownload)) {
            response.views = getViewInfoFromWorkbook(response);
            response.backendViews = response.views;
        } else {
            // In this branch backendViews gets only the target view, while views starts with the
            // target and then adds other sheets the user can read.
            List<View> allViews = getViewInfoFromWorkbook(response);
            response.views.add(targetView);
            response.backendViews.add(targetView);
            // Runs one capability lookup per other view. The target is skipped because it was
            // already added without a read check.
            for (View v : allViews) {
                if (v.getId().equals(targetView.getId())) {
                    // We already added the target view
                    continue;
                }
                // filter out any views the user doesn't have read permission for
                Set<Cap> caps = m_vizqlAuthorizationService.getCapabilitiesForVizViewing(authUser, v.getId(), params.getIsAuthoring());
                if (caps.contains(Cap.read))
                    response.views.add(v);
            }
        }
    }

    /**
     * Loads every view of response.workbook, so response.workbook must already be set.
     */
    @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    private List<View> getViewInfoFromWorkbook(FetchViewResponse response) {
        return m_workbookDao.getViewInfo(response.workbook);
    }

    /**
     * Lookup order: an authoring sheet by name inside its workbook, then the viewId, then the
     * repository URL built from workbook and sheet names. For example, workbookName "Sales" and
     * sheetName "Map" give "Sales/sheets/Map". If the authoring name lookup fails, the view is
     * flagged as a hidden sheet and the later lookups supply the real view.
     */
    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    private FetchViewResponse fetchViewFromDb(IAuthenticatedUser authUser,
                                              NormalWorkbookPayloadParams params)
            throws MissingDataException
    {
        IView view = null;;
        String errInfo = "";
        boolean isAuthoringHiddenSheet = false;
        // When authoring, look the sheet up by name first
        if (params.getIsAuthoring() && params.authoringSheet != null) {
            view = getViewByNameAfterFindingWorkbook(authUser, params);

            if (view == null) {
                // Handle authoring hidden sheet only if all other lookups fail
                isAuthoringHiddenSheet = true;
            }
        }

        if (view == null) {
            if (params.viewId != null) {
                view = findViewById(authUser, params.viewId);

                // errInfo is used only in the exception message, and it records which of the two
                // lookups failed.
                errInfo = String.format("ViewId = %s", params.viewId.toString());
            } else {
                String repoUrl = params.workbookName + "/sheets/" + params.sheetName;

                view = findViewByRepoUrl(authUser, repoUrl);

                errInfo = String.format("Repository URL = %s", repoUrl);
            }
        }

        if (view == null) {
            throw new MissingDataException("Could not find view with info: " + errInfo,
                    new ServerStatusInfo(
                            new TableauErrorCode(381923720),
                            TableauErrorSource.NeedsClassification,
                            TableauStatusCode.UNKNOWN));
        }
        return new FetchViewResponse(view, isAuthoringHiddenSheet);
    }

    @RequestMetrics
    @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    private IView getViewByNameAfterFindingWorkbook(IAuthenticatedUser authUser,
                                                    NormalWorkbookPayloadParams params)
    {
        IView view = null;
        Workbook wbk = m_workbookDao.findByRepositoryUrl(params.workbookName,
                SessionSite.getSiteId());
        if (wbk != null) {
            view = m_workbookService.findViewByNameAndWorkbook(authUser,
                    params.authoringSheet, wbk.getId());
        }

        return view;
    }

    @RequestMetrics
    private IView findViewByRepoUrl(IAuthenticatedUser authUser, String repoUrl)
    {
        return m_workbookService.getView(authUser, repoUrl);
    }

    @RequestMetrics
    private IView findViewById(IAuthenticatedUser authUser, int viewId)
    {
        return m_workbookService.getView(authUser, viewId);
    }

    /**
     * Order matters. Capabilities are checked before any more loading, the view lists are built
     * before the hidden sheet is swapped in, and the workbook file is downloaded last. When no
     * capabilities are granted, the response returns without view options, views or a file.
     */
    @RequestMetrics
    private FetchViewResponse fetchViewFromDBAndRepo(IAuthenticatedUser authUser,
                                                     NormalWorkbookPayloadParams params)
            throws Exception
    {
        final FetchViewResponse response = fetchViewFromDb(authUser, params);
        response.allowedCapabilities = m_vizqlAuthorizationService.getCapabilitiesForVizViewing(
                authUser, response.view.getId(), params.getIsAuthoring());

        // Without any capabilities there is nothing more to load
        if ((response.allowedCapabilities == null) || (response.allowedCapabilities.size() == 0)) {
            return response;
        }

        response.viewOptions = RequestMetricsWrappers.getViewOptionsForWorkbook(m_viewOptionService, response.workbook);
        updateViewsForResponse(authUser, params, response, response.view);

        // The substitute view is appended after the lists are built. When views and backendViews
        // are the same list, it lands in both. Capabilities were computed for the real view.
        if (response.authoringHiddenSheet) {
            // Hide the actually opened sheet because it is hidden from the user
            View fakeView = View.createHiddenSheetView(response.view, params.authoringSheet);
            response.view = fakeView;

            response.views.add(fakeView);
        }

        // Is it extract draft?
        if (params.extractDraftId != null &&
                extractDraftExisting(params.wgsession.getUserId(), params.extractDraftId)) {
            downloadExtractDraftTwb(params, response);
        }
        else {
            downloadTwbFromRepository(response);
        }

        return response;
    }

    /**
     * Returns false only when not authoring or when the session user owns the workbook. Every case
     * it cannot decide (no session user, no response, no owner id) returns true. For example,
     * owner 7 with session user 7 gives false; session user 8 gives true.
     */
    protected boolean mustClearUserPasswordIfNotPasswordOwner(boolean isAuthoring,
                                                              ISession wgsession,
                                                              final FetchViewResponse response)
    {
        if (!isAuthoring)
        {
            return false;
        }

        IUser sessionUser = wgsession != null ? wgsession.getUser() : null;
        if (sessionUser == null)
        {
            return true; // require removing password to be safe
        }

        if (response == null)
        {
            return true;
        }

        if (response.workbookOwnerId == null)
        {
            return true;
        }

        return !response.workbookOwnerId.equals(sessionUser.getId());
    }

    /**
     * Acts only when custom OAuth is enabled through TSM for the first connection type. The
     * workbook file is rewritten once for each of the two connection types named here, and
     * workbookFileName then points to the final file. On an IOException the error is logged and
     * the earlier file name stays.
     */
    private void enableEditingByNonAuthorWithOAuthDataSource(final FetchViewResponse response) {
        if (!OAuthSessionAction.IsCustomOAuthEnabledViaTsm("bigquery")) {
            return;
        }
        try {
            File edited = m_dataConnectionService.designateCustomOAuth(new File(response.workbookFileName), "bigquery");
            edited = m_dataConnectionService.designateCustomOAuth(edited, "google-sheets");
            response.workbookFileName = edited.getAbsolutePath();
            if (m_logger.isDebugEnabled()) {
                m_logger.debug("Updated workbook to use the custom OAuth flow for editing. Workbook temp file is " + response.workbookFileName);
            }
        } catch (IOException e) {
            m_logger.error("Exception while designating custom OAuth connections", e);
        }
    }

    @RequestMetrics
    private void downloadTwbFromRepository(FetchViewResponse fvr)
            throws MissingDataException
    {
        Workbook wb = fvr.workbook;
        // Reduced data is used if either id is present. For example, reducedDataId "abc" with no
        // extract id copies "abc" through the "workbook_reduced" access. An extract id with no
        // reducedDataId leaves sosId null, so that id is fetched from the repository instead.
        boolean useReducedData = (wb.getRepositoryExtractDataId() != null) || (wb.getReducedDataId() != null);
        Long repoId = useReducedData ? wb.getRepositoryExtractDataId() : wb.getRepositoryDataId();
        String sosId = useReducedData ? wb.getReducedDataId() : wb.getDataId();
        String sosType = useReducedData ? "workbook_reduced" : "workbook";
        IAccess access = (sosId != null) ? m_registry.getAccess(sosType) : null;

        File wbFile;
        try {
            // The temp file is created before the copy, so its path is recorded on the response
            // even if the copy then fails.
            wbFile = File.createTempFile("repoItem", ".tmp");
        } catch (IOException e) {
            throw new MissingDataException(
                    "Failed to create temp file",
                    new ServerStatusInfo(
                            new TableauErrorCode(1877421525),
                            TableauErrorSource.NeedsClassification,
                            TableauStatusCode.UNKNOWN));
        }

        // Used only for the log line, and it names whichever source the download will use.
        String repoDataId = (access != null) ? sosId : String.valueOf(repoId);
        fvr.workbookFileName = wbFile.getAbsolutePath();
        m_logger.info(String.format("downloading workbook file '%1$s' to '%2$s'", repoDataId, fvr.workbookFileName));
        if (access != null) {
            if (!access.copyFile(sosId, wbFile)) {
                throw new MissingDataException(
                        "Could not get SOS data with dataId: " + sosId,
                        new ServerStatusInfo(
                                new TableauErrorCode(-864109259),
                                TableauErrorSource.NeedsClassification,
                                TableauStatusCode.UNKNOWN));
            }
        } else {
            try {
                RequestMetricsWrappers.getFile(m_repositoryService, wbFile.getAbsolutePath(), repoId);
            } catch (RepositoryException ex) {
                throw new MissingDataException(
                        "Could not get repo data with dataId: " + repoId,
                        new ServerStatusInfo(
                                new TableauErrorCode(2043332821),
                                TableauErrorSource.NeedsClassification,
                                TableauStatusCode.UNKNOWN), ex);
            }
        }
    }

    /**
     * Looks up the operation by draft id and session user, which requires wgsession to be
     * non-null. It throws NotFoundException when there is no match, and each caller repeats the
     * lookup.
     */
    private IExtractOperation getExtractOperation(NormalWorkbookPayloadParams params) {
        IExtractOperation op = m_extractOperationService.findByIdAndUser(
                params.extractDraftId,
                params.wgsession.getUserId());
        if (op == null) {
            throw new NotFoundException(ExtractApiErrorCode.EXTRACT_OPERATION_NOT_FOUND);
        }
        return op;
    }

    private String getKeychainFromExtractDraft(NormalWorkbookPayloadParams params) {
        IExtractOperation op = getExtractOperation(params);
        return m_encryptedAttributesService.decryptAttribute(op.getEmbeddedAndAssetKey()).getPlainText();
    }

    private String getExtractsDescriptorFromExtractDraft(NormalWorkbookPayloadParams params) {
        IExtractOperation op = getExtractOperation(params);
        // An operation without stored extracts gives null, the same descriptor that normal
        // workbooks pass.
        Optional<ExtractStorageItemSet> extracts = m_extractOperationService.getExtractsUsedByOperation(op.getId());
        return extracts.map(set -> set.toLocator().getExtractsDescriptorForEncryption()).orElse(null);
    }

    /**
     * Draft documents are always read through the "workbook_reduced" access. The path of the
     * returned file replaces workbookFileName.
     */
    private void downloadExtractDraftTwb(NormalWorkbookPayloadParams params, FetchViewResponse fvr) {
        IExtractOperation op = getExtractOperation(params);
        m_logger.info("loading extract draft id={} for workbook id={} '{}' from sosId={}",
                op.getId(), fvr.workbook.getId(), params.workbookName, op.getDocumentDataId());
        IAccess access = m_registry.getAccess("workbook_reduced");
        fvr.workbookFileName = access.copyFile(op.getDocumentDataId()).getAbsolutePath();
    }

    /**
     * A non-throwing existence check, so fetchViewFromDBAndRepo can fall back to the published
     * file.
     */
    private boolean extractDraftExisting(int userId, int extractDraftId) {
        IExtractOperation op = m_extractOperationService.findByIdAndUser(extractDraftId, userId);
        return op != null;
    }

    /**
     * siteId comes from the session user, or from SessionSite for guests, and must match the
     * authenticated user's own site.
     */
    private void throwFailedAuthorizationExceptionIfMismatchedSiteId(IAuthenticatedUser user, int siteId) throws FailedAuthorizationException
    {
        if (siteId != user.getSiteId()) {
            throw new FailedAuthorizationException("User is not authenticated to the requested site");
        }
    }
}
