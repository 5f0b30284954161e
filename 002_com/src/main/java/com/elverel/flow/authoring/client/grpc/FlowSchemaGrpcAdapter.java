/*
 * Translates flow definitions between the generated protobuf messages and the client's
 * FlowSchemaBase/FlowStepBase model, and maps run-status responses. Inbound, convertToFlowSchema
 * indexes the flat node list by id and rebuilds a linked step graph with a depth-first walk from
 * each INPUT node. Outbound, convertToProtobufNodes walks the step graph from the schema inputs
 * and flattens it into one Node per step id, with next steps stored as id lists. The enum switches
 * must match each other and both enum types, because any unmatched constant throws
 * IllegalArgumentException.
 */
package com.elverel.flow.authoring.client.grpc;

import com.google.protobuf.Any;
import com.google.protobuf.ByteString;
import com.elverel.domain.content.protobuf.Flow;
import com.elverel.domain.content.protobuf.GetFlowRunStatusResponse;
import com.elverel.domain.content.protobuf.Node;
import com.elverel.domain.content.protobuf.NodeType;
import com.elverel.domain.content.protobuf.Status;
import com.elverel.flow.authoring.client.FlowRunStatus;
import com.elverel.flow.authoring.client.FlowSchemaBase;
import com.elverel.flow.authoring.client.FlowStepBase;
import com.elverel.flow.authoring.client.FlowStepType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.stereotype.Component;

/**
 * Convert flow schema from Protobuf to Common Java Fields
 */
@Component
public class FlowSchemaGrpcAdapter {

    /**
     * Each INPUT node becomes a root and is walked through its next-node ids. A node reachable
     * from two inputs is converted once per input, so it appears as separate step objects. Within
     * one input's walk, a node reached by two paths is one step object linked under each parent.
     */
    public FlowSchemaBase convertToFlowSchema(Flow flow, List<Node> nodesList) {
        // The flow id is cast to int for GrpcFlowSchema, and the schema starts with no input
        // steps.
        FlowSchemaBase flowSchema = new GrpcFlowSchema((int) flow.getId(), flow.getName());
        List<Node> inputNodes = new ArrayList<>();
        // Keyed by node id, so if two nodes share an id the later one wins here, though both may
        // still be added as inputs.
        HashMap<String, Node> allNodes = new HashMap<>();
        for (Node node : nodesList) {
            if (node.getNodeType() == NodeType.INPUT) {
                inputNodes.add(node);
            }
            allNodes.put(node.getId(), node);
        }
        for (Node inputNode : inputNodes) {
            FlowStepBase inputStep = convertToFlowStep(inputNode);
            // Each input gets a fresh visited set, so its walk can reach nodes that another input
            // already reached, and those shared nodes become separate step objects. Seeding the
            // set with the input id means an edge back to the input is skipped rather than linked,
            // because the input never enters the converted map.
            HashSet<String> visited = new HashSet<>();
            visited.add(inputNode.getId());
            //kick off the traverse
            traverseAndConvert(inputStep, inputNode, visited, allNodes);
            flowSchema.addInputStep(inputStep);
        }
        return flowSchema;
    }

    private void traverseAndConvert(FlowStepBase inputStep, Node inputNode, HashSet<String> visited, HashMap<String, Node> allNodes) {
        traverseAndConvert(inputStep, inputNode, visited, allNodes, new HashMap<>());
    }

    /**
     * Depth-first: each unvisited next id is converted, linked under inputStep and walked before
     * it is recorded as converted. Example: A points to B and C, and both point to D. B's walk
     * creates D and records it, then C finds D visited and converted and links the same D object.
     */
    private void traverseAndConvert(FlowStepBase inputStep, Node inputNode, HashSet<String> visited, HashMap<String, Node> allNodes, HashMap<String, FlowStepBase> converted) {
        List<String> nextNodeIds = inputNode.getNextNodesList();
        for (String nextNodeId : nextNodeIds) {
            if (visited.contains(nextNodeId)) {
                // A step already finished in this walk is linked again; one still on the current
                // path would close a cycle and is skipped.
                if (converted.containsKey(nextNodeId)) {
                    inputStep.addNextStep(converted.get(nextNodeId));
                }
                continue;
            }
            visited.add(nextNodeId);
            // Every next-node id must name a node in nodesList; a missing id yields null here and
            // converting it fails.
            Node nextNode = allNodes.get(nextNodeId);
            FlowStepBase nextStep = convertToFlowStep(nextNode);
            inputStep.addNextStep(nextStep);
            traverseAndConvert(nextStep, nextNode, visited, allNodes, converted);
            // The step is recorded only after its subtree returns, so a node that is visited but
            // not converted is still on the current path.
            converted.put(nextNodeId, nextStep);
        }
    }

    private FlowStepBase convertToFlowStep(Node inputNode) {
        return new GrpcFlowStep(inputNode.getId(), inputNode.getName(), convertNodeType(inputNode.getNodeType()));
    }

