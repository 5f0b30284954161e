package com.elverel.tabadmin.backup;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.elverel.tabadmin.webapp.asyncjobs.GenerateBackupJobParam;

/**
 * What a service's backup action is given: the job's parameters, the folder to write the
 * service's backup into, and whether the controller runs on the same node (then nothing needs to
 * be copied there).
 */
public class ServiceInstanceBackupParams {

    private final GenerateBackupJobParam m_jobParams;
    private final String m_writePath;
    private final boolean m_controllerColocated;

    @JsonCreator
    public ServiceInstanceBackupParams(@JsonProperty("jobParams") GenerateBackupJobParam jobParams,
                                       @JsonProperty("writePath") String writePath,
                                       @JsonProperty("controllerColocated") boolean controllerColocated) {
        m_jobParams = jobParams;
        m_writePath = writePath;
        m_controllerColocated = controllerColocated;
    }

    @JsonProperty("jobParams")
    public GenerateBackupJobParam getJobParams() {
        return m_jobParams;
    }

    @JsonProperty("writePath")
    public String getWritePath() {
        return m_writePath;
    }

    @JsonProperty("controllerColocated")
    public boolean isControllerColocated() {
        return m_controllerColocated;
    }
}
