/*
 * Reads the node metadata of a flow and inserts a node joined by a new edge, both for an
 * authenticated user and addressed by flow id.
 */
package com.elverel.domain.content.flows;

import com.elverel.domain.content.flows.authoring.Edge;
import com.elverel.domain.content.flows.authoring.Node;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

public interface IFlowAuthoringService {
    List<Node> getNodesMetadata(final IAuthenticatedUser user, int flowId);

    void insertNode(final IAuthenticatedUser user, int flowId, Node node, Edge newEdge);
}
