/*
 * Builds an in-memory tree of content nodes, each with an id, optional name and owner and an
 * ordered child list, and walks it. startNewTree returns a lambda that makes the root and a
 * Builder; the Builder indexes every node by id so each later add finds its parent, and build
 * returns the root. all walks the tree breadth first, and descendants and both id lists are
 * derived from it.
 */
package com.elverel.domain.content;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * A tree of nested content, built top down: first the top-level content, then each nested content
 * under a parent that is already in the tree.
 */
public final class NestedContent implements IContentNode {

    public interface ITopLevelContentBuilder {
        INestedContentBuilder addTopLevelContent(int id, String name, Integer ownerId);
    }

    public interface INestedContentBuilder {
        INestedContentBuilder addNestedContent(int parentId, int id, String name, Integer ownerId);

        INestedContentBuilder addNestedContent(int parentId, int id);

        /** Adds a copy of a whole tree under the parent. */
        INestedContentBuilder addNestedContent(int parentId, IContentNode subtree);

        IContentNode build();
    }

    private final int m_id;
    private final String m_name;
    private final Integer m_ownerId;
    private final List<IContentNode> m_children = new ArrayList<>();

    private NestedContent(int id, String name, Integer ownerId) {
        m_id = id;
        m_name = name;
        m_ownerId = ownerId;
    }

    public static ITopLevelContentBuilder startNewTree() {
        // Calling the returned lambda makes the root and its Builder, so the root exists before
        // any nested add.
        return (id, name, ownerId) -> new Builder(new NestedContent(id, name, ownerId));
    }

    private static final class Builder implements INestedContentBuilder {
        private final NestedContent m_root;
        /**
         * Nodes added so far, by id; adding a second node with an id already present replaces the
         * entry, so later children under that id go to the newer node.
         */
        private final Map<Integer, NestedContent> m_nodesById = new HashMap<>();

        Builder(NestedContent root) {
            m_root = root;
            m_nodesById.put(root.m_id, root);
        }

        @Override
        public INestedContentBuilder addNestedContent(int parentId, int id, String name, Integer ownerId) {
            NestedContent parent = m_nodesById.get(parentId);
            if (parent == null) {
                throw new IllegalArgumentException("Parent " + parentId + " is not in the tree");
            }
            NestedContent node = new NestedContent(id, name, ownerId);
            parent.m_children.add(node);
            m_nodesById.put(id, node);
            return this;
        }

        @Override
        public INestedContentBuilder addNestedContent(int parentId, int id) {
            return addNestedContent(parentId, id, null, null);
        }

        @Override
        public INestedContentBuilder addNestedContent(int parentId, IContentNode subtree) {
            // Copies rather than reuses the source nodes: the subtree root is added under
            // parentId, then each child recursively under the subtree root's id. Example: subtree
            // 5 with children 6 and 7 gives adds (parent, 5), (5, 6), (5, 7).
            addNestedContent(parentId, subtree.getId(), subtree.getName(), subtree.getOwnerId());
            for (IContentNode child : subtree.children()) {
                addNestedContent(subtree.getId(), child);
            }
            return this;
        }

        @Override
        public IContentNode build() {
            return m_root;
        }
    }

    @Override
    public int getId() {
        return m_id;
    }

    @Override
    public String getName() {
        return m_name;
    }

    @Override
    public Integer getOwnerId() {
        return m_ownerId;
    }

    @Override
    public List<IContentNode> children() {
        return Collections.unmodifiableList(m_children);
    }

    @Override
    public List<IContentNode> descendants() {
        List<IContentNode> all = all();
        // Drops index 0, which all always fills with this node.
        return all.subList(1, all.size());
    }

    @Override
    public List<IContentNode> all() {
        // Breadth first, so parents come before their children.
        List<IContentNode> nodes = new ArrayList<>();
        nodes.add(this);
        // The bound is re-read on each pass, so appended children are visited in turn: root 1 with
        // children 2 and 3, and 4 under 2, gives 1, 2, 3, 4.
        for (int i = 0; i < nodes.size(); i++) {
            nodes.addAll(nodes.get(i).children());
        }
        return nodes;
    }

    @Override
    public List<Integer> toIdList() {
        return all().stream().map(IContentNode::getId).collect(Collectors.toList());
    }

    @Override
    public List<Integer> toDescendantIdList() {
        return descendants().stream().map(IContentNode::getId).collect(Collectors.toList());
    }

    @Override
    public boolean contains(Integer id) {
        // Null is never contained; otherwise each call walks the whole tree.
        return id != null && toIdList().contains(id);
    }
}
