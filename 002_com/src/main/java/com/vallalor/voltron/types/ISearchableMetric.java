/*
 * Field set of an indexed metric, content type "metric" by the package's naming rule. Besides all
 * shared field sets it carries ids of a view, a customized view, a workbook and the project owner,
 * plus usage hits, owner contact fields, a suspend state and getContentTypeOrder.
 */
package com.vallalor.voltron.types;

import com.vallalor.voltron.types.fieldsets.ICreatedTime;
import com.vallalor.voltron.types.fieldsets.IDescribedContent;
import com.vallalor.voltron.types.fieldsets.IModifiedContent;
import com.vallalor.voltron.types.fieldsets.IOwnedContent;
import com.vallalor.voltron.types.fieldsets.IParentProjectContent;
import com.vallalor.voltron.types.fieldsets.ITaggedContent;
import com.vallalor.voltron.types.fieldsets.IUseTableauIdentifiers;

/**
 * A metric.
 */
public interface ISearchableMetric extends ISearchableContent, IUseTableauIdentifiers, IOwnedContent, ICreatedTime, IModifiedContent, IDescribedContent, IParentProjectContent, ITaggedContent {
    Long getViewId();
    Long getCustomizedViewId();
    String getContainerName();
    Long getFavoritesTotal();
    Long getHitsTotal();
    Long getHitsLargeSpanTotal();
    Long getHitsMediumSpanTotal();
    Long getHitsSmallSpanTotal();
    Long getHitsLastTwoWeeksTotal();
    String getOwnerAlias();
    String getOwnerDomain();
    String getOwnerEmail();
    Long getProjectOwnerId();
    String getSuspendState();
    Long getWorkbookId();
    Long getContentTypeOrder();
}
