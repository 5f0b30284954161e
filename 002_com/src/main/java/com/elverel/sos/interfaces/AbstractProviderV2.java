package com.elverel.sos.interfaces;

import com.elverel.sos.ListResult;
import com.google.common.base.Preconditions;

import java.io.File;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A place where the items of Simple Object Storage are kept (the local file system, the
 * repository database, the cluster file store...). The public methods check their arguments and
 * hand over to the on* methods that each provider implements.
 */
public abstract class AbstractProviderV2 {
    private final String m_name;
    private final Logger m_logger;
    private volatile boolean m_initialized;

    protected AbstractProviderV2(final String name) {
        Preconditions.checkArgument(name != null && !name.trim().isEmpty(), "provider name is blank");
        m_name = name;
        m_logger = LoggerFactory.getLogger(getClass().getName() + "." + name);
    }

    /** The name the configuration uses for this provider, for example "fileSystem". */
    public String getName() {
        return m_name;
    }

    protected Logger getLogger() {
        return m_logger;
    }

    /** Reads the provider's settings; runs once, before the first use. */
    public final synchronized void init() {
        if (!m_initialized) {
            onInit();
            m_initialized = true;
        }
    }

    protected void onInit() {
    }

    /** Writes the item to dest (a file, or a folder for a folder item); false when it is not held. */
    public boolean download(final ISosSiteContext siteContext, final String type, final String id, final File dest) {
        checkItem(type, id);
        Preconditions.checkArgument(dest != null, "dest is null");
        init();
        return onDownload(siteContext, type, id, dest) != null;
    }

    /** Stores the file or folder src as the item; throws when the item is already held. */
    public PathVisitResult upload(final ISosSiteContext siteContext, final String type, final String id, final File src) {
        checkItem(type, id);
        Preconditions.checkArgument(src != null && src.exists(), "src does not exist");
        init();
        return onUpload(siteContext, type, id, src);
    }

    /** Deletes the item and returns the number of bytes freed; 0 when it was not held. */
    public long delete(final ISosSiteContext siteContext, final String type, final String id) {
        checkItem(type, id);
        init();
        return onDelete(siteContext, type, id);
    }

    /** When the item was stored, or null when it is not held. */
    public Date getCreatedAt(final ISosSiteContext siteContext, final String type, final String id) {
        checkItem(type, id);
        init();
        return onGetCreatedAt(siteContext, type, id);
    }

    public boolean exists(final ISosSiteContext siteContext, final String type, final String id) {
        return getCreatedAt(siteContext, type, id) != null;
    }

    /**
     * The next page of the items held for the type; pass null for the first page and the page
     * before for each next one. An empty page ends the listing.
     */
    public ListResultV2 list(final String type, final ListResultV2 lastResult) {
        Preconditions.checkArgument(type != null && !type.isEmpty(), "type is blank");
        init();
        return onList(type, lastResult);
    }

    /** The names of the files in the folder item; pass null first and the page before after that. */
    public ListResult listFilesInFolder(final ISosSiteContext siteContext, final String type, final String id,
                                        final ListResult paging) {
        checkItem(type, id);
        init();
        return onListFilesInFolder(siteContext, type, id, paging);
    }

    /** The local path of the item, for providers that keep items on a local file system; else null. */
    public File resolveLocation(final String type, final String id) {
        return null;
    }

    protected abstract Date onGetCreatedAt(ISosSiteContext siteContext, String type, String id);

    protected abstract PathVisitResult onDownload(ISosSiteContext siteContext, String type, String id, File dest);

    protected abstract PathVisitResult onUpload(ISosSiteContext siteContext, String type, String id, File src);

    protected abstract long onDelete(ISosSiteContext siteContext, String type, String id);

    protected abstract ListResult onListFilesInFolder(ISosSiteContext siteContext, String type, String id, ListResult paging);

    protected abstract ListResultV2 onList(String type, ListResultV2 lastResult);

    private static void checkItem(final String type, final String id) {
        Preconditions.checkArgument(type != null && !type.isEmpty(), "type is blank");
        Preconditions.checkArgument(id != null && !id.isEmpty(), "id is blank");
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + m_name + "]";
    }
}
