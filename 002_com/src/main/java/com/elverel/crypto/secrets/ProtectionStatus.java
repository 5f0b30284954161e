package com.elverel.crypto.secrets;

/**
 * The status of the protection applied to a secret.
 *
 */
public enum ProtectionStatus
{
    /**
     * The protected secret is not the product of a recognized protection algorithm, or is somehow not parseable.
     */
    INVALID,

    /**
     * The protected secret was protected by a validly recognized algorithm which is upgradable to a newer protection scheme.
     */
    UPGRADABLE,

    /**
     * The protected secret was protected by a recognized scheme but, perhaps due to obsolescence, incompatibility, or upgraded strength requirements,
     * the protected secret cannot be upgraded to the current protection scheme.
     */
    NOT_UPGRADABLE,

    /**
     * The protected secret is protected under the current default protection scheme.
     */
    CURRENT
}
