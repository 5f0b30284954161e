package com.elverel.api.clientxml.impl;

import com.elverel.domain.user.SiteRole;

/**
 * Site role and system admin flag of a user.
 */
public class UserRole
{
    public SiteRole siteRole;
    /**
     * The value is boxed, so null means unset and is distinct from false.
     */
    public Boolean systemAdmin;
}
