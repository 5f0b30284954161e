/*
 * Mutable list of the instances of one service, built with addInstance or replaced with
 * setInstances.
 */
package com.elverel.tabadmin.webapp.viewmodels;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlType;

/**
 * The instances of one service on a node.
 */
@XmlType(name = "serviceSummary")
public class ServiceSummaryType {

    /**
     * Starts as an empty ArrayList so addInstance works on a fresh object; duplicates and null
     * entries are accepted and kept in order.
     */
    private List<InstanceDataType> m_instances = new ArrayList<>();

    public List<InstanceDataType> getInstances() {
        return m_instances;
    }

    public ServiceSummaryType setInstances(List<InstanceDataType> value) {
        m_instances = value;
        return this;
    }

    public ServiceSummaryType addInstance(InstanceDataType instance) {
        m_instances.add(instance);
        return this;
    }
}
