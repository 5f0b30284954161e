package com.elverel.api.rest.viewmodels;

import com.elverel.api.rest.util.SiteRoleTypeAdapter;
import com.elverel.api.rest.util.SiteUserAuthSettingTypeAdapter;
import com.elverel.domain.user.auth.SiteUserAuthSetting;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * <p>Java class for userType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "userType", propOrder = {"domain"})
public class UserType {

    @XmlJavaTypeAdapter(SiteUserAuthSettingTypeAdapter.class)
    @XmlAttribute(name = "authSetting")
    protected SiteUserAuthSetting authSetting;
    @XmlAttribute(name = "email")
    protected String email;
    @XmlAttribute(name = "fullName")
    protected String fullName;
    @XmlAttribute(name = "id")
    protected String id;
    @XmlAttribute(name = "name")
    protected String name;
    @XmlAttribute(name = "password")
    protected String password;
    @XmlJavaTypeAdapter(SiteRoleTypeAdapter.class)
    @XmlAttribute(name = "siteRole")
    protected String siteRole;
    protected DomainDirectiveType domain;
    @XmlAttribute(name = "externalAuthUserId")
    protected String externalAuthUserId;
    @XmlAttribute(name = "language")
    protected String language;
    @XmlAttribute(name = "lastLogin")
    protected String lastLogin;
    @XmlAttribute(name = "locale")
    protected String locale;

    /**
     * Gets the value of the authSetting property.
     */
    public SiteUserAuthSetting getAuthSetting() {
        return authSetting;
    }

    /**
     * Sets the value of the authSetting property.
     */
    public void setAuthSetting(SiteUserAuthSetting value) {
        this.authSetting = value;
    }

    /**
     * Gets the value of the email property.
     */
    public String getEmail() {
        return email;
    }

    /**
     * Sets the value of the email property.
     */
    public void setEmail(String value) {
        this.email = value;
    }

    /**
     * Gets the value of the fullName property.
     */
    public String getFullName() {
        return fullName;
    }

    /**
     * Sets the value of the fullName property.
     */
    public void setFullName(String value) {
        this.fullName = value;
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
     * Gets the value of the password property.
     */
    public String getPassword() {
        return password;
    }

    /**
     * Sets the value of the password property.
     */
    public void setPassword(String value) {
        this.password = value;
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
     * Gets the value of the externalAuthUserId property.
     */
    public String getExternalAuthUserId() {
        return externalAuthUserId;
    }

    /**
     * Sets the value of the externalAuthUserId property.
     */
    public void setExternalAuthUserId(String value) {
        this.externalAuthUserId = value;
    }

    /**
     * Gets the value of the language property.
     */
    public String getLanguage() {
        return language;
    }

    /**
     * Sets the value of the language property.
     */
    public void setLanguage(String value) {
        this.language = value;
    }

    /**
     * Gets the value of the lastLogin property.
     */
    public String getLastLogin() {
        return lastLogin;
    }

    /**
     * Sets the value of the lastLogin property.
     */
    public void setLastLogin(String value) {
        this.lastLogin = value;
    }

    /**
     * Gets the value of the locale property.
     */
    public String getLocale() {
        return locale;
    }

    /**
     * Sets the value of the locale property.
     */
    public void setLocale(String value) {
        this.locale = value;
    }
}
