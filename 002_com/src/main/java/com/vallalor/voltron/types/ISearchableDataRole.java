/*
 * Field set of an indexed data role: it combines the shared content getters with the owned,
 * created, modified, described, parent-project and tagged field sets and adds only a container
 * name.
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
 * A data role.
 */
public interface ISearchableDataRole extends ISearchableContent, IUseTableauIdentifiers, IOwnedContent, ICreatedTime, IModifiedContent, IDescribedContent, IParentProjectContent, ITaggedContent {
    String getContainerName();
}
