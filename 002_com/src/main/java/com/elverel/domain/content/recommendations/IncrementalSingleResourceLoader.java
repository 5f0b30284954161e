/*
 * Loads a single resource identified by a remote id and reports the outcome as a LoadResult
 * instead of throwing. It checks the DAO for an existing entity, runs the loader's preload and
 * load stages, and stores the result through the DAO. Thread interruption is checked before and
 * after loading so a cancelled pool task stops early. Every throwable, including interruption,
 * ends as FAILED with its stack trace logged.
 */
package com.elverel.domain.content.recommendations;

import com.google.common.base.Stopwatch;
import com.elverel.domain.content.jpa.RecommendationsResourceBaseDaoJpa;
import com.elverel.instrumentation.Instrumented;
import com.elverel.recommendations.remote.interfaces.user.IRemoteAuthenticatedUser;

import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.io.Writer;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
final class IncrementalSingleResourceLoader {
    private static final Logger LOGGER = LoggerFactory.getLogger(IncrementalSingleResourceLoader.class);

    /**
     * Loads a resource that is identified by a remote id:
     * 1. If the entity is already loaded and needs no reload, skips it.
     * 2. If an outdated version of the entity exists, deletes it.
     * 3. Runs the transactional preload.
     * 4. Loads the entity, retrying with the JVM's STAX implementation on failure.
     * 5. Persists the loaded entity.
     */
    @Instrumented("service.recommendationsLoader.incremental.load")
    LoadResult load(final IRecommendationsEntityLoader entityLoader, final Integer id, final RecommendationsResourceBaseDaoJpa recommendationsDao, final IRemoteAuthenticatedUser spUser, final IFeatureFlags featureFlags) {
        final String resourceType = entityLoader.getResourceType();
        // For example, a resource type of "datasource" and id 7 give the label "datasource 7".
        final String resourceName = resourceType + " " + id;

        try {
            // Thread.interrupted clears the flag while checking, so the resulting
            // InterruptedException is the only trace of cancellation; the outer catch turns it
            // into FAILED.
            throwExceptionIfCanceled();

            final Serializable recommendationsEntity = recommendationsDao.findByRemoteId(id);
            if (recommendationsEntity != null) {
                if (entityLoader.shouldReload(recommendationsEntity, spUser)) {
                    LOGGER.debug("Found modified " + resourceType + ". Removing " + resourceName);
                    // Deleting first keeps the later duplicate check in persistIfNoDuplicates from
                    // rejecting the reloaded entity.
                    recommendationsDao.deleteByRemoteId(id);
                } else {
                    LOGGER.debug("Skipping " + resourceName + " because it is already loaded");
                    return LoadResult.SKIPPED;
                }
            }

            LOGGER.debug("Start loading " + resourceName);
            final Stopwatch overall = Stopwatch.createStarted();

            // Preload runs once, and the retry below reuses its output, so only the load stage is
            // repeated.
            final Object preloadOutput = entityLoader.transactionalPreload(id, spUser);
            Serializable outputEntity;
            try {
                outputEntity = entityLoader.load(preloadOutput, spUser, featureFlags);
            } catch (Throwable t) {
                // No second attempt when the JVM implementation was already in use; the original
                // throwable reaches the outer catch.
                if (featureFlags.getUseJvmStaxImplementation()) {
                    throw t;
                }
                LOGGER.warn("Failed to load " + resourceName + " with the default STAX " +
                        "implementation (likely to be woodstox). Will try again with JVM's internal " +
                        "STAX implementation.", t);

                // The retry keeps the related-views flag and forces only the STAX choice; a
                // failure here also ends in the outer catch.
                outputEntity = entityLoader.load(preloadOutput, spUser, new FeatureFlags(true, featureFlags.getRelatedViewsEnabled()));
            }

            throwExceptionIfCanceled();

            // A null entity from load still counts as SUCCESS, with nothing persisted.
            if (outputEntity == null) {
                LOGGER.debug("Persisting entities for " + resourceName + " skipped");
            } else {
                persistIfNoDuplicates(recommendationsDao, resourceName, outputEntity, id);
            }
            LOGGER.debug("Finished loading " + resourceName + " in " + overall.elapsed(TimeUnit.MILLISECONDS) + " ms");

            return LoadResult.SUCCESS;
        } catch (final Throwable t) {
            LOGGER.warn("Recommendations could not load {}. Error: {} ", resourceName, getExceptionStackTraceAsString(t));
            return LoadResult.FAILED;
        }
    }

    /**
     * Re-checks the remote id just before persisting. If another task stored the same id since the
     * first lookup, the new entity is dropped with a warning, and the load still returns SUCCESS.
     */
    private void persistIfNoDuplicates(final RecommendationsResourceBaseDaoJpa recommendationsDao, final String resourceName, final Serializable outputEntity, final Integer id) {
        final Stopwatch persisting = Stopwatch.createStarted();

        // Skip persisting if an entity with the same remote id has been stored in the meantime.
        if (recommendationsDao.findByRemoteId(id) == null) {
            recommendationsDao.persist(outputEntity);
            LOGGER.debug("Persisted entities for " + resourceName + " in " + persisting.elapsed(TimeUnit.MILLISECONDS) + " ms");
        } else {
            LOGGER.warn("Persisting entities for " + resourceName + " skipped because of duplicate id=" + id);
        }
    }

    private void throwExceptionIfCanceled() throws InterruptedException {
        if (Thread.interrupted()) {
            throw new InterruptedException();
        }
    }

    /**
     * Renders the full stack trace, including causes, into one string for the warning log.
     */
    private String getExceptionStackTraceAsString(Throwable t) {
        final Writer stringWriter = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(stringWriter);
        t.printStackTrace(printWriter);
        return stringWriter.toString();
    }
}
