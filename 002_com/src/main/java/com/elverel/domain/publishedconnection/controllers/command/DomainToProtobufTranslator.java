/*
 * Converts published-connection domain objects into protobuf messages. The full conversion works
 * in a fixed order: identity fields first, then revision fields, then revisable properties
 * (connection attributes, tables, extract flag, name, policy), then the owner and the tags. Each
 * table is matched by UUID against the connection's own table list to pick up its id and tags.
 * Columns go through one shared conversion that the list, sync-details and sync-metadata responses
 * all reuse. The injected services serve only the owner lookup, and the count conversion is
 * static.
 */
package com.elverel.domain.publishedconnection.controllers.command;

import com.google.common.base.Preconditions;
import com.google.protobuf.BoolValue;
import com.google.protobuf.Int32Value;
import com.google.protobuf.StringValue;
import com.vallalor.publishedconnection.v1.ColumnProtobuf.Column;
import com.vallalor.publishedconnection.v1.ColumnProtobuf.ColumnImmutableProperties;
import com.vallalor.publishedconnection.v1.ColumnProtobuf.ColumnRevisableProperties;
import com.vallalor.publishedconnection.v1.ColumnProtobuf.ColumnSyncDetails;
import com.vallalor.publishedconnection.v1.ConnectionAttributeProtobuf.ConnectionAttribute;
import com.vallalor.publishedconnection.v1.ConnectionAttributeProtobuf.ConnectionAttributeCollection;
import com.vallalor.publishedconnection.v1.PublishedConnectionPersistenceServiceProtobuf.ListColumnSyncDetailsResponse;
import com.vallalor.publishedconnection.v1.PublishedConnectionPersistenceServiceProtobuf.ListColumnsResponse;
import com.vallalor.publishedconnection.v1.PublishedConnectionPersistenceServiceProtobuf.SyncMetadataResponse;
import com.vallalor.publishedconnection.v1.PublishedConnectionPersistenceSystemServiceProtobuf.GetTotalPublishedConnectionCountResponse;
import com.vallalor.publishedconnection.v1.PublishedConnectionProtobuf.PublishedConnection;
import com.vallalor.publishedconnection.v1.PublishedConnectionProtobuf.PublishedConnectionRevisableProperties;
import com.vallalor.publishedconnection.v1.TableProtobuf;
import com.vallalor.publishedconnection.v1.TableProtobuf.Table;
import com.vallalor.publishedconnection.v1.TableProtobuf.TableCollection;
import com.vallalor.publishedconnection.v1.TableProtobuf.TableRevisableProperties;
import com.vallalor.publishedconnection.v1.TableProtobuf.TagCollection;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.publishedconnections.IPublishedConnection;
import com.elverel.domain.content.publishedconnections.IPublishedConnectionAndTables;
import com.elverel.domain.content.publishedconnections.IPublishedConnectionRevision;
import com.elverel.domain.content.publishedconnections.IPublishedConnectionRevisionTable;
import com.elverel.domain.content.publishedconnections.IPublishedConnectionRevisionTableColumn;
import com.elverel.domain.content.publishedconnections.IPublishedConnectionTable;
import com.elverel.domain.content.publishedconnections.IQuery;
import com.elverel.domain.content.publishedconnections.ITablePhysicalIdentifier;
import com.elverel.domain.content.publishedconnections.RevisionType;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * DomainToProtobufTranslator is responsible for converting published connection domain
 * objects into protocol buffers.
 */
@Component
public class DomainToProtobufTranslator {
    /**
     * Supplies the service-process user whose identity is used for every owner lookup.
     */
    private final IAuthorizationService m_authorizationService;
    /**
     * Resolves owner ids to users; only lookupOwner calls it.
     */
    private final IUserService m_userService;

    @Autowired
    public DomainToProtobufTranslator(
            IAuthorizationService authorizationService,
            IUserService userService) {
        m_authorizationService = authorizationService;
        m_userService = userService;
    }

    /**
     * Passes an empty secured map, so the result carries only the revision's unsecured connection
     * attributes.
     */
    public PublishedConnection toProtobuf(
            IPublishedConnectionAndTables pconnAndTables,
            IPublishedConnectionRevision revision) {
        return toProtobuf(pconnAndTables, revision, Collections.emptyMap());
    }

