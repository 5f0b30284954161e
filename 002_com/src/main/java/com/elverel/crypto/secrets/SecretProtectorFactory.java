package com.elverel.crypto.secrets;

import java.util.Optional;

/**
 * Factory which provides an {@link ISecretProtector} using a designated {@link ProtectionAlgorithm}
 *
 * <p>The advantage of using the factory is that the underlying implementation of the requested algorithm
 * <i>may</i> change over time, allowing calling code to avoid lots of modifications.</p>
 */
public class SecretProtectorFactory
{
    private final ISecretProtector m_secretProtector;
    private final Optional<IProtectedSecretUpgrader> m_upgrader;

    public SecretProtectorFactory(ProtectionAlgorithm targetAlgorithm)
    {
        TableauSHA1 tableauSHA1 = new TableauSHA1();
        TableauPBKDF2 tableauPBKDF2 = new TableauPBKDF2(tableauSHA1);

        if (ProtectionAlgorithm.TABLEAU_PBKDF2.equals(targetAlgorithm))
        {
            m_upgrader = Optional.of(new SHA1ToPBKDF2Upgrader(tableauSHA1, tableauPBKDF2));
            m_secretProtector = new SecretProtectorRouter(tableauPBKDF2, tableauSHA1, tableauPBKDF2);
        }
        else
        {
            m_upgrader = Optional.empty();
            m_secretProtector = new SecretProtectorRouter(tableauSHA1, tableauSHA1, tableauPBKDF2);
        }
    }

    /**
     * Returns an instance of {@link ISecretProtector}
     */
    public ISecretProtector getInstance()
    {
        return m_secretProtector;
    }

    /**
     * Returns an Optional containing a {@link IProtectedSecretUpgrader} for the target protected secret type, if an upgrade path is available,
     * otherwise returns empty.
     */
    public Optional<IProtectedSecretUpgrader> getUpgrader()
    {
        return m_upgrader;
    }
}
