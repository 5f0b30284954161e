package com.elverel.domain.content.jpa;

import com.elverel.recommendations.scheduling.TrainerType;

import org.springframework.stereotype.Repository;

/**
 * Data access object for viz recommendations last trained timestamps.
 */
@Repository
public class VizRecommendationsLastTrainedDaoJpa extends RecommendationsLastTrainedDaoJpaBase {
  /**
   * Ties this repository to TrainerType.Viz; all other behaviour is inherited from the base class.
   */
  @Override
  public TrainerType getTrainerType() {
    return TrainerType.Viz;
  }
}
