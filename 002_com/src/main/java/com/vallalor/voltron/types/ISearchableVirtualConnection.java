/*
 * Declares as getters the fields of the virtual-connection content type. It joins the inherited
 * identifier, owner, created and modified time, description, project and tag getters with
 * connection-specific ones for the parent project luid, extracts and data policy.
 * ReflectionContentRegistration registers it as "virtualconnection" when its package is scanned.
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

/**
 * A virtual (published) connection.
 */
public interface ISearchableVirtualConnection extends ISearchableContent, IUseTableauIdentifiers, IOwnedContent, ICreatedTime, IModifiedContent, IDescribedContent, IParentProjectContent, ITaggedContent {
    String getContainerName();
    String getParentProjectLuid();
    Boolean getHasExtracts();
    OffsetDateTime getExtractRefreshedTime();
    String getDataPolicyLuid();
}