    /**
     * Any values in secureValues become secured-value attributes, appended after the unsecured
     * ones the revision holds.
     */
    public PublishedConnection toProtobuf(
            IPublishedConnectionAndTables pconnAndTables,
            IPublishedConnectionRevision revision,
            Map<String, String> secureValues) {
        IPublishedConnection pconn = pconnAndTables.getPublishedConnection();
        PublishedConnection.Builder builder = PublishedConnection.newBuilder();
        populateBuilderWithBasicPconn(pconn, builder);

        builder.setChange(revision.getChange());
        builder.setRevisionLuid(revision.getLuid());
        builder.setRevisionType(toProtobuf(revision.getRevisionType()));
        PublishedConnectionRevisableProperties revisableProperties = toProtobufRevisableProperties(pconnAndTables,
                revision, secureValues);
        builder.setRevisableProperties(revisableProperties);

        // The owner is looked up after the properties are built, so a lookup failure discards the
        // partly filled builder.
        IUser owner = lookupOwner(revision, pconn);

        builder.setOwnerLuid(owner.getLuid());
        builder.setVizportalId(pconn.getId());
        // This reflects the connection's activation state, whatever revision type was passed in.
        builder.setHasRelatedActiveRevision(pconn.isActivated());
        // These are the connection's tags; per-table tags are set separately in the table
        // conversion.
        builder.setTags(toProtobufTags(pconnAndTables.getPublishedConnection().getTags()));
        return builder.build();
    }

    /**
     * For an ACTIVE revision the owner id comes from the connection, and for in-flight or
     * historical revisions it comes from the revision. Both lookups run as the service-process
     * user, and any user-visibility exception goes through
     * CheckedExceptionHandler.wrapUserVisibilityException.
     */
    private IUser lookupOwner(IPublishedConnectionRevision revision, IPublishedConnection pconn) {
        IAuthenticatedUser serviceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser();

        IUser owner;
        if (revision.getRevisionType() == RevisionType.ACTIVE) {
            owner = CheckedExceptionHandler.wrapUserVisibilityException(
                    () -> m_userService.getUserForId(serviceProcessUser, pconn.getOwnerId()));
        } else {
            owner = CheckedExceptionHandler.wrapUserVisibilityException(
                    () -> m_userService.getUserForId(serviceProcessUser, revision.getOwnerId()));
        }
        return owner;
    }

    /**
     * Lighter summary: identity fields plus an ACTIVE type, with no revision fields, owner or
     * tags, so no service is called.
     */
    public PublishedConnection toActivePconnSummaryProtobuf(IPublishedConnection pconn) {
        PublishedConnection.Builder builder = PublishedConnection.newBuilder();
        populateBuilderWithBasicPconn(pconn, builder);
        builder.setRevisionType(PublishedConnection.RevisionType.ACTIVE);
        return builder.build();
    }

    /**
     * Static, so callers can use it without the injected services.
     */
    public static GetTotalPublishedConnectionCountResponse toProtobuf(Integer count) {
        GetTotalPublishedConnectionCountResponse.Builder builder = GetTotalPublishedConnectionCountResponse.newBuilder();
        builder.setPublishedConnectionCount(count);
        return builder.build();
    }

