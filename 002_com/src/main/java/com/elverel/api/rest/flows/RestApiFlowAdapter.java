/*
 * Wraps one flow so REST responses can read its id, name, file type, description, creation and
 * update dates and tags through getters that ask the wrapped flow again on each call. An optional
 * list of flow parameters is carried alongside the flow. The two static adaptFlow factories just
 * call the matching constructor.
 */
package com.elverel.api.rest.flows;

import com.elverel.domain.content.flows.IFlow;
import com.elverel.domain.content.flows.parameters.IFlowParameter;

import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * Adapter exposing IFlow properties and optional flow parameters for the REST API.
 */
public class RestApiFlowAdapter
{
    private IFlow m_flow;
    /**
     * Parameters given at construction. They stay null when the one-argument constructor or
     * factory is used.
     */
    private List<IFlowParameter> m_flowParameters;

    public RestApiFlowAdapter(IFlow flow)
    {
        m_flow = flow;
        m_flowParameters = null;
    }

    public RestApiFlowAdapter(IFlow flow, List<IFlowParameter> flowParameters)
    {
        m_flow = flow;
        m_flowParameters = flowParameters;
    }

    public static RestApiFlowAdapter adaptFlow(IFlow flow)
    {
        return new RestApiFlowAdapter(flow);
    }

    public static RestApiFlowAdapter adaptFlow(IFlow flow, List<IFlowParameter> parameters)
    {
        return new RestApiFlowAdapter(flow, parameters);
    }

    public IFlow getFlow()
    {
        return m_flow;
    }

    public String getId()
    {
        // The REST id is the flow's luid.
        return m_flow.getLuid();
    }

    public String getName()
    {
        return m_flow.getName();
    }

    public String getFileType()
    {
        // Returns the string value of the flow's file type, not the file type object itself.
        return m_flow.getFileType().getValue();
    }

    public String getDescription()
    {
        return m_flow.getDescription();
    }

    public Date getCreatedAt()
    {
        return m_flow.getCreatedAt();
    }

    public Date getUpdatedAt()
    {
        return m_flow.getUpdatedAt();
    }

    public Collection<String> getTags()
    {
        return m_flow.getTags();
    }

    public Collection<IFlowParameter> getParameters()
    {
        // Returns the list passed in at construction as is, or null for an adapter built without
        // parameters.
        return m_flowParameters;
    }
}
