/*
 * Pairs an authorizable item with a grantee and the grantee's capabilities on it. Jackson builds
 * it from JSON through the annotated constructor, and it is written out again through its public
 * fields.
 */
package com.elverel.api.webclient.viewmodels;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * The capabilities a grantee (user or group) has on an authorizable item.
 */
public class AuthorizableGranteePermissionViewModel
{
    public final TypedIdViewModel authorizable;
    public final TypedIdViewModel grantee;
    public final List<CapabilityViewModel> permissions;

    /**
     * Jackson matches each argument to the JSON property of the same name, and a missing property
     * arrives as null.
     */
    @JsonCreator
    public AuthorizableGranteePermissionViewModel(@JsonProperty("authorizable") TypedIdViewModel authorizable,
                                                  @JsonProperty("grantee") TypedIdViewModel grantee,
                                                  @JsonProperty("permissions") List<CapabilityViewModel> permissions)
    {
        this.authorizable = authorizable;
        this.grantee = grantee;
        this.permissions = permissions;
    }
}
