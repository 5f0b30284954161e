/*
 * Declares the storage side of extracts: content is named by ContentType and id, other holders by
 * ResourceHolderType and id, and sessions by guid or id with IExtractSession.SessionType. Extracts
 * travel either as an ExtractStorageItemSet or as an ExtractLocator, which
 * ExtractStorageItemSet.toLocator builds from the items' pointers, and getExtractsByLocator turns
 * a locator back into a set.
 */
package com.elverel.domain.extracts.storage;

import com.elverel.domain.content.ContentType;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.resource.usage.ResourceHolderType;
import java.nio.file.Path;
import java.util.Optional;

public interface IExtractStorageService {
    Optional<ExtractStorageItemSet> getExtractsForContent(ContentType contentType, int contentId);

    Optional<ExtractLocator> getExtractLocatorForContent(ContentType contentType, int contentId);

    /**
     * Takes the encryption key id and total size beside the locator; for a set,
     * ExtractStorageItemSet.getEncryptionKeyId gives the key id, or null when no item is
     * encrypted.
     */
    void associateExtractsWithContent(IAuthenticatedUser user, ContentType contentType, int contentId, ExtractLocator extractLocator, String encryptionKeyId, long extractsSizeBytes);

    Optional<ExtractLocator> dissociateExtracts(ContentType contentType, int contentId);

    boolean hasAssociatedExtracts(ContentType contentType, int contentId);

    long slowlyGetExtractSize(ExtractPointer ep);

    IExtractDatabase publishFile(int siteId, ExtractStorageItemType type, Path filePath, Path backupExtractDirectory);

    void deleteItemIfUnused(IExtractStorageItem item);

    void updateExtractAndSession(IAuthenticatedUser user, ExtractLocator extractLocator, String encryptionKeyId, long size, String sessionGuid, IExtractSession.SessionType sessionType);

    String getFileLocation(ExtractPointer extractPointer);

    IExtractDatabase getExtractDatabase(ExtractPointer pointer);

    String getSerializedExtractPathMapping(int siteId, ExtractStorageItemSet extracts);

    void mapExtractPathsForWorkbook(String sessionId, int workbookId);

    void mapExtractPathsForDatasource(String sessionId, int datasourceId);

    /**
     * The two overloads accept either form of the extracts, item set or locator.
     */
    void mapExtractPaths(String sessionId, ExtractStorageItemSet extracts);

    void mapExtractPaths(String sessionId, ExtractLocator extractLocator);

    ExtractStorageItemSet getExtractsByLocator(ExtractLocator extractLocator);

    void dissociateExtractsWithResource(ResourceHolderType resourceHolderType, int resourceHolderId);

    void associateExtractsWithResource(IAuthenticatedUser user, ResourceHolderType resourceHolderType, int resourceHolderId, ExtractStorageItemSet extracts, boolean breakOldLinks);

    Optional<ExtractStorageItemSet> getExtractsUsedByResource(ResourceHolderType resourceHolderType, int resourceHolderId);

}
