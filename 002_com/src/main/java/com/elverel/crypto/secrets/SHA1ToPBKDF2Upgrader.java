package com.elverel.crypto.secrets;

import java.util.Collections;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

/**
 * Upgrades {@link TableauSHA1} protected secrets to {@link TableauPBKDF2} protected secrets.
 *
 * Performance Note: to save unnecessary work, this upgrader requires the inner [t0] or [t1] secrets to have enough information to merely upgrade a given protected
 * secret, but without actually needing to try to match the hashed password with a plain text one.
 */
class SHA1ToPBKDF2Upgrader implements IProtectedSecretUpgrader
{
    private final Set<ProtectionAlgorithm> m_upgradableAlgorithms;
    private final TableauSHA1 m_tableauSHA1;
    private final TableauPBKDF2 m_tableauPBKDF2;
    private final ProtectedSecretClassifier m_classifier;

    /**
     *
     * @param tableauSHA1 Needs to be the same object used by the target ISecretProtector instance.
     * @param tableauPBKDF2 Needs to be the same object used by the target ISecretProtector instance.
     */
    SHA1ToPBKDF2Upgrader(TableauSHA1 tableauSHA1, TableauPBKDF2 tableauPBKDF2)
    {
        m_tableauSHA1 = tableauSHA1;
        m_tableauPBKDF2 = tableauPBKDF2;
        m_classifier = new ProtectedSecretClassifier();

        HashSet<ProtectionAlgorithm> tempUpgradable = new HashSet<>();
        tempUpgradable.add(ProtectionAlgorithm.TABLEAU_SHA1);
        m_upgradableAlgorithms = Collections.unmodifiableSet(tempUpgradable);
    }

    @Override
    public ProtectionStatus getStatus(String protectedSecret)
    {
        Optional<ProtectionAlgorithm> algorithm = m_classifier.classify(protectedSecret);

        if (!algorithm.isPresent())
            return ProtectionStatus.INVALID;
        if (ProtectionAlgorithm.TABLEAU_SHA1.equals(algorithm.get()))
            if (m_tableauSHA1.parse(protectedSecret).isPresent())
                return ProtectionStatus.UPGRADABLE;
            else
                return ProtectionStatus.INVALID;
        else if (ProtectionAlgorithm.TABLEAU_PBKDF2.equals(algorithm.get()))
            if (m_tableauPBKDF2.parse(protectedSecret).isPresent())
                return ProtectionStatus.CURRENT;
            else
                return ProtectionStatus.INVALID;
        else
            return ProtectionStatus.INVALID;
    }

    @Override
    public String upgrade(String protectedSecret)
    {
        ProtectionStatus status = getStatus(protectedSecret);

        if (ProtectionStatus.CURRENT.equals(status))
            return protectedSecret;
        else if (ProtectionStatus.INVALID.equals(status) || ProtectionStatus.NOT_UPGRADABLE.equals(status))
            throw new IllegalArgumentException("not able to upgrade this protected secret");

        // At this point, the status must be UPGRADABLE

        TableauSHA1.TableauSHA1Protected sha1Protected = m_tableauSHA1.parse(protectedSecret).get();

        return m_tableauPBKDF2.protectTableauSHA1Hash(sha1Protected);
    }

    @Override
    public Set<ProtectionAlgorithm> getUpgradableAlgorithms()
    {
        return m_upgradableAlgorithms;
    }

}
