/*
 * Holds a link's href and name, written as XML attributes; each setter returns this so a link can
 * be built in one chained expression.
 */
package com.elverel.tabadmin.webapp.viewmodels;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "linkType")
public class LinkType {

    private String m_href;
    private String m_name;

    @XmlAttribute
    public String getHref() {
        return m_href;
    }

    public LinkType setHref(String value) {
        m_href = value;
        return this;
    }

    @XmlAttribute
    public String getName() {
        return m_name;
    }

    public LinkType setName(String value) {
        m_name = value;
        return this;
    }
}
