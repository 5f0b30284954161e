/*
 * Declares the getters of the workbook content type. They cover links to its data sources and
 * default view, extract and connection flags, and usage counters (favorites, hits over several
 * spans, subscriptions, views). They also carry owner and project details beyond those the
 * fieldset interfaces supply. ReflectionContentRegistration derives the type name "workbook" from
 * it when its package is scanned.
 */
package com.vallalor.voltron.types;

import com.vallalor.voltron.types.fieldsets.ICreatedTime;
import com.vallalor.voltron.types.fieldsets.IDescribedContent;
import com.vallalor.voltron.types.fieldsets.IModifiedContent;
import com.vallalor.voltron.types.fieldsets.IOwnedContent;
import com.vallalor.voltron.types.fieldsets.IParentProjectContent;
import com.vallalor.voltron.types.fieldsets.ITaggedContent;
import com.vallalor.voltron.types.fieldsets.IUseTableauIdentifiers;
import java.time.OffsetDateTime;
import java.util.List;

/**
 * A workbook.
 */
public interface ISearchableWorkbook extends ISearchableContent, IUseTableauIdentifiers, IOwnedContent, ICreatedTime, IModifiedContent, IDescribedContent, IParentProjectContent, ITaggedContent {
    OffsetDateTime getAlertCreatedAt();
    String getContainerName();
    String getContainerType();
    List<Long> getDatasourceIds();
    Long getDefaultViewId();
    String getDefaultViewThumbnailId();
    String getDefaultViewUrl();
    Boolean getDisplayTabs();
    Long getExtractEncryptionState();
    Long getFavoritesTotal();
    String getHasAlert();
    Boolean getHasEncryptableExtracts();
    Boolean getHasExtracts();
    Boolean getHasIncrementalExtract();
    Boolean getHasLiveConnection();
    Boolean getHasPublishedDatasource();
    /**
     * The hit counters use the same getter names as ISearchableView, so a workbook and its views
     * expose usage under matching fields.
     */
    Long getHitsTotal();
    Long getHitsLargeSpanTotal();
    Long getHitsMediumSpanTotal();
    Long getHitsSmallSpanTotal();
    Long getHitsLastTwoWeeksTotal();
    String getOwnerAlias();
    String getOwnerDomain();
    String getOwnerEmail();
    Long getProjectOwnerId();
    String getRepositoryUrl();
    String getRevision();
    Long getViewCount();
    Long getSize();
    Long getSubscriptionsTotal();
    Long getContentTypeOrder();
}
