/*
 * Brings a type's providers in line with the ids the type refers to, by copying or deleting items.
 * reconcile builds two inputs first: an id-to-site map of known items from listKnownItems, and one
 * such map per provider from listProvider. It then walks the union of all those ids, bucket by
 * bucket, and hands each id to reconcileKnown or deleteOrphanCopies. Both add to a shared
 * ReconcileResult and return a change count, and the running total of those counts stops the run
 * at batchSize. copy moves one item between two providers through a temporary directory.
 */
package com.elverel.sos.reconciler;

import com.elverel.sos.ItemCache;
import com.elverel.sos.Type;
import com.elverel.sos.interfaces.AbstractProviderV2;
import com.elverel.sos.interfaces.ISosSiteContext;
import com.elverel.sos.interfaces.ListResultV2;
import com.elverel.sos.interfaces.SiteIsolationHelper;
import com.elverel.sos.interfaces.SosItemIdentifier;
import com.elverel.sos.virtualfolders.FolderIdentifierResponse;
import com.elverel.sos.virtualfolders.IVirtualFolderManager;
import com.google.common.base.Preconditions;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Brings the providers of a type in line with the items the type refers to. The first provider
 * is the primary:
 * <ul>
 * <li>an item the primary lacks is copied back from a secondary that holds it, or counted as a
 * conflict when none does;
 * <li>when the type writes to secondaries, a secondary that lacks an item gets a copy;
 * <li>when the type says so, a secondary's copy of an item the type no longer refers to is
 * deleted once it is older than the grace period. The primary's items are only ever deleted by
 * the reaper.
 * </ul>
 * A provider whose listing fails is left alone. The run stops, marked interrupted, after
 * batchSize changes or when the thread is interrupted.
 */
public class Reconciler {
    private final Logger m_logger;
    private final Type m_type;
    /**
     * Order matters: index 0 is the primary, and held keeps this order, so the first secondary in
     * the list that holds an item is the one it is imported from.
     */
    private final List<AbstractProviderV2> m_providers;
    private final ItemCache m_cache;
    /**
     * May be null; listKnownItems then adds no virtual-folder files and leaves both folder
     * counters at zero.
     */
    private final IVirtualFolderManager m_virtualFolderManager;

    public Reconciler(Type type, List<AbstractProviderV2> providers, ItemCache cache, IVirtualFolderManager virtualFolderManager) {
        Preconditions.checkArgument(type != null, "type is null");
        Preconditions.checkArgument(providers != null && !providers.isEmpty(), "providers is null or empty");
        m_type = type;
        m_providers = providers;
        m_cache = cache;
        m_virtualFolderManager = virtualFolderManager;
        // Each type logs under its own logger, named after this class plus the type's name.
        m_logger = LoggerFactory.getLogger(getClass().getName() + "." + type.getName());
    }

