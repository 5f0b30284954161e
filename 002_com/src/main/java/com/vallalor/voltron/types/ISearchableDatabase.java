/*
 * Field set of an indexed database, content type "database" by the package's naming rule. Unlike
 * most types here it has no owner, modification or parent-project field sets; its own getters
 * describe the connection, downstream counts, data-quality warnings and certification.
 */
package com.vallalor.voltron.types;

import com.vallalor.voltron.types.fieldsets.ICreatedTime;
import com.vallalor.voltron.types.fieldsets.IDescribedContent;
import com.vallalor.voltron.types.fieldsets.ITaggedContent;
import com.vallalor.voltron.types.fieldsets.IUseTableauIdentifiers;
import java.time.OffsetDateTime;

/**
 * A database.
 */
public interface ISearchableDatabase extends ISearchableContent, IUseTableauIdentifiers, ICreatedTime, IDescribedContent, ITaggedContent {
    String getConnectionType();
    String getConnectorUrl();
    String getContactName();
    String getDatabaseType();
    Long getDownstreamDataSourceCount();
    Long getDownstreamWorkbookCount();
    String getFilePath();
    Boolean getHasActiveDataQualityWarning();
    Boolean getHasSevereDataQualityWarning();
    String getHostName();
    Boolean getIsCertified();
    Boolean getIsEmbedded();
    Boolean getIsGroupedParent();
    OffsetDateTime getUpdatedTime();
}
