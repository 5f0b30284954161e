/*
 * Fans a list of resource ids out to a fixed thread pool wrapped in a SiteIsolationExecutor with
 * the injected SiteContextDecorator. It gathers one LoadResult per distinct id, in
 * first-occurrence order. The pool size comes from configuration. Feature flags are resolved once
 * per call from the environment and the online feature service, then shared by every task.
 * Interruption of the waiting thread cancels all tasks and surfaces as a RuntimeException.
 */
package com.elverel.domain.content.recommendations;

import com.vallalor.siteisolation.SiteContextDecorator;
import com.vallalor.siteisolation.SiteIsolationExecutor;
import com.elverel.domain.content.jpa.RecommendationsResourceBaseDaoJpa;
import com.elverel.instrumentation.Instrumented;
import com.elverel.recommendations.remote.interfaces.featureservice.IRemoteOnlineFeatureService;
import com.elverel.recommendations.remote.interfaces.site.IRemoteSite;
import com.elverel.recommendations.remote.interfaces.user.IRemoteAuthenticatedUser;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Component;

/**
 * Loads a list of resources in parallel, one task per distinct resource id.
 */
@Component
final class ParallelMultiResourcesLoader {
  private static final Logger LOGGER = LoggerFactory.getLogger(ParallelMultiResourcesLoader.class);
  private static final String RECOMMENDATIONS_LOADER_PARALLELISM = "recommendations.loader.parallelism";
  /**
   * With no configured value the pool has one thread, so resources load one at a time.
   */
  private static final int DEFAULT_LOADER_PARALLELISM = 1;
  private static final String USE_JVM_STAX_IMPLEMENTATION = "recommendations.use_jvm_stax_implementation";
  private static final String RECOMMENDATIONS_RELATED_VIEWS_ENABLED = "recommendations.related_views_enabled";

  private final Environment m_environment;
  private final IncrementalSingleResourceLoader m_incrementalSingleResourceLoader;
  private final IRemoteOnlineFeatureService m_onlineFeatureService;
  private final SiteContextDecorator m_siteContextDecorator;

  @Autowired
  ParallelMultiResourcesLoader(IncrementalSingleResourceLoader singleResourceLoader,
      Environment environment, IRemoteOnlineFeatureService onlineFeatureService, SiteContextDecorator siteContextDecorator) {
    m_incrementalSingleResourceLoader = singleResourceLoader;
    this.m_environment = environment;
    m_onlineFeatureService = onlineFeatureService;
    m_siteContextDecorator = siteContextDecorator;
  }

  @Instrumented("service.recommendationsLoader.parallel.loadAll")
  List<LoadResult> loadAll(IRecommendationsEntityLoader entityLoader, List<Integer> resourceIds,
      IRemoteSite site, RecommendationsResourceBaseDaoJpa recommendationsDao,
      IRemoteAuthenticatedUser spUser) {
    // A configured value of zero or less makes Executors.newFixedThreadPool throw
    // IllegalArgumentException.
    final int parallelism = m_environment.getProperty(RECOMMENDATIONS_LOADER_PARALLELISM, int.class, DEFAULT_LOADER_PARALLELISM);
    IFeatureFlags featureFlags = getFeatureFlags(site);

    String siteLogString = site == null ? "null" : LogStringGenerator.generateSiteLogString(site);
    LOGGER.info("Feature Flag - UseJvmStaxImplementation: " + featureFlags.getUseJvmStaxImplementation() + ", site " + siteLogString);
    LOGGER.info("Feature Flag - RelatedViewsEnabled: " + featureFlags.getRelatedViewsEnabled() + ", site " + siteLogString);
    // A new pool is created for each call and shut down at the end, so threads are not shared
    // between calls.
    ExecutorService executor = new SiteIsolationExecutor(m_siteContextDecorator, Executors.newFixedThreadPool(parallelism));

    // distinct() drops repeated ids, so for ids [5, 5, 9] two tasks are submitted and two results
    // are returned.
    final List<Future<LoadResult>> futures = resourceIds.stream()
        .distinct()
        .map(id -> executor.submit(() -> m_incrementalSingleResourceLoader.load(entityLoader, id, recommendationsDao, spUser, featureFlags)))
        .collect(Collectors.toList());
    List<LoadResult> results = new ArrayList<>();
    // Futures are awaited in submission order, so results line up with the distinct ids even
    // though tasks may finish in any order.
    futures.forEach((future) -> {
      try {
        results.add(future.get());
      } catch (InterruptedException e) {
        executor.shutdownNow();
        futures.forEach((cancelEach) -> {
          cancelEach.cancel(true);
        });
        throw new RuntimeException("Recommendations loader service was cancelled");
      } catch (ExecutionException e) {
        results.add(LoadResult.FAILED);
        LOGGER.warn("One loading task failed with exception: " + e.getMessage());
      } catch (CancellationException e) {
        throw new RuntimeException("Unexpected cancellation exception.", e);
      }
    });
    // Every future has been awaited by now, so shutdown only releases the threads.
    executor.shutdown();
    return results;
  }

  private IFeatureFlags getFeatureFlags(IRemoteSite site) {
    // A null site disables both flags without calling the feature service.
    boolean useJvmStaxImplementation = site == null ? false : shouldUseJvmStaxImplementation(site);
    boolean relatedViewsEnabled = site == null ? false : isRelatedViewsEnabled(site);

    return new FeatureFlags(useJvmStaxImplementation, relatedViewsEnabled);
  }

  private boolean shouldUseJvmStaxImplementation(IRemoteSite site) {
    // Boolean.valueOf yields false for a missing property or any value other than "true"
    // (case-insensitive), so the STAX flag stays off unless rollout is enabled.
    boolean rollout = Boolean.valueOf(m_environment.getProperty("recommendations.feature.rollout"));
    return rollout ? m_onlineFeatureService.getTreatmentBooleanWithDefault(USE_JVM_STAX_IMPLEMENTATION, "", site.getLuid(), false) : false;
  }

  private boolean isRelatedViewsEnabled(IRemoteSite site) {
    // Unlike the STAX flag, this lookup is not gated by the rollout property; it defaults to
    // false.
    return m_onlineFeatureService.getTreatmentBooleanWithDefault(RECOMMENDATIONS_RELATED_VIEWS_ENABLED, "", site.getLuid(), false);
  }
}