    /**
     * batchSize caps the number of changes (imports, uploads and deletes together), not items;
     * numOfBuckets only sets the order in which ids are visited; maxModifiedDate bounds the grace
     * period of orphan copies.
     */
    public ReconcileResult reconcile(List<? extends ISosSiteContext> siteContexts, int batchSize, Date maxModifiedDate,
                                     int numOfBuckets, int listPageSize, boolean deleteFromSecondary,
                                     boolean writeToSecondaries) {
        Preconditions.checkArgument(batchSize > 0, "batchSize <= 0");
        Preconditions.checkArgument(numOfBuckets > 0, "numOfBuckets <= 0");
        final ReconcileResult result = new ReconcileResult();
        final Map<Integer, ISosSiteContext> sitesById = ContextMap.bySiteId(siteContexts);

        // An exception from listing the type is not caught here, so the run fails before any
        // provider is listed.
        final Map<String, ISosSiteContext> known = listKnownItems(listPageSize, result);
        result.m_numItems = known.size();

        // what each provider holds; a provider that cannot be listed is skipped
        final Map<AbstractProviderV2, Map<String, ISosSiteContext>> held = new LinkedHashMap<>();
        for (AbstractProviderV2 provider : m_providers) {
            try {
                // A failed listing leaves the provider out of held, so no later step imports from,
                // uploads to or deletes from it during this run.
                held.put(provider, listProvider(provider));
            } catch (RuntimeException e) {
                result.m_numProviderListFailure++;
                m_logger.error("failed to list {} in {}", m_type.getName(), provider, e);
            }
        }
        final AbstractProviderV2 primary = m_providers.get(0);
        if (!held.containsKey(primary)) {
            m_logger.error("the primary of {} cannot be listed; nothing is reconciled", m_type.getName());
            // The result returned here still carries numItems and the listing failures.
            return result;
        }

        final Set<String> allIds = new HashSet<>(known.keySet());
        // Adding every provider's ids means copies the type no longer refers to are visited too,
        // so they can be deleted.
        held.values().forEach(ids -> allIds.addAll(ids.keySet()));

        int changes = 0;
        for (int bucket = 0; bucket < numOfBuckets; bucket++) {
            for (String id : allIds) {
                // Every id lands in exactly one bucket, so it is handled once per run. floorMod
                // keeps negative hash codes in range: a hashCode of -7 with 4 buckets gives 1,
                // where % would give -3.
                if (Math.floorMod(id.hashCode(), numOfBuckets) != bucket) {
                    continue;
                }
                // The limit is checked before each id, so one item can push changes past
                // batchSize. With batchSize 5 and changes at 4, an import plus two uploads brings
                // it to 7 before the next check stops the run. Reaching the limit on the last id
                // ends the run with interrupted left false.
                if (changes >= batchSize || Thread.currentThread().isInterrupted()) {
                    result.m_interrupted = true;
                    return result;
                }
                // The site the type gave wins; otherwise the site comes from the first provider
                // listing that holds the id.
                ISosSiteContext context = known.containsKey(id) ? known.get(id) : heldContext(held, id);
                context = ContextMap.complete(context, sitesById);
                try {
                    // An exception loses that id's change count, so changes made before the
                    // failure still show in the result counters but not in the batchSize total.
                    if (known.containsKey(id)) {
                        changes += reconcileKnown(id, context, primary, held, writeToSecondaries, result);
                    } else if (deleteFromSecondary) {
                        changes += deleteOrphanCopies(id, context, primary, held, maxModifiedDate, result);
                    }
                } catch (RuntimeException e) {
                    result.m_numErrors++;
                    m_logger.warn("failed to reconcile {}/{}", m_type.getName(), id, e);
                }
            }
        }
        return result;
    }

    /**
     * Returns the number of copies made for one known id: an import into the primary first, then
     * uploads from the primary.
     */
    private int reconcileKnown(String id, ISosSiteContext context, AbstractProviderV2 primary,
                               Map<AbstractProviderV2, Map<String, ISosSiteContext>> held,
                               boolean writeToSecondaries, ReconcileResult result) {
        int changes = 0;
        if (!held.get(primary).containsKey(id)) {
            AbstractProviderV2 source = null;
            for (Map.Entry<AbstractProviderV2, Map<String, ISosSiteContext>> entry : held.entrySet()) {
                if (entry.getKey() != primary && entry.getValue().containsKey(id)) {
                    source = entry.getKey();
                    break;
                }
            }
            // With no copy anywhere there is nothing to upload, so secondaries are skipped and the
            // item is counted neither as reconciled nor as changed.
            if (source == null) {
                result.m_numConflicts++;
                m_logger.warn("{}/{} is held by no provider", m_type.getName(), id);
                return 0;
            }
            copy(id, context, source, primary);
            held.get(primary).put(id, context);
            // The size of an imported copy is not added to any size counter.
            result.m_numImported++;
            changes++;
        }
        // The source secondary already holds the item, so it is skipped. With providers P, A and
        // B, where P lacks x, A has it and B lacks it: import from A to P, then upload from P to
        // B, for 2 changes and no reconciled count.
        if (writeToSecondaries) {
            for (Map.Entry<AbstractProviderV2, Map<String, ISosSiteContext>> entry : held.entrySet()) {
                if (entry.getKey() != primary && !entry.getValue().containsKey(id)) {
                    result.m_sizeOfUploaded += copy(id, context, primary, entry.getKey());
                    result.m_numUploaded++;
                    changes++;
                }
            }
        }
        if (changes == 0) {
            result.m_numReconciled++;
        }
        return changes;
    }

    /**
     * The primary is never touched here, so an id listed only by the primary returns 0.
     */
    private int deleteOrphanCopies(String id, ISosSiteContext context, AbstractProviderV2 primary,
                                   Map<AbstractProviderV2, Map<String, ISosSiteContext>> held, Date maxModifiedDate,
                                   ReconcileResult result) {
        int changes = 0;
        for (Map.Entry<AbstractProviderV2, Map<String, ISosSiteContext>> entry : held.entrySet()) {
            AbstractProviderV2 provider = entry.getKey();
            if (provider == primary || !entry.getValue().containsKey(id)) {
                continue;
            }
            Date createdAt = provider.getCreatedAt(context, m_type.getName(), id);
            // A copy is kept only when both dates are known and it was created strictly after
            // maxModifiedDate. A null on either side, or an equal date, lets it be deleted.
            if (createdAt != null && maxModifiedDate != null && createdAt.after(maxModifiedDate)) {
                continue;   // still within its grace period
            }
            // Whatever delete returns is added as the deleted size.
            result.m_sizeOfDeleted += provider.delete(context, m_type.getName(), id);
            result.m_numDeleted++;
            changes++;
        }
        return changes;
    }

