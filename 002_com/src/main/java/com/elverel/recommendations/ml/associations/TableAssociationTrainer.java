/*
 * Trains table association models for a site, one per bucket group: each group's string buckets
 * are indexed to integers, mined for frequent item sets, and saved with a pruned indexer and the
 * group's join data. The public train reads the buckets and support threshold from injected
 * services. The protected overload takes them as arguments and, after training, deletes models
 * created before its start time. Both overloads run the same private per-group loop, which keeps
 * going past save failures and rethrows the first one at the end.
 */
package com.elverel.recommendations.ml.associations;

import com.elverel.domain.content.jpa.AssociationModelRepository;
import com.elverel.recommendations.remote.interfaces.site.IRemoteSite;
import com.elverel.recommendations.service.LogStringGenerator;
import com.elverel.recommendations.service.TrainerParameterService;

import java.io.IOException;
import java.util.Collection;
import java.util.Date;
import java.util.Map;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class TableAssociationTrainer {
    private static final Logger LOGGER = LoggerFactory.getLogger(TableAssociationTrainer.class);

    private final AssociationModelRepository m_associationRepository;
    private final TrainerParameterService m_parameterService;
    private final IBucketsBuilder m_bucketsBuilder;

    @Inject
    public TableAssociationTrainer(
            AssociationModelRepository associationRepository,
            TrainerParameterService parameterService,
            IBucketsBuilder bucketsBuilder) {
        m_associationRepository = associationRepository;
        m_parameterService = parameterService;
        m_bucketsBuilder = bucketsBuilder;
    }

    /**
     * Trains the table association model.
     * 
     * @param site The site to train.
     */
    public void train(IRemoteSite site) throws IOException {
        LOGGER.debug("Creating training model");

        // load buckets
        final Map<String, IBucketsBuilder.BucketCollection> bucketsByGroup = m_bucketsBuilder
                .buildBucketCollectionsForSite(site.getId());

        // Unlike the protected overload, this path does not delete older models after training.
        train(m_parameterService.getTableAssociationFrequencyThreshold(), bucketsByGroup, site);
    }

    private void train(double percentThreshold,
            Map<String, IBucketsBuilder.BucketCollection> bucketsByGroup, IRemoteSite site)
            throws IOException {
        // Each map entry is mined independently; an empty map logs zero databases and saves
        // nothing.
        int totalDatabases = bucketsByGroup.size();
        LOGGER.debug("Mining frequent patterns from " + totalDatabases + " databases");

        // mine relationships for each collection of buckets
        final IAssociationMiner miner = createAssociationMiner();
        // One-based counter used only in the progress log line.
        int progress = 1;
        // Holds only the first save failure, so the remaining groups are still trained and saved.
        IOException persistFailure = null;
        for (Map.Entry<String, IBucketsBuilder.BucketCollection> entry : bucketsByGroup.entrySet()) {
            LOGGER.debug("Database " + entry.getKey() + " (" + progress + "/" + totalDatabases + ")");

            // A fresh indexer for each group, so integer ids mean something only inside that
            // group's model.
            final ItemIndexer indexer = new ItemIndexer();
            final IBucketsBuilder.BucketCollection bucketCollection = entry.getValue();
            final Collection<Collection<String>> buckets = bucketCollection.getBuckets();
            final Collection<Collection<Integer>> indexedBuckets = buckets.stream()
                    .map(indexer::indexifyOrCreate)
                    .collect(Collectors.toList());

            // With the memory-restricted miner, the threshold is a fraction of buckets: 100
            // buckets at 0.25 need (long)(25.0) + 1 = 26 buckets containing a set.
            final FrequentItemSets sets = miner.findFrequentItemSets(
                    indexedBuckets,
                    percentThreshold,
                    m_parameterService.getTableAssociationMaxSetSize());
            LOGGER.debug("Done mining frequent patterns");

            // prune indexer to reduce model size by removing any index values
            // that are not mapped to any frequent patterns
            final ItemIndexer prunedIndexer = indexer.copyWithFilter(
                    i -> sets.getScore(new SortedArrayItemSetFactory().singleton(i)) > 0);

            // add the join information
            final TableJoins joins = TableJoinTrainer.getTableJoins(bucketCollection.getJoins());

            final AssociationRules model = new AssociationRules();
            model.setGroupName(entry.getKey());
            model.setIndexer(prunedIndexer);
            model.setItemSets(sets);
            model.setJoins(joins);
            model.setSiteId(site.getId());

            // Persisting happens before the item sets are disposed. Any failure is logged, the
            // loop continues with the next group, and the first failure is thrown after the loop.
            try {
                // Saving runs before sets.dispose() below, because the model still refers to those
                // item sets.
                m_associationRepository.persist(model);
            } catch (Throwable e) {
                LOGGER.error("Could not save model for site " + LogStringGenerator.generateSiteLogString(site), e);
                if (persistFailure == null) {
                    persistFailure = new IOException(
                            "Could not save model for site " + LogStringGenerator.generateSiteLogString(site), e);
                }
            }

            // release the item sets
            sets.dispose();

            ++progress;
        }
        // Thrown only after every group has had its turn; the cause is the first failure caught.
        if (persistFailure != null) {
            throw persistFailure;
        }
    }

    protected void train(double percentThreshold, IBucketsBuilder bucketsBuilder, IRemoteSite site)
            throws IOException {
        LOGGER.debug("Creating training model");

        // Cutoff for the cleanup below, taken before this run's models are built.
        final Date start = new Date();

        // load buckets
        final Map<String, IBucketsBuilder.BucketCollection> bucketsByGroup = bucketsBuilder
                .buildBucketCollectionsForSite(site.getId());
        // If this throws, the cleanup below is skipped and older models are kept.
        train(percentThreshold, bucketsByGroup, site);

        LOGGER.debug("Cleaning up old models");
        // remove any model instances that were saved before the start of the
        // train(), since those are considered invalid
        m_associationRepository.deleteByCreationDateBefore(start);

        // The count covers the whole repository, not only this site's groups.
        LOGGER.info("Created " + m_associationRepository.count() + " association groups.");

        LOGGER.debug("Training complete");
    }

    private IAssociationMiner createAssociationMiner() {
        // A limit of zero or less selects CombinatorialAssociationMiner; a positive limit such as
        // 5000 makes the miner stop a round as soon as its total item sets would go past 5000.
        if (m_parameterService.getTableAssociationMaxAssociationsInMemory() <= 0) {
            return new CombinatorialAssociationMiner();
        } else {
            return new MemoryRestrictedAssociationMiner(
                    m_parameterService.getTableAssociationMaxAssociationsInMemory());
        }
    }

}