    /**
     * Name, data type and excluded flag are always set. Every other field is copied only when
     * non-null, because protobuf setters reject null. An unset field reads back as its protobuf
     * default.
     */
    private Column toColumnProtobuf(IPublishedConnectionRevisionTableColumn pConnColumn) {
        final Column.Builder columnBuilder = Column.newBuilder();
        columnBuilder.setLuid(pConnColumn.getLuid());

        final ColumnRevisableProperties.Builder revisablePropertiesBuilder = ColumnRevisableProperties.newBuilder();

        revisablePropertiesBuilder
            .setName(pConnColumn.getName())
            .setDataTypeValue(pConnColumn.getDataType().getValue())
            .setExcluded(pConnColumn.isExcluded());

        if (pConnColumn.getPhysicalColumnName() != null) {
            revisablePropertiesBuilder.setPhysicalColumnName(
                pConnColumn.getPhysicalColumnName());
        }

        columnBuilder.setRevisableProperties(revisablePropertiesBuilder.build());


        // Holds the column's system-derived attributes, kept apart from the revisable ones. Only
        // the primary-key flag is unconditional.
        final ColumnImmutableProperties.Builder systemPropertiesBuilder = ColumnImmutableProperties.newBuilder();
        systemPropertiesBuilder.setPrimaryKey(pConnColumn.getPrimaryKey());

        if (pConnColumn.getPhysicalColumnDataType() != null) {
            systemPropertiesBuilder.setPhysicalColumnDataTypeValue(pConnColumn.getPhysicalColumnDataType().getValue());
        }

        if (pConnColumn.getPrimaryKeyTableName() != null) {
            systemPropertiesBuilder.setPrimaryKeyTableName(
                    pConnColumn.getPrimaryKeyTableName());
        }

        if (pConnColumn.getPrimaryKeyFieldName() != null) {
            systemPropertiesBuilder.setPrimaryKeyFieldName(
                    pConnColumn.getPrimaryKeyFieldName());
        }

        if (pConnColumn.getCollation() != null) {
            systemPropertiesBuilder.setCollation(
                    pConnColumn.getCollation());
        }

        // Width and ordinal are wrapped in Int32Value so that an absent value stays
        // distinguishable from zero.
        if (pConnColumn.getWidth() != null) {
            systemPropertiesBuilder.setWidth(
                    Int32Value.newBuilder().setValue(pConnColumn.getWidth()).build());
        }

        if (pConnColumn.getRemoteDataType() != null) {
            systemPropertiesBuilder.setRemoteTypeValue(pConnColumn.getRemoteDataType().getValue());
        }

        if (pConnColumn.getAggType() != null) {
            systemPropertiesBuilder.setAggTypeValue(pConnColumn.getAggType().getValue());
        }

        if (pConnColumn.getOrdinal() != null) {
            systemPropertiesBuilder.setOrdinal(
                    Int32Value.newBuilder().setValue(pConnColumn.getOrdinal()).build());
        }

        columnBuilder.setImmutableProperties(systemPropertiesBuilder.build());

        return columnBuilder.build();
    }

    /**
     * Yields one Column per input in iteration order; an empty collection gives an empty list.
     */
    public ListColumnsResponse toListColumnsResponseProtobuf(Collection<IPublishedConnectionRevisionTableColumn> columns) {
        return ListColumnsResponse.newBuilder()
            .addAllColumns(columns.stream().map(this::toColumnProtobuf).collect(Collectors.toList()))
            .build();
    }

    /**
     * Pairs each converted column with its sync status number. Every column must have a non-null
     * sync status, because getValue is called on it directly.
     */
    public ListColumnSyncDetailsResponse toListColumnSyncDetailsResponseProtobuf(Collection<IPublishedConnectionRevisionTableColumn> columns) {
        return ListColumnSyncDetailsResponse.newBuilder()
                .addAllSyncedColumns(columns.stream()
                        .map((IPublishedConnectionRevisionTableColumn column) -> ColumnSyncDetails.newBuilder()
                                .setColumn(toColumnProtobuf(column))
                                .setStatusValue(column.getSyncStatus().getValue())
                                .build()
                ).collect(Collectors.toList()))
                .build();
    }

    /**
     * Built the same way as the sync-details response, but wrapped in a SyncMetadataResponse.
     */
    public SyncMetadataResponse toSyncMetadataResponseProtobuf(Collection<IPublishedConnectionRevisionTableColumn> columns) {
        return SyncMetadataResponse.newBuilder()
                .addAllSyncedColumns(columns.stream()
                        .map((IPublishedConnectionRevisionTableColumn column) -> ColumnSyncDetails.newBuilder()
                                .setColumn(toColumnProtobuf(column))
                                .setStatusValue(column.getSyncStatus().getValue())
                                .build()
                        ).collect(Collectors.toList()))
                .build();
    }

