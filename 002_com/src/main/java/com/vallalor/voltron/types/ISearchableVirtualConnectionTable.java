/*
 * Declares the getters of a table inside a virtual connection. getParentPublishedConnectionId ties
 * it to its connection, and it adds naming (qualified, database, schema, caption) and extract
 * fields to the inherited fieldset getters. ReflectionContentRegistration names it
 * "virtualconnectiontable", which differs from "virtualconnection" because the whole rest of the
 * simple name is kept.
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
 * A table of a virtual connection.
 */
public interface ISearchableVirtualConnectionTable extends ISearchableContent, IUseTableauIdentifiers, IOwnedContent, ICreatedTime, IModifiedContent, IDescribedContent, IParentProjectContent, ITaggedContent {
    Long getParentPublishedConnectionId();
    String getContainerName();
    String getQualifiedName();
    String getCaption();
    String getDatabaseName();
    String getSchemaName();
    Boolean getHasExtracts();
    OffsetDateTime getExtractRefreshedTime();
}
