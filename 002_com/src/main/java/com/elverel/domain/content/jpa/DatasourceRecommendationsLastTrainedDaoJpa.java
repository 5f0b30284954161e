/*
 * Datasource variant of the last-trained DAO: it inherits all behavior from
 * RecommendationsLastTrainedDaoJpaBase and only reports TrainerType.Datasource as its trainer
 * type.
 */
package com.elverel.domain.content.jpa;

import com.elverel.recommendations.scheduling.TrainerType;

import org.springframework.stereotype.Repository;

@Repository
public class DatasourceRecommendationsLastTrainedDaoJpa extends RecommendationsLastTrainedDaoJpaBase {
  @Override
  public TrainerType getTrainerType() {
    return TrainerType.Datasource;
  }
}