    /**
     * Shared by the full and summary conversions. A null pconn fails fast with a
     * NullPointerException carrying the message.
     */
    private void populateBuilderWithBasicPconn(
            IPublishedConnection pconn, PublishedConnection.Builder builder) {
        Preconditions.checkNotNull(pconn, "pconn must not be null");

        builder.setLuid(pconn.getLuid());
        // The site LUID is required because toString is called on it unguarded. The project LUID
        // is optional and stays unset when null.
        builder.setParentSiteLuid(pconn.getSiteLuid().toString());
        if (pconn.getParentProjectLuid() != null) {
            builder.setParentProjectLuid(pconn.getParentProjectLuid().toString());
        }
    }

    /**
     * Only the three known constants map; any other constant throws IllegalStateException. A null
     * type throws NullPointerException from the switch itself.
     */
    private PublishedConnection.RevisionType toProtobuf(RevisionType revisionType) {
        switch (revisionType) {
            case INFLIGHT:
                return PublishedConnection.RevisionType.IN_FLIGHT;
            case ACTIVE:
                return PublishedConnection.RevisionType.ACTIVE;
            case HISTORICAL:
                return PublishedConnection.RevisionType.HISTORICAL;
            default:
                throw new IllegalStateException("should be unreachable");
        }
    }

    /**
     * Attributes, tables and the extract flag (wrapped in BoolValue) are always set. The display
     * name is set only when non-null, and the policy LUID only when the Optional holds one, as a
     * string.
     */
    private PublishedConnectionRevisableProperties toProtobufRevisableProperties(
            IPublishedConnectionAndTables pconnAndTables,
            IPublishedConnectionRevision revision,
            Map<String, String> securedConnectionAttributes) {
        PublishedConnectionRevisableProperties.Builder builder =
                PublishedConnectionRevisableProperties.newBuilder()
                        .setConnectionAttributes(toProtobufAttributes(revision.getUnsecuredConnectionAttributes(),
                                securedConnectionAttributes))
                        .setTables(toProtobufTables(revision.getRevisionTables(), pconnAndTables))
                        .setExtractEnabled(BoolValue.of(revision.isExtractEnabled()));

        if (revision.getName() != null) {
            builder.setDisplayName(StringValue.of(revision.getName()));
        }

        revision.getPolicyLuid().ifPresent(policyLuid -> builder.setPolicyLuid(StringValue.of(policyLuid.toString())));

        return builder.build();
    }

    private TableCollection toProtobufTables(
            Collection<IPublishedConnectionRevisionTable> revisionTables,
            IPublishedConnectionAndTables pconnAndTables) {
        // A null or empty table list both yield the empty default collection.
        if (revisionTables == null || revisionTables.isEmpty()) {
            return TableCollection.getDefaultInstance();
        }

        TableCollection.Builder builder = TableCollection.newBuilder();
        // Tables keep the revision's iteration order, and each one is resolved against
        // pconnAndTables.
        builder.addAllTables(revisionTables.stream().map(t -> toProtobuf(t, pconnAndTables)).collect(Collectors.toList()));
        return builder.build();
    }

    private TagCollection toProtobufTags(Collection<String> tags) {
        return TagCollection.newBuilder().addAllTag(tags).build();
    }

