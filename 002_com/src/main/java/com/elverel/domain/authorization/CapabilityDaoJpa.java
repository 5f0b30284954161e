package com.elverel.domain.authorization;

import com.google.common.collect.ImmutableList;
import com.elverel.core.basedao.BaseDaoJpa;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * JPA implementation of the Capability DAO
 */
@Repository
public class CapabilityDaoJpa extends BaseDaoJpa<com.elverel.domain.authorization.entity.Capability>
        implements ICapabilityDao {

    /**
     * Binds the base DAO to the Capability entity class for all of its queries.
     */
    public CapabilityDaoJpa() {
        super(com.elverel.domain.authorization.entity.Capability.class);
    }

    @Override
    public List<com.elverel.domain.authorization.entity.Capability> getAllCapabilitiesInDisplayOrder() {
        // Make sure we only access enums defined in java code as per the limits of the defined database schema.
        // Example, if in schema Cap.ADD_COMMENT exists but not Cap.ADD_USER_TO_PROJECT, the latter should not be accessed
        // here.
        List<Cap> knownCapabilities = ImmutableList.copyOf(Cap.values());
        // Binds the whole Cap enum list to a single IN parameter, so rows whose cap has no Java
        // constant are left out; results come back sorted by displayOrder.
        return queryForMultipleResults("SELECT c " +
                                               "FROM Capability c " +
                                               " WHERE c.cap IN (?1) " +
                                               " ORDER BY c.displayOrder ",
                                       new Object[]{knownCapabilities});
    }
}
