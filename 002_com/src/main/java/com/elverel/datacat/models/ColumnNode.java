/*
 * Builds column nodes for the content graph from a parsed column and the id of the custom SQL
 * table node that holds it. The static from method checks its inputs, derives the node id through
 * NodeIdCalculator and fills the Lombok builder, which in turn calls the three-argument
 * constructor.
 */
package com.elverel.datacat.models;

import static com.google.common.base.Preconditions.checkNotNull;

import com.vallalor.contentmodel.model.Column;
import com.vallalor.contentmodel.xmlparser.impl.parser.RemoteType;
import com.vallalor.datacat.graphletprovider.v2.Permissions;
import com.vallalor.datacat.grpcGraphlet.AbstractContentNode;
import com.vallalor.datacat.grpcGraphlet.IgnoreProp;
import com.elverel.datacat.nodes.NodeIdCalculator;

import java.util.UUID;

import lombok.Builder;

import org.jetbrains.annotations.NotNull;

@Builder
public class ColumnNode extends AbstractContentNode {

    @IgnoreProp
    public static final String CONTENT_TYPE = "Column";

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
        // A new Permissions with nothing set is built on each call; no permissions are taken from
        // the column or its table.
        return Permissions.newBuilder().build();
    }

    private final UUID id;

    public final String name;

    public final RemoteType remoteType;

    /**
     * vizportalId and luid are fixed at declaration, so no constructor or builder can set them,
     * and every column node reports null and an empty string.
     */
    public final String vizportalId = null;

    public final String luid = "";

    public ColumnNode(UUID id, String name, RemoteType remoteType) {
        this.id = id;
        this.name = name;
        this.remoteType = remoteType;
    }

    public static ColumnNode from(Column column, String customSqlTableNodeId) {
        checkNotNull(column);
        checkNotNull(customSqlTableNodeId);

        ColumnNodeBuilder builder = ColumnNode.builder();

        final String columnName = column.getName();
        // Only the two arguments are checked for null; the column name goes to the id calculation
        // as it is, so the id is computed from the pair of table node id and column name.
        final UUID id = NodeIdCalculator.calculateColumnNodeId(customSqlTableNodeId, columnName);

        builder.id(id);
        builder.name(columnName);
        builder.remoteType(column.getRemoteType());

        return builder.build();
    }
}
