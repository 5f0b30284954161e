/*
 * Recommendations job queueing contract that adds no members to those it inherits.
 */
package com.elverel.domain.backgroundjobs;

public interface IDataRecommendationsBackgroundJobService extends IRecommendationsBackgroundJobService {

}
