package com.elverel.api.rest.viewmodels;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for tableauCredentialsType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tableauCredentialsType", propOrder = {"site", "user"})
public class TableauCredentialsType {

    @XmlAttribute(name = "name")
    protected String name;
    @XmlAttribute(name = "password")
    protected String password;
    @XmlAttribute(name = "personalAccessTokenName")
    protected String personalAccessTokenName;
    @XmlAttribute(name = "personalAccessTokenSecret")
    protected String personalAccessTokenSecret;
    protected SiteType site;
    protected UserType user;
    @XmlAttribute(name = "estimatedTimeToExpiration")
    protected String estimatedTimeToExpiration;
    @XmlAttribute(name = "token")
    protected String token;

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
     * Gets the value of the personalAccessTokenName property.
     */
    public String getPersonalAccessTokenName() {
        return personalAccessTokenName;
    }

    /**
     * Sets the value of the personalAccessTokenName property.
     */
    public void setPersonalAccessTokenName(String value) {
        this.personalAccessTokenName = value;
    }

    /**
     * Gets the value of the personalAccessTokenSecret property.
     */
    public String getPersonalAccessTokenSecret() {
        return personalAccessTokenSecret;
    }

    /**
     * Sets the value of the personalAccessTokenSecret property.
     */
    public void setPersonalAccessTokenSecret(String value) {
        this.personalAccessTokenSecret = value;
    }

    /**
     * Gets the value of the site property.
     */
    public SiteType getSite() {
        return site;
    }

    /**
     * Sets the value of the site property.
     */
    public void setSite(SiteType value) {
        this.site = value;
    }

    /**
     * Gets the value of the user property.
     */
    public UserType getUser() {
        return user;
    }

    /**
     * Sets the value of the user property.
     */
    public void setUser(UserType value) {
        this.user = value;
    }

    /**
     * Gets the value of the estimatedTimeToExpiration property.
     */
    public String getEstimatedTimeToExpiration() {
        return estimatedTimeToExpiration;
    }

    /**
     * Sets the value of the estimatedTimeToExpiration property.
     */
    public void setEstimatedTimeToExpiration(String value) {
        this.estimatedTimeToExpiration = value;
    }

    /**
     * Gets the value of the token property.
     */
    public String getToken() {
        return token;
    }

    /**
     * Sets the value of the token property.
     */
    public void setToken(String value) {
        this.token = value;
    }
}
