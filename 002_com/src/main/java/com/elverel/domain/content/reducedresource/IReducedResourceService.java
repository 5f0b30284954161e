package com.elverel.domain.content.reducedresource;

import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.extracts.ExtractStorageFormat;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Optional;

/**
 * Contract for the external files that belong to workbooks and datasources. A locator and an info
 * list are never empty, so having no files is expressed as Optional.empty() rather than as an
 * empty collection. It follows that associateExternalFilesWithContent cannot be handed an empty
 * list, and that getExternalFileInfo returns at least one entry whenever it returns normally.
 */
public interface IReducedResourceService {

    /**
     * Gets the set of external files associated with this content, if any.
     * @param type ContentType to get external files for.
     * @param contentId ID in the database of the workbook or datasource.
     * @return An ExternalFilesLocator containing the external files associated with this content, or Optional.empty()
     *         if no external files are present.
     */
    Optional<ExternalFilesLocator> getExternalFilesAssociatedWithContent(ContentType type, int contentId);

    /**
     * Associates a set of external files with this workbook or datasource.
     * @param currentUser IAuthenticatedUser associated with this action, i.e., the owner.
     * @param type ContentType to associates external files with.
     * @param contentId ID in the database of the workbook or datasource.
     * @param externalFiles External files to associate with this content.
     */
    void associateExternalFilesWithContent(
            IAuthenticatedUser currentUser,
            ContentType type,
            int contentId,
            ExternalFileInfoList externalFiles);

    /**
     * Dissociates the external files currently associated with this content in the database, if any.
     * @param type The ContentType to dissociate.
     * @param contentId ID in the database of the workbook or datasource.
     */
    void dissociateExternalFilesWithContent(ContentType type, int contentId);

    /**
     * Gets the extract storage format used for a given set of external files.
     * @param files An external file locator listing the files whose storage format is to be determined.
     * @return The ExtractStorageFormat for the external files.
     */
    ExtractStorageFormat getExtractStorageFormat(ExternalFilesLocator files);

    /**
     * Gets size and database information for the files referenced by the given locator.
     */
    ExternalFileInfoList getExternalFileInfo(ExternalFilesLocator locator);
}
