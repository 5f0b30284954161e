/*
 * Adapts an IWorkbook for the web client, mostly by reading from the workbook on each getter call
 * and turning numeric ids into decimal strings. Values that the workbook does not hold come in
 * through the constructor: site prefix, alert flag, thumbnail id, project id and optional usage
 * info. VizportalLinkHelper builds the thumbnail URL from the workbook id and thumbnail id, and
 * the download URL from the repository URL and site prefix. Usage info given at construction is
 * returned as is; without it, the value is built from the workbook's usage info and totals.
 */
package com.elverel.api.webclient.viewmodels;

import com.elverel.domain.commenting.utils.TimeFormats;
import com.elverel.api.webclient.util.VizportalLinkHelper;
import com.elverel.api.webclient.viewmodels.cmp.usagestats.WorkbookUsageInfoViewModel;
import com.elverel.domain.content.workbooks.IWorkbook;

import java.util.Collection;
import java.util.Optional;

import javax.annotation.Nullable;

public class WorkbookViewModel {

    private String m_thumbnailId;

    private final IWorkbook m_workbook;
    private final String m_sitePrefix;
    private final boolean m_hasAlert;
    private final Integer m_projectId;

    private final Optional<WorkbookUsageInfoViewModel> m_usageInfo;

    public WorkbookViewModel(IWorkbook workbook, String sitePrefix, boolean hasAlert, String thumbnailId, Integer projectId) {
        // Passing null usage info makes getUsageInfo build its value from the workbook instead.
        this(workbook, sitePrefix, hasAlert, thumbnailId, projectId, null);
    }

    public WorkbookViewModel(IWorkbook workbook, String sitePrefix, boolean hasAlert, String thumbnailId, Integer projectId,
            @Nullable WorkbookUsageInfoViewModel usageInfo) {
        m_workbook = workbook;
        m_sitePrefix = sitePrefix;
        m_hasAlert = hasAlert;
        m_thumbnailId = thumbnailId;
        m_projectId = projectId;
        // A null usageInfo becomes an empty Optional, which selects the fallback in getUsageInfo.
        m_usageInfo = Optional.ofNullable(usageInfo);

    }

    public String getId() {
        return Integer.toString(m_workbook.getId());
    }

    public String getName() {
        return m_workbook.getName();
    }

    public String getLuid() {
        return m_workbook.getLuid();
    }

    public Long getSize() {
        return m_workbook.getSize();
    }

    public String getUpdatedAt() {
        return TimeFormats.ISO8601.formatDate(m_workbook.getUpdatedAt());
    }

    public boolean getDisplayTabs() {
        return m_workbook.getDisplayTabs();
    }


    public String getOwnerId() {
        return Integer.toString(m_workbook.getOwnerId());
    }

    public String getModifiedByUserId() {
        return Integer.toString(m_workbook.getModifiedByUserId());
    }

    public String getProjectId() {
        // Null when no project id was given; otherwise, for example, 15 becomes "15".
        return m_projectId == null ? null : Integer.toString(m_projectId);
    }

    public String getRepositoryUrl() {
        return m_workbook.getRepositoryUrl();
    }

    public String getThumbnailUrl() {
        return VizportalLinkHelper.getWorkbookThumbnailUrl(m_workbook.getId(), m_thumbnailId);
    }

    public String getDownloadUrl() {
        return VizportalLinkHelper.getDownloadWorkbookUrl(m_workbook.getRepositoryUrl(), m_sitePrefix);
    }

    public boolean getHasExtracts() {
        return m_workbook.hasRefreshableExtracts();
    }

    public String getExtractEncryptionState() {
        return m_workbook.getExtractEncryptionState().getWebClientName();
    }

    public boolean getHasEncryptableExtracts() {
        return m_workbook.hasEncryptableExtracts();
    }

    public boolean getExtractCreationPending() {
        return m_workbook.isExtractCreationPending();
    }

    public boolean getHasAlert() {
        return m_hasAlert;
    }

    public Collection<String> getTags() {
        return m_workbook.getTags();
    }

    public String getDescription() {
        return m_workbook.getDescription();
    }

    public Integer getSheetCount() {
        // The sheet count is the workbook's view count.
        return m_workbook.getViewCount();
    }

    public Boolean getHasIncrementalExtract() {
        // Returns null rather than false when the workbook has no refreshable extracts, so an
        // incremental extract is reported only when there is something to refresh.
        if (m_workbook.hasRefreshableExtracts()) {
            return m_workbook.hasIncrementalExtract();
        }

        return null;
    }

    public String getDefaultViewId() {
        return Integer.toString(m_workbook.getDefaultViewId());
    }

    public String getDefaultViewUrl() {
        return m_workbook.getDefaultViewUrl();
    }

    public WorkbookUsageInfoViewModel getUsageInfo() {
        // orElse evaluates its argument first, so the fallback is built on every call and reads
        // the workbook's usage info, favorites total and subscriptions total even when a supplied
        // value is returned.
        return m_usageInfo.orElse(new WorkbookUsageInfoViewModel(m_workbook.getContentUsageInfo(), m_workbook.getFavoritesTotal(), m_workbook.getSubscriptionsTotal()));
    }
}
