/*
 * Gives the site-isolation framework its one DataServerSiteContext only when that context reports
 * a site id or LUID as present, and empty otherwise; because the context reads thread-locals, the
 * answer depends on the calling thread.
 */
package com.elverel.controller.dataserver;

import com.vallalor.siteisolation.ISiteContext;
import com.vallalor.siteisolation.ISiteContextProvider;

import java.util.Optional;

import org.springframework.stereotype.Component;

@Component
public class DataServerSiteContextProvider implements ISiteContextProvider
{

    private DataServerSiteContext m_siteContext = new DataServerSiteContext();

    @Override
    public Optional<ISiteContext> getContext()
    {
        if (m_siteContext.isSiteIdPresent() || m_siteContext.isSiteLuidPresent())
        {
            return Optional.ofNullable(m_siteContext);
        }

        return Optional.empty();
    }

}
