package com.elverel.sos;

import com.elverel.sos.interfaces.ISosSiteContext;

import java.io.File;
import java.util.List;
import java.util.function.Consumer;

/**
 * Reads and writes the items of one type of Simple Object Storage. Every put stores a new item
 * under a new id and returns that id; items are never changed in place.
 */
public interface IAccess {

    /** The shape of a stored item. */
    enum ItemType {
        FILE,
        FOLDER,
        VIRTUAL_FOLDER
    }

    /** A local, read-only copy of the file item, or null when there is no such item. */
    File getFile(String id);

    /** A local, read-only copy of the folder item, or null when there is no such item. */
    File getFolder(String id);

    /** The content of the file item, or null when there is no such item. */
    byte[] getBytes(String id);

    /** The content of the file item as UTF-8 text, or null when there is no such item. */
    String getString(String id);

    String putFile(File file);

    String putBytes(byte[] bytes);

    String putString(String value);

    /** Stores each file of the folder as an item and records them as one virtual folder of the site. */
    String putVirtualFolder(int siteId, File folder);

    /** A new local copy of the file item that the caller owns, or null when there is no such item. */
    File copyFile(String id);

    /** Copies the file item to dest; false when there is no such item. */
    boolean copyFile(String id, File dest);

    /** A new local copy of the folder item that the caller owns, or null when there is no such item. */
    File copyFolder(String id);

    /** Copies the content of the folder item into destDir; false when there is no such item. */
    boolean copyFolder(String id, File destDir);

    /** A new local folder holding the files of the site's virtual folder, or null when there is none. */
    File copyVirtualFolder(int siteId, String id);

    /** Copies the named files of the folder item into destDir and returns the names copied. */
    List<String> copyFilesFromFolder(String id, List<String> fileNames, File destDir);

    /** Stores a new folder item holding the named files of the folder item. */
    CloneResult cloneFolder(String id, List<String> fileNames);

    /** The names of the files in the folder item, or null when there is no such item. */
    List<String> listFilesInFolder(String id);

    /** Runs the operation on a local, read-only copy of the item; false when there is no such item. */
    boolean operateOnFile(String id, Consumer<File> operation);

    /** Deletes the item from every provider; false when no provider held it. */
    boolean delete(String id);

    /** The local path of the file item, or null when it has none. */
    String resolveFileLocation(String id);

    /** The local path of the folder item, or null when it has none. */
    String resolveFolderLocation(String id);

    /** A local copy of the site's item for a site export. */
    File exportItemWithSiteContext(ISosSiteContext siteContext, String id, ItemType itemType);

    /** Stores an item of a site import and returns its new id. */
    String importItemWithSiteContext(ISosSiteContext siteContext, File item, ItemType itemType);

    /** Prepares a new file item to be written in place and then uploaded. */
    Injection injectFile();

    /** Prepares a new folder item to be written in place and then uploaded. */
    Injection injectFolder();
}
