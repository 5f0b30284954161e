/*
 * Reaps one type across its providers. reap asks the type which items to delete, builds an index
 * of the site contexts and of the type's virtual folders, then walks the items. Each item first
 * has its site context completed. It then goes to reapVirtualFolder when its id is a known virtual
 * folder, and otherwise to reapItem, which deletes it from each provider and evicts it from the
 * cache. The counts collect in one ReapResult, and an interrupt stops the walk between items.
 */
package com.elverel.sos.reconciler;

import com.elverel.sos.ISupportsReaping;
import com.elverel.sos.ItemCache;
import com.elverel.sos.Type;
import com.elverel.sos.interfaces.AbstractProviderV2;
import com.elverel.sos.interfaces.ISosSiteContext;
import com.elverel.sos.interfaces.SiteIsolationHelper;
import com.elverel.sos.interfaces.SosItemIdentifier;
import com.elverel.sos.interfaces.type.ISupportsListToDeleteItems;
import com.elverel.sos.virtualfolders.FolderIdentifierResponse;
import com.elverel.sos.virtualfolders.IVirtualFolderManager;
import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Deletes from every provider the items that the type no longer uses. A reaped id that names a
 * virtual folder takes the folder's files and the folder record with it.
 */
public class Reaper {
    private final Logger m_logger;
    private final Type m_type;
    private final List<AbstractProviderV2> m_providers;
    private final ItemCache m_cache;
    private final IVirtualFolderManager m_virtualFolderManager;

    public Reaper(Type type, List<AbstractProviderV2> providers, ItemCache cache, IVirtualFolderManager virtualFolderManager) {
        Preconditions.checkArgument(type != null, "type is null");
        // At least one provider is required; the cache and the virtual folder manager may be null
        // and are then skipped.
        Preconditions.checkArgument(providers != null && !providers.isEmpty(), "providers is null or empty");
        m_type = type;
        m_providers = providers;
        m_cache = cache;
        m_virtualFolderManager = virtualFolderManager;
        m_logger = LoggerFactory.getLogger(getClass().getName() + "." + type.getName());
    }

    /**
     * @param siteContexts the contexts of all sites; an item that only carries its site id is
     *                     deleted with the full context of its site
     */
    public ReapResult reap(List<? extends ISosSiteContext> siteContexts) {
        ReapResult result = new ReapResult();
        Collection<SosItemIdentifier> items = listItemsToReap();
        result.m_numItems = items.size();
        Map<Integer, ISosSiteContext> sitesById = ContextMap.bySiteId(siteContexts);
        // Listed once per reap, as folder id to site id, so each item needs only one map lookup.
        Map<String, Integer> virtualFolders = listVirtualFolders();

        for (SosItemIdentifier item : items) {
            // Checked before each item, so an item already in progress finishes. The rest are
            // skipped and the result is marked as interrupted; isInterrupted leaves the thread's
            // flag set.
            if (Thread.currentThread().isInterrupted()) {
                result.m_interrupted = true;
                break;
            }
            ISosSiteContext context = ContextMap.complete(item.getSiteContext(), sitesById);
            // An item is matched to a folder by its id alone, without regard to the item's site.
            Integer folderSite = virtualFolders.get(item.getId());
            if (folderSite != null) {
                result.m_numVirtualFolders++;
                reapVirtualFolder(item.getId(), folderSite, context, result);
            } else {
                reapItem(item.getId(), context, result);
            }
        }
        return result;
    }

    private Collection<SosItemIdentifier> listItemsToReap() {
        Collection<SosItemIdentifier> items = null;
        // When the type implements both interfaces, ISupportsListToDeleteItems is used; it
        // supplies site contexts, while ids from reapItems all get the global context.
        if (m_type instanceof ISupportsListToDeleteItems) {
            items = ((ISupportsListToDeleteItems) m_type).listToDeleteItems();
        } else if (m_type instanceof ISupportsReaping) {
            List<String> ids = ((ISupportsReaping) m_type).reapItems();
            if (ids != null) {
                items = new ArrayList<>();
                for (String id : ids) {
                    items.add(new SosItemIdentifier(SiteIsolationHelper.getGlobalSiteContext(), id));
                }
            }
        } else {
            m_logger.info("{} does not support reaping", m_type.getName());
        }
        // A null list from either source becomes empty, so reap deletes nothing and reports 0
        // items.
        return items != null ? items : Collections.emptyList();
    }

    private Map<String, Integer> listVirtualFolders() {
        Map<String, Integer> folders = new HashMap<>();
        if (m_virtualFolderManager != null) {
            List<FolderIdentifierResponse> ids = m_virtualFolderManager.listVirtualFolderIds(m_type.getName());
            if (ids != null) {
                // If a folder id repeats, the last site id listed for it is kept.
                ids.forEach(f -> folders.put(f.getId(), f.getSiteId()));
            }
        }
        return folders;
    }

    private boolean reapItem(String id, ISosSiteContext context, ReapResult result) {
        boolean ok = true;
        long freed = 0;
        // Each provider is tried even after an earlier one throws, so one failure does not stop
        // deletion from the others.
        for (AbstractProviderV2 provider : m_providers) {
            try {
                // A provider that does not hold the item adds 0, as delete returns 0 in that case.
                freed += provider.delete(context, m_type.getName(), id);
            } catch (RuntimeException e) {
                ok = false;
                m_logger.warn("failed to delete {}/{} from {}", m_type.getName(), id, provider, e);
            }
        }
        // The item is evicted from the cache whether or not the deletes succeeded.
        if (m_cache != null) {
            m_cache.evict(m_type.getName(), id);
        }
        // The item counts as deleted only if no provider threw. With two providers freeing 100 and
        // 50 bytes, 150 is added; if the second throws, one error is counted and the 100 freed
        // bytes are not added.
        if (ok) {
            result.m_numDeleted++;
            result.m_sizeOfDeleted += freed;
        } else {
            result.m_numErrors++;
        }
        return ok;
    }

    private void reapVirtualFolder(String id, int siteId, ISosSiteContext context, ReapResult result) {
        try {
            List<String> fileIds = m_virtualFolderManager.listFileIdsInVirtualFolder(m_type.getName(), id, siteId);
            boolean ok = true;
            // A null file list is treated as empty, so an empty folder goes straight to deleting
            // its record.
            for (String fileId : fileIds != null ? fileIds : Collections.<String>emptyList()) {
                // &= does not short-circuit, so reapItem still runs for every file after one
                // fails.
                ok &= reapItem(fileId, context, result);
            }
            // The folder record is deleted only when all its files went. If deleteVirtualFolder
            // returns false while ok is true, neither folder counter changes.
            if (ok && m_virtualFolderManager.deleteVirtualFolder(m_type.getName(), id, siteId)) {
                result.m_numVirtualFoldersDeleted++;
            } else if (!ok) {
                result.m_numVirtualFolderErrors++;
            }
        } catch (RuntimeException e) {
            result.m_numVirtualFolderErrors++;
            m_logger.warn("failed to reap virtual folder {}/{}", m_type.getName(), id, e);
        }
    }
}
