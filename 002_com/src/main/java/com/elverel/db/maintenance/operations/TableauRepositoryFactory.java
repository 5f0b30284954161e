package com.elverel.db.maintenance.operations;

import com.elverel.db.maintenance.DatabaseInstance;
import com.elverel.db.maintenance.IRunningInstance;
import com.elverel.db.maintenance.operations.impl.BaseTableauRepository;
import com.elverel.db.maintenance.operations.impl.ExternalTableauRepository;
import com.elverel.db.maintenance.operations.impl.GenericTableauRepository;
import com.elverel.db.maintenance.operations.impl.HostedRelationshipRepository;
import com.elverel.db.maintenance.operations.impl.HostedTableauRepository;
import com.elverel.service.repository.RepositoryFlavor;
import com.elverel.tabadmin.agent.util.configuration.IConfiguration;

import org.springframework.stereotype.Component;

/**
 * Factory for objects that operate on a tableau repository.
 */
@Component
public class TableauRepositoryFactory {
    IConfiguration m_config;

    public TableauRepositoryFactory(IConfiguration config) {
        m_config = config;
    }

    /**
     * Gets an ITableauRepository implementation.
     * @param dbInstance running instance for which the repository object will operate on.
     * @return an object that implements the repository operations.
     */
    public ITableauRepository getDatabaseOperations(IRunningInstance dbInstance) {
        DatabaseInstance instance = dbInstance.getInstance();
        RepositoryFlavor flavor = instance.getFlavor();

        // Non-external instances always get BaseTableauRepository. External ones are split first
        // on hosting and only then on flavor.
        if (instance.isExternal()) {
            if (instance.isHosted()) {
                // Hosted relationship databases use their own repository implementation.
                if (instance.getType() == DatabaseInstance.InstanceType.RELATIONSHIP) {
                    // Relationship instances are matched before the other hosted ones. This is the
                    // only implementation built without the flavor.
                    return new HostedRelationshipRepository(m_config, dbInstance);
                }

                return new HostedTableauRepository(flavor, m_config, dbInstance);
            }

            // Hosting is tested before flavor, so a hosted GENERIC instance never reaches
            // GenericTableauRepository.
            switch (flavor) {
                case GENERIC:
                    return new GenericTableauRepository(m_config, dbInstance);
                default:
                    return new ExternalTableauRepository(flavor, m_config, dbInstance);
            }
        }
        return new BaseTableauRepository(flavor, m_config, dbInstance);
    }
}
