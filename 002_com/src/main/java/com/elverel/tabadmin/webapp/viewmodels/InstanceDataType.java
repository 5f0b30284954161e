package com.elverel.tabadmin.webapp.viewmodels;

import javax.xml.bind.annotation.XmlType;

/**
 * One instance of a service in a node topology: its id, the binary version it runs and the state requested of it.
 */
@XmlType(name = "instanceData")
public class InstanceDataType {

    private String m_instanceId;
    private String m_binaryVersion;
    private ServiceStateType m_requestedDeploymentState;

    public String getInstanceId() {
        return m_instanceId;
    }

    public InstanceDataType setInstanceId(String value) {
        m_instanceId = value;
        return this;
    }

    public String getBinaryVersion() {
        return m_binaryVersion;
    }

    public InstanceDataType setBinaryVersion(String value) {
        m_binaryVersion = value;
        return this;
    }

    public ServiceStateType getRequestedDeploymentState() {
        return m_requestedDeploymentState;
    }

    public InstanceDataType setRequestedDeploymentState(ServiceStateType value) {
        m_requestedDeploymentState = value;
        return this;
    }

}
