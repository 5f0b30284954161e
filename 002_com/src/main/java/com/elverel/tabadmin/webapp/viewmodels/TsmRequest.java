package com.elverel.tabadmin.webapp.viewmodels;

import javax.xml.bind.annotation.XmlType;

/**
 * The envelope of a request to the controller: the configuration entity it sets.
 */
@XmlType(name = "tsmReq")
public class TsmRequest {

    private Object m_configEntity;

    public Object getConfigEntity() {
        return m_configEntity;
    }

    public TsmRequest setConfigEntity(Object value) {
        m_configEntity = value;
        return this;
    }

}
