/*
 * Common state for a flow step: an id, a name, a base type, a map of following steps keyed by id,
 * and a property map seeded with the step type name and version. Subclasses put their own entries
 * into the property map and may override onPublish to store derived properties, as the clean step
 * does; the base onPublish does nothing.
 */
package com.elverel.flow.authoring.client;

import java.util.Collection;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public abstract class FlowStepBase {

    protected static String s_stepType = "_StepType";
    protected static String s_stepTypeVersion = "_StepTypeVersion";

    protected ConcurrentMap<String, FlowStepBase> m_nextSteps;
    protected String m_id;
    protected String m_name;
    protected FlowStepType m_baseType;
    protected Map<String, Object> m_properties;

    /**
     * Copy constructor: the property and next-step maps are copied into new maps, but the step
     * objects and property values in them are shared with the source.
     */
    protected FlowStepBase( FlowStepBase step ) {
        m_id = step.m_id;
        m_properties = new ConcurrentHashMap<>(step.m_properties);
        m_name = step.m_name;
        m_baseType = step.m_baseType;
        m_nextSteps = new ConcurrentHashMap<>(step.m_nextSteps);
    }

    protected FlowStepBase( String id, String name, FlowStepType baseType, String stepType, String stepTypeVersion ) {
        // A null id is replaced by a random UUID string.
        m_id = (id == null) ? UUID.randomUUID().toString() : id;
        m_name = name;
        m_baseType = baseType;

        m_nextSteps = new ConcurrentHashMap<>();

        m_properties = new ConcurrentHashMap<>();
        m_properties.put(s_stepType, stepType);
        m_properties.put(s_stepTypeVersion, stepTypeVersion);
    }

    public void onPublish() { }

    public Collection<FlowStepBase> getNextSteps() {
        // Live view of the map, so later adds and removes show through it.
        return m_nextSteps.values();
    }

    public boolean isInput() {
        return FlowStepType.INPUT.equals(m_baseType);
    }
    public boolean isOutput() {return FlowStepType.OUTPUT.equals(m_baseType);}

    public String getId() {
        return m_id;
    }
    public String getName() { return m_name; }

    public FlowStepBase addNextStep( FlowStepBase nextStep ) {
        return m_nextSteps.put(nextStep.getId(), nextStep);
    }

    public FlowStepBase removeNextStep( String stepId ) { return m_nextSteps.remove(stepId); }

    public FlowStepType getBaseType() { return m_baseType; }

}
