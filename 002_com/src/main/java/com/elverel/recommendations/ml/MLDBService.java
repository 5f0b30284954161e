/*
 * Persists and loads the machine-learning artifacts of the recommendations feature through five
 * Spring Data repositories: association rules, factorization models, ranked datasource fields,
 * per-user viz recommendation models and related-view predictions. The transactional methods run
 * under mlTransactionManager. Each save replaces a whole group or site: it deletes the existing
 * rows for that key and then writes the new ones within the same transaction. Association rules
 * are read through an in-memory cache keyed by group name and filled lazily from the repository,
 * while every other load goes to its repository directly. Cache limits and the personalization
 * threshold come from the Spring Environment, with built-in defaults.
 */
package com.elverel.recommendations.ml;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.elverel.instrumentation.Instrumented;
import com.elverel.recommendations.ml.associations.AssociationRules;
import com.elverel.recommendations.ml.domain.AssociationRulesEntity;
import com.elverel.recommendations.ml.domain.FactorizationModelEntity;
import com.elverel.recommendations.ml.domain.RankedDatasourceFieldEntity;
import com.elverel.recommendations.ml.domain.RelatedViewPredictionEntity;
import com.elverel.recommendations.ml.domain.VizRecommendationsModelEntity;
import com.elverel.recommendations.ml.factorization.ALSPopularityModel;
import com.elverel.recommendations.ml.factorization.FactorizationModel;
import com.elverel.recommendations.ml.repository.AssociationModelRepository;
import com.elverel.recommendations.ml.repository.FactorizationModelRepository;
import com.elverel.recommendations.ml.repository.RankedDatasourceFieldRepository;
import com.elverel.recommendations.ml.repository.RelatedViewPredictionRepository;
import com.elverel.recommendations.ml.repository.VizRecommendationsModelRepository;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.env.Environment;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class MLDBService {

    private static final Logger LOGGER = LoggerFactory.getLogger(MLDBService.class);

    /**
     * Default cache limits are at most 50 groups, each expiring 1200 seconds (20 minutes) after it
     * was loaded.
     */
    private static final int DEFAULT_CACHE_MAXIMUM_SIZE = 50;
    private static final int DEFAULT_CACHE_MAXIMUM_AGE_SECONDS = 60 * 20;

    private final Environment m_environment;

    /**
     * Used when recommendations.ml.personalization.minusers is not set; the property is re-read on
     * every call to personalizationMinimumUsers.
     */
    private static final int DEFAULT_PERSONALIZATION_MINIMUM_USERS = 100;

    private final AssociationModelRepository m_associationModelRepository;
    private final FactorizationModelRepository m_factorizationModelRepository;
    private final RankedDatasourceFieldRepository m_rankedDatasourceFieldsRepository;
    private final VizRecommendationsModelRepository m_vizRecommendationsRepository;
    private final RelatedViewPredictionRepository m_relatedViewPredictionRepository;
    /**
     * Maps a group name to its rules, or to an empty Optional when the repository has none. A
     * Guava loader may not return null, so a missing group is cached as an empty Optional instead.
     */
    private final LoadingCache<String, Optional<AssociationRules>> m_associationRulesCache;

    @Inject
    public MLDBService(final Environment environment,
            final AssociationModelRepository associationModelRepository,
            final FactorizationModelRepository factorizationModelRepository,
            final RankedDatasourceFieldRepository rankedDatasourceFieldsRepository,
            final VizRecommendationsModelRepository vizRecommendationsRepository,
            final RelatedViewPredictionRepository relatedViewPredictionRepository) {
        m_environment = environment;
        m_associationModelRepository = associationModelRepository;
        m_factorizationModelRepository = factorizationModelRepository;
        m_rankedDatasourceFieldsRepository = rankedDatasourceFieldsRepository;
        m_vizRecommendationsRepository = vizRecommendationsRepository;
        m_relatedViewPredictionRepository = relatedViewPredictionRepository;

        // Both limits can be overridden by properties, and missing keys fall back to the constants
        // above.
        final int maxSize = m_environment.getProperty(
                "recommendations.ml.associationrulecache.maxsize",
                Integer.class,
                DEFAULT_CACHE_MAXIMUM_SIZE);
        final int maxAge = m_environment.getProperty(
                "recommendations.ml.associationrulecache.maxage_sec",
                Integer.class,
                DEFAULT_CACHE_MAXIMUM_AGE_SECONDS);

        // Soft values let the garbage collector drop cached rules under memory pressure, and the
        // next lookup then reloads them from the repository. Entries expire a fixed time after
        // being written, not after their last access.
        m_associationRulesCache = CacheBuilder.newBuilder()
                .maximumSize(maxSize)
                .expireAfterWrite(maxAge, TimeUnit.SECONDS)
                .softValues()
                .build(new CacheLoader<String, Optional<AssociationRules>>() {
                    @Override
                    public Optional<AssociationRules> load(final String groupName) {
                        AssociationRules rules = null;

                        final AssociationRulesEntity entity = m_associationModelRepository.findByGroupName(groupName);
                        if (entity != null) {
                            rules  = AssociationRules.from(entity);
                        }

                        return Optional.ofNullable(rules);
                    }
                });
    }

    /**
     * The delete and the insert share one transaction. The association-rule cache is not touched
     * here, so loadAssociationModel can keep returning a previously cached copy of the group until
     * that entry expires or is evicted.
     */
    @Transactional("mlTransactionManager")
    @Instrumented(value = "service.recommendations-ml-lib.saveAssociationRules")
    public void save(final AssociationRules associationRules) throws JsonProcessingException {
        // delete the old (if any)
        m_associationModelRepository.deleteByGroupName(associationRules.getGroupName());

        // save the new
        m_associationModelRepository.save(associationRules.createEntity());
    }

    @Transactional("mlTransactionManager")
    @Instrumented(value = "service.recommendations-ml-lib.loadAssociationModel")
    public AssociationRules loadAssociationModel(final String groupName) {
        // An absent entry is dropped from the cache, so the next lookup asks the repository again.
        final Optional<AssociationRules> optionalRules = m_associationRulesCache.getUnchecked(groupName);
        if (optionalRules.isPresent()) {
            return optionalRules.get();
        } else {
            m_associationRulesCache.invalidate(groupName);
            return null;
        }
    }

    @Transactional("mlTransactionManager")
    @Instrumented(value = "service.recommendations-ml-lib.deleteAssociationModelsFromBefore")
    public void deleteAssociationModelsFromBefore(final Date date) {
        // Removes every stored rule set, across all groups, whose creation date is strictly before
        // the given date.
        m_associationModelRepository.deleteByCreationDateBefore(date);
    }

    public long countAssociationGroups() {
        // This count matches the number of groups as long as save keeps one row per group.
        return m_associationModelRepository.count();
    }

    public Integer personalizationMinimumUsers() {
        return m_environment.getProperty(
                "recommendations.ml.personalization.minusers",
                Integer.class,
                DEFAULT_PERSONALIZATION_MINIMUM_USERS);
    }

    @Transactional("mlTransactionManager")
    @Instrumented(value = "service.recommendations-ml-lib.saveImplicitModel")
    public void save(final FactorizationModel implicitALSModel) throws IOException {
        // Uses the same replace pattern as the association rules, keyed by site ID, so at most one
        // model per site is expected.
        m_factorizationModelRepository.deleteBySiteId(implicitALSModel.getSiteID());

        m_factorizationModelRepository.save(implicitALSModel.createEntity());
    }

    @Transactional("mlTransactionManager")
    @Instrumented(value = "service.recommendations-ml-lib.loadImplicitALSModel")
    public FactorizationModel loadImplicitALSModel(final Integer siteId) {
        final List<FactorizationModelEntity> models = m_factorizationModelRepository.findBySiteId(siteId);
        // The assertion runs only when assertions are enabled. Otherwise, if several rows exist,
        // the first one the repository returns is used.
        assert models.size() < 2;
        // A site with no model yields null rather than an exception.
        if (models.size() == 0) {
            return null;
        }
        return FactorizationModel.fromEntity(models.get(0));
    }


    @Transactional("mlTransactionManager")
    @Instrumented(value = "service.recommendations-ml-lib.saveUsage")
    public void save(final Collection<RankedDatasourceFieldEntity> fields, final Integer siteId) {
        // Rows are deleted by the given siteId, not by the site stored in each entity. The code
        // does not check that the passed fields belong to that site.
        m_rankedDatasourceFieldsRepository.deleteBySiteId(siteId);
        m_rankedDatasourceFieldsRepository.saveAll(fields);
    }

    /**
     * Gets all the fields of a datasource ordered by usage.
     *
     * @deprecated You should make best effort to page through fields to avoid getting all at once.
     */
    @Deprecated
    @Transactional("mlTransactionManager")
    @Instrumented(value = "service.recommendations-ml-lib.getFieldsByUsage")
    public List<RankedDatasourceFieldEntity> getFieldsByUsage(final int datasourceRemoteId) {
        // Requests page 0 with a page size of Integer.MAX_VALUE, so the single page holds every
        // field.
        return getFieldsByUsage(datasourceRemoteId, 0, Integer.MAX_VALUE);
    }

    /**
     * Gets the fields of a datasource ordered by usage.
     *
     * @deprecated You should make best effort to prefer using Page over List
     */
    @Deprecated
    @Transactional("mlTransactionManager")
    @Instrumented(value = "service.recommendations-ml-lib.getFieldsByUsagePagedDeprecated")
    public List<RankedDatasourceFieldEntity> getFieldsByUsage(final int datasourceRemoteId, final int page, final int pageSize) {
        // Returns only the page content, dropping the total count and other paging metadata.
        return getPagedFieldsByUsage(datasourceRemoteId, page, pageSize).getContent();
    }

    /**
     * Gets the fields of a datasource ordered by usage.
     */
    @Transactional("mlTransactionManager")
    @Instrumented(value = "service.recommendations-ml-lib.getFieldsByUsagePaged")
    public Page<RankedDatasourceFieldEntity> getPagedFieldsByUsage(final int datasourceRemoteId, final int page, final int pageSize) {
        // Page numbers are zero-based, and PageRequest rejects a negative page or a page size
        // below one with IllegalArgumentException. Fields are sorted by usage, highest first. For
        // example, page 1 with size 20 returns the 21st to 40th most used fields.
        final Pageable pageable = PageRequest.of(page, pageSize, Sort.Direction.DESC, "usage");
        return m_rankedDatasourceFieldsRepository.findByDatasourceRemoteId(datasourceRemoteId, pageable);
    }

    @Transactional("mlTransactionManager")
    @Instrumented(value = "service.recommendations-ml-lib.saveVizrecModel")
    public void save(final ALSPopularityModel model) {
        final Integer siteId = model.getSiteId();

        // All existing per-user models of the site are removed first, so a user missing from the
        // new map ends up with no model.
        m_vizRecommendationsRepository.deleteBySiteId(siteId);

        // Saves one entity per map entry, keyed by user ID, with the string value stored as UTF-8
        // bytes. An empty map leaves the site with no models.
        model.getModels().entrySet().stream().forEach(x -> {
                    final VizRecommendationsModelEntity entity = new VizRecommendationsModelEntity();

                    entity.setSiteId(siteId);
                    entity.setUserId(x.getKey());
                    entity.setContents(x.getValue().getBytes(StandardCharsets.UTF_8));

                    m_vizRecommendationsRepository.save(entity);
                }
        );
    }

    /**
     * Not transactional. Returns null when the user has no model, and the first row when there are
     * several.
     */
    public VizRecommendationsModelEntity loadVizRecommendationsModel(final Integer siteId, final Integer userId) {
        final List<VizRecommendationsModelEntity> models = m_vizRecommendationsRepository.findBySiteIdAndUserId(siteId, userId);
        if (models.size() < 1) {
            return null;
        } else {
            return models.get(0);
        }
    }

    public Optional<RelatedViewPredictionEntity> loadRelatedViewPrediction(final Integer siteId, final Integer viewId) {
        final List<RelatedViewPredictionEntity> predictions = m_relatedViewPredictionRepository
            .findBySiteIdAndViewId(siteId, viewId);
        // Duplicates are only logged; the first row is still returned.
        if (predictions.size() > 1) {
            LOGGER.error("more than 1 RelatedViewPredictionEntity found for a view. siteId: {}, viewId: {}.",
                siteId, viewId);
        }
        // An empty result becomes Optional.empty().
        final RelatedViewPredictionEntity prediction = predictions.isEmpty() ? null : predictions.get(0);
        return Optional.ofNullable(prediction);
    }
}
