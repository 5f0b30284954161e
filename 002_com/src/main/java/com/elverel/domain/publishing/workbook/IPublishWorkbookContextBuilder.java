package com.elverel.domain.publishing.workbook;

import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.publishing.keychain.IPublishingKeychain;
import com.elverel.domain.publishing.workbook.validation.ThumbnailCreationStrategy;
import com.elverel.domain.site.ISite;
import com.elverel.nativeapi.connections.DatasourceInfo;

import java.util.List;
import java.util.Optional;

/**
 * The purpose of this class is to allow to build and initialize an {@link IPublishWorkbookContext}
 * completely but offer setters methods that are compatible with the fluent syntax 'Context.with().setObj()'.
 * <p>
 * The {@link DatasourceInfo}s list will contain only the data sources that are going to be published.
 */
public interface IPublishWorkbookContextBuilder {
    /**
     * Each setter returns the concrete PublishWorkbookContext rather than this interface, so calls
     * chain as in Context.with().setSite(site).setPublishingKeychain(keychain).
     */
    PublishWorkbookContext setSite(ISite site);

    PublishWorkbookContext setPublishingKeychain(IPublishingKeychain publishingKeychain);

    /**
     * Should hold only the data sources that are going to be published.
     */
    PublishWorkbookContext setDatasourceInfoList(List<DatasourceInfo> datasourceInfoList);

    PublishWorkbookContext setWorkbookVersion(String version);

    PublishWorkbookContext setWorkbookDefaultView(String defaultView);

    /**
     * Pass Optional.empty() when no workbook is being updated; getExistingWorkbook reports that
     * case as empty.
     */
    PublishWorkbookContext setExistingWorkbook(Optional<IWorkbook> workbook);

    PublishWorkbookContext setCalculateChecksum(boolean calculateChecksum);

    PublishWorkbookContext setThumbnailCreationStrategy(ThumbnailCreationStrategy strategy);
}
