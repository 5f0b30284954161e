/*
 * Wraps a stored flow run spec entity behind IFlowRunSpec: simple getters read straight from the
 * entity, while the flow is wrapped once at construction. Output-step ids and parameters are
 * rebuilt from the entity's output steps on every call.
 */
package com.elverel.domain.content.flows;

import com.elverel.domain.content.flows.entity.FlowRunSpec;
import com.elverel.domain.content.flows.entity.FlowRunSpecOutputStep;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class FlowRunSpecImpl implements IFlowRunSpec {
    private final FlowRunSpec m_flowRunSpecEntity;
    private final IFlow m_flow;

    public FlowRunSpecImpl(FlowRunSpec flowRunSpec) {
        this.m_flowRunSpecEntity = flowRunSpec;
        // Built once here, so getFlow returns the same FlowImpl every time.
        this.m_flow = new FlowImpl(flowRunSpec.getFlow());
    }

    public int getId() {
        return this.m_flowRunSpecEntity.getId();
    }

    public String getLuid() {
        return this.m_flowRunSpecEntity.getLuid();
    }

    @Override
    public IFlow getFlow() {
        return this.m_flow;
    }

    public boolean getRunAllOutputs() {
        return this.m_flowRunSpecEntity.getRunAllOutputs();
    }

    public Boolean getIsIncremental() {
        return this.m_flowRunSpecEntity.getIsIncremental();
    }

    /**
     * Keeps the entity's output-step order, and duplicate ids stay in the list.
     */
    public List<Integer> getOutputStepIds() {
        return this.m_flowRunSpecEntity.getOutputSteps().stream()
                .map(flowRunSpecOutputStep -> flowRunSpecOutputStep.getFlowOutputStep().getId())
                .collect(Collectors.toList());
    }

    /**
     * Keyed by output step id; Collectors.toMap throws IllegalStateException if two output steps
     * share an id.
     */
    public Map<Integer, FlowRunSpecOutputStepParams> getRunSpecOutputParams() {
        return this.m_flowRunSpecEntity.getOutputSteps().stream()
                .collect(Collectors.toMap(FlowRunSpecOutputStep::getFlowOutputStepId, step -> new FlowRunSpecOutputStepParams(step.getIsIncremental())));
    }

    public TriggerType getTriggerType() {
        // Maps the entity's trigger type to the domain TriggerType through its int value.
        return TriggerType.fromIntValue(this.m_flowRunSpecEntity.getTriggerType().getValue());
    }
}
