/*
 * Manages the OAuth clients registered for the calling user's site, gated by the
 * SiteLevelOAuthClient feature flag. When the flag is off, every public method logs and returns an
 * empty list, null or nothing. Writes require a site or system admin, while the reads make no
 * admin check. The batch add calls the private single-add step for each config; that step encrypts
 * the secret, persists an entity through the DAO and records success or failure per item. Reads
 * wrap entities in OAuthClient views, and a lookup with an instance URL can fall back to a client
 * stored without one.
 */
package com.elverel.domain.oauthconnections;

import com.google.common.base.Strings;
import com.vallalor.core.config.IAppConfig;
import com.elverel.core.FeatureFlags;
import com.elverel.core.encryption.IEncryptedAttributesService;
import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.LocalizationInfo;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.oauthconnections.dao.IOAuthClientDao;
import com.elverel.domain.oauthconnections.entity.OAuthClientEntity;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.auth.EncryptedAttribute;
import com.elverel.nativeapi.dll.OAuthSessionAction;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
public class OAuthClientService implements IOAuthClientService {
    protected final Logger m_logger = LoggerFactory.getLogger(OAuthClientService.class);
    private final IAppConfig m_app;
    private final IOAuthClientDao m_oauthClientDao;
    private final ILocalizedStrings m_localizedStrings;
    private final IEncryptedAttributesService m_encryptedAttributesService;

    /**
     * Feature flag name checked at the start of each public method; the log text also shows it as
     * features.<name>.
     */
    private static final String SITE_LEVEL_OAUTH_CLIENT = "SiteLevelOAuthClient";

    @Autowired
    public OAuthClientService(IAppConfig app, IOAuthClientDao oauthClientDao,
        IEncryptedAttributesService encryptedAttributesService, ILocalizedStrings localizedStrings) {
        m_app = app;
        m_oauthClientDao = oauthClientDao;
        m_encryptedAttributesService = encryptedAttributesService;
        m_localizedStrings = localizedStrings;
    }

    /**
     * Replaces any client stored for the same site, class and instance URL, then builds and
     * persists a new one and returns its id. It throws InvalidParameterException with a localized
     * message when the class is not an OAuth data source type. The batch caller turns any
     * exception into a failed result.
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    private int addOAuthClient(IAuthenticatedUser user, String dbClass, String instanceUrl, String clientId, String clientSecret, String redirectUri, LocalizationInfo localizationInfo) {
        // A match is deleted first, so adding the same site, class and URL twice leaves the newer
        // client in place of the older one.
        OAuthClientEntity existingEntity = m_oauthClientDao.get(user.getSiteId(), dbClass, instanceUrl);
        if (existingEntity != null) {
            m_logger.info("Deleting the existing matching OAuth Client before adding a new one.");
            m_oauthClientDao.deleteById(existingEntity.getId());
        }
        OAuthClientEntity entity = new OAuthClientEntity();
        entity.setSiteId(user.getSiteId());

        // The native library decides which database classes count as OAuth types. Any other class
        // is rejected, and the class name is put into the message.
        boolean isOAuth = OAuthSessionAction.IsOAuthDsType(dbClass);
        if (!isOAuth) {
            throw new InvalidParameterException(CommonErrorCode.UNEXPECTED_PARAMETER_VALUE,
                    m_localizedStrings.get("errors.oauth.invalid_oauth_class", new LanguageCode(localizationInfo.getLanguageCode()), new Object[]{dbClass}));
        }
        entity.setDbClass(dbClass);

        // A null or empty URL is not written, so the entity keeps its default instance URL.
        if (!Strings.isNullOrEmpty(instanceUrl)) {
            entity.setInstanceUrl(instanceUrl);
        }

        entity.setClientId(clientId);
        entity.setRedirectUri(redirectUri);

        // The plain secret is never set on the entity; only the encrypted attribute returned here
        // is stored.
        EncryptedAttribute encryptedSecret = m_encryptedAttributesService.encryptAttribute(clientSecret);
        entity.setClientSecretAndAssetKey(encryptedSecret);

        m_oauthClientDao.persist(entity);

        return entity.getId();
    }

    /**
     * Adds each config in input order and returns one result per config in the same order. It
     * returns an empty list when the flag is off. It throws PermissionDeniedException for
     * non-admins before anything is added.
     */
    @Override
    public List<IAddOAuthClientResult> addOAuthClients(IAuthenticatedUser user, LocalizationInfo localizationInfo, List<IOAuthClientConfig> oauthClients) {
        List<IAddOAuthClientResult> result = new ArrayList<>();
        if (!FeatureFlags.isFeatureFlagSet(m_app, SITE_LEVEL_OAUTH_CLIENT)) {
            m_logger.info("features." + SITE_LEVEL_OAUTH_CLIENT + " is disabled, request will not be completed. ");
            return result;
        }
        // The permission check comes after the flag check, so with the flag off a non-admin gets
        // an empty list rather than an exception.
        if (!user.isSiteAdmin() && !user.isSystemAdmin()) {
            // unlike the getter this should fail if the caller is not an admin
            throw new PermissionDeniedException(
                CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                "User " + user.getName() + " must be a siteadmin/serveradmin to add oauth client"
            );
        }

        ListIterator<IOAuthClientConfig> iter = oauthClients.listIterator();
        while (iter.hasNext()) {
            IOAuthClientConfig config = iter.next();
            // A failure on one config is caught and recorded, and the configs after it are still
            // attempted. For example, three configs where the second has a non-OAuth class give
            // ids [a, -1, c]. The second result carries the localized error message.
            try {
                int id = addOAuthClient(user, config.getDbClass(), config.getInstanceUrl(), config.getClientId(), config.getClientSecret(), config.getRedirectUri(), localizationInfo);
                result.add(new AddOAuthClientResult(id));
            } catch (Exception ex) {
                m_logger.info("Failed to add OAuthClient (DbClass: " + config.getDbClass() + "). " + ex.getMessage());
                // The id -1 marks failure. The exception message becomes the error text and is
                // null if the exception had no message.
                result.add(new AddOAuthClientResult(-1, ex.getMessage()));
            }
        }

        return result;
    }

