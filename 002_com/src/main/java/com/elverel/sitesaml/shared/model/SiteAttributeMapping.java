/*
 * Names which IdP assertion attributes supply a user's email and name parts, plus the useFullName
 * flag, and is compared by value over all five fields. The client sends it as the JSON body of a
 * PUT to the site's attribute-mapping path. SiteConfiguration carries it back, and this class's
 * equals then forms part of the site configuration's equality.
 */
package com.elverel.sitesaml.shared.model;

import java.util.Objects;

/**
 * Which SAML assertion attributes of a site's IdP carry the user's email and names.
 */
public class SiteAttributeMapping {
    private String emailMapping;
    private String firstNameMapping;
    private String lastNameMapping;
    private String fullNameMapping;
    private boolean useFullName;

    /**
     * Lets Jackson create an instance before it fills the fields.
     */
    public SiteAttributeMapping() {
    }

    public SiteAttributeMapping(String emailMapping, String firstNameMapping, String lastNameMapping,
                                String fullNameMapping, boolean useFullName) {
        this.emailMapping = emailMapping;
        this.firstNameMapping = firstNameMapping;
        this.lastNameMapping = lastNameMapping;
        this.fullNameMapping = fullNameMapping;
        this.useFullName = useFullName;
    }

    public String getEmailMapping() {
        return emailMapping;
    }

    public String getFirstNameMapping() {
        return firstNameMapping;
    }

    public String getLastNameMapping() {
        return lastNameMapping;
    }

    public String getFullNameMapping() {
        return fullNameMapping;
    }

    /**
     * Jackson strips the get prefix from this name, so the flag's JSON property stays useFullName.
     */
    public boolean getUseFullName() {
        return useFullName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SiteAttributeMapping)) {
            return false;
        }
        SiteAttributeMapping that = (SiteAttributeMapping) o;
        // Null mappings compare equal through Objects.equals, so two mappings that both leave a
        // name unset still match.
        return useFullName == that.useFullName && Objects.equals(emailMapping, that.emailMapping)
                && Objects.equals(firstNameMapping, that.firstNameMapping)
                && Objects.equals(lastNameMapping, that.lastNameMapping)
                && Objects.equals(fullNameMapping, that.fullNameMapping);
    }

    @Override
    public int hashCode() {
        return Objects.hash(emailMapping, firstNameMapping, lastNameMapping, fullNameMapping, useFullName);
    }
}
