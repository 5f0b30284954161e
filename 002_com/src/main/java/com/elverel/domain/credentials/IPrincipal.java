package com.elverel.domain.credentials;

/**
 * The owner is a LUID plus a PrincipalType, and both are mutable through setters.
 */
public interface IPrincipal {
    /**
     * Represents the type of principal that owns a credential.
     */
    enum PrincipalType {
      SITE,
      USER,
      /**
       * PRINCIPAL_TYPE_UNDEFINED is last, after SITE and USER. Adding constants before it changes
       * its ordinal.
       */
      PRINCIPAL_TYPE_UNDEFINED
    };

    /**
     * Returns the LUID of the owner.
     *
     * @return LUID of the owner
     */
    String getOwnerLuid();

    /**
     * Sets the LUID of the owner.
     *
     * @param ownerLuid LUID of the owner
     */
    void setOwnerLuid(String ownerLuid);

    /**
     * Returns the type of the credential principal owner.
     *
     * @return the type of the principal
     */
    PrincipalType getPrincipalType();

    /**
     * Sets the type of the credential principal owner.
     *
     * @param principalType the type of the principal
     */
    void setPrincipalType(PrincipalType principalType);

}
