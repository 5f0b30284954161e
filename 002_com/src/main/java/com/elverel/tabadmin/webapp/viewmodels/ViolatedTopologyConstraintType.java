package com.elverel.tabadmin.webapp.viewmodels;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlType;

/**
 * A constraint a topology breaks: the key of its message, the message's parameters, and the
 * message in the language of the answer.
 */
@XmlType(name = "violatedTopologyConstraint")
public class ViolatedTopologyConstraintType {
    private String m_key;
    private List<Object> m_params = new ArrayList<>();
    private String m_message;

    public String getKey() {
        return m_key;
    }

    public ViolatedTopologyConstraintType setKey(String value) {
        m_key = value;
        return this;
    }

    public List<Object> getParams() {
        return m_params;
    }

    public ViolatedTopologyConstraintType setParams(List<Object> value) {
        m_params = value;
        return this;
    }

    public String getMessage() {
        return m_message;
    }

    public ViolatedTopologyConstraintType setMessage(String value) {
        m_message = value;
        return this;
    }
}
