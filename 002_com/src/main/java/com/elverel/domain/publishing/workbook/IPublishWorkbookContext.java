package com.elverel.domain.publishing.workbook;

import com.elverel.core.localization.LocaleCode;
import com.elverel.domain.content.projects.IContainerParams;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.publishing.keychain.IPublishingKeychain;
import com.elverel.domain.publishing.shared.IPublishingValidationExistingContext;
import com.elverel.domain.publishing.workbook.validation.ThumbnailCreationStrategy;
import com.elverel.domain.site.ISite;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.nativeapi.connections.DatasourceInfo;
import com.elverel.nativeapi.connections.LocalDataInfo;

import java.util.List;
import java.util.Optional;

/**
 * Stores context information needed to publish a Tableau Workbook. This information is evaluated /
 * computed during validation and is needed throughout the rest publishing process.
 *
 * This context object is meant to be entirely passed-around but not completely modified until the
 * publishing process is finished.
 */
public interface IPublishWorkbookContext extends IPublishingValidationExistingContext {

    /**
     * Gets the immutable input pojo for this workbook.
     * @return the input.
     */
    PublishWorkbookParams getInput();

    /**
     * Gets the user which owns the publish request.
     *
     * @return The {@link IAuthenticatedUser} associated with the publish request.
     */
    IAuthenticatedUser getAuthenticatedUser();

    /**
     * Gets the processing context to attach post-processing events.
     *
     * @return The {@link IPublishingPostProcessingContext} associated with the publish request.
     */
    IPublishingPostProcessingContext getPostProcessingContext();

    /**
     * The locale in which the workbook is being published.  This is specified in the TWB
     * as the 'source-locale'
     */
    LocaleCode getLocale();

    /**
     * The site for which the workbook is being published.
     */
    ISite getSite();

    /**
     * Gets the {@link IPublishingKeychain} associated with this workbook.
     */
    IPublishingKeychain getPublishingKeychain();

    /**
     * Gets all connection infos associated with this workbook.
     */
    List<DatasourceInfo> getDatasourceInfoList();

    /**
     * Information (format, dimensions) used to rebuild shapefile hyper files on server.
     * @return the info for local data present in the workbook.
     */
    LocalDataInfo getLocalDataInfo();


    /**
     * Gets the version associated with this workbook.
     * @return The version.
     */
    String getWorkbookVersion();

    /**
     * Gets the default view of this workbook.
     * @return The default view preference.
     */
    String getWorkbookDefaultView();

    /**
     * Gets the previously uploaded workbook, only set in the case of an update.
     * @return The {@link IWorkbook} associated with this request. Empty when no existing workbook is set.
     */
    Optional<IWorkbook> getExistingWorkbook();

    /**
     * Indicates whether to calculate the checksum and create a workbook envelope or not.
     * @return The flag which indicates the calculation of the checksum.
     */
    Boolean getCalculateChecksum();

    /**
     * Strategy used for thumbnail creation.
     */
    ThumbnailCreationStrategy getThumbnailCreationStrategy();

    /**
     * Get a IContainerParams instance.
     */
    IContainerParams getContainerParams();
}
