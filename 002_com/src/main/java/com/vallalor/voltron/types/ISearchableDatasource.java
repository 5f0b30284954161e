/*
 * Field set of an indexed published data source, content type "datasource" by the package's naming
 * rule. It takes every shared field set and adds its own getters for size and revision, extract
 * state and times, certification, alerts, usage hits and the owner's alias, domain and email.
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
 * A published data source.
 */
public interface ISearchableDatasource extends ISearchableContent, IUseTableauIdentifiers, IOwnedContent, ICreatedTime, IModifiedContent, IDescribedContent, IParentProjectContent, ITaggedContent {
    Long getModifiedByUserId();
    Long getSize();
    String getRepositoryUrl();
    String getRevision();
    Boolean getIsConnectable();
    Boolean getIsHierarchical();
    Boolean getIsPublished();
    Boolean getUsingRemoteQueryAgent();
    Long getFavoritesTotal();
    Long getConnectedWorkbooksCount();
    Boolean getExtractCreationPending();
    OffsetDateTime getExtractIncrementedTime();
    OffsetDateTime getExtractRefreshedTime();
    Boolean getHasIncrementalExtract();
    Boolean getHasEncryptableExtracts();
    Boolean getHasExtracts();
    OffsetDateTime getExtractUpdatedTime();
    Long getExtractEncryptionState();
    String getContainerName();
    /**
     * Declared as String, not Boolean like the other flags of this type.
     */
    String getHasAlert();
    OffsetDateTime getAlertCreatedTime();
    Boolean getIsCertified();
    Long getCertifierUserId();
    String getCertifierUserName();
    String getCertifierDisplayName();
    String getCertifierDomainName();
    String getCertificationNote();
    String getConnectionType();
    /**
     * The hit totals, owner alias, domain and email and getContentTypeOrder repeat with the same
     * names on ISearchableMetric, so both types yield these document fields.
     */
    Long getHitsTotal();
    Long getHitsLargeSpanTotal();
    Long getHitsMediumSpanTotal();
    Long getHitsSmallSpanTotal();
    Long getHitsLastTwoWeeksTotal();
    String getOwnerAlias();
    String getOwnerDomain();
    String getOwnerEmail();
    Long getContentTypeOrder();
}
