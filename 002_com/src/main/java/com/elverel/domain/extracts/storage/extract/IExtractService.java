package com.elverel.domain.extracts.storage.extract;

import com.elverel.domain.content.ContentType;
import com.elverel.domain.user.IAuthenticatedUser;
import java.util.Collection;
import java.util.List;

/**
 * Keeps the extract folder entries of workbooks and datasources and finds the ones nothing uses.
 */
public interface IExtractService {
    /**
     * The extracts that no content refers to any more, split into those whose folder no other
     * extract shares and those whose folder is shared.
     */
    interface IOrphanedExtracts {
        List<IExtract> getUnsharedOrphans();

        List<IExtract> getSharedOrphans();
    }

    String createExtractEntryForContent(IAuthenticatedUser user, String extractsDescriptor, ContentType contentType, int contentId, String encryptionKeyId, long size);

    List<String> dissociateExtractEntryForContent(ContentType contentType, int contentId);

    IExtract createExtractEntry(IAuthenticatedUser user, String extractsDescriptor, String encryptionKeyId, long size);

    IExtract getExtractForContent(ContentType contentType, int contentId);

    IExtract getExtractForWorkbook(int workbookId);

    IExtract getExtractForDatasource(int datasourceId);

    IExtract getExtractById(int extractId);

    Collection<IExtract> getExtractsByIds(Collection<Integer> extractIds);

    IOrphanedExtracts getOrphans();

    List<Object[]> getLinkedResourcesWithNullDescriptor();

    List<String> getAllNonOrphans();

    List<String> getRecentNonOrphans();

    boolean deleteIfOrphan(String extractDescriptor);

    void deleteExtract(IExtract extract);

    List<String> getDescriptors();

    List<IExtract> getExtractsByDescriptor(String descriptor);

    String extractDescriptorToPath(String descriptor);

    List<Object[]> getAllNonOrphansPagedWithSiteInfo(int startId, int pageSize);
}
