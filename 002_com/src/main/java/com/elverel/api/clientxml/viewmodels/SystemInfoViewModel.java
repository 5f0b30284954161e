/*
 * Maps system details to XML: a machines element holding a worker list and a service element with
 * one status attribute, in that order. contentLength sits alongside as plain Java state that never
 * appears in the XML.
 */
package com.elverel.api.clientxml.viewmodels;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SystemInfoViewModel", propOrder = {"machines", "service"})
public class SystemInfoViewModel {

    @XmlElement(name = "machines")
    protected WorkerViewModelList machines;

    @XmlElement(name = "service")
    protected Service service;

    // @XmlTransient keeps this field out of both marshalling and unmarshalling, so it stays 0
    // unless a caller sets it after reading.
    @XmlTransient
    protected int contentLength;

    public WorkerViewModelList getMachines() {
        return machines;
    }

    public void setMachines(WorkerViewModelList value) {
        this.machines = value;
    }

    public Service getService() {
        return service;
    }

    public void setService(Service value) {
        this.service = value;
    }

    public int getContentLength() {
        return contentLength;
    }

    public void setContentLength(int value) {
        this.contentLength = value;
    }

    // Anonymous nested type; status is a free string, null when the attribute is missing.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {})
    public static class Service {

        @XmlAttribute(name = "status")
        protected String status;

        public String getStatus() {
            return status;
        }

        public void setStatus(String value) {
            this.status = value;
        }
    }
}
