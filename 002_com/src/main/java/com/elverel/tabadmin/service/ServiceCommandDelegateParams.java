package com.elverel.tabadmin.service;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.elverel.service.ServiceActions;

/**
 * A service action an agent runs for the controller on its service instances: the action of the
 * services' manifests, and the parameters handed to it, which the agent writes to the file
 * "&lt;instance unique name&gt;.&lt;actionParamsFile&gt;" in the directory actionParamsDir (below
 * each instance's temp directory) before it runs the action. Travels as JSON in the name of the
 * transferred file.
 */
public class ServiceCommandDelegateParams {

    private final ServiceActions.Enum m_action;
    private final String m_actionParamsDir;
    private final String m_actionParamsFile;
    private final String m_actionParamsValue;

    @JsonCreator
    public ServiceCommandDelegateParams(@JsonProperty("action") ServiceActions.Enum action,
                                        @JsonProperty("actionParamsDir") String actionParamsDir,
                                        @JsonProperty("actionParamsFile") String actionParamsFile,
                                        @JsonProperty("actionParamsValue") String actionParamsValue) {
        m_action = action;
        m_actionParamsDir = actionParamsDir;
        m_actionParamsFile = actionParamsFile;
        m_actionParamsValue = actionParamsValue;
    }

    @JsonProperty("action")
    public ServiceActions.Enum getAction() {
        return m_action;
    }

    @JsonProperty("actionParamsDir")
    public String getActionParamsDir() {
        return m_actionParamsDir;
    }

    @JsonProperty("actionParamsFile")
    public String getActionParamsFile() {
        return m_actionParamsFile;
    }

    @JsonProperty("actionParamsValue")
    public String getActionParamsValue() {
        return m_actionParamsValue;
    }
}
