/*
 * Builds the node for a custom SQL query in the content graph, holding its name, query text,
 * connection type, permissions and an unsupported flag. Three deprecated factories fill the Lombok
 * builder, either from a query relation paired with its connection or from a flow's custom SQL
 * query. Each factory converts the permissions model through PermissionsAdapter, so a null model
 * becomes the default Permissions instance. The node id comes from NodeIdCalculator, but the two
 * sources feed it different inputs.
 */
package com.elverel.datacat.models;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;

import com.vallalor.contentmodel.model.Connection;
import com.vallalor.contentmodel.model.relation.QueryRelation;
import com.vallalor.datacat.graphletprovider.v2.Permissions;
import com.vallalor.datacat.grpcGraphlet.AbstractContentNode;
import com.vallalor.datacat.grpcGraphlet.IgnoreProp;
import com.elverel.datacat.nodes.NodeIdCalculator;
import com.elverel.loom.content.flow.CustomSqlQuery;

import java.util.UUID;

import lombok.Builder;

import org.jetbrains.annotations.NotNull;

@Builder
public class CustomSqlTableNode extends AbstractContentNode {

    @IgnoreProp
    public static final String CONTENT_TYPE = "CustomSQLTable";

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
        // Nodes made by the factories hold the default instance here rather than null when no
        // permissions model was given.
        return permissions;
    }

    private final Permissions permissions;
    private final UUID id;
    public final String name;
    public final String query;
    public final String connectionType;
    public final boolean isUnsupportedCustomSql;

    public CustomSqlTableNode(Permissions permissions, UUID id, String name, String query, String connectionType, boolean isUnsupportedCustomSql) {
        this.permissions = permissions;
        this.id = id;
        this.name = name;
        this.query = query;
        this.connectionType = connectionType;
        this.isUnsupportedCustomSql = isUnsupportedCustomSql;
    }

    @Deprecated
    public static CustomSqlTableNode from(QueryRelation queryRelation, Connection connection, String datasourceNodeId, boolean isUnsupportedCustomSql, com.vallalor.permissions.models.Permissions permissions) {
        checkNotNull(queryRelation);

        CustomSqlTableNodeBuilder builder = CustomSqlTableNode.builder();
        builder.name(queryRelation.getName());
        builder.query(queryRelation.getQuery());

        // Name and query are already on the builder, but nothing is built before the checks below,
        // so a failed check throws without producing a node; a connection name that differs from
        // the connection's own name makes checkArgument throw IllegalArgumentException.
        String connectionName = queryRelation.getConnectionName();
        checkNotNull(connection);
        checkNotNull(connectionName);
        checkArgument(connectionName.equals(connection.getName()), "Connection name from query relation argument must match with name from connection argument");

        builder.connectionType(connection.getConnectionClass());
        // The id is derived from the datasource node id, the connection name and the name read
        // back from the builder field set above; datasourceNodeId itself is not checked for null.
        builder.id(NodeIdCalculator.calculateCustomSqlTableNodeId(datasourceNodeId, connectionName, builder.name));
        builder.permissions(PermissionsAdapter.from(permissions));
        builder.isUnsupportedCustomSql(isUnsupportedCustomSql);
        return builder.build();
    }

    /**
     * @deprecated use method that take Permissions as parameter
     */
    @Deprecated
    public static CustomSqlTableNode from(QueryRelation queryRelation, Connection connection, String datasourceNodeId, boolean isUnsupportedCustomSql) {
        // Passing null permissions makes PermissionsAdapter substitute the default Permissions
        // instance.
        return from(queryRelation, connection, datasourceNodeId, isUnsupportedCustomSql, null);
    }

    @Deprecated
    public static CustomSqlTableNode from(CustomSqlQuery customSqlQuery, String flowNodeId, com.vallalor.permissions.models.Permissions permissions, boolean isUnsupportedCustomSql) {
        checkNotNull(customSqlQuery);
        CustomSqlTableNodeBuilder builder = CustomSqlTableNode.builder();
        builder.name(customSqlQuery.getName());
        builder.query(customSqlQuery.getText());
        builder.connectionType(customSqlQuery.getConnectionType());
        // Here the id inputs are the flow node id, the query text and the name, where the query
        // relation route uses the connection name instead of the query text.
        builder.id(NodeIdCalculator.calculateCustomSqlTableNodeId(flowNodeId, builder.query, builder.name));
        builder.permissions(PermissionsAdapter.from(permissions));
        builder.isUnsupportedCustomSql(isUnsupportedCustomSql);
        return builder.build();
    }
}
