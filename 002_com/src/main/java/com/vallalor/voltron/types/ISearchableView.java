/*
 * Declares as getters the fields of a searchable workbook view. It adds view-specific ones (sheet,
 * caption, hit counters, path and the owning workbook) to the identifier, owner, time, project and
 * tag getters it inherits from the fieldset interfaces. When its package is passed to
 * ReflectionContentRegistration, the view is registered as "view": the simple name
 * "ISearchableView" without the "ISearchable" prefix, lower-cased.
 */
package com.vallalor.voltron.types;

import com.vallalor.voltron.types.fieldsets.ICreatedTime;
import com.vallalor.voltron.types.fieldsets.IModifiedContent;
import com.vallalor.voltron.types.fieldsets.IOwnedContent;
import com.vallalor.voltron.types.fieldsets.IParentProjectContent;
import com.vallalor.voltron.types.fieldsets.ITaggedContent;
import com.vallalor.voltron.types.fieldsets.IUseTableauIdentifiers;
import java.util.List;

/**
 * A view (sheet) of a workbook.
 */
public interface ISearchableView extends ISearchableContent, IUseTableauIdentifiers, IOwnedContent, ICreatedTime, IModifiedContent, IParentProjectContent, ITaggedContent {
    List<String> getComments();
    String getSheetType();
    String getContainerName();
    String getProjectName();
    String getCaption();
    Long getFavoritesTotal();
    String getFields();
    Long getHitsTotal();
    Long getHitsLargeSpanTotal();
    Long getHitsMediumSpanTotal();
    Long getHitsSmallSpanTotal();
    Long getHitsLastTwoWeeksTotal();
    Long getIndex();
    String getLocationName();
    String getPath();
    String getRepositoryUrl();
    String getSheetId();
    String getWorkbookDescription();
    Long getWorkbookId();
}
