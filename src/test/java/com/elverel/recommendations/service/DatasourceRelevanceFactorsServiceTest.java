package com.elverel.recommendations.service;

import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

/** The page token of the factorized data sources is a start index; any other is refused before a model is read. */
class DatasourceRelevanceFactorsServiceTest {

    @Test
    void refusesAPageTokenThatIsNoStartIndex() {
        final DatasourceRelevanceFactorsService service = new DatasourceRelevanceFactorsService(null, null);
        assertThrows(IllegalArgumentException.class, () -> service.getFactorizedDatasourcesForSite(1, 10, "next"));
        assertThrows(IllegalArgumentException.class, () -> service.getFactorizedDatasourcesForSite(1, 10, "-1"));
    }
}
