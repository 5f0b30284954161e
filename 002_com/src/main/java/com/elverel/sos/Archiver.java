/*
 * Copies stored items between each type's primary provider and a backup directory, one file per
 * item under sos/<type>/<id>. archive walks every configured type and lists its ids, paging
 * through TypeListHelper for V2 types with per-item site contexts, otherwise taking one full list
 * in the global site context. It downloads each item and records runtime failures in an
 * ArchiveResult instead of stopping. restore walks the type folders, skips types the registry has
 * not enabled, and uploads each file in the global context unless the item already exists.
 */
package com.elverel.sos;

import com.elverel.sos.interfaces.AbstractProviderV2;
import com.elverel.sos.interfaces.ISosSiteContext;
import com.elverel.sos.interfaces.SiteIsolationHelper;
import com.elverel.sos.interfaces.SosItemIdentifier;
import com.elverel.sos.reconciler.TypeListHelper;
import com.google.common.base.Preconditions;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Archives the items the types refer to from each type's primary provider into
 * &lt;backup&gt;/sos/&lt;type&gt;/&lt;id&gt;, and restores them from there.
 */
public class Archiver implements IArchiver {
    private static final Logger S_LOGGER = LoggerFactory.getLogger(Archiver.class);
    static final String SOS_FOLDER = "sos";
    /**
     * Number of items fetched per page when listing a V2 type.
     */
    private static final int PAGE_SIZE = 1000;

    private final IRegistry m_registry;

    public Archiver(IRegistry registry) {
        Preconditions.checkArgument(registry != null, "registry is null");
        m_registry = registry;
    }

    @Override
    public ArchiveResult archive(Path backupDir, ArchiverOptions options) throws IOException {
        ArchiveResult result = new ArchiveResult();
        Path root = backupDir.resolve(SOS_FOLDER);
        Files.createDirectories(root);
        for (String typeName : m_registry.getTypeConfigurations().keySet()) {
            // The provider lookup sits outside the try, so a runtime error here ends the whole
            // archive instead of being counted as a failed type.
            AbstractProviderV2 primary = primary(typeName);
            Type type = m_registry.getType(typeName);
            Path typeRoot = root.resolve(typeName);
            // Created even when the type lists no items, so every configured type gets its own
            // folder.
            Files.createDirectories(typeRoot);
            try {
                TypeListHelper helper = new TypeListHelper(type, PAGE_SIZE);
                if (helper.isV2Type()) {
                    for (Iterator<Collection<SosItemIdentifier>> pages = helper.getV2Iterator(); pages.hasNext(); ) {
                        for (SosItemIdentifier item : pages.next()) {
                            archiveItem(primary, typeName, item.getSiteContext(), item.getId(), typeRoot, result);
                        }
                    }
                } else {
                    List<String> ids = type.list();
                    // A null list becomes an IllegalStateException, which the catch below records
                    // as a failed type.
                    Preconditions.checkState(ids != null, type + " failed to return a list of items");
                    for (String id : ids) {
                        archiveItem(primary, typeName, SiteIsolationHelper.getGlobalSiteContext(), id, typeRoot, result);
                    }
                }
            } catch (RuntimeException e) {
                // A listing failure marks the whole type as failed; items already archived from
                // earlier pages stay counted.
                S_LOGGER.error("failed to list the items of {}", typeName, e);
                result.addFailedType(typeName);
            }
        }
        return result;
    }

    private void archiveItem(AbstractProviderV2 primary, String typeName, ISosSiteContext context, String id, Path typeRoot,
                             ArchiveResult result) {
        try {
            File dest = typeRoot.resolve(id).toFile();
            // A false result means the provider has no stored item; it counts as a failed id, just
            // as a runtime error does.
            if (primary.download(context, typeName, id, dest)) {
                result.addArchived();
            } else {
                S_LOGGER.warn("{}/{} is not stored; it is not archived", typeName, id);
                result.addFailedId(typeName, id);
            }
        } catch (RuntimeException e) {
            S_LOGGER.error("failed to archive {}/{}", typeName, id, e);
            result.addFailedId(typeName, id);
        }
    }

    @Override
    public RestoreResult restore(Path backupDir) throws IOException {
        RestoreResult result = new RestoreResult();
        Path root = backupDir.resolve(SOS_FOLDER);
        // Without an sos folder there is nothing to restore, and an empty result is returned.
        if (!Files.isDirectory(root)) {
            return result;
        }
        ISosSiteContext global = SiteIsolationHelper.getGlobalSiteContext();
        try (Stream<Path> typeDirs = Files.list(root)) {
            for (Path typeDir : (Iterable<Path>) typeDirs::iterator) {
                // Each entry of the sos folder is taken as a type name, in the order the file
                // system lists them.
                String typeName = typeDir.getFileName().toString();
                if (!m_registry.isEnabled(typeName)) {
                    S_LOGGER.warn("type {} is not enabled; its items are not restored", typeName);
                    continue;
                }
                AbstractProviderV2 primary = primary(typeName);
                try (Stream<Path> items = Files.list(typeDir)) {
                    for (Path item : (Iterable<Path>) items::iterator) {
                        String id = item.getFileName().toString();
                        // Existing items are never overwritten; they are reported as duplicates
                        // instead.
                        if (primary.exists(global, typeName, id)) {
                            result.addDuplicate(typeName, id);
                        } else {
                            primary.upload(global, typeName, id, item.toFile());
                            result.addRestored();
                        }
                    }
                }
            }
        }
        return result;
    }

    private AbstractProviderV2 primary(String typeName) {
        // Binds the type with all of its providers and returns the binding's primary.
        return m_registry.bind(new BindingSpec.Builder(typeName).wantAllProviders().build(), Binding::getPrimary);
    }
}
