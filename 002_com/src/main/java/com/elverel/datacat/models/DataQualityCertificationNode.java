/*
 * Turns a data quality indicator into a certification node for the content graph. The public from
 * methods check the indicator, convert its timestamps to Instant and pass everything to the
 * private Lombok-built constructor. That constructor derives the node id from the owning content
 * node's id and the certification type, and converts the permissions model through
 * PermissionsAdapter. The content node id and certification type are used only for the id and are
 * not kept as fields.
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

public class DataQualityCertificationNode extends AbstractContentNode {

    @IgnoreProp
    public static final String CONTENT_TYPE = "DataQualityCertification";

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
    public final String message;

    @Nonnegative
    public final Instant createdAt;

    @NonNull
    public final Instant updatedAt;

    public final String authorDisplayName;

    public final boolean isActive;

    private final Permissions permissions;

    public static DataQualityCertificationNode from(DataQualityIndicator indicator, String contentNodeId) {
        // With no permissions model, PermissionsAdapter gives the node the default Permissions
        // instance.
        return DataQualityCertificationNode.from(indicator, contentNodeId, null);
    }

    public static DataQualityCertificationNode from(DataQualityIndicator indicator, String contentNodeId, com.vallalor.permissions.models.Permissions permissions) {
        checkNotNull(indicator);
        checkNotNull(contentNodeId);
        // If isInitialized is false, checkArgument throws IllegalArgumentException before any
        // indicator field is read.
        checkArgument(indicator.isInitialized());

        // Each timestamp is rebuilt from its seconds and nanos parts, so 1 second with 500000000
        // nanos gives an Instant 1.5 seconds after the epoch; values outside Instant's range make
        // ofEpochSecond throw DateTimeException.
        Instant createdAt = Instant.ofEpochSecond(indicator.getCreatedAt().getSeconds(), indicator.getCreatedAt().getNanos());
        Instant updatedAt = Instant.ofEpochSecond(indicator.getUpdatedAt().getSeconds(), indicator.getUpdatedAt().getNanos());
        // The indicator's type becomes certificationType and its owner display name becomes
        // authorDisplayName.
        DataQualityCertificationNodeBuilder builder = DataQualityCertificationNode.builder()
                .contentNodeId(contentNodeId)
                .vizportalId(indicator.getVizportalId())
                .luid(indicator.getLuid())
                .isActive(indicator.getIsActive())
                .certificationType(indicator.getType())
                .message(indicator.getMessage())
                .createdAt(createdAt)
                .updatedAt(updatedAt)
                .authorDisplayName(indicator.getOwnerDisplayName())
                .permissionsModel(permissions);

        return builder.build();
    }

    @Builder
    private DataQualityCertificationNode(String contentNodeId,
                                 String vizportalId,
                                 String luid,
                                 String certificationType,
                                 String message,
                                 Instant createdAt,
                                 Instant updatedAt,
                                 String authorDisplayName,
                                 boolean isActive,
                                 com.vallalor.permissions.models.Permissions permissionsModel)
    {
        // Neither id input is checked here; only the from methods guard contentNodeId against
        // null, while a direct builder call may pass anything.
        this.id = NodeIdCalculator.calculateDataQualityCertificationNodeId(contentNodeId, certificationType);

        this.vizportalId = vizportalId;
        this.luid = luid;
        this.message = message;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
        this.authorDisplayName = authorDisplayName;
        this.isActive = isActive;

        // A null permissionsModel yields the default Permissions instance, so nodes built this way
        // never return null from getPermissions.
        this.permissions = PermissionsAdapter.from(permissionsModel);
    }
}
