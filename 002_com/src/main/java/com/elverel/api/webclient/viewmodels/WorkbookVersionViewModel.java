/*
 * Builds a content version view model from an IResourceVersion and adds the revision preview path.
 */
package com.elverel.api.webclient.viewmodels;

import com.elverel.domain.content.IResourceVersion;

/**
 *  A ViewModel describing the information about a Workbook Version.
 */
public class WorkbookVersionViewModel extends ContentVersionViewModel {

    private final String m_revisionPath;

    public WorkbookVersionViewModel(IResourceVersion version, String publisherName, String revisionPreviewPath, String downloadUrl) {
        // Reads every base field from the version once, turning the numeric site id into a string,
        // so later changes to the version are not seen.
        super(Integer.toString(version.getSiteId()), version.getContentId(), version.getVersionNumber(), version.getSize(), publisherName, version.getPublishedAt(), version.isContentDeleted(), version.isCurrentVersion(),downloadUrl);

        m_revisionPath = revisionPreviewPath;
    }

    public String getWorkbookId() {
        // The workbook id is the content id inherited from the base class.
        return m_contentId;
    }

    public String getRevisionPath() {
        return m_revisionPath;
    }

}
