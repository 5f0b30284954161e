/*
 * Translates extract properties both ways using static methods only. Outbound, domain extract
 * properties become a protobuf message: optional fields are copied only when present, times become
 * epoch seconds, and per-table entries are keyed by table LUID string. Invalid tables are also
 * listed in a legacy field. Inbound, an update request becomes UpdateExtractPropertiesParams:
 * wrapper fields apply only when set, and a default pending command id means clear it.
 */
package com.elverel.domain.publishedconnection.controllers.command;

import com.google.protobuf.Int32Value;
import com.vallalor.publishedconnection.v1.ExtractPropertiesProtobuf;
import com.vallalor.publishedconnection.v1.ExtractPropertiesProtobuf.ExtractProperties;
import com.vallalor.publishedconnection.v1.ExtractPropertiesProtobuf.TableExtractProperties;
import com.vallalor.publishedconnection.v1.PublishedConnectionPersistenceSystemServiceProtobuf.UpdateExtractPropertiesRequest;
import com.elverel.domain.content.publishedconnections.ExtractVersion;
import com.elverel.domain.content.publishedconnections.IExtractProperties;
import com.elverel.domain.content.publishedconnections.ITableExtractProperties;
import com.elverel.domain.content.publishedconnections.UpdateExtractPropertiesParams;

import java.time.Instant;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

/**
 * Translator for extract properties.
 */

public class ExtractPropertiesDomainToProtobufTranslator {

    /**
     * Extract and pending-command ids are skipped when null, empty or whitespace-only, so blank
     * values never reach the message.
     */
    public static ExtractProperties toProtobuf(IExtractProperties extractProperties) {
        ExtractProperties.Builder builder = ExtractProperties.newBuilder();
        if (StringUtils.isNotBlank(extractProperties.getExtractId())) {
            builder.setExtractId(extractProperties.getExtractId());
        }

        if (StringUtils.isNotBlank(extractProperties.getExtractPendingCommandId())) {
            builder.setExtractPendingCommandId(extractProperties.getExtractPendingCommandId());
        }

        if (extractProperties.getExtractResultVersion() != null) {
            builder.setExtractResultVersion(
                    Int32Value.newBuilder().setValue(extractProperties.getExtractResultVersion()).build());
        }

        if (extractProperties.getExtractVersion() != null) {
            // The domain version is mapped to the protobuf enum by its numeric value.
            builder.setExtractVersion(ExtractPropertiesProtobuf.ExtractVersion.forNumber(extractProperties.getExtractVersion().getValue()));
        }

        if (extractProperties.getExtractRefreshedAt() != null) {
            // Sub-second precision is dropped; an Instant 1.9 s after the epoch becomes 1.
            builder.setExtractRefreshedAtEpoch(extractProperties.getExtractRefreshedAt().getEpochSecond());
        }

        // Each table adds a map entry, plus a legacy-list entry when its extract is invalid.
        for (Map.Entry<UUID, ITableExtractProperties> entry : extractProperties.getTableProperiesByLuid().entrySet()) {
            UUID tableLuid = entry.getKey();
            ITableExtractProperties tableProps = entry.getValue();

            TableExtractProperties.Builder tablePropsBuilder = TableExtractProperties.newBuilder();
            // The validity flag is always set; the refresh time is set only when non-null.
            tablePropsBuilder.setExtractValid(tableProps.isExtractValid());
            if (tableProps.getExtractUpdatedAt() != null) {
                tablePropsBuilder.setExtractRefreshedAtEpoch(tableProps.getExtractUpdatedAt().getEpochSecond());
            }

            builder.putTablePropertiesByLuid(tableLuid.toString(), tablePropsBuilder.build());

            // Support backwards compat with legacy field
            backfillDeprecatedInvalidExtractTableLuid(builder, tableLuid, tableProps);
        }

        builder.setImmutable(extractProperties.isExtractImmutable());
        return builder.build();
    }

    /**
     * Keeps the legacy list in step with the map: a table whose extract is not valid has its LUID
     * string added, and valid tables are left out.
     */
    private static void backfillDeprecatedInvalidExtractTableLuid(ExtractProperties.Builder builder,
                                                                  UUID tableLuid,
                                                                  ITableExtractProperties tableProps) {
        if (!tableProps.isExtractValid()) {
            builder.addInvalidExtractTableLuids(tableLuid.toString());
        }
    }

    public static UpdateExtractPropertiesParams getExtractProperties(
            UpdateExtractPropertiesRequest request) {
        UpdateExtractPropertiesParams.Builder builder = UpdateExtractPropertiesParams.newBuilder();
        // Presence checks on the wrapper fields mean an unset field leaves the builder untouched,
        // so that property is not updated.
        if (request.hasExtractId()) {
            builder.withExtractId(request.getExtractId().getValue());
        }

        if (request.hasExtractResultVersion()) {
            builder.withExtractResultVersion(request.getExtractResultVersion().getValue());
        }

        if (request.hasExtractPendingCommandId()) {
            String commandId = request.getExtractPendingCommandId().getValue();
            // A present id that ProtobufUtil.isDefaultValue reports as default is read as a
            // request to clear the pending command, not to store the value.
            if (ProtobufUtil.isDefaultValue(commandId)) {
                builder.withClearExtractPendingCommandId(true);
            } else {
                builder.withExtractPendingCommandId(commandId);
            }
        }

        if (request.hasMarkExtractValid()) {
            builder.withMarkExtractValid(request.getMarkExtractValid().getValue());
        }

        // There is no presence check, so an unset size arrives as its protobuf default.
        builder.withExtractSize(request.getExtractSize());

        // Each table LUID must parse as a UUID, or UUID.fromString throws
        // IllegalArgumentException. Times arrive in milliseconds, unlike the seconds sent
        // outbound: 1500 becomes 1.5 s after the epoch.
        builder.withTableUpdates(
                request.getTablesUpdatedList()
                        .stream()
                        .map(extractTableUpdate ->
                                new UpdateExtractPropertiesParams.TableUpdate(
                                        UUID.fromString(extractTableUpdate.getTableLuid()),
                                        Instant.ofEpochMilli(extractTableUpdate.getUpdatedEpoch())))
                        .collect(Collectors.toList()));

        // Always set from the raw numeric enum value of the request.
        builder.withExtractVersion(ExtractVersion.valueOf(request.getExtractVersionValue()));

        return builder.build();
    }
}
