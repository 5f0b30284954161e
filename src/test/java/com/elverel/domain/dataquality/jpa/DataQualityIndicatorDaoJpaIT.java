package com.elverel.domain.dataquality.jpa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elverel.domain.dataquality.dao.IDataQualityIndicatorDao;
import com.elverel.domain.dataquality.entity.DataQualityIndicatorEntity;
import com.elverel.testsupport.JpaContext;
import com.elverel.testsupport.LoopbackPostgres;

import java.util.Set;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * The indicator DAO as the data quality service gets it from Spring, on a PostgreSQL cluster of the
 * test's own (Debian's PostgreSQL 15 binaries, which .ci/run installs).
 */
class DataQualityIndicatorDaoJpaIT {
    private static LoopbackPostgres s_postgres;
    private static AnnotationConfigApplicationContext s_context;
    private static IDataQualityIndicatorDao s_dao;

    @BeforeAll
    static void start() throws Exception {
        s_postgres = new LoopbackPostgres();
        s_context = JpaContext.create(s_postgres, "com.elverel.domain.dataquality.entity");
        s_context.register(DataQualityIndicatorDaoJpa.class);
        s_context.refresh();
        s_dao = s_context.getBean(IDataQualityIndicatorDao.class);
    }

    @AfterAll
    static void stop() throws Exception {
        s_context.close();
        s_postgres.stop();
    }

    /**
     * Each lookup, update and delete stays in its site; a miss answers null, which the service turns
     * into its not-found error; an update changes the owner and message but never the content.
     */
    @Test
    void indicatorsAreReadChangedAndDeletedWithinTheirSiteOnly() {
        DataQualityIndicatorEntity created = s_dao.createDataQualityIndicator(1, 42, "DATASOURCE", 7, "Owner",
            "Stale since May", "STALE", true, false, "{}");
        long id = created.getId();
        assertEquals(id, s_dao.getDataQualityIndicator(1, created.getLuid()).getId());
        assertNull(s_dao.getDataQualityIndicator(2, id));
        assertEquals(1, s_dao.getDataQualityIndicators(1, Set.of(42, 43), "DATASOURCE", Set.of("STALE", "WARNING")).size());
        assertTrue(s_dao.getDataQualityIndicators(1, 42, "DATASOURCE", Set.of("CERTIFIED")).isEmpty());
        assertTrue(s_dao.getDataQualityIndicators(1, 42, "DATASOURCE", Set.of()).isEmpty());

        assertEquals(0, s_dao.updateDataQualityIndicator(2, id, 8, "Other", "Fresh", "WARNING", false, true, "{}"));
        assertEquals(1, s_dao.updateDataQualityIndicator(1, id, 8, "Other", "Fresh", "WARNING", false, true, "{}"));
        DataQualityIndicatorEntity updated = s_dao.getDataQualityIndicator(1, id);
        assertEquals("Fresh", updated.getMessage());
        assertEquals(8, updated.getUserId());
        assertEquals(42, updated.getContentId());

        assertEquals(0, s_dao.deleteDataQualityIndicators(2, 42, "DATASOURCE"));
        assertEquals(1, s_dao.deleteDataQualityIndicators(1, Set.of(42), "DATASOURCE"));
        assertNull(s_dao.getDataQualityIndicator(1, id));
    }
}
