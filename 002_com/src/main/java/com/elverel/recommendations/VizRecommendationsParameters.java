/*
 * Loads the viz recommendation hyperparameters from the Spring Environment once, at construction,
 * falling back to built-in defaults for any absent key, and exposes them through read-only
 * getters. Values never change after the bean is created, so a property edit takes effect only
 * when a new instance is built.
 */
package com.elverel.recommendations;

import com.elverel.recommendations.service.IVizRecommendationsParameters;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Component;

@Component
public class VizRecommendationsParameters implements IVizRecommendationsParameters {

  private static final String RECENT_DAYS_KEY = "recommendations.vizrecs.hyperparams.recent_days";
  private static final String MAX_RECS_PER_USER_KEY = "recommendations.vizrecs.hyperparams.max_recs_per_user";
  private static final String MAX_SIMILAR_SEEN_KEY = "recommendations.vizrecs.hyperparams.max_similar_seen";
  private static final String MAX_DATA_MONITORING_CANDIDATES = "recommendations.vizrecs.hyperparams.max_data_monitoring_candidates";
  private static final String FACTORS_KEY = "recommendations.vizrecs.hyperparams.factors";
  private static final String REGULARIZATIONS_KEY = "recommendations.vizrecs.hyperparams.regularizations";
  private static final String ITERATIONS_KEY = "recommendations.vizrecs.hyperparams.iterations";
  private static final String BM25_B_KEY = "recommendations.vizrecs.hyperparams.bm25_b";
  private static final String BM25_K1_KEY = "recommendations.vizrecs.hyperparams.bm25_k1";
  private static final String POPULARITY_USERS_DAYS_KEY = "recommendations.vizrecs.hyperparams.popularity_users_days";
  private static final String HYBRID_ALPHA_KEY = "recommendations.vizrecs.hyperparams.hybrid_alpha";

  /**
   * Defaults are strings so they can be passed straight to getProperty and parsed by the same code
   * as configured values; with no recent_days key set, "30" parses to 30.
   */
  private static final String DEFAULT_RECENT_DAYS = "30";
  /**
   * Serves as the default for MAX_RECS_PER_USER_KEY.
   */
  private static final String DEFAULT_MAX_VIEWS_PER_USER = "100";
  private static final String DEFAULT_MAX_SIMILAR_SEEN = "3";
  private static final String DEFAULT_MAX_DATA_MONITORING_CANDIDATES = "30";
  private static final String DEFAULT_FACTORS = "40";
  private static final String DEFAULT_REGULARIZATIONS = "0.1";
  private static final String DEFAULT_ITERATIONS = "15";
  private static final String DEFAULT_BM25_B = "0.1";
  private static final String DEFAULT_BM25_K1 = "10";
  private static final String DEFAULT_POPULARITY_USERS_DAYS = "7";
  private static final String DEFAULT_HYBRID_ALPHA = "0.85";

  private final int m_recentDays;
  private final int m_maxRecsPerUser;
  private final int m_maxSimilarSeen;
  private final int m_maxDataMonitoringCandidates;
  private final int m_factors;
  private final double m_regularizations;
  private final int m_iterations;
  private final double m_bm25B;
  private final int m_bm25K1;
  private final int m_popularityUsersDays;
  private final double m_hybridAlpha;

  private final Environment m_env;

  @Autowired
  VizRecommendationsParameters(Environment env) {
    m_env = env;

    m_recentDays = Integer.valueOf(m_env.getProperty(RECENT_DAYS_KEY, DEFAULT_RECENT_DAYS));
    m_maxRecsPerUser = Integer.valueOf(m_env.getProperty(MAX_RECS_PER_USER_KEY, DEFAULT_MAX_VIEWS_PER_USER));
    m_maxSimilarSeen = Integer.valueOf(m_env.getProperty(MAX_SIMILAR_SEEN_KEY, DEFAULT_MAX_SIMILAR_SEEN));
    m_maxDataMonitoringCandidates = Integer.valueOf(m_env.getProperty(MAX_DATA_MONITORING_CANDIDATES, DEFAULT_MAX_DATA_MONITORING_CANDIDATES));
    m_factors = Integer.valueOf(m_env.getProperty(FACTORS_KEY, DEFAULT_FACTORS));
    m_regularizations = Double.valueOf(m_env.getProperty(REGULARIZATIONS_KEY, DEFAULT_REGULARIZATIONS));
    m_iterations = Integer.valueOf(m_env.getProperty(ITERATIONS_KEY, DEFAULT_ITERATIONS));
    m_bm25B = Double.valueOf(m_env.getProperty(BM25_B_KEY, DEFAULT_BM25_B));
    // bm25_k1 is parsed as an integer, so a fractional setting such as 1.5 throws, while bm25_b
    // accepts decimals.
    m_bm25K1 = Integer.valueOf(m_env.getProperty(BM25_K1_KEY, DEFAULT_BM25_K1));
    m_popularityUsersDays = Integer.valueOf(m_env.getProperty(POPULARITY_USERS_DAYS_KEY, DEFAULT_POPULARITY_USERS_DAYS));
    m_hybridAlpha = Double.valueOf(m_env.getProperty(HYBRID_ALPHA_KEY, DEFAULT_HYBRID_ALPHA));
  }

  @Override
  public int getRecentFilterDays() { return m_recentDays; }

  @Override
  public int getMaxRecommendationsPerUser() { return m_maxRecsPerUser; }

  @Override
  @Deprecated // Use getMaxSimilarSeen now
  public int getNumSimilarUsers() { return m_maxSimilarSeen; }

  @Override
  public int getMaxSimilarSeen() { return m_maxSimilarSeen; }

  @Override
  public int getMaxDataMonitoringCandidates() { return m_maxDataMonitoringCandidates; }

  @Override
  public int getTrainFactors() { return m_factors; }

  @Override
  public double getRegularizer() { return m_regularizations; }

  @Override
  public int getIterations() { return m_iterations; }

  public double getBm25B() { return m_bm25B; }

  /**
   * Widens the stored int to double; the default 10 comes back as 10.0.
   */
  public double getBm25K1() { return m_bm25K1; }

  public int getPopularityUsersDays() { return m_popularityUsersDays; }

  public double getHybridAlpha() { return m_hybridAlpha; }
}
