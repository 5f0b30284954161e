/*
 * Binds the base class's last-trained bookkeeping to the datasource DAO, so every start, finish
 * and crash-cleanup row it writes gets that DAO's trainer type.
 */
package com.elverel.recommendations.scheduling;

import com.elverel.domain.content.jpa.DatasourceRecommendationsLastTrainedDaoJpa;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Datasource implementation of the last trained recorder.
 */
@Component
public class DatasourceRecommendationsLastTrainedRecorder extends RecommendationsLastTrainedRecorderBase {
    private static final Logger LOGGER = LoggerFactory.getLogger(DatasourceRecommendationsLastTrainedRecorder.class);

    @Autowired
    public DatasourceRecommendationsLastTrainedRecorder(DatasourceRecommendationsLastTrainedDaoJpa lastTrainedDaoJpa) {
        // All recording logic is in the base class; this constructor only supplies the DAO it
        // reads and writes.
        super(lastTrainedDaoJpa);
    }
}
