package com.elverel.domain.content;

import java.util.List;

/**
 * A node of a content tree, such as a project and the projects nested in it.
 */
public interface IContentNode {
    int getId();

    String getName();

    Integer getOwnerId();

    /** The nodes directly below this one. */
    List<IContentNode> children();

    /** Every node below this one, parents before their children. */
    List<IContentNode> descendants();

    /** This node followed by its descendants. */
    List<IContentNode> all();

    /** Ids of this node and its descendants. */
    List<Integer> toIdList();

    /** Ids of the descendants only. */
    List<Integer> toDescendantIdList();

    /** Whether this node or a descendant has the id; false for null. */
    boolean contains(Integer id);
}
