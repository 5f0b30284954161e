/*
 * Files in the store are addressed by an SOS type string, such as the values of
 * ExtractStorageItemType.getSosType, together with an SOS id; uploadFile returns a String, and
 * downloads return a local File or Path.
 */
package com.elverel.domain.extracts.storage;

import java.io.File;
import java.nio.file.Path;
import java.util.List;

/**
 * Moves extract and geocoding files between the file store (SOS) and local directories.
 */
public interface IHyperFileStoreUtil {
    String getRelativeDatabasePath(String destination);

    void moveFiles(Path srcDir, Path destDir);

    File downloadExtractsFromFolder(String sessionId, String extractsDescriptor, String encryptionKeyId, int siteId, List<String> requestedExtracts);

    File downloadIndividualExtracts(String sessionId, ExtractLocator extractLocator);

    File downloadGeocodingFiles(String sosType, String sosId);

    String uploadFile(String sosType, Path path, Path backupExtractDirectory);

    Path downloadFile(String sosType, String sosId, Path directory, String filename);

    /**
     * Takes ids of a single SOS type and returns an int count.
     */
    int deleteFilesQuietly(String sosType, List<String> sosIds);
}
