package com.elverel.domain.vql;

import com.google.common.annotations.VisibleForTesting;
import com.vallalor.core.config.IAppConfig;
import com.elverel.core.encryption.IEncryptedAttributesService;
import com.elverel.core.localization.IInternationalizationService;
import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.data.caching.policies.service.ICachingPoliciesService;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.datasources.IDatasourceEmbeddedAndAssetKeyProvider;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.content.workbooks.IWorkbookEmbeddedAndAssetKeyProvider;
import com.elverel.domain.exceptions.WorkbookNotFoundException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.extracts.storage.IExtractStorageService;
import com.elverel.domain.keychain.IKeychainService;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IGroupService;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;

import java.util.function.BiFunction;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Class that orchestrates the creation of a transient session handle.
 */
@Component
@VisibleForTesting
public class TransientSessionFactory implements ITransientSessionFactory {

    private final IAppConfig                                  m_appConfig;
    private final IUserService                                m_userService;
    private final IInternationalizationService                m_i18nService;
    private final IAuthorizationService                       m_authorizationService;
    private final IGroupService                               m_groupService;
    private final IKeychainService                            m_keychainService;
    private final ILocalizedStrings                           m_localizedStrings;
    private final IWorkbookEmbeddedAndAssetKeyProvider        m_workbookEmbeddedAndAssetKeyProvider;
    private final IDatasourceEmbeddedAndAssetKeyProvider      m_datasourceEmbeddedAndAssetKeyProvider;
    private final IEncryptedAttributesService                 m_encryptedAttributesService;
    private final ISiteService                                m_siteService;
    private final IExtractStorageService                      m_extractStorageService;
    private final ICachingPoliciesService                     m_cachingPoliciesService;

    @Autowired
    @VisibleForTesting
    public TransientSessionFactory(final IAppConfig appConfig,
                                   final IUserService userService,
                                   final IInternationalizationService i18nService,
                                   final IAuthorizationService authorizationService,
                                   final IGroupService groupService,
                                   final IKeychainService keychainService,
                                   final ILocalizedStrings localizedStrings,
                                   final IWorkbookEmbeddedAndAssetKeyProvider workbookEmbeddedAndAssetKeyProvider,
                                   final IDatasourceEmbeddedAndAssetKeyProvider datasourceEmbeddedAndAssetKeyProvider,
                                   final IEncryptedAttributesService encryptedAttributesService,
                                   final ISiteService siteService,
                                   final IExtractStorageService extractStorageService,
                                   @Lazy final ICachingPoliciesService cachingPoliciesService){
        m_appConfig = appConfig;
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
     * Creates a new TransientSessionHandle with all services initialized
     * @return Instance of handle with all services initialized
     */
    private TransientSessionHandle create(){
        // Every call returns a new handle that shares this factory's injected services. The handle
        // has no user or site yet, and each public create overload calls exactly one init variant
        // on it before handing it out.
        final TransientSessionHandle handle = new TransientSessionHandle(m_appConfig,
                                                                         m_userService,
                                                                         m_i18nService,
                                                                         m_authorizationService,
                                                                         m_groupService,
                                                                         m_keychainService,
                                                                         m_localizedStrings,
                                                                         m_workbookEmbeddedAndAssetKeyProvider,
                                                                         m_datasourceEmbeddedAndAssetKeyProvider,
                                                                         m_encryptedAttributesService,
                                                                         m_siteService,
                                                                         m_extractStorageService,
                                                                         m_cachingPoliciesService);
        return handle;
    }


    /**
     * Creates the transient session handle with the given site
     * @param siteId - site that the handle will be for
     * @return handle of transient session with given site
     */
    public ITransientSessionHandle create(final int siteId){
        final TransientSessionHandle handle = create();
        // Initialized with only a site id, so the handle is not tied to any user.
        handle.init(siteId);
        return handle;
    }


    /**
     * Creates a transient session handle with the given user and session id from the cookie.
     * @param user - the user the handle will be for
     * @param cookieWorkgroupSessionId - session id from the cookie, may be null
     * @return Instance of handler for the given parameters
     */
    public ITransientSessionHandle create(final IUser user,
                                          final String cookieWorkgroupSessionId){
        final TransientSessionHandle handle = create();
        // cookieWorkgroupSessionId may be null, as the javadoc allows, and is passed through
        // unchanged.
        handle.init(user, cookieWorkgroupSessionId);
        return handle;
    }


    public ITransientSessionHandle create(final IUser user){
        final TransientSessionHandle handle = create();
        // Same as create(user, null) except that it goes through the single-argument init
        // overload.
        handle.init(user);
        return handle;
    }


    /**
     * Creates a handle with the given authenticated user.
     */
    public ITransientSessionHandle create(final IAuthenticatedUser authUser){
        final TransientSessionHandle handle = create();
        // Uses a user that has already been authenticated, with no session id given separately.
        handle.init(authUser);
        return handle;
    }


    /**
     * Creates the transient session handler, but requires that a function be given to fetch the workbook using the caller's proper
     * credentials. The handle is created for the owner of the workbook
     * @param user - user to get the transient session for (should be logged in user)
     * @param workbookRepositoryUrl - the repository URL of the workbook that will need rendered
     * @param getWorkbook - BiFunction that gets the workbook for a user with given repository URL or null if not found
     * @return ITransientSessionHandler for the owner of the workbook with the given repository url
     * @throws WorkbookNotFoundException if the workbook can't be found
     */
    @Transactional( rollbackFor = Exception.class, propagation = Propagation.REQUIRED )
    public ITransientSessionHandle createInTransaction(final IAuthenticatedUser user,
                                                       final String workbookRepositoryUrl,
                                                       final BiFunction< IAuthenticatedUser, String, IWorkbook > getWorkbook){
        // Get the workbook using the caller's permissions
        final IWorkbook workbook = getWorkbook.apply( user, workbookRepositoryUrl );
        // getWorkbook runs with the caller's own permissions, so a workbook the caller cannot see
        // comes back as null in the same way as a missing one. Both cases throw. Because the
        // method is @Transactional with rollbackFor = Exception.class, this exception and any
        // failure in the owner lookup roll the transaction back. The owner is then looked up as
        // the caller, with user-visibility exceptions wrapped by CheckedExceptionHandler. The
        // handle returned is for the owner, not the caller, and it is created with a null session
        // id.
        if( workbook == null ){
            // The message includes the repository URL exactly as the caller gave it.
            throw new WorkbookNotFoundException( CommonErrorCode.WORKBOOK_NOT_FOUND,
                                                 "Workbook with URL " + workbookRepositoryUrl + " could not be found." );
        }
        // Get the workbook's owner
        final IUser owner = CheckedExceptionHandler.wrapUserVisibilityException( () -> m_userService.getUserForId( user, workbook.getOwnerId() ) );
        // Create a handle for the workbook's owner
        return create( owner, null );
    }
}
