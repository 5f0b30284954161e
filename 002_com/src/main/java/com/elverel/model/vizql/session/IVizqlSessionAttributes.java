package com.elverel.model.vizql.session;

import java.util.Date;

/**
 * Read-only apart from the static-image shared-view flag, which is the one attribute callers can
 * set.
 */
public interface IVizqlSessionAttributes {

    boolean getIncrementViewCount();
    String getWorkbookRevision();
    String getWorkbookEmbeddedKeychain();
    Integer getWorkbookEmbeddedAssetId();
    String getLastAdminViewSheetLink();
    boolean getWorkbookHasRefreshableExtracts();
    Date getWorkbookExtractIncrementalRefreshTime();
    Date getWorkbookExtractFullRefreshTime();
    void setShouldUpdateSharedViewForStaticImage(boolean setUpdate);
    boolean getShouldUpdateSharedViewForStaticImage();
    String getStatefulUrlGuid();

    /**
     * Get whether or not a draft exists.
     *
     * Should persist durably so that the user sees the same draft state as the
     * one that was active when the session created.
     *
     */
    boolean getDraftExists();
}
