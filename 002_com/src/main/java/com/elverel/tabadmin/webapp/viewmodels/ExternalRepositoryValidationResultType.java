/*
 * Holds a single version String, null until setVersion is called, with the setter returning this
 * for chaining.
 */
package com.elverel.tabadmin.webapp.viewmodels;

import javax.xml.bind.annotation.XmlType;

/**
 * What checking external repository settings found: the database version.
 */
@XmlType(name = "externalRepositoryValidationResult")
public class ExternalRepositoryValidationResultType {

    private String m_version;

    public String getVersion() {
        return m_version;
    }

    public ExternalRepositoryValidationResultType setVersion(String value) {
        m_version = value;
        return this;
    }

}
