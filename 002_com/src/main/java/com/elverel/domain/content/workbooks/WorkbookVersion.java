/*
 * Adapts workbook persistence entities into a published-version value that adds view ids, a
 * reduced-file flag and optional publish metadata to the shared version fields. One constructor
 * copies a stored version entity, and the other builds one from a workbook with no view ids, no
 * reduced flag and no metadata.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.content.PublishedResourceVersion;
import com.elverel.domain.content.publishing.WorkbookVersionPublishMetadata;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

public class WorkbookVersion extends PublishedResourceVersion implements IWorkbookVersion {
    private final List<String> m_viewIds;
    private final Boolean m_isReducedFile;
    private final Optional<WorkbookVersionPublishMetadata> m_metadata;

    public WorkbookVersion(com.elverel.domain.content.workbooks.entity.WorkbookVersion workbookVersion) {
        super(workbookVersion.getSiteId(), workbookVersion.getWorkbook().getId(), workbookVersion.getPublisherId(), workbookVersion.getVersionNumber(), 
                workbookVersion.getPublishedAt(), workbookVersion.getSize(), workbookVersion.getContentKey(), workbookVersion.getSosType(),
        		workbookVersion.isContentDeleted(), workbookVersion.isCurrentVersion());

        // These three final fields are set once here and never change afterwards.
        m_isReducedFile = workbookVersion.isRevisionFileReduced();
        m_viewIds = workbookVersion.getViewIds();
        m_metadata = workbookVersion.getPublishMetadataParsed();
    }
    
    public WorkbookVersion(com.elverel.domain.content.workbooks.entity.Workbook workbook) {
    	super(workbook);
    	m_viewIds = Collections.emptyList();
        // Left null rather than false, so isContentReduced returns null for versions built this
        // way.
        m_isReducedFile = null;
        m_metadata = Optional.empty();
    }

    /** The id of the workbook this version belongs to (IWorkbookVersion does not declare it). */
    public Integer getWorkbookId() {
        return getContentId();
    }

    @Override
    public List<String> getViewIds() {
        return m_viewIds;
    }

    public Boolean isContentReduced() {
        return m_isReducedFile;
    }

    @Override
    public boolean isUnpublished(String workbookViewId) {
        // Returns false whenever no publish metadata is present, for example for versions built
        // from a workbook.
        return m_metadata.map(m -> m.isUnpublished(workbookViewId)).orElse(false);
    }
}
