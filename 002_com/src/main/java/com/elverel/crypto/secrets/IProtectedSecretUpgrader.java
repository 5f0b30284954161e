package com.elverel.crypto.secrets;

import java.util.Set;

/**
 * Provides a way to upgrade an existing protected secret to a new form, if applicable.
 */
public interface IProtectedSecretUpgrader
{
    /**
     * Gets the {@link ProtectionStatus status} of a protected secret.
     *
     * @param protectedSecret The protected secret to inspect.
     * @return The protection status of the protected secret.
     */
    ProtectionStatus getStatus(String protectedSecret);

    /**
     * Attempts to upgrade a protected secret to the current default protection algorithm.
     *
     * @param protectedSecret The protected secret to upgrade.
     * @return On success, returns a protected secret in a format protected by the current default protection algorithm. If the protected secret is already
     *         protected by the current default algorithm, then return the protectedSecret unchanged.
     * @throws IllegalArgumentException if the <code>protectedSecret</code> is <code>null</code>, not recognized or otherwise not able to get upgraded.
     */
    String upgrade(String protectedSecret);

    /**
     * Returns the set of protection algorithms this upgrader handles.
     * @return a read-only set of protection algorithms which this upgrader can upgrade.
     */
    Set<ProtectionAlgorithm> getUpgradableAlgorithms();
}
