package com.elverel.sos;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.commons.io.FileUtils;

/**
 * Local copies of items whose provider keeps them elsewhere, as &lt;root&gt;/&lt;type&gt;/&lt;id&gt;.
 * Items never change, so a copy stays valid until the item is deleted.
 */
public class ItemCache {
    private final Path m_root;

    public ItemCache(Path root) {
        m_root = root;
    }

    public Path getRoot() {
        return m_root;
    }

    public File getLocation(String type, String id) {
        return m_root.resolve(type).resolve(DefaultIdToPathTransformer.fileIdToPath(id)).toFile();
    }

    /** The cached copy, or null when there is none. */
    public File get(String type, String id) {
        File location = getLocation(type, id);
        return location.exists() ? location : null;
    }

    /** Makes a cached copy by having the loader write it; null when the loader finds no item. */
    public synchronized File load(String type, String id, Loader loader) {
        File cached = get(type, id);
        if (cached != null) {
            return cached;
        }
        File location = getLocation(type, id);
        File partial = new File(location.getParentFile(), "." + location.getName() + "." + System.nanoTime());
        try {
            Files.createDirectories(location.getParentFile().toPath());
            if (!loader.load(partial)) {
                FileUtils.deleteQuietly(partial);
                return null;
            }
            Files.move(partial.toPath(), location.toPath());
            return location;
        } catch (IOException e) {
            FileUtils.deleteQuietly(partial);
            throw new UncheckedIOException(e);
        }
    }

    public void evict(String type, String id) {
        FileUtils.deleteQuietly(getLocation(type, id));
    }

    /** Writes an item to the given place; false when there is no such item. */
    public interface Loader {
        boolean load(File dest);
    }
}
