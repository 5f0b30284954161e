package com.elverel.domain.publishing.reducedresource;

import com.elverel.domain.content.extracts.ExtractStorageFormat;
import com.elverel.domain.content.reducedresource.ExternalFileInfoList;
import com.elverel.domain.content.reducedresource.ExternalFilesLocator;
import com.elverel.domain.content.reducedresource.IReducedResourceService;
import com.elverel.domain.content.util.ICleanupOnFailureHelper;
import com.elverel.domain.extracts.storage.ExtractStorageItemSet;
import com.elverel.domain.publishing.IPublishedResource;
import com.elverel.domain.user.IUser;

import java.io.File;
import java.util.List;

/**
 * Publishing related functionality for different types of reduced resources.
 */
@SuppressWarnings("squid:S1214")
public interface IReducedResourcePublishingService extends IReducedResourceService
{
    /**
     * This can be used when the uploaded file is the expanded workbook or Hyper file.
     * This constructs and returns a File object containing the a workbook archive or
     * datasource file with no compression.
     *
     * NOTE: all external files(Not data extract) under the resource will be removed from the upload, regardless of uploading status
     *
     * @param file - Uploaded file, either single Hyper file or
     *      expanded resource
     *
     * @param resourceName name of resource
     * @return Single binary file representing the workbook or datasource
     * @throws TabException If the file given is not a Hyper file or
     *      ZIP formatted file.
     */
    File constructCompleteResourceFile(
            final IUser user,
            final IPublishedResource contentItem,
            final File file,
            final String resourceName,
            ExternalFilesLocator externalFiles);

    /**
     * This can be used when the uploaded file is the expanded workbook or data file.
     * This constructs and returns a File object containing the
     * workbook archive or data file with no compression.
     *
     * This function should extract the exisiting file from the repository before calling
     * {@link #constructCompleteResourceFile}.
     *
     * @param contentItem Aka workbook or datasource.
     * @param file - Uploaded file, either expanded workbook
     *      or ZIP formatted workbook.
     * @return Single binary file representing the workbook or datasource
     * @throws TabException If the file given is not an expanded or ZIP
     *      formatted workbook.
     */
    File constructCompleteResourceFile(
            IUser user,
            IPublishedResource contentItem,
            File file);

    /**
     * This is equivalent to {@code constructCompleteResourceFile(user, contentItem, file)} except
     * that it assumes that any external files previously in this resource are still valid and
     * can be considered part of the file resource.
     */
    File constructCompleteResourceFile(
            IUser user,
            IPublishedResource contentItem,
            File file,
            String resourceName);

    /**
     * Constructs and returns a File object containing the datasource resource with no compression.
     *
     * @param user user creating the datasource.
     * @return the datasource resource file
     */
    File constructCompleteDatasourceFile(IUser user,
            int revision,
            String contentPath,
            File dstFile,
            String resourceName,
            ExtractStorageItemSet oldExtractStorageInfo,
            List<String> newDataDirs);

    /**
     * Finds the resource by type and LUID within the tenant named by repositoryUrl, not by content
     * path.
     */
    File prepareResourceRevisionFile(IPublishedResource.Type contentType,
            String resourceLuid,
            String resourceName,
            IUser user,
            String repositoryUrl);

    /**
     * Finds the resource by content path and type, writes into the caller-supplied outputFile and
     * returns a File.
     */
    File constructCompleteResourceRevisionFile(
            IUser user,
            String contentPath,
            IPublishedResource.Type contentType,
            File outputFile,
            String resourceName);

    /**
     * Uploads supporting files (i.e. non-tds twb files, non-trex twb files) to the file store,
     * leaving the metadata as a TDS (or .twb for Live Only Workbooks).
     * Supports Workbooks & Datasources.
     *
     * @param contentType workbook or datasource.
     * @param externalFilesFileName filename used with the external files param.
     * @return UploadResult representing the stored resource.
     */
    IUploadResult uploadExternalFiles(IPublishedResource.Type contentType,
            String attachmentFilesParam,
            String repositoryUrl,
            IUser user,
            String externalFilesFileName,
            ICleanupOnFailureHelper cleanup);

    /**
     * Result of uploadExternalFiles. It is passed to
     * IDatasourceExtractPublishingService.updateDatasourceWithUploadResult. It pairs the reduced
     * metadata file with the external files taken out of it and the storage format of the extract.
     */
    interface IUploadResult
    {
        /**
         * The files uploaded separately from the reduced file.
         */
        ExternalFileInfoList getExternalFiles();
        /**
         * The metadata file left after external files are moved out: a TDS, or a .twb for
         * live-only workbooks.
         */
        File getReducedFile();
        ExtractStorageFormat getExtractStorageFormat();
    }

}
