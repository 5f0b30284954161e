/*
 * Field set of an indexed project, content type "project" by the package's naming rule. It has no
 * tag field set; its own getters cover permission control, the parent's LUID, whether it is top
 * level, favorites, owner contact fields and getContentTypeOrder.
 */
package com.vallalor.voltron.types;

import com.vallalor.voltron.types.fieldsets.ICreatedTime;
import com.vallalor.voltron.types.fieldsets.IDescribedContent;
import com.vallalor.voltron.types.fieldsets.IModifiedContent;
import com.vallalor.voltron.types.fieldsets.IOwnedContent;
import com.vallalor.voltron.types.fieldsets.IParentProjectContent;
import com.vallalor.voltron.types.fieldsets.IUseTableauIdentifiers;

/**
 * A project.
 */
public interface ISearchableProject extends ISearchableContent, IUseTableauIdentifiers, IOwnedContent, ICreatedTime, IModifiedContent, IDescribedContent, IParentProjectContent {
    String getContainerName();
    Boolean getControlledPermissionsEnabled();
    Long getControllingPermissionsProjectId();
    String getControllingPermissionsProjectLuid();
    Boolean getNestedProjectsPermissionsIncluded();
    Long getFavoritesTotal();
    String getOwnerAlias();
    String getOwnerDomain();
    String getOwnerEmail();
    String getParentProjectLuid();
    Boolean getTopLevelProject();
    Long getContentTypeOrder();
}
