/*
 * Field set of an indexed flow draft, content type "flowdraft"; unlike ISearchableFlow it lacks
 * the description and tag field sets and adds only a container name.
 */
package com.vallalor.voltron.types;

import com.vallalor.voltron.types.fieldsets.ICreatedTime;
import com.vallalor.voltron.types.fieldsets.IModifiedContent;
import com.vallalor.voltron.types.fieldsets.IOwnedContent;
import com.vallalor.voltron.types.fieldsets.IParentProjectContent;
import com.vallalor.voltron.types.fieldsets.IUseTableauIdentifiers;

/**
 * A draft of a flow.
 */
public interface ISearchableFlowDraft extends ISearchableContent, IUseTableauIdentifiers, IOwnedContent, ICreatedTime, IModifiedContent, IParentProjectContent {
    String getContainerName();
}
