/*
 * Maps folder and file descriptions to local paths under the configured root, and deletes folders.
 * A folder's final path is the type root plus the path DefaultIdToPathTransformer builds from its
 * id. Its transferring path is that same string with the suffix added. Every file type name passes
 * through checkName and every relative file path through resolveWithin, so a computed path stays
 * inside its type root or folder.
 */
package com.elverel.tdfs.common;

import com.elverel.sos.DefaultIdToPathTransformer;
import com.elverel.tdfs.filestore.settings.IFileStoreSettings;
import com.elverel.tdfs.thrift.interfaces.filestore.FileInfo;
import com.elverel.tdfs.thrift.interfaces.filestore.FolderInfo;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.apache.commons.io.FileUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Where the file store keeps its folders: &lt;root&gt;/&lt;type&gt;/&lt;bucket&gt;/&lt;bucket&gt;/&lt;folder&gt;,
 * and a folder being transferred next to it, with the "_TDFSTRNSFR" suffix, until it is complete.
 */
@Component
public class FileStorePath {
    public static final String TRANSFERRING_SUFFIX = "_TDFSTRNSFR";

    private final IFileStoreSettings m_settings;

    @Autowired
    public FileStorePath(IFileStoreSettings settings) {
        m_settings = settings;
    }

    public Path getFileTypeRootPath(String fileType) {
        // The name is checked before joining, so a type such as "a/b" or ".." cannot lead outside
        // the store root.
        return Paths.get(m_settings.getFileStoreRoot(), checkName(fileType));
    }

    public String getFinalFolderPath(FolderInfo folder) {
        return getFileTypeRootPath(folder.getFileType())
            .resolve(DefaultIdToPathTransformer.folderIdToPath(folder.getFolderId())).toString();
    }

    public String getTransferringFolderPath(FolderInfo folder) {
        // The suffix is appended to the string rather than resolved as a child, so ".../id"
        // becomes the sibling ".../id_TDFSTRNSFR".
        return getFinalFolderPath(folder) + TRANSFERRING_SUFFIX;
    }

    public String getFinalFilePath(FileInfo file) {
        return resolveWithin(getFinalFolderPath(file.getFolderInfo()), file.getFilePath());
    }

    public String getTransferringFilePath(FileInfo file) {
        return resolveWithin(getTransferringFolderPath(file.getFolderInfo()), file.getFilePath());
    }

    /** Deletes the folder and any transfer of it. */
    public void deleteFolder(FolderInfo folder) throws IOException {
        // commons-io returns quietly when the directory is absent, so this also works for a folder
        // that was never completed or never transferred.
        FileUtils.deleteDirectory(new File(getFinalFolderPath(folder)));
        FileUtils.deleteDirectory(new File(getTransferringFolderPath(folder)));
    }

    /** Deletes the folder, then each bucket folder above it that is left empty, up to the type root. */
    public void deleteFolderUptoRoot(FolderInfo folder) throws IOException {
        deleteFolder(folder);
        Path typeRoot = getFileTypeRootPath(folder.getFileType());
        Path parent = Paths.get(getFinalFolderPath(folder)).getParent();
        // The type root itself is never removed. The walk stops at the first parent that is
        // non-empty, cannot be listed or cannot be deleted; for example, after deleting
        // root/t/ab/cd/id it tries cd, then ab, and stops at t.
        while (parent != null && parent.startsWith(typeRoot) && !parent.equals(typeRoot)) {
            String[] children = parent.toFile().list();
            if (children == null || children.length > 0 || !parent.toFile().delete()) {
                break;
            }
            parent = parent.getParent();
        }
    }

    private static String resolveWithin(String folder, String relativePath) {
        Path base = Paths.get(folder).normalize();
        Path resolved = base.resolve(relativePath).normalize();
        // Normalizing first catches "..": with base /r/t/f, "a/../../g" becomes /r/t/g and is
        // rejected. A path that resolves to the base itself, such as "" or ".", is rejected too,
        // because a file must lie below its folder.
        if (!resolved.startsWith(base) || resolved.equals(base)) {
            throw new IllegalArgumentException("file path " + relativePath + " is outside its folder");
        }
        return resolved.toString();
    }

    private static String checkName(String name) {
        // A type name must be a single non-empty path segment other than "." or "..".
        if (name == null || name.isEmpty() || name.contains("/") || name.contains("\\") || name.equals("..") || name.equals(".")) {
            throw new IllegalArgumentException("invalid file type '" + name + "'");
        }
        return name;
    }
}
