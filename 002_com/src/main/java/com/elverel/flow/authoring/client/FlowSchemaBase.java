/*
 * Holds a flow's id, name and input steps. The steps sit in a concurrent map keyed by step id.
 * Only steps whose base type is INPUT can be added, and adding a step with an existing id replaces
 * the earlier one.
 */
package com.elverel.flow.authoring.client;

import java.util.Collection;
import java.util.Collections;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public abstract class FlowSchemaBase {
    private ConcurrentMap<String, FlowStepBase> m_flowSteps;

    private Integer m_id;
    private String m_name;

    public FlowSchemaBase( String name ) {
        this(null, name);
    }

    public FlowSchemaBase( Integer id, String name ) {
        m_id = id;
        m_name = name;
        m_flowSteps = new ConcurrentHashMap<>();
    }

    public Collection<FlowStepBase> getInputs() {
        // Read-only view backed by the live map, so steps added later show through it.
        return Collections.unmodifiableCollection(m_flowSteps.values());
    }

    public FlowStepBase getInputById( String id ) {
        return m_flowSteps.get(id);
    }

    public FlowStepBase addInputStep( FlowStepBase newStep ) {
        if (newStep == null)
        {
            throw new IllegalArgumentException("newStep argument is null");
        }

        if (!newStep.isInput())
        {
            throw new IllegalArgumentException("newStep argument is not Input type");
        }

        // Returns the step previously stored under the same id, or null if there was none.
        return m_flowSteps.put(newStep.getId(), newStep);
    }

    public Integer getId() { return m_id; }

    public String getName() { return m_name; }
    public void setName(String name) { m_name = name; }

}
