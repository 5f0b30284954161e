/*
 * Reads and edits the node graph of a stored flow document, gated per site by a feature flag.
 * getNodesMetadata looks up the flow, resolves its file path, reads the document nodes and maps
 * each one to an authoring Node. The node's type comes from its class name and its version from
 * its package. insertNode converts an authoring Node to a document node and inserts it between an
 * edge's start and end. It then stores the data id returned by the insert back on the flow. Both
 * public methods check the flag first, so a disabled site gets UnsupportedOperationException
 * before any flow lookup.
 */
package com.elverel.domain.content.flows;

import com.vallalor.featureflag.IFeatureFlagService;
import com.elverel.domain.content.flows.authoring.CleanNodeBuilder;
import com.elverel.domain.content.flows.authoring.Edge;
import com.elverel.domain.content.flows.authoring.Node;
import com.elverel.domain.content.flows.authoring.NodeType;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("VizPortalFlowAuthoringService")
public class FlowAuthoringService implements IFlowAuthoringService {
    /**
     * Protected and not final. In this class it is used only to log class names whose package
     * depth gives no version.
     */
    protected Logger m_logger = LoggerFactory.getLogger(FlowAuthoringService.class);
    private final IFeatureFlagService m_featureFlagService;
    private final IFlowService m_flowService;
    private final IFlowDocumentService m_flowDocumentService;

    @Autowired
    public FlowAuthoringService(
            IFeatureFlagService featureFlagService,
            IFlowService flowService,
            IFlowDocumentService flowDocumentService) {
        m_featureFlagService = featureFlagService;
        m_flowService = flowService;
        m_flowDocumentService = flowDocumentService;
    }

    public List<Node> getNodesMetadata(IAuthenticatedUser user, int flowId) {
        verifyPrometheusFlowsEnabled(user.getSiteLuid());

        IFlow flow = m_flowService.getFlow(user, flowId);
        String flowFilePath = m_flowService.getFlowFilePath(user, flow.getDataId());

        // The document node type is written fully qualified because the imported authoring Node
        // takes the short name.
        Collection<com.vallalor.loom.doc.fileformat.Node> nodes = m_flowDocumentService.getNodes(user, flowFilePath);
        return nodes.stream()
                .map(x -> toAuthoringNode(x))
                .collect(Collectors.toList());
    }

    private Node toAuthoringNode(com.vallalor.loom.doc.fileformat.Node node) {
        // Keeps the successor ids in the order getNextNodes yields them, so each authoring node
        // lists the same edges as the document.
        List<String> nextNodeIds = node.getNextNodes().stream()
                .map(x -> x.nextNodeId).collect(Collectors.toList());
        NodeType nodeType = inferNodeType(node);
        String version = getNodeVersion(node);
        return new Node(node.getId(), node.getName(), nodeType, version, nextNodeIds);
    }

    private String getNodeVersion(com.vallalor.loom.doc.fileformat.Node node) {
        String className = node.getClass().getName();
        String[] parts = className.split("\\.");
        String version;
        // Expects a fully qualified name of exactly seven segments. For example,
        // com.vallalor.loom.doc.fileformat.v1.WriteToCsv gives "v1". Any other depth is logged and
        // gives an empty version.
        if (parts == null || parts.length != 7) {
            m_logger.info("Node has invalid version {}", className);
            version = "";
        } else {
            // The second to last segment of the package represents the node version.
            version =parts[parts.length - 2];
        }

        return version;
    }

    private NodeType inferNodeType(com.vallalor.loom.doc.fileformat.Node node) {
        // The lookup key is the full class name, so the mapped type depends on the node's concrete
        // class, not its declared type.
        return NodeType.get(node.getClass().getName());
    }

    public void insertNode(IAuthenticatedUser user, int flowId, Node newNode, Edge edge) {
        verifyPrometheusFlowsEnabled(user.getSiteLuid());
        com.vallalor.loom.doc.fileformat.Node mdlNode = toMDLNode(newNode);
        IFlow flow = m_flowService.getFlow(user, flowId);
        // The document service returns a new data id instead of changing the document in place.
        // Without the update on the next line, the flow would keep pointing at its previous
        // document.
        String updatedDataId =
                m_flowDocumentService.insertNode(user, flow.getDataId(), mdlNode, edge.getStart(), edge.getEnd());
        m_flowService.updateFlowDataId(user, flowId, updatedDataId);
    }

    private com.vallalor.loom.doc.fileformat.Node toMDLNode(Node node) {
        // Only CLEAN nodes can be built. Any other type throws here, after the flag check but
        // before the flow is read, so nothing is changed.
        switch(node.getNodeType())
        {
            case CLEAN:
                return new CleanNodeBuilder(node).build();
            default:
                throw new UnsupportedOperationException(node.getNodeType().toString() + "is not supported.");
        }
    }

    private boolean isPrometheusFlowsEnabled(String siteLuid) {
        // The flag is evaluated for the caller's site on every call, so turning it on or off takes
        // effect on the next request.
        return m_featureFlagService.isEnabledForSite("PrometheusFlows", siteLuid);
    }

    private void verifyPrometheusFlowsEnabled(String siteLuid) {
        if (!isPrometheusFlowsEnabled(siteLuid)) {
            throw new UnsupportedOperationException("Not implemented");
        }
    }
}