    /**
     * Returns the client for the user's site, class and instance URL. It returns null when the
     * flag is off or no client matches.
     */
    @SuppressWarnings("squid:S1166")
    @Transactional
    @Override
    public IOAuthClient getOAuthClient(IAuthenticatedUser user, String dbClass, String instanceUrl) {
        if (!FeatureFlags.isFeatureFlagSet(m_app, SITE_LEVEL_OAUTH_CLIENT)) {
            m_logger.info("features." + SITE_LEVEL_OAUTH_CLIENT + " is disabled, request will not be completed. ");
            return null;
        }
        OAuthClientEntity entity = m_oauthClientDao.get(user.getSiteId(), dbClass, instanceUrl);
        // The fallback runs only when a non-empty URL was given and found no match. A lookup with
        // URL U and no client for U retries with a null URL and returns a client stored without a
        // URL for that class, if there is one.
        if (entity == null && !Strings.isNullOrEmpty(instanceUrl)) {
            // no client matches the given instance URL, so look up one without an instance URL
            m_logger.info("Falling back to erase instanceUrl and get oauthClient again");
            entity = m_oauthClientDao.get(user.getSiteId(), dbClass, null);
        }
        return entity == null ? null : new OAuthClient(entity);
    }

    /**
     * Returns all clients for this class on the user's site. The list is empty when the flag is
     * off or the DAO returns null.
     */
    @Transactional
    @Override
    public List<IOAuthClient> getOAuthClientsByUserSiteAndDbClass(IAuthenticatedUser user, String dbClass) {
        if (!FeatureFlags.isFeatureFlagSet(m_app, SITE_LEVEL_OAUTH_CLIENT)) {
            m_logger.info("features." + SITE_LEVEL_OAUTH_CLIENT + " is disabled, request will not be completed. ");
            return new ArrayList<>();
        }
        return constructOAuthClientlist(m_oauthClientDao.getByDbClass(user.getSiteId(), dbClass));
    }

    /**
     * Works like the class lookup, but returns clients of every class on the user's site.
     */
    @Transactional
    @Override
    public List<IOAuthClient> getOAuthClientsForUserSite(IAuthenticatedUser user) {
        if (!FeatureFlags.isFeatureFlagSet(m_app, SITE_LEVEL_OAUTH_CLIENT)) {
            m_logger.info("features." + SITE_LEVEL_OAUTH_CLIENT + " is disabled, request will not be completed. ");
            return new ArrayList<>();
        }
        return constructOAuthClientlist(m_oauthClientDao.getBySite(user.getSiteId()));
    }

    /**
     * Deletes one client by id, but only if it belongs to the caller's site. An unknown id, or one
     * from another site, is logged and ignored instead of thrown. The method is admin-only and
     * does nothing when the flag is off.
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    @Override
    public void removeOAuthClientById(IAuthenticatedUser user, int id) {
        if (!FeatureFlags.isFeatureFlagSet(m_app, SITE_LEVEL_OAUTH_CLIENT)) {
            m_logger.info("features." + SITE_LEVEL_OAUTH_CLIENT + " is disabled, request will not be completed. ");
            return;
        }
        if (!user.isSiteAdmin() && !user.isSystemAdmin()) {
            // unlike the getter this should fail if the caller is not an admin
            throw new PermissionDeniedException(
                CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                "User " + user.getName() + " must be a siteadmin/serveradmin to remove the oauth client"
            );
        }
        // The site's list is scanned first, so an id outside the caller's site is never passed to
        // deleteById.
        List<OAuthClientEntity> siteEntities = m_oauthClientDao.getBySite(user.getSiteId());
        if (siteEntities != null) {
            for (OAuthClientEntity entity : siteEntities) {
                if (entity.getId() == id) {
                    m_oauthClientDao.deleteById(id);
                    return;
                }
            }
        }
        m_logger.info("No OAuth Client with id " + id + " found on the user's site, nothing removed.");
    }

    /**
     * Deletes every client on the caller's site in one DAO call. The method is admin-only and does
     * nothing when the flag is off.
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    @Override
    public void removeOAuthClientsForUserSite(IAuthenticatedUser user) {
        if (!FeatureFlags.isFeatureFlagSet(m_app, SITE_LEVEL_OAUTH_CLIENT)) {
            m_logger.info("features." + SITE_LEVEL_OAUTH_CLIENT + " is disabled, request will not be completed. ");
            return;
        }
        if (!user.isSiteAdmin() && !user.isSystemAdmin()) {
            // unlike the getter this should fail if the caller is not an admin
            throw new PermissionDeniedException(
                CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                "User " + user.getName() + " must be a siteadmin/serveradmin to remove oauth clients"
            );
        }

        m_oauthClientDao.removeBySite(user.getSiteId());
    }

    /**
     * Wraps each entity in an OAuthClient view. A null DAO result is treated as empty, so the
     * getters always return a non-null list.
     */
    private List<IOAuthClient> constructOAuthClientlist(List<OAuthClientEntity> oAuthClientEntities) {
        List<IOAuthClient> result = new ArrayList<>();
        if (oAuthClientEntities != null) {
            for (OAuthClientEntity entity : oAuthClientEntities) {
                result.add(new OAuthClient(entity));
            }
        }
        return result;
    }
}
