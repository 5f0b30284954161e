package com.elverel.api.rest.viewmodels;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for groupType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "groupType", propOrder = {"_import", "domain"})
public class GroupType {

    @XmlElement(name = "import")
    protected ImportDirectiveType _import;
    @XmlAttribute(name = "minimumSiteRole")
    protected String minimumSiteRole;
    @XmlAttribute(name = "name")
    protected String name;
    protected DomainDirectiveType domain;
    @XmlAttribute(name = "id")
    protected String id;

    /**
     * Gets the value of the import property.
     */
    public ImportDirectiveType getImport() {
        return _import;
    }

    /**
     * Sets the value of the import property.
     */
    public void setImport(ImportDirectiveType value) {
        this._import = value;
    }

    /**
     * Gets the value of the minimumSiteRole property.
     */
    public String getMinimumSiteRole() {
        return minimumSiteRole;
    }

    /**
     * Sets the value of the minimumSiteRole property.
     */
    public void setMinimumSiteRole(String value) {
        this.minimumSiteRole = value;
    }

    /**
     * Gets the value of the name property.
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the value of the name property.
     */
    public void setName(String value) {
        this.name = value;
    }

    /**
     * Gets the value of the domain property.
     */
    public DomainDirectiveType getDomain() {
        return domain;
    }

    /**
     * Sets the value of the domain property.
     */
    public void setDomain(DomainDirectiveType value) {
        this.domain = value;
    }

    /**
     * Gets the value of the id property.
     */
    public String getId() {
        return id;
    }

    /**
     * Sets the value of the id property.
     */
    public void setId(String value) {
        this.id = value;
    }
}
