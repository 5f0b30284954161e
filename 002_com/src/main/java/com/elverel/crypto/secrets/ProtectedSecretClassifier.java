package com.elverel.crypto.secrets;

import java.util.Optional;

/**
 * Classifies protected secrets into the protection algorithm identified by their prefix.
 */
class ProtectedSecretClassifier
{
    /**
     * Returns the protection algorithm which is used to <em>hash</em> a protected secret.
     * @param protectedSecret A protected secret.
     * @return The algorithm used to hash the protected secret, if the algorithm can be classified.
     */
    Optional<ProtectionAlgorithm> classify(String protectedSecret)
    {
        if (protectedSecret == null || protectedSecret.length() < ProtectionAlgorithm.IDENTIFIER_LENGTH)
            return Optional.empty();

        String algIdString = protectedSecret.substring(0, ProtectionAlgorithm.IDENTIFIER_LENGTH);

        if (ProtectionAlgorithm.TABLEAU_SHA1.getIdentifier().equals(algIdString))
            return Optional.of(ProtectionAlgorithm.TABLEAU_SHA1);
        else if (ProtectionAlgorithm.TABLEAU_PBKDF2.getIdentifier().equals(algIdString))
            return Optional.of(ProtectionAlgorithm.TABLEAU_PBKDF2);
        else
            return Optional.empty();
    }

}
