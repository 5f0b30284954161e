package com.elverel.crypto.secrets;

import java.util.Optional;

/**
 * Returns an {@link ISecretProtector} instance which routes to the correct protector instance using the
 * protected secret's identifier.
 */
class SecretProtectorRouter implements ISecretProtector
{
    private final ISecretProtector m_targetProtector;
    private final ISecretProtector m_sha1Protector;
    private final ISecretProtector m_pbkdf2Protector;
    private final ProtectedSecretClassifier m_classifier;

    SecretProtectorRouter(ISecretProtector targetProtector, TableauSHA1 tableauSHA1, TableauPBKDF2 tableauPBKDF2)
    {
        m_targetProtector = targetProtector;
        m_sha1Protector = tableauSHA1;
        m_pbkdf2Protector = tableauPBKDF2;
        m_classifier = new ProtectedSecretClassifier();
    }

    @Override
    public String protect(CharSequence plainTextSecret)
    {
        return m_targetProtector.protect(plainTextSecret);
    }

    @Override
    public boolean matches(CharSequence suppliedPlainTextSecret, String protectedSecret)
    {
        final Optional<ProtectionAlgorithm> algorithm = m_classifier.classify(protectedSecret);

        // if the algorithm is not identifiable, then it cannot be matched directly to a given protected secret.
        if (!algorithm.isPresent())
            return false;

        // at this point the algorithm is known, so we route to the correct protector.
        if (ProtectionAlgorithm.TABLEAU_SHA1.equals(algorithm.get()))
            return m_sha1Protector.matches(suppliedPlainTextSecret, protectedSecret);
        else if (ProtectionAlgorithm.TABLEAU_PBKDF2.equals(algorithm.get()))
            return m_pbkdf2Protector.matches(suppliedPlainTextSecret, protectedSecret);

        // should never get here
        return false;
    }

}
