/*
 * JAXB base view of a resource, read through its fields. The id, name and repository URL become
 * XML attributes, and the two timestamps become child elements; propOrder fixes created_at before
 * updated_at.
 */
package com.elverel.api.clientxml.viewmodels;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * The id, name, repository URL and times that every content resource view carries.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AbstractResourceViewModel", propOrder = {"createdAt", "updatedAt"})
public class AbstractResourceViewModel {

    // This is a primitive int, so an id that was never set is marshalled as 0 rather than left
    // out.
    @XmlAttribute(name = "id")
    protected int id;

    // A null name leaves the attribute out of the XML.
    @XmlAttribute(name = "name")
    protected String name;

    @XmlAttribute(name = "repository_url")
    protected String repositoryUrl;

    // Marshalled in xs:dateTime lexical form; a null value writes no created_at element.
    @XmlElement(name = "created_at")
    protected XMLGregorianCalendar createdAt;

    // Same rules as createdAt; null leaves updated_at out.
    @XmlElement(name = "updated_at")
    protected XMLGregorianCalendar updatedAt;

    public int getId() {
        return id;
    }

    public void setId(int value) {
        this.id = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public String getRepositoryUrl() {
        return repositoryUrl;
    }

    public void setRepositoryUrl(String value) {
        this.repositoryUrl = value;
    }

    public XMLGregorianCalendar getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(XMLGregorianCalendar value) {
        this.createdAt = value;
    }

    public XMLGregorianCalendar getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(XMLGregorianCalendar value) {
        this.updatedAt = value;
    }
}
