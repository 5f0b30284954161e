/*
 * Each setter stores one named property through ContentNodeBuilder.set and returns this builder,
 * so calls chain. Permissions are kept in a field of their own, outside the property map. Edges go
 * into a list in the order the add methods are called. The owner edge makes a new user node
 * builder and hands it back to be filled in. A tags edge takes a tag builder the caller made. Site
 * and underlying view edges carry only the target id and a null target, so GraphletEdge.isExternal
 * is true for them.
 */
package com.vallalor.metadata.graphletbuilder;

import com.vallalor.datacat.graphletprovider.v2.Permissions;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Builds the graphlet of a metric: the metric node with its properties and permissions, and its
 * edges to its owner, its tags (nodes of the graphlet) and to its site and underlying view
 * (external nodes).
 */
public class MetricGraphletBuilder extends ContentNodeBuilder<MetricGraphletBuilder> {

    /**
     * Passed to the superclass as the content type of every metric node this builder makes.
     */
    public static final String TYPE = "Metric";

    /**
     * Nothing is checked for duplicates: calling an add method twice with the same id adds two
     * edges.
     */
    private final List<GraphletEdge> m_edges = new ArrayList<>();
    /**
     * Starts as the default instance, so getMetricPermissions never returns null even if no
     * permissions are set.
     */
    private Permissions m_permissions = Permissions.getDefaultInstance();

    public MetricGraphletBuilder(String nodeId) {
        super(nodeId, TYPE);
    }

    /**
     * Setting a property again replaces its value but keeps the position it got when first set,
     * since the map is a LinkedHashMap; a null value is stored as given.
     */
    public MetricGraphletBuilder setLuid(String luid) {
        return set("luid", luid);
    }

    public MetricGraphletBuilder setCreatedAt(Instant createdAt) {
        return set("createdAt", createdAt);
    }

    public MetricGraphletBuilder setUpdatedAt(Instant updatedAt) {
        return set("updatedAt", updatedAt);
    }

    public MetricGraphletBuilder setDescription(String description) {
        return set("description", description);
    }

    public MetricGraphletBuilder setName(String name) {
        return set("name", name);
    }

    public MetricGraphletBuilder setProjectName(String projectName) {
        return set("projectName", projectName);
    }

    public MetricGraphletBuilder setContainerName(String containerName) {
        return set("containerName", containerName);
    }

    public MetricGraphletBuilder setContainerType(String containerType) {
        return set("containerType", containerType);
    }

    public MetricGraphletBuilder setProjectVizportalUrlId(String projectVizportalUrlId) {
        return set("projectVizportalUrlId", projectVizportalUrlId);
    }

    public MetricGraphletBuilder setVizportalUrlId(String vizportalUrlId) {
        return set("vizportalUrlId", vizportalUrlId);
    }

    public MetricGraphletBuilder setMetricPermissions(Permissions permissions) {
        // A null argument resets the permissions to the default instance rather than storing null.
        m_permissions = permissions == null ? Permissions.getDefaultInstance() : permissions;
        return this;
    }

    public Permissions getMetricPermissions() {
        return m_permissions;
    }

    /** Adds an owner edge to a new user node of the given id and returns that node's builder. */
    public TableauUserContentNodeBuilder addOwnerEdgeToNewTableauUser(String userNodeId) {
        // The edge holds this same builder object, so properties set on the returned builder later
        // still show through the edge's getTarget.
        final TableauUserContentNodeBuilder owner = new TableauUserContentNodeBuilder(userNodeId);
        m_edges.add(new GraphletEdge("owner", userNodeId, owner));
        return owner;
    }

    public MetricGraphletBuilder addTagsEdge(TagContentNodeBuilder tag) {
        // The target id is read from the tag when the edge is added; the tag itself is kept by
        // reference.
        m_edges.add(new GraphletEdge("tags", tag.getNodeId(), tag));
        return this;
    }

    public MetricGraphletBuilder addExternalSiteEdge(String siteNodeId) {
        // A null target is what makes the edge external.
        m_edges.add(new GraphletEdge("site", siteNodeId, null));
        return this;
    }

    public MetricGraphletBuilder addExternalUnderlyingViewSheetEdge(String sheetNodeId) {
        m_edges.add(new GraphletEdge("underlyingViewSheet", sheetNodeId, null));
        return this;
    }

    public MetricGraphletBuilder addExternalUnderlyingViewDashboardEdge(String dashboardNodeId) {
        m_edges.add(new GraphletEdge("underlyingViewDashboard", dashboardNodeId, null));
        return this;
    }

    /** The edges from the metric node, in the order they were added. */
    public List<GraphletEdge> getEdges() {
        // A read-only view: edges added after this call still show in it.
        return Collections.unmodifiableList(m_edges);
    }
}
