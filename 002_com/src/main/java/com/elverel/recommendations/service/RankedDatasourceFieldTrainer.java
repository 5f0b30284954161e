/*
 * Trains field rankings for one site by asking the repository to update that site's field counts.
 * It keeps no state, and any exception goes to the caller, which logs it and continues.
 */
package com.elverel.recommendations.service;

import com.elverel.domain.content.jpa.RankedDatasourceFieldRepository;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class RankedDatasourceFieldTrainer {
    private final RankedDatasourceFieldRepository m_fieldRepository;

    @Inject
    public RankedDatasourceFieldTrainer(RankedDatasourceFieldRepository fieldRepository) {
        m_fieldRepository = fieldRepository;
    }

    public void train(Integer siteId) throws Exception {
        m_fieldRepository.updateFieldCountsForSite(siteId);
    }
}
