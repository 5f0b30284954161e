/*
 * Converts the revisable properties of an incoming PublishedConnection protobuf into domain
 * parameter lists for tables and for connection attributes. Each method returns null when its
 * sub-message is absent, which is kept distinct from an empty list that was explicitly sent. Table
 * conversion rejects repeated aliases. Attribute conversion records which branch of the value
 * oneof was set.
 */
package com.elverel.domain.publishedconnection.controllers.command;

import com.vallalor.publishedconnection.v1.ConnectionAttributeProtobuf;
import com.vallalor.publishedconnection.v1.PublishedConnectionProtobuf;
import com.vallalor.publishedconnection.v1.TableProtobuf;
import com.elverel.domain.content.publishedconnections.ConnectionAttributeParams;
import com.elverel.domain.content.publishedconnections.TableParams;
import com.elverel.domain.content.publishedconnections.exceptions.errorcodes.PublishedConnectionErrorCode;
import com.elverel.domain.exceptions.InvalidParameterException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.stereotype.Component;

/**
 * Translator responsible for converting from protobuf to domain params, spanning the inbound API boundary
 */
@Component
public class ProtobufToDomainParamsTranslator {

    /**
     * Returns null when the tables message is absent. Otherwise it returns one TableParams per
     * input table in input order, and throws InvalidParameterException at the first repeated
     * alias.
     */
    public List<TableParams> getTableParams(PublishedConnectionProtobuf.PublishedConnectionRevisableProperties publishedConnectionRevisableProperties) {
        if (!publishedConnectionRevisableProperties.hasTables()) {
            return null;
        }

        List<TableProtobuf.Table> tableLists = publishedConnectionRevisableProperties.getTables().getTablesList();
        // Used as a set of aliases already seen; it is local, so duplicates are detected only
        // within one call.
        Map<Object, Boolean> seen = new HashMap<>();

        return tableLists.stream()
                .map(t -> {
                    TableParams.Builder builder  = TableParams.newBuilder();

                    // The luid is set only when non-empty, so a table sent without a luid leaves
                    // the builder's default.
                    if (!t.getLuid().isEmpty())
                    {
                        builder.withLuid(t.getLuid());
                    }

                    // Alias comparison is exact string equality. For example, "Orders" followed by
                    // "Orders" throws on the second table, while "orders" and "Orders" both pass.
                    // Tables without an alias skip the check entirely.
                    if (t.getRevisableProperties().hasAlias()) {
                        String key = t.getRevisableProperties().getAlias().getValue();
                        if (seen.containsKey(key)) {
                            throw new InvalidParameterException(PublishedConnectionErrorCode.PUBLISHED_CONNECTION_WITH_SAME_TABLE_NAME, "Published Connection has duplicate table alias");
                        }
                        seen.putIfAbsent(key, Boolean.TRUE);

                        builder.withAlias(key);
                    }

                    if (t.getRevisableProperties().hasCustomSql()) {
                        builder.withQuery(t.getRevisableProperties().getCustomSql().getQuery());
                    }

                    // An unset message field reads as its default instance, so this never needs a
                    // null check.
                    TableProtobuf.TablePhysicalIdentifier physIdProtobuf = t.getRevisableProperties().getPhysicalIdentifier();
                    // The database and schema names are wrapper fields set only when present. The
                    // qualified name and caption are always passed and read as "" when unset.
                    if (physIdProtobuf.hasDatabaseName()) {
                        builder.withPhysicalDatabaseName(physIdProtobuf.getDatabaseName().getValue());
                    }
                    if (physIdProtobuf.hasSchemaName()) {
                        builder.withPhysicalSchemaName(physIdProtobuf.getSchemaName().getValue());
                    }
                    builder.withPhysicalQualifiedName(physIdProtobuf.getQualifiedName());
                    builder.withPhysicalCaption(physIdProtobuf.getCaption());

                    // An unset BoolValue reads as false, so a table whose visible flag is omitted
                    // is marked not visible.
                    builder.withVisible(t.getRevisableProperties().getVisible().getValue());

                    return builder.build();
                })
                .collect(Collectors.toList());
    }
    
    /**
     * Returns null when the attributes message is absent; otherwise it returns one
     * ConnectionAttributeParams per attribute, in order.
     */
    public List<ConnectionAttributeParams> getConnectionAttributeParams(PublishedConnectionProtobuf.PublishedConnectionRevisableProperties publishedConnectionRevisableProperties) {

        if (!publishedConnectionRevisableProperties.hasConnectionAttributes()) {
            return null;
        }

        // With SECURED_VALUE set, the secured value is used and secured is true. Any other case,
        // including no value at all, takes the unsecured value (which defaults to "") with secured
        // false.
        return publishedConnectionRevisableProperties.getConnectionAttributes().getAttributesList().stream()
                .map(c -> ConnectionAttributeParams.newBuilder().withName(c.getAttributeName())
                                                    .withValue(ConnectionAttributeProtobuf.ConnectionAttribute.AttributeValueCase.SECURED_VALUE.equals(c.getAttributeValueCase()) ? c.getSecuredValue() : c.getUnsecuredValue())
                                                    .withSecured(ConnectionAttributeProtobuf.ConnectionAttribute.AttributeValueCase.SECURED_VALUE.equals(c.getAttributeValueCase()))
                                                    .build())
                .collect(Collectors.toList());
    }
}
