package com.elverel.api.webclient.viewmodels;

import com.elverel.domain.site.ISiteSAMLAttributeMapping;

/**
 * Which SAML assertion attributes give a site user's email and names; all null when the site has
 * no mapping.
 */
public class SiteSAMLAttributeMappingViewModel
{
    public final String email;
    public final String firstName;
    public final String lastName;
    public final String fullName;
    public final boolean useFullName;

    public SiteSAMLAttributeMappingViewModel(ISiteSAMLAttributeMapping mapping)
    {
        this.email = mapping == null ? null : mapping.getEmailMapping();
        this.firstName = mapping == null ? null : mapping.getFirstNameMapping();
        this.lastName = mapping == null ? null : mapping.getLastNameMapping();
        this.fullName = mapping == null ? null : mapping.getFullNameMapping();
        this.useFullName = mapping != null && mapping.getUseFullName();
    }
}
