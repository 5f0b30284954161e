/*
 * Answers authorization lookups for collections by delegating to ICollectionsService as the
 * service process user. Each site-scoped lookup first checks that collections are deployed and
 * active for the site. It then obtains the process user for that site, calls the collections
 * service and wraps any ICollection results in AuthorizableCollection. A disabled feature surfaces
 * as FeatureNotEnabledException before any service call, while a missing single result comes back
 * as null rather than as an exception.
 */
package com.elverel.domain.collections;

import com.vallalor.core.config.IAppConfig;
import com.elverel.core.FeatureFlags;
import com.elverel.core.spring.ConditionalOnAppConfiguration;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.AuthorizableType;
import com.elverel.domain.exceptions.FeatureNotEnabledException;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.search.ISearchServiceItem;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Registered as a Spring service subject to the features.DeployCollections configuration
 * condition.
 */
@Service
@ConditionalOnAppConfiguration(key="features.DeployCollections")
public class CollectionsAuthorizableDao implements ICollectionsAuthorizableDao {

    @Autowired
    public CollectionsAuthorizableDao(final IAppConfig appConfig,
                                      final ICollectionsService collectionsService,
                                      final IAuthorizationService authorizationService,
                                      final IFeatureActivationService featureActivationService) {
        m_appConfig = appConfig;
        m_collectionsService = collectionsService;
        m_authorizationService = authorizationService;
        m_featureActivationService = featureActivationService;
    }

    public Class<IAuthorizableCollection> getEntityClass() {
        return IAuthorizableCollection.class;
    }
    
    public AuthorizableType getAuthorizableType() {
        return AuthorizableType.Collection;
    }

    /**
     * Returns only the ids of the collections the service gives back for the requested ids. The
     * input collection is copied into a List because the service call takes one.
     */
    public List<Integer> getExistingResourceIds(int siteId, java.util.Collection<Integer> ids) {
        verifyCollectionsEnabledFeatureFlag(siteId);
        final IAuthenticatedUser user = m_authorizationService.getAuthenticatedServiceProcessUser(siteId);
        final List<Integer> idsI = ids.stream().collect(Collectors.toList());
        return m_collectionsService.getCollectionsByIds(user, idsI)
                .stream()
                .map(ISearchServiceItem::getId)
                .collect(Collectors.toList());
    }

    @Override
    public List<Integer> findIdsByLuids(int siteId, List<UUID> luids) {
        verifyCollectionsEnabledFeatureFlag(siteId);
        final IAuthenticatedUser user = m_authorizationService.getAuthenticatedServiceProcessUser(siteId);
        // UUIDs are passed to the service in their standard hyphenated string form.
        final List<String> luidss = luids.stream().map(UUID::toString).collect(Collectors.toList());
        return m_collectionsService.getCollectionIdsByLuids(user, luidss);
    }

    @Override
    public AuthorizableCollection findByLuid(int siteId, String luid) {
        verifyCollectionsEnabledFeatureFlag(siteId);
        final IAuthenticatedUser user = m_authorizationService.getAuthenticatedServiceProcessUser(siteId);
        // Looks up a one-element list and keeps the first match, returning null when the service
        // finds none.
        final List<String> luids = Arrays.asList(luid);
        final ICollection collection = m_collectionsService.getCollectionsByLuids(user, luids).stream().findFirst().orElse(null);
        return collection == null ? null : new AuthorizableCollection(collection);
    }

    @Override
    public AuthorizableCollection findBySiteIdAndId(int siteId, int id) {
        verifyCollectionsEnabledFeatureFlag(siteId);
        final IAuthenticatedUser user = m_authorizationService.getAuthenticatedServiceProcessUser(siteId);
        final List<Integer> ids = Arrays.asList(id);
        // Follows the same single-id pattern as findByLuid, but goes through
        // getCollectionsByIdsFromSource.
        final ICollection collection = m_collectionsService.getCollectionsByIdsFromSource(user, ids)
                .stream()
                .findFirst()
                .orElse(null);
        return collection == null ? null : new AuthorizableCollection(collection);
    }

    /**
     * Takes no site id. It uses the process user obtained without a site, runs no feature-flag
     * check, and wraps every collection returned.
     */
    public List<IAuthorizableCollection> findByIds(java.util.Collection<Integer> ids) {
        final IAuthenticatedUser user = m_authorizationService.getAuthenticatedServiceProcessUser();
        final List<Integer> idsI = ids.stream().collect(Collectors.toList());
        return m_collectionsService.getCollectionsByIdsFromSource(user, idsI)
            .stream()
            .map(AuthorizableCollection::new)
            .collect(Collectors.toList());
    }

    /**
     * Checks the deployment-wide flag first, then per-site activation, and the first one that
     * fails throws FeatureNotEnabledException naming that flag. For example, a deployed but
     * inactive site fails with EnableCollectionFeatures.
     */
    private void verifyCollectionsEnabledFeatureFlag(int siteId) {
        if (!FeatureFlags.isFeatureFlagSet(m_appConfig, "DeployCollections")) {
            throw new FeatureNotEnabledException("DeployCollections");
        }
        if (!m_featureActivationService.isFeatureActive("EnableCollectionFeatures", siteId)) {
            throw new FeatureNotEnabledException("EnableCollectionFeatures");
        }
    }

    private final IAppConfig m_appConfig;
    private final ICollectionsService m_collectionsService;
    private final IAuthorizationService m_authorizationService;
    private final IFeatureActivationService m_featureActivationService;
}
