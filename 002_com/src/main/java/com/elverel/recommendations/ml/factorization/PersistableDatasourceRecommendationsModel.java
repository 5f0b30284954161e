/*
 * Holds a trained factorization model for one site. Rows of the user-factor and item-factor
 * matrices line up with the user-id and item-id lists, and there is one popularity score per item.
 * createEntity writes these parts with Java serialization into a FactorizationModelEntity.
 * getPersonalizedScore takes the dot product of the matching rows, falls back to the item's
 * popularity for an unknown user, and returns -1 for an unknown item.
 */
package com.elverel.recommendations.ml.factorization;

import com.elverel.recommendations.ml.domain.FactorizationModelEntity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.Collections;
import java.util.List;

import org.apache.commons.math3.linear.RealMatrix;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Serializable form of a datasource recommendations factorization model.
 */
public final class PersistableDatasourceRecommendationsModel {
    /**
     * Stores the arguments as they are, without copying. Row i of userFactors must belong to
     * userIds.get(i), and row j of itemFactors and popularityScores.get(j) must belong to
     * itemIds.get(j). Both matrices need the same number of columns for the dot product to work.
     */
    public PersistableDatasourceRecommendationsModel(final Integer siteId,
                                                     final RealMatrix userFactors, final RealMatrix itemFactors,
                                                     final List<Double> popularityScores,
                                                     final List<Integer> userIds, final List<String> itemIds) {
        m_siteId = siteId;
        m_userFactors = userFactors;
        m_itemFactors = itemFactors;
        m_userIds = userIds;
        m_itemIds = itemIds;
        m_popularityScores = popularityScores;
    }

    /**
     * Create a non-attached FactorizationModelEntity ready for insertion
     */
    public FactorizationModelEntity createEntity() throws IOException {
        final FactorizationModelEntity modelEntity = new FactorizationModelEntity();
        modelEntity.setSiteId(m_siteId);
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The five objects are written in a fixed order: user ids, user factors, item ids, item
        // factors, popularity scores. Any reader of these bytes must read them back in this same
        // order.
        try (ObjectOutputStream oos = new ObjectOutputStream(baos)) {
            oos.writeObject(m_userIds);
            oos.writeObject(m_userFactors);
            oos.writeObject(m_itemIds);
            oos.writeObject(m_itemFactors);
            oos.writeObject(m_popularityScores);
        }
        // This runs only after the try block has closed the object stream, which flushes its
        // buffered output into baos. Reading the bytes any earlier could miss data.
        modelEntity.setContents(baos.toByteArray());
        return modelEntity;
    }

    /** SiteId for which this model is built */
    public Integer getSiteId() {
        return m_siteId;
    }

    /** Distinct user ids */
    List<Integer> getUserIds() {
        // A read-only view over the list the model holds.
        return Collections.unmodifiableList(m_userIds);
    }

    /** Distinct item ids */
    List<String> getItemIds() {
        return Collections.unmodifiableList(m_itemIds);
    }

    /** Users matrix; dim: (users x factors) */
    RealMatrix getUserFactors() {
        // Returns a copy, so callers cannot change the model's matrix.
        return m_userFactors.copy();
    }

    /** Items matrix; dim: (items x factors) */
    RealMatrix getItemFactors() {
        return m_itemFactors.copy();
    }

    private boolean hasUser(final Integer userId) {
        try {
            final int userIndex = m_userIds.indexOf(userId);
            return userIndex >= 0;
        } catch (final NumberFormatException ex) {
            return false;
        }
    }

    private boolean hasItem(final String itemId) {
        final int itemIndex = m_itemIds.indexOf(itemId);
        return itemIndex >= 0;
    }

    /** Returns -1 if the item is not in the model; uses the popularity score for users not in the model */
    double getPersonalizedScore(final Integer userId, final String itemId) {
        if (!hasItem(itemId)) {
            LOGGER.warn("Unexpectedly asked for out-of-model item. Will be assigned minimum score.");
            return -1D;
        }
        // indexOf is a linear scan, so each lookup takes time in proportion to the number of
        // items.
        final int itemIndex = m_itemIds.indexOf(itemId);
        if (!hasUser(userId)) {
            return getPopularityScore(itemId);
        }
        final int userIndex = m_userIds.indexOf(userId);
        // Example: a user row [1, 2] and an item row [0.5, 1] give 1*0.5 + 2*1 = 2.5.
        return m_userFactors.getRowVector(userIndex).dotProduct(m_itemFactors.getRowVector(itemIndex));
    }

    /** Score based on relative popularity */
    private double getPopularityScore(final String itemId) {
        if (!hasItem(itemId)) {
            LOGGER.warn("Unexpectedly asked for out-of-model item. Will be assigned minimum score.");
            return -1D;
        }
        // The score is found by the item's position in m_itemIds, so the two lists must stay
        // aligned.
        return m_popularityScores.get(m_itemIds.indexOf(itemId));
    }

    /** Number of users in this model */
    public int getNumUsers() { return m_userIds.size(); }

    /** Number of items in this model */
    public int getNumItems() { return m_itemIds.size(); }

    /* Private Data Members ------------------------------------------------- */

    private final Integer m_siteId;

    private final RealMatrix m_userFactors;
    private final RealMatrix m_itemFactors;

    private final List<Integer> m_userIds;
    private final List<String> m_itemIds;

    private final List<Double> m_popularityScores;

    private static final Logger LOGGER = LoggerFactory.getLogger(PersistableDatasourceRecommendationsModel.class);
}
