package com.elverel.tabadmin.webapp.viewmodels;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * An asynchronous job of the administration controller: its id, the arguments it was started with
 * (serialized), its status, and the result data of its job type.
 */
@XmlType(name = "asyncJob")
public class AsyncJobType {

    private String m_id;
    private String m_args;
    private JobStatusType m_status;
    private String m_jobTypeSpecificData;

    @XmlAttribute
    public String getId() {
        return m_id;
    }

    public AsyncJobType setId(String value) {
        m_id = value;
        return this;
    }

    @XmlElement
    public String getArgs() {
        return m_args;
    }

    public AsyncJobType setArgs(String value) {
        m_args = value;
        return this;
    }

    @XmlAttribute
    public JobStatusType getStatus() {
        return m_status;
    }

    public AsyncJobType setStatus(JobStatusType value) {
        m_status = value;
        return this;
    }

    @XmlElement
    public String getJobTypeSpecificData() {
        return m_jobTypeSpecificData;
    }

    public AsyncJobType setJobTypeSpecificData(String value) {
        m_jobTypeSpecificData = value;
        return this;
    }
}
