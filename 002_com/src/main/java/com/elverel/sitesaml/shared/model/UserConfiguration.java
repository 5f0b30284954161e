/*
 * Holds one user's sign-in settings for a site: user id, user name, site id and authentication
 * type. The four-argument constructor sets all of them and the no-argument one leaves them null;
 * afterwards only the user name can be changed.
 */
package com.elverel.sitesaml.shared.model;

import com.fasterxml.jackson.annotation.JsonEnumDefaultValue;

import java.util.Objects;
import java.util.UUID;

/**
 * How one user of a site signs in, as the site SAML service keeps it.
 */
public class UserConfiguration {

    public enum AuthenticationType {
        /**
         * When Jackson reads JSON with unknown enum values mapped to their default, a type string
         * it does not recognise becomes DEFAULT instead of failing.
         */
        @JsonEnumDefaultValue
        DEFAULT,
        SAML,
        OIDC,
        TABID_WITH_MFA
    }

    private UUID userId;
    private String userName;
    private UUID siteId;
    private AuthenticationType authenticationType;

    public UserConfiguration() {
    }

    public UserConfiguration(UUID userId, String userName, UUID siteId, AuthenticationType authenticationType) {
        this.userId = userId;
        this.userName = userName;
        this.siteId = siteId;
        this.authenticationType = authenticationType;
    }

    public UUID getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public UUID getSiteId() {
        return siteId;
    }

    public AuthenticationType getAuthenticationType() {
        return authenticationType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof UserConfiguration)) {
            return false;
        }
        UserConfiguration that = (UserConfiguration) o;
        // Two configurations are equal only when all four fields match, with null matching null;
        // the enum is compared by identity, which is exact for enum constants.
        return Objects.equals(userId, that.userId) && Objects.equals(userName, that.userName)
                && Objects.equals(siteId, that.siteId) && authenticationType == that.authenticationType;
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields as equals, so equal objects share a hash; setUserName
        // changes the hash, so an instance held in a hash set or used as a map key should not be
        // renamed.
        return Objects.hash(userId, userName, siteId, authenticationType);
    }
}