    /**
     * Maps by constant name, and any NodeType constant not listed throws, so a new node type needs
     * a case here and in convertToNodeType.
     */
    private FlowStepType convertNodeType(NodeType nodeType) {
        switch (nodeType) {
            case INPUT: return FlowStepType.INPUT;
            case CONTAINER: return FlowStepType.CONTAINER;
            case OUTPUT: return FlowStepType.OUTPUT;
            case AGGREGATE: return FlowStepType.AGGREGATE;
            case CLEAN: return FlowStepType.CLEAN;
            case JOIN: return FlowStepType.JOIN;
            case NEW_ROWS: return FlowStepType.NEW_ROWS;
            case PIVOT: return FlowStepType.PIVOT;
            case PREDICTION: return FlowStepType.PREDICTION;
            case UNION: return FlowStepType.UNION;
            case SCRIPT: return FlowStepType.SCRIPT;
            default: throw new IllegalArgumentException("Unable to parse node type " + nodeType);
        }
    }

    private NodeType convertToNodeType(FlowStepType stepType) {
        switch (stepType) {
            case INPUT: return NodeType.INPUT;
            case CONTAINER: return NodeType.CONTAINER;
            case OUTPUT: return NodeType.OUTPUT;
            case AGGREGATE: return NodeType.AGGREGATE;
            case CLEAN: return NodeType.CLEAN;
            case JOIN: return NodeType.JOIN;
            case NEW_ROWS: return NodeType.NEW_ROWS;
            case PIVOT: return NodeType.PIVOT;
            case PREDICTION: return NodeType.PREDICTION;
            case UNION: return NodeType.UNION;
            case SCRIPT: return NodeType.SCRIPT;
            default: throw new IllegalArgumentException("Unable to parse flow step type " + stepType);
        }
    }

    /**
     * Carries only name and id; the steps travel separately as nodes in the publish request.
     */
    public Flow convertToProtobufFlow(FlowSchemaBase flowSchema) {
        return Flow.newBuilder().setName(flowSchema.getName()).setId(flowSchema.getId()).build();
    }

    /**
     * Steps reached by several paths collapse into one Node because the map is keyed by step id.
     * Each visit converts the step again and the last conversion is kept, and the returned nodes
     * follow HashMap order, not walk order.
     */
    public Collection<Node> convertToProtobufNodes(Collection<FlowStepBase> inputs) {
        HashMap<String, Node> allNodes = new HashMap<>();
        for (FlowStepBase input : inputs) {
            addAndTraverseStep(allNodes, input);
        }
        return allNodes.values();
    }

    private void traverseFlowStep(FlowStepBase step, HashMap<String, Node> allNodes) {
        for (FlowStepBase nextStep : step.getNextSteps()) {
            addAndTraverseStep(allNodes, nextStep);
        }
    }

    private void addAndTraverseStep(HashMap<String, Node> allNodes, FlowStepBase input) {
        allNodes.put(input.getId(), convertToNode(input));
        traverseFlowStep(input, allNodes);
    }

    /**
     * onPublish runs before any field is read, so whatever it changes on the step appears in the
     * node; a step reached by several paths gets onPublish once per visit.
     */
    private Node convertToNode(FlowStepBase input) {
        input.onPublish();
        return Node.newBuilder().setId(input.getId())
                .setName(input.getName())
                .setNodeType(convertToNodeType(input.getBaseType()))
                .putAllProperties(getProperties(input))
                .addAllNextNodes(input.getNextSteps().stream().map(step -> step.getId()).collect(Collectors.toList()))
                .build();
    }

    /**
     * Copies the step into a GrpcFlowStep only to reach the protected property map. Each value is
     * stored as the UTF-8 bytes of its toString() in an Any with no type URL, so Integer 5 becomes
     * the bytes of "5" and its type is lost.
     */
    private Map<String, Any> getProperties(FlowStepBase input) {
        Map<String, Object> properties = new GrpcFlowStep(input).getProperties();
        HashMap<String, Any> map = new HashMap<>();
        for (Map.Entry<String, Object> entry : properties.entrySet()) {
            map.put(entry.getKey(), Any.newBuilder().setValue(ByteString.copyFromUtf8(entry.getValue().toString())).build());
        }
        return map;
    }

    /**
     * Progress is cast to int, and the error message is passed through as received.
     */
    public FlowRunStatus convertToFlowRunStatus(GetFlowRunStatusResponse response) {
        FlowRunStatus.Status status = convertToStatus(response.getStatus());
        return new FlowRunStatus(status, (int) response.getProgress(), response.getErrorMessage());
    }

    /**
     * Any Status constant not listed throws IllegalArgumentException.
     */
    private FlowRunStatus.Status convertToStatus(Status status) {
        switch (status) {
            case INPROGRESS: return FlowRunStatus.Status.IN_PROGRESS;
            case CANCELLED: return FlowRunStatus.Status.CANCELLED;
            case FAILED: return FlowRunStatus.Status.FAILED;
            case PENDING: return FlowRunStatus.Status.PENDING;
            case SUCCESS: return FlowRunStatus.Status.SUCCESS;
            default: throw new IllegalArgumentException("Unable to parse Flow Run Status" + status);
        }
    }
}
