/*
 * Adapts the collections service to the content sync IOriginalService contract, so collections can
 * be paged, counted, versioned and reindexed as sync originals. Each method makes a single call to
 * the injected ICollectionsService, and the site identifier and content type name arguments are
 * never passed on.
 */
package com.elverel.domain.collections;

import com.vallalor.core.config.IAppConfig;
import com.vallalor.sites.SiteIdentifier;
import com.elverel.core.spring.ConditionalOnAppConfiguration;
import com.elverel.domain.authorization.IAuthorizationService;

import java.util.Set;

import javax.annotation.Nullable;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import tableau.content.sync.IOriginal;
import tableau.content.sync.IOriginalService;
import tableau.content.sync.IPage;

/**
 * Registered as the bean named "collection", with its creation gated by
 * ConditionalOnAppConfiguration on the features.DeployCollections key.
 */
@Component("collection")
@ConditionalOnAppConfiguration(key = "features.DeployCollections")
public class OriginalCollectionService implements IOriginalService
{

    @Autowired
    public OriginalCollectionService( IAuthorizationService authorizationService, ICollectionsService collectionsService, IAppConfig app  )
    {
        m_collectionsService = collectionsService;
        m_authorizationService = authorizationService;
        m_app = app;
    }

    @Override
    public IPage<IOriginal> getOriginals( @Nullable SiteIdentifier siteIdentifier, int maxItems )
    {
        // The collections service builds the page from its sync tokens, with maxItems passed
        // through unchanged.
        return m_collectionsService.getSyncTokens( maxItems );
    }

    @Override
    public void reindexOriginals( @Nullable SiteIdentifier siteIdentifier, Set<Long> contentIds )
    {
        m_collectionsService.reindexCollectionsByIdsForContentExploration( contentIds );
    }

    @Override
    public int getCurrentVersion(String contentTypeName) {
        return m_collectionsService.getSearchableCollectionVersion();
    }

    @Override
    public int getTotalItemsCount() {
        return m_collectionsService.getTotalCollectionsAcrossAllSites();
    }

    @Override
    public int reindexOriginalsForSite(long siteId) {
        // The narrowing cast keeps only the low 32 bits, so a siteId above Integer.MAX_VALUE
        // wraps; for example 4294967297 becomes 1.
        int siteIdInt = (int) siteId;
        return m_collectionsService.reindexCollectionsOnSiteForContentExploration( siteIdInt );
    }

    private final ICollectionsService m_collectionsService;

    private final IAuthorizationService m_authorizationService;

    private final IAppConfig m_app;

}
