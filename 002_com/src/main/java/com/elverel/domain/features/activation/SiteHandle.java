/*
 * Stands for one site, named by numeric id or by luid, and loads the full site lazily through the
 * site service. The lookup is wrapped in a Guava memoizing supplier, so it runs on the first
 * getSite or getSiteLuid call and later calls reuse that result.
 */
package com.elverel.domain.features.activation;

import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;

public class SiteHandle
{
    private final ISiteService m_siteService;
    private final String m_siteLuid;
    private final int m_siteId;
    private final Supplier<ISite> m_siteSupplier;

    public SiteHandle(int siteId, ISiteService siteService)
    {
        m_siteId = siteId;
        m_siteLuid = null;
        m_siteService = siteService;
        m_siteSupplier = Suppliers.memoize(() -> getSite(siteId));
    }

    public SiteHandle(String siteLuid, ISiteService siteService)
    {
        m_siteLuid = siteLuid;
        m_siteId = 0;
        m_siteService = siteService;
        m_siteSupplier = Suppliers.memoize(() -> getSite(siteLuid));
    }

    public String getSiteLuid()
    {
        // A luid given at construction is returned as is, without loading the site. A handle built
        // from an id loads the site and returns null if none was found.
        if (m_siteLuid != null)
        {
            return m_siteLuid;
        }
        ISite site = m_siteSupplier.get();
        if (site != null)
        {
            return site.getLuid();
        }
        return null;
    }

    public ISite getSite()
    {
        return m_siteSupplier.get();
    }

    private ISite getSite(int siteId)
    {
        // Id 0 means no site, so no service call is made.
        if (siteId == 0)
        {
            return null;
        }

        try
        {
            return m_siteService.getSite(siteId);
        }
        catch (NotFoundException ex)
        {
            // If the site was not found, just move along
        }

        return null;
    }

    private ISite getSite(String siteLuid)
    {
        // A null, empty or whitespace-only luid gives no site without a service call.
        if (siteLuid == null || siteLuid.trim().isEmpty())
        {
            return null;
        }

        try
        {
            return m_siteService.getSiteByLuid(siteLuid);
        }
        catch (NotFoundException ex)
        {
            // If the site was not found, just move along
        }

        return null;
    }
}
