/*
 * Used by the reaper: bySiteId builds an index of the full site contexts once per run, then
 * complete is called for each item to swap an id-only context for the indexed one.
 */
package com.elverel.sos.reconciler;

import com.elverel.sos.interfaces.ISosSiteContext;
import com.elverel.sos.interfaces.SiteIsolationHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Completes the site context of an item from the contexts of all sites. */
final class ContextMap {
    private ContextMap() {
    }

    static Map<Integer, ISosSiteContext> bySiteId(List<? extends ISosSiteContext> siteContexts) {
        Map<Integer, ISosSiteContext> map = new HashMap<>();
        if (siteContexts != null) {
            for (ISosSiteContext context : siteContexts) {
                // Contexts without a site id are left out of the index; when an id repeats, the
                // last context in the list wins.
                context.getSiteId().ifPresent(id -> map.put(id, context));
            }
        }
        return map;
    }

    static ISosSiteContext complete(ISosSiteContext context, Map<Integer, ISosSiteContext> sitesById) {
        if (context == null) {
            return SiteIsolationHelper.getGlobalSiteContext();
        }
        // Only a context with an id and no LUID is looked up. For id 7, the indexed context for 7
        // is returned, and an unknown id gives back the input unchanged. Contexts with a LUID, or
        // with neither part, pass through as they are.
        if (context.getSiteId().isPresent() && !context.getSiteLuid().isPresent()) {
            return sitesById.getOrDefault(context.getSiteId().get(), context);
        }
        return context;
    }
}
