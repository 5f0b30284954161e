/*
 * Works out, once at construction and through the given WorkbookFileStoringHandler, the status of
 * a workbook's external files and where they are stored. Both results are kept for later reads.
 */
package com.elverel.domain.content.publishing;

import com.elverel.domain.publishing.workbook.PublishWorkbookParams;
import com.elverel.nativeapi.connections.DatasourceInfo;
import com.elverel.nativeapi.connections.LocalDataInfo;

import java.util.List;

public class WorkbookExternalFileInfo
{
    private final PublishedResourceFileStoringHandler.ExternalFileStatus m_externalFileStatus;
    private final PublishedResourceFileStoringHandler.RepoStorage m_repoStorage;

    public WorkbookExternalFileInfo(final List<DatasourceInfo> datasourceList,
                                    final LocalDataInfo localDataInfo,
                                    final WorkbookFileStoringHandler fileStoringHandler,
                                    final PublishWorkbookParams publishWorkbookParams,
                                    final boolean isCalculateChecksum)
    {
        // The status must be computed first because determineRepoStorage takes it as input.
        m_externalFileStatus = fileStoringHandler.computeWorkbookExternalFileStatus(datasourceList,localDataInfo);
        // The last argument is true when the publish asks to include files or for a reduced twbx;
        // either flag alone is enough.
        m_repoStorage = fileStoringHandler.determineRepoStorage(m_externalFileStatus, isCalculateChecksum,
                publishWorkbookParams.isIncludeFiles() || publishWorkbookParams.isReducedTwbx());
    }

    public PublishedResourceFileStoringHandler.ExternalFileStatus getExternalFileStatus()
    {
        return m_externalFileStatus;
    }

    public PublishedResourceFileStoringHandler.RepoStorage getRepoStorage()
    {
        return m_repoStorage;
    }
}
