/*
 * Name and password pair with chained setters.
 */
package com.elverel.tabadmin.webapp.viewmodels;

import javax.xml.bind.annotation.XmlType;

/**
 * The account the services run as, with its password.
 */
@XmlType(name = "runAsUser")
public class RunAsUserType {

    private String m_name;
    /**
     * Kept as a plain String and returned as is by getPassword.
     */
    private String m_password;

    public String getName() {
        return m_name;
    }

    public RunAsUserType setName(String value) {
        m_name = value;
        return this;
    }

    public String getPassword() {
        return m_password;
    }

    public RunAsUserType setPassword(String value) {
        m_password = value;
        return this;
    }

}
