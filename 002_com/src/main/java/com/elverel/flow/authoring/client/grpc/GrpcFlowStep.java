/*
 * Concrete FlowStepBase built with its simple class name and "1.0"; the copy constructor lets the
 * adapter read the inherited m_properties map.
 */
package com.elverel.flow.authoring.client.grpc;

import com.elverel.flow.authoring.client.FlowStepBase;
import com.elverel.flow.authoring.client.FlowStepType;

import java.util.Map;

class GrpcFlowStep extends FlowStepBase {

    GrpcFlowStep(FlowStepBase step) {
        super(step);
    }

    GrpcFlowStep(String id, String name, FlowStepType flowStepType) {
        super(id, name, flowStepType, GrpcFlowStep.class.getSimpleName(), "1.0");
    }

    Map<String, Object> getProperties() {
        return this.m_properties;
    }
}
