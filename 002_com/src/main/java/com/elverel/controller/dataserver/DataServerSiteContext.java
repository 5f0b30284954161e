/*
 * Keeps the current site id and site LUID per thread in static thread-locals, so all instances
 * report the same values on a given thread. setSiteContext stores both values and clearSiteContext
 * removes them. The getters return whatever is set, or an empty Optional when nothing is.
 */
package com.elverel.controller.dataserver;

import com.vallalor.siteisolation.ISiteContext;

import java.util.Optional;

public class DataServerSiteContext implements ISiteContext
{
    private static ThreadLocal<Integer> s_siteId = new ThreadLocal<Integer>();
    private static ThreadLocal<String> s_siteLuid = new ThreadLocal<String>();

    public static void setSiteContext(int siteId, String siteLuid)
    {
        s_siteId.set(siteId);
        s_siteLuid.set(siteLuid);
    }

    public static void clearSiteContext()
    {
        s_siteId.remove();
        s_siteLuid.remove();
    }

    @Override
    public Optional<String> getSiteLuid()
    {
        return Optional.ofNullable(s_siteLuid.get());
    }

    @Override
    public Optional<Integer> getSiteId()
    {
        return Optional.ofNullable(s_siteId.get());
    }

}
