package com.vallalor.siteisolation;

import javax.persistence.EntityManager;

import org.springframework.orm.jpa.EntityManagerFactoryUtils;
import org.springframework.orm.jpa.JpaTransactionManager;
import org.springframework.transaction.TransactionDefinition;

/**
 * A JPA transaction manager that tells the database which site the transaction is isolated to: at
 * the start of each transaction run in a single site context, the setting {@code tableau.site_id}
 * (read by the site-restricted views) is set to that site for the transaction.
 */
public class SiteIsolatedJpaTransactionManager extends JpaTransactionManager {

    static final String SITE_ID_SETTING = "tableau.site_id";

    @Override
    protected void doBegin(Object transaction, TransactionDefinition definition) {
        super.doBegin(transaction, definition);
        SiteContextHolder.State state = SiteContextHolder.get();
        if (state == null || state.isCrossSite() || !state.getSiteId().isPresent()) {
            return;
        }
        EntityManager entityManager =
            EntityManagerFactoryUtils.getTransactionalEntityManager(obtainEntityManagerFactory());
        if (entityManager != null) {
            entityManager.createNativeQuery("SELECT set_config(?1, ?2, true)")
                .setParameter(1, SITE_ID_SETTING)
                .setParameter(2, String.valueOf(state.getSiteId().get()))
                .getSingleResult();
        }
    }
}
