/*
 * Holds a flow input step's id, name, flow id and connection id as strings. They are set once in
 * the constructor and only read through getters.
 */
package com.elverel.api.webclient.viewmodels;

public class FlowInputStepViewModel {

    public FlowInputStepViewModel(String id, String name, String flowId, String connectionId){
        m_id = id;
        m_name = name;
        m_flowId = flowId;
        m_connectionId = connectionId;
    }

    public String getId(){
        return m_id;
    }

    public String getName(){
        return m_name;
    }

    public String getFlowId(){
        return m_flowId;
    }

    public String getConnectionId(){
        return m_connectionId;
    }

    private String m_id;
    private String m_name;
    private String m_flowId;
    private String m_connectionId;

}
