/*
 * Describes a metadata record by id, type and revision attributes, with a created timestamp as a
 * child element.
 */
package com.elverel.api.clientxml.viewmodels;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MetadataViewModel", propOrder = {"created"})
public class MetadataViewModel {

    @XmlAttribute(name = "id")
    protected int id;

    @XmlAttribute(name = "type")
    protected String type;

    // Revision is text, so values are kept exactly as received rather than parsed as numbers.
    @XmlAttribute(name = "revision")
    protected String revision;

    // XMLGregorianCalendar holds the XML date-time as parsed fields; null means no created element
    // is written.
    @XmlElement(name = "created")
    protected XMLGregorianCalendar created;

    public int getId() {
        return id;
    }

    public void setId(int value) {
        this.id = value;
    }

    public String getType() {
        return type;
    }

    public void setType(String value) {
        this.type = value;
    }

    public String getRevision() {
        return revision;
    }

    public void setRevision(String value) {
        this.revision = value;
    }

    public XMLGregorianCalendar getCreated() {
        return created;
    }

    public void setCreated(XMLGregorianCalendar value) {
        this.created = value;
    }
}
