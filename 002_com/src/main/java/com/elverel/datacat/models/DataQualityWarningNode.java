/*
 * Turns a data quality indicator into a warning node for the content graph, carrying the warning
 * type, message, timestamps, author, active and severity flags. The public from methods check the
 * indicator, convert its timestamps to Instant and hand the values to the private Lombok-built
 * constructor. The constructor derives the node id from the owning content node's id and the
 * warning type, and converts the permissions model through PermissionsAdapter. The content node id
 * is used only for the id and is not stored.
 */
package com.elverel.datacat.models;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;

import com.vallalor.datacat.graphletprovider.v2.Permissions;
import com.vallalor.datacat.grpcGraphlet.AbstractContentNode;
import com.vallalor.datacat.grpcGraphlet.IgnoreProp;
import com.vallalor.domain.content.dataquality.v1.DataQualityIndicator;
import com.elverel.datacat.nodes.NodeIdCalculator;

import java.time.Instant;
import java.util.UUID;

import javax.annotation.Nonnegative;

import lombok.Builder;
import lombok.NonNull;

import org.jetbrains.annotations.NotNull;

public class DataQualityWarningNode extends AbstractContentNode {

    @IgnoreProp
    public static final String CONTENT_TYPE = "DataQualityWarning";

    @NotNull
    public String getId() {
        return id.toString();
    }

    @NotNull
    public String getType(){
        return CONTENT_TYPE;
    }

    @NotNull
    public Permissions getPermissions() {
        return permissions;
    }

    private final UUID id;

    @NonNull
    public final String vizportalId;

    @NonNull
    public final String luid;

    @NonNull
    public final String warningType;

    @NonNull
    public final String message;

    @Nonnegative
    public final Instant createdAt;

    @NonNull
    public final Instant updatedAt;

    public final String authorDisplayName;

    public final boolean isActive;

    public final boolean isSevere;

    private final Permissions permissions;

    public static DataQualityWarningNode from(DataQualityIndicator indicator, String contentNodeId) {
        // Without a permissions model the node gets the default Permissions instance from
        // PermissionsAdapter.
        return DataQualityWarningNode.from(indicator, contentNodeId, null);
    }

    public static DataQualityWarningNode from(DataQualityIndicator indicator, String contentNodeId, com.vallalor.permissions.models.Permissions permissions) {
        checkNotNull(indicator);
        checkNotNull(contentNodeId);
        // An indicator that reports not initialized is rejected with IllegalArgumentException
        // before its fields are read.
        checkArgument(indicator.isInitialized());

        // Seconds and nanos are combined into one Instant, so 60 seconds with 250000000 nanos
        // gives 60.25 seconds after the epoch; out-of-range values make ofEpochSecond throw
        // DateTimeException.
        Instant createdAt = Instant.ofEpochSecond(indicator.getCreatedAt().getSeconds(), indicator.getCreatedAt().getNanos());
        Instant updatedAt = Instant.ofEpochSecond(indicator.getUpdatedAt().getSeconds(), indicator.getUpdatedAt().getNanos());
        // The indicator's type is stored as warningType and its severity flag as isSevere, both
        // copied as given.
        DataQualityWarningNodeBuilder builder = DataQualityWarningNode.builder()
                .contentNodeId(contentNodeId)
                .vizportalId(indicator.getVizportalId())
                .luid(indicator.getLuid())
                .isActive(indicator.getIsActive())
                .warningType(indicator.getType())
                .message(indicator.getMessage())
                .createdAt(createdAt)
                .updatedAt(updatedAt)
                .authorDisplayName(indicator.getOwnerDisplayName())
                .permissionsModel(permissions)
                .isSevere(indicator.getIsSevere());

        return builder.build();
    }

    @Builder
    private DataQualityWarningNode(String contentNodeId,
                                         String vizportalId,
                                         String luid,
                                         String warningType,
                                         String message,
                                         Instant createdAt,
                                         Instant updatedAt,
                                         String authorDisplayName,
                                         boolean isActive,
                                         com.vallalor.permissions.models.Permissions permissionsModel,
                                         boolean isSevere)
    {
        // The id is computed from the content node id and the warning type; unlike the
        // certification node, the type is also kept as a field.
        this.id = NodeIdCalculator.calculateDataQualityWarningNodeId(contentNodeId, warningType);

        this.vizportalId = vizportalId;
        this.luid = luid;
        this.warningType = warningType;
        this.message = message;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
        this.authorDisplayName = authorDisplayName;
        this.isActive = isActive;
        this.isSevere = isSevere;

        // A null permissionsModel becomes the default Permissions instance, so nodes built this
        // way hold a non-null value.
        this.permissions = PermissionsAdapter.from(permissionsModel);
    }
}
