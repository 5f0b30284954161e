/*
 * A full read-only contract for a workbook. It combines the repository-URL, extract and size
 * content contracts with workbook-specific data: revision and versions, project placement, extract
 * refresh and encryption state, alerts, the default view, subscription and favorite totals,
 * publishing dates, the embedded key and the workbook's views. Most members are plain getters.
 * Three default methods derive their values from other getters, so implementations supply only
 * getEncryptExtracts and getParentProjectId for them.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.content.IContentItemWithRepoUrl;
import com.elverel.domain.content.IContentItemWithSize;
import com.elverel.domain.content.extracts.ExtractEncryptionState;
import com.elverel.domain.content.extracts.ExtractStorageFormat;
import com.elverel.domain.content.extracts.IContentItemWithExtracts;
import com.elverel.domain.content.usagestats.ContentUsageInfo;
import com.elverel.domain.content.views.IView;
import com.elverel.domain.user.auth.EncryptedAttribute;

import java.util.Date;
import java.util.List;

public interface IWorkbook extends IContentItemWithRepoUrl, IContentItemWithExtracts, IContentItemWithSize {

    @Override
    Long getSize();

    String getRevision();

    Integer getContentVersion();

    boolean getDisplayTabs();

    Integer getParentProjectId();

    String getRepositoryUrl();

    Integer getThumbUserId();

    String getDescription();

    int getViewCount();

    boolean hasRefreshableExtracts();

    Date getExtractsUpdatedAt();

    @Override
    Date getExtractsRefreshedAt();

    @Override
    Date getExtractsIncrementedAt();

    @Override
    boolean hasEncryptableExtracts();

    @Override
    ExtractEncryptionState getExtractEncryptionState();

    boolean getEncryptExtracts();

    /**
     * Boxes the primitive getEncryptExtracts result, so this never returns null; for example,
     * false becomes Boolean.FALSE.
     */
    default Boolean isEncryptExtracts() {
        return getEncryptExtracts();
    }

    /**
     * An alias for the parent project id: callers asking for a project id get the same value,
     * including null whenever getParentProjectId returns null.
     */
    default Integer getProjectId() {
        return getParentProjectId();
    }

    @Override
    ExtractStorageFormat getExtractStorageFormat();

    boolean hasAlert();

    Date getAlertCreatedAt();

    boolean hasIncrementalExtract();

    Integer getDefaultViewId();

    Integer getDefaultViewIndex();

    String getDefaultViewUrl();

    Long getSubscriptionsTotal();

    Long getFavoritesTotal();

    ContentUsageInfo getContentUsageInfo();

    boolean isActive();

    @Override
    String getChecksum();

    boolean getPublishedAllSheets();

    Date getFirstPublishedAt();

    Date getLastPublishedAt();

    String getPrimaryContentUrl();

    String getShareDescription();

    boolean getShowToolbar();

    EncryptedAttribute getEmbeddedAndAssetKey();

    @Override
    Long getRepositoryDataId();

    @Override
    Long getRepositoryExtractDataId();

    /**
     * The elements are IView, whose getWorkbook returns an IWorkbook, so the two types refer to
     * each other.
     */
    List<IView> getViews();

    @Override
    String getDataId();

    Integer getLockVersion();

    @Override
    String getReducedDataId();

    @Override
    String getDocumentVersion();

    Object getStructuralObject();

    int getModifiedByUserId();

    boolean getIsPrivate();

    boolean canBeAccelerated();

    boolean isAccelerated();

    /** The project id stored with the item before containers were introduced: its parent project. */
    default Integer getParentProjectIdLegacy() {
        return getParentProjectId();
    }
}
