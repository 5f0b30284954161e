/*
 * Recommendations queueing contract that adds nothing to its inherited methods.
 */
package com.elverel.domain.backgroundjobs;

public interface IVizRecommendationsBackgroundJobService extends IRecommendationsBackgroundJobService {

}