    /**
     * The table LUID is the revision table's published-connection table UUID, and the parent LUID
     * is the connection's own.
     */
    private Table toProtobuf(
            IPublishedConnectionRevisionTable revisionTable,
            IPublishedConnectionAndTables pconnAndTables) {
        TableProtobuf.Table.Builder builder = TableProtobuf.Table.newBuilder();
        builder.setLuid(revisionTable.getPublishedConnectionTableLuid().toString());
        builder.setParentLuid(pconnAndTables.getPublishedConnection().getLuid());
        // Linear scan of the connection's tables by UUID, where the first match wins. With no
        // match, the id and tags stay unset instead of raising an error.
        IPublishedConnectionTable pconnTable = pconnAndTables.getTables().stream()
                .filter(t -> t.getLuidAsUuid().equals(revisionTable.getPublishedConnectionTableLuid()))
                .findFirst()
                .orElse(null);
        if (pconnTable != null) {
            builder.setVizportalId(pconnTable.getId());
            builder.setTags(toProtobufTags(pconnTable.getTags()));
        }

        TableRevisableProperties.Builder propertyBuilder = TableRevisableProperties.newBuilder();
        propertyBuilder.setAlias(StringValue.of(revisionTable.getName()));
        propertyBuilder.setVisible(BoolValue.of(revisionTable.getVisible()));
        // The physical source must be a physical identifier or a custom query. Anything else
        // throws, including null, since instanceof is false for null.
        if (revisionTable.getPhysicalSource() instanceof ITablePhysicalIdentifier) {
            propertyBuilder.setPhysicalIdentifier(toProtobuf((ITablePhysicalIdentifier) revisionTable.getPhysicalSource()));
        } else if (revisionTable.getPhysicalSource() instanceof IQuery) {
            propertyBuilder.setCustomSql(toProtobuf((IQuery) revisionTable.getPhysicalSource()));
        } else {
            throw new UnsupportedOperationException(
                    "Unknown physical source " + revisionTable.getPhysicalSource());
        }
        builder.setRevisableProperties(propertyBuilder.build());
        return builder.build();
    }

    /**
     * Database and schema names are set only when their Optionals hold a value; caption and
     * qualified name are always set.
     */
    private TableProtobuf.TablePhysicalIdentifier toProtobuf(ITablePhysicalIdentifier tablePhysicalIdentifier) {
        TableProtobuf.TablePhysicalIdentifier.Builder builder = TableProtobuf.TablePhysicalIdentifier.newBuilder();
        if (tablePhysicalIdentifier.getDatabaseName().isPresent()) {
            builder.setDatabaseName(StringValue.of(tablePhysicalIdentifier.getDatabaseName().get()));
        }
        if (tablePhysicalIdentifier.getSchemaName().isPresent()) {
            builder.setSchemaName(StringValue.of(tablePhysicalIdentifier.getSchemaName().get()));
        }
        builder.setCaption(tablePhysicalIdentifier.getCaption());
        builder.setQualifiedName(tablePhysicalIdentifier.getQualifiedName());
        return builder.build();
    }

    /**
     * Copies the query text unchanged into a CustomSQL message.
     */
    private TableProtobuf.CustomSQL toProtobuf(IQuery query) {
        TableProtobuf.CustomSQL.Builder builder = TableProtobuf.CustomSQL.newBuilder();
        builder.setQuery(query.getQuery());
        return builder.build();
    }

    /**
     * Unsecured attributes come first, then secured ones when that map is non-null. The unsecured
     * map must be non-null. Example: unsecured {a=1} and secured {b=2} give two attributes, a with
     * an unsecured value and then b with a secured value.
     */
    private ConnectionAttributeCollection toProtobufAttributes(
            Map<String, String> unsecuredAttributes,
            Map<String, String> securedAttributes) {
        ConnectionAttributeCollection.Builder builder =
                ConnectionAttributeCollection.newBuilder();

        builder.addAllAttributes(toConnectionAttributesProtobuf(unsecuredAttributes, false));
        if (securedAttributes != null) {
            builder.addAllAttributes(toConnectionAttributesProtobuf(securedAttributes, true));
        }

        return builder.build();
    }

    /**
     * Output order follows the map's entry iteration order.
     */
    private Collection<ConnectionAttribute> toConnectionAttributesProtobuf(Map<String, String> attributes,
                                                                           boolean isSecured) {
        return attributes.entrySet()
                .stream()
                .map(entry -> toConnectionAttributeProtobuf(entry, isSecured))
                .collect(Collectors.toList());
    }

    /**
     * isSecured picks which of the two value fields gets the value; the other stays unset.
     */
    private ConnectionAttribute toConnectionAttributeProtobuf(Map.Entry<String, String> connectionAttribute,
                                                              boolean isSecured) {
        ConnectionAttribute.Builder builder = ConnectionAttribute.newBuilder();

        builder.setAttributeName(connectionAttribute.getKey());

        if (isSecured) {
            builder.setSecuredValue(connectionAttribute.getValue());
        } else {
            builder.setUnsecuredValue(connectionAttribute.getValue());
        }

        return builder.build();
    }
}
