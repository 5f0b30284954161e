/*
 * Spring component that connects the shared last-trained recorder logic to the viz JPA data access
 * object and adds no behaviour of its own; the viz scheduler passes it to the scheduler base.
 */
package com.elverel.recommendations.scheduling;

import com.elverel.domain.content.jpa.VizRecommendationsLastTrainedDaoJpa;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class VizRecommendationsLastTrainedRecorder extends
        RecommendationsLastTrainedRecorderBase {
    private static final Logger LOGGER = LoggerFactory.getLogger(VizRecommendationsLastTrainedRecorder.class);

    @Autowired
    public VizRecommendationsLastTrainedRecorder(VizRecommendationsLastTrainedDaoJpa lastTrainedDaoJpa) {
        super(lastTrainedDaoJpa);
    }
}