    /** Copies the item from one provider to another through a temporary local copy; returns its size. */
    private long copy(String id, ISosSiteContext context, AbstractProviderV2 from, AbstractProviderV2 to) {
        // Starts null so the finally block can run even when the temporary directory was never
        // created.
        File tempDir = null;
        try {
            tempDir = Files.createTempDirectory("sos-reconcile-").toFile();
            File local = new File(tempDir, "item");
            // A false download (the item went away after listing) becomes an
            // IllegalStateException, which reconcile counts as an error for that id.
            Preconditions.checkState(from.download(context, m_type.getName(), id, local),
                m_type.getName() + "/" + id + " disappeared from " + from);
            to.upload(context, m_type.getName(), id, local);
            // Measured on the local copy after the upload; a downloaded directory is sized as a
            // whole tree.
            return local.isDirectory() ? FileUtils.sizeOfDirectory(local) : local.length();
        } catch (IOException e) {
            // Wrapped unchecked so reconcile's RuntimeException handler counts it per id instead
            // of ending the run.
            throw new UncheckedIOException(e);
        } finally {
            // Removes the local copy on success and on failure alike.
            FileUtils.deleteQuietly(tempDir);
        }
    }

    /**
     * reconcile calls this only for ids absent from known, and those came from some provider's
     * listing, so a listing supplies the site.
     */
    private ISosSiteContext heldContext(Map<AbstractProviderV2, Map<String, ISosSiteContext>> held, String id) {
        for (Map<String, ISosSiteContext> ids : held.values()) {
            if (ids.containsKey(id)) {
                return ids.get(id);
            }
        }
        return SiteIsolationHelper.getGlobalSiteContext();
    }

    /** The items the type refers to, with the files of its virtual folders. */
    private Map<String, ISosSiteContext> listKnownItems(int listPageSize, ReconcileResult result) {
        Map<String, ISosSiteContext> known = new HashMap<>();
        // TypeListHelper rejects page sizes below 1, so 0 or a negative value is raised to 1.
        TypeListHelper helper = new TypeListHelper(m_type, Math.max(1, listPageSize));
        if (helper.isV2Type()) {
            for (Iterator<Collection<SosItemIdentifier>> pages = helper.getV2Iterator(); pages.hasNext(); ) {
                for (SosItemIdentifier item : pages.next()) {
                    known.put(item.getId(), item.getSiteContext());
                }
            }
        } else {
            // A type that lists ids without sites maps every id to the global site; a null list
            // throws, and reconcile does not catch it.
            List<String> ids = m_type.list();
            Preconditions.checkState(ids != null, m_type + " failed to return a list of items");
            ids.forEach(id -> known.put(id, SiteIsolationHelper.getGlobalSiteContext()));
        }
        if (m_virtualFolderManager != null) {
            List<FolderIdentifierResponse> folders = m_virtualFolderManager.listVirtualFolderIds(m_type.getName());
            result.m_numVirtualFolders = folders != null ? folders.size() : 0;
            List<SosItemIdentifier> files = m_virtualFolderManager.listVirtualFolderFileIds(m_type.getName());
            if (files != null) {
                result.m_numFilesInVirtualFolder = files.size();
                // Folder files count as referenced, so their copies on secondaries are not deleted
                // as orphans.
                files.forEach(f -> known.put(f.getId(), f.getSiteContext()));
            }
            // virtual folders are records, not stored items
            if (folders != null) {
                // Removal runs after the files are added, so an id listed both as a folder and as
                // a file ends up not known.
                folders.forEach(f -> known.remove(f.getId()));
            }
        }
        return known;
    }

    private Map<String, ISosSiteContext> listProvider(AbstractProviderV2 provider) {
        Map<String, ISosSiteContext> ids = new HashMap<>();
        // The first call passes null; each later call passes the previous page, until a null or
        // empty page ends the listing. An id listed twice keeps the site from its last page.
        ListResultV2 page = provider.list(m_type.getName(), null);
        while (page != null && !page.isEmpty()) {
            for (SosItemIdentifier item : page.getItems()) {
                ids.put(item.getId(), item.getSiteContext());
            }
            page = provider.list(m_type.getName(), page);
        }
        return ids;
    }
}
