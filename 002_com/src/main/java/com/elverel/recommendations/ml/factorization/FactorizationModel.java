/*
 * Scores items for users from a matrix factorization in which row i of the user matrix belongs to
 * userIDs[i] and row i of the item matrix to itemIDs[i]. The constructor builds ID-to-row maps and
 * row-normalized copies of both matrices. Raw rows feed getPersonalizedScore, and normalized rows
 * feed the cosine-similarity neighbour queries. fromEntity and createEntity move the model to and
 * from a FactorizationModelEntity by Java-serializing the ID lists, matrices and popularity scores
 * in one fixed order. Unknown users fall back to popularityScores, which are indexed like itemIDs.
 */
package com.elverel.recommendations.ml.factorization;

import com.google.common.base.Preconditions;
import com.elverel.recommendations.ml.domain.FactorizationModelEntity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.apache.commons.math3.linear.Array2DRowRealMatrix;
import org.apache.commons.math3.linear.RealMatrix;
import org.apache.commons.math3.linear.RealVector;
import org.apache.commons.math3.util.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class FactorizationModel {
  private final Integer               m_siteID;
  private final RealMatrix            m_userFactors;
  private final RealMatrix            m_itemFactors;
  private final RealMatrix            m_normalizedUserFactors;
  private final RealMatrix            m_normalizedItemFactors;
  private final List<Integer>         m_userIDs;
  private final List<String>          m_itemIDs;
  private final Map<Integer, Integer> m_userIdToIndex;
  private final Map<String, Integer>  m_itemIdToIndex;
  /**
   * Aligned with m_itemIDs: entry i is the popularity of itemIDs[i].
   */
  private final List<Double>          m_popularityScores;
  private final Date                  m_createdAt;
  private static final Logger         LOGGER = LoggerFactory.getLogger(FactorizationModel.class);

  /**
   * @deprecated Use the constructor that accepts a createdAt parameter instead.
   */
  @Deprecated
  public FactorizationModel(
      final Integer siteID,
      final RealMatrix userFactors,
      final RealMatrix itemFactors,
      final List<Double> popularityScores,
      final List<Integer> userIDs,
      final List<String> itemIDs) {
    // Stamps the model with the current time instead of a stored creation date.
    this(siteID, userFactors, itemFactors, popularityScores, userIDs, itemIDs, new Date());
  }

  public FactorizationModel(
      final Integer siteID,
      final RealMatrix userFactors,
      final RealMatrix itemFactors,
      final List<Double> popularityScores,
      final List<Integer> userIDs,
      final List<String> itemIDs,
      Date createdAt) {
    m_siteID = siteID;
    m_userFactors = userFactors;
    m_itemFactors = itemFactors;
    m_userIDs = userIDs;
    m_itemIDs = itemIDs;
    // Throws IllegalArgumentException if either ID list repeats an ID, so a model cannot be built
    // with two rows for one ID.
    m_userIdToIndex = createIdToIndex(userIDs);
    m_itemIdToIndex = createIdToIndex(itemIDs);
    m_popularityScores = popularityScores;
    m_normalizedUserFactors = normalizeRows(userFactors);
    m_normalizedItemFactors = normalizeRows(itemFactors);
    m_createdAt = createdAt;
  }

  /**
   * Maps each ID to its list position, which is also its row in the matching factor matrix; for
   * example, [7, 3] gives {7=0, 3=1}.
   */
  private <T> Map<T, Integer> createIdToIndex(List<T> ids) {
    final Map<T, Integer> idToIndex = new HashMap<T, Integer>();
    int index = 0;
    for (T id : ids) {
      Preconditions.checkArgument(!idToIndex.containsKey(id),
          "Seeing id " + id + " twice when creating model");
      idToIndex.put(id, index++);
    }
    return idToIndex;
  }

  /**
   * Objects must be read in exactly the order createEntity writes them: user IDs, user factors,
   * item IDs, item factors, popularity scores. A read or class-loading failure is logged and null
   * is returned, so callers must check for null.
   */
  public static FactorizationModel fromEntity(final FactorizationModelEntity entity) {
    try (ByteArrayInputStream bytesIn = new ByteArrayInputStream(entity.getContents());
        ObjectInputStream objIn = new ObjectInputStream(bytesIn);) {
      @SuppressWarnings("unchecked")
      final List<Integer> userIds = (List<Integer>) objIn.readObject();
      final RealMatrix userFactors = (RealMatrix) objIn.readObject();
      @SuppressWarnings("unchecked")
      final List<String> itemIds = (List<String>) objIn.readObject();
      final RealMatrix itemFactors = (RealMatrix) objIn.readObject();
      @SuppressWarnings("unchecked")
      final List<Double> popularityScores = (List<Double>) objIn.readObject();

      return new FactorizationModel(
          entity.getSiteId(),
          userFactors,
          itemFactors,
          popularityScores,
          userIds,
          itemIds,
          entity.getCreatedAt());
    } catch (final ClassNotFoundException | IOException e) {
      LOGGER.error("Could not load factorization model", e);
      return null;
    }
  }

  /**
   * Fills only the site ID and the serialized contents; the write order below is the contract that
   * fromEntity reads back.
   */
  public FactorizationModelEntity createEntity() throws IOException {
    final FactorizationModelEntity entity = new FactorizationModelEntity();
    entity.setSiteId(m_siteID);

    final ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
    try (ObjectOutputStream objOut = new ObjectOutputStream(bytesOut);) {
      objOut.writeObject(m_userIDs);
      objOut.writeObject(m_userFactors);
      objOut.writeObject(m_itemIDs);
      objOut.writeObject(m_itemFactors);
      objOut.writeObject(m_popularityScores);
    }
    // Read after the try block has closed the stream, so any buffered object data has been flushed
    // into the bytes.
    entity.setContents(bytesOut.toByteArray());
    return entity;
  }

  public Integer getSiteID() {
    return m_siteID;
  }

  /**
   * Returns a read-only view over the stored list, not a snapshot.
   */
  public List<Integer> getUserIDs() {
    return Collections.unmodifiableList(m_userIDs);
  }

  public List<String> getItemIDs() {
    return Collections.unmodifiableList(m_itemIDs);
  }

  /**
   * Returns null rather than throwing when the user has no row.
   */
  public double[] getUserFactors(final int userId) {
    final Integer userIndex = m_userIdToIndex.get(userId);
    if (userIndex == null) {
      return null;
    }
    return m_userFactors.getRowVector(userIndex).toArray();
  }

  public double[] getItemFactors(final String itemId) {
    final Integer itemIndex = m_itemIdToIndex.get(itemId);
    if (itemIndex == null) {
      return null;
    }
    return m_itemFactors.getRowVector(itemIndex).toArray();
  }

  public Date getCreatedAt() {
    return m_createdAt;
  }

  /**
   * @deprecated Use the method which takes an int userId instead.
   */
  @Deprecated
  public boolean hasUser(final String userId) {
    // Integer.parseInt throws NumberFormatException for non-numeric IDs.
    return hasUser(Integer.parseInt(userId));
  }

  public boolean hasUser(final int userId) {
    return m_userIdToIndex.containsKey(Integer.valueOf(userId));
  }

  public boolean hasItem(final String itemId) {
    return m_itemIdToIndex.containsKey(itemId);
  }

  /**
   * @deprecated Use the method which takes an int userId instead.
   */
  @Deprecated
  public double getPersonalizedScore(final String userId, final String itemId) {
    return getPersonalizedScore(Integer.parseInt(userId), itemId);
  }

  /**
   * Scores by the raw, unnormalized dot product of the user and item rows; for example, user [1,
   * 2] and item [3, 0.5] give 4.0. An unknown item gets -1.0, and a known item for an unknown user
   * gets its popularity score instead.
   */
  public double getPersonalizedScore(final int userId, final String itemId) {
    if (!hasItem(itemId)) {
      // This shouldn't happen, but let's return something bad to be graceful
      LOGGER.warn("Unexpectedly asked for out-of-model item. Will be assigned minimum score.");
      return -1.0;
    }
    int itemIndex = m_itemIdToIndex.get(itemId);
    if (!hasUser(userId)) {
      return getPopularityScore(itemId);
    }
    int userIndex = m_userIdToIndex.get(userId);

    return m_userFactors.getRowVector(userIndex).dotProduct(m_itemFactors.getRowVector(itemIndex));
  }

  public double getPopularityScore(final String itemId) {
    if (!hasItem(itemId)) {
      // This shouldn't happen, but let's return something bad to be graceful
      LOGGER.warn("Unexpectedly asked for out-of-model item. Will be assigned minimum score.");
      return -1.0;
    }
    // indexOf finds the same position as the index map because construction rejects duplicate IDs.
    return m_popularityScores.get(m_itemIDs.indexOf(itemId));
  }

  /**
   * Divides each row by its Euclidean length so that later dot products equal cosine similarity;
   * for example, [3, 4] becomes [0.6, 0.8].
   */
  private static RealMatrix normalizeRows(final RealMatrix factors) {
    final RealMatrix result = new Array2DRowRealMatrix(
        factors.getRowDimension(),
        factors.getColumnDimension());
    for (int r = 0; r < result.getRowDimension(); r++) {
      RealVector vec = factors.getRowVector(r);
      result.setRowVector(r, vec.mapDivide(vec.getNorm()));
    }
    return result;
  }

  private static List<Pair<Integer, Double>> getMostSimilarRows(
      final RealMatrix normalizedFactors,
      final int queryIndex,
      final int n) {
    // Multiplying the whole normalized matrix by the query row yields one cosine score per row.
    final RealVector dotProducts = normalizedFactors
        .operate(normalizedFactors.getRowVector(queryIndex));
    // Sorts row indices by score, highest first, and keeps the first n; the query row itself is
    // included, with score 1. For example, scores [0.2, 1.0, 0.7] with n = 2 give [(1, 1.0), (2,
    // 0.7)].
    return IntStream.range(0, dotProducts.getDimension()).boxed()
        .sorted((i, j) -> Double.compare(dotProducts.getEntry(j), dotProducts.getEntry(i)))
        .mapToInt(ele -> ele)
        .limit(n)
        .mapToObj(e -> new Pair<Integer, Double>(e, dotProducts.getEntry(e)))
        .collect(Collectors.toList());
  }

  /**
   * Takes and returns row indices, not user IDs; map the indices through getUserIDs.
   */
  public List<Pair<Integer, Double>> getRelatedUsers(final int queryIndex, final int n) {
    return getMostSimilarRows(m_normalizedUserFactors, queryIndex, n);
  }

  /**
   * Get top-n most related users for a given userID, returning the originally put in userID as the
   * first argument of the Pairs in the resulting list, as opposed to just returning the row for
   * fetching the userID from m_userIDs.
   */
  public List<Pair<Integer, Double>> getRelatedUsersByUserID(final Integer userID, final int n) {
    // An ID not in the model gives index -1, which getRowVector rejects with an exception. Each
    // result row index is translated back to its user ID.
    return getMostSimilarRows(m_normalizedUserFactors, m_userIDs.indexOf(userID), n).stream()
        .map(e -> new Pair<Integer, Double>(m_userIDs.get(e.getFirst()), e.getSecond()))
        .collect(Collectors.toList());
  }

  /**
   * Works like getRelatedUsers but over item rows; the result indices index getItemIDs.
   */
  public List<Pair<Integer, Double>> getRelatedItems(final int queryIndex, final int n) {
    return getMostSimilarRows(m_normalizedItemFactors, queryIndex, n);
  }

  public int getNumUsers() {
    return m_userIDs.size();
  }

  public int getNumItems() {
    return m_itemIDs.size();
  }
}
