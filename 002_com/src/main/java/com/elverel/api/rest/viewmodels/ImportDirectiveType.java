package com.elverel.api.rest.viewmodels;

import com.elverel.api.rest.util.SiteRoleTypeAdapter;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * <p>Java class for importDirectiveType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "importDirectiveType", propOrder = {})
public class ImportDirectiveType {

    @XmlAttribute(name = "domainName")
    protected String domainName;
    @XmlAttribute(name = "grantLicenseMode")
    protected String grantLicenseMode;
    @XmlJavaTypeAdapter(SiteRoleTypeAdapter.class)
    @XmlAttribute(name = "siteRole")
    protected String siteRole;
    @XmlAttribute(name = "source")
    protected ImportSourceType source;

    /**
     * Gets the value of the domainName property.
     */
    public String getDomainName() {
        return domainName;
    }

    /**
     * Sets the value of the domainName property.
     */
    public void setDomainName(String value) {
        this.domainName = value;
    }

    /**
     * Gets the value of the grantLicenseMode property.
     */
    public String getGrantLicenseMode() {
        return grantLicenseMode;
    }

    /**
     * Sets the value of the grantLicenseMode property.
     */
    public void setGrantLicenseMode(String value) {
        this.grantLicenseMode = value;
    }

    /**
     * Gets the value of the siteRole property.
     */
    public String getSiteRole() {
        return siteRole;
    }

    /**
     * Sets the value of the siteRole property.
     */
    public void setSiteRole(String value) {
        this.siteRole = value;
    }

    /**
     * Gets the value of the source property.
     */
    public ImportSourceType getSource() {
        return source;
    }

    /**
     * Sets the value of the source property.
     */
    public void setSource(ImportSourceType value) {
        this.source = value;
    }
}
