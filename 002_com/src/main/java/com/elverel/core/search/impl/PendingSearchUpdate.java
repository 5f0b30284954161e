/*
 * Read-only view of a stored pending search update. Entity-side enums are turned into the domain's
 * SearchIndexEntityType and index operation, while the id, object id, attempt count, dates and
 * cancel flag are passed straight through from the entity. Hashing uses the pair of entity type
 * and object id, and equality compares the full toString text.
 */
package com.elverel.core.search.impl;

import com.google.common.base.Objects;
import com.elverel.core.search.entity.PendingSearchUpdateEntity;
import com.elverel.domain.search.IPendingSearchUpdate;
import com.elverel.domain.search.SearchIndexEntityType;

import java.util.Date;

import org.apache.commons.lang.NotImplementedException;

public class PendingSearchUpdate implements IPendingSearchUpdate {
  private final PendingSearchUpdateEntity m_entity;

  public PendingSearchUpdate(PendingSearchUpdateEntity entity) {
    m_entity = entity;
  }

  @Override
  public int getId() {
    return m_entity.getId();
  }

  @Override
  public SearchIndexEntityType getEntityType() {
    // Each stored entity type maps to one domain type. A type with no case throws
    // NotImplementedException, which also makes toString, hashCode and equals throw for that
    // update.
    switch (m_entity.getEntityType()) {
      case DataConnection:
        return SearchIndexEntityType.DATA_CONNECTION;
      case Datasource:
        return SearchIndexEntityType.DATASOURCE;
      case Favorite:
        return SearchIndexEntityType.FAVORITE;
      case Project:
        return SearchIndexEntityType.PROJECT;
      case View:
        return SearchIndexEntityType.VIEW;
      case Workbook:
        return SearchIndexEntityType.WORKBOOK;
      case SystemUser:
        return SearchIndexEntityType.SYSTEM_USER;
      case User:
        return SearchIndexEntityType.USER;
      case Group:
        return SearchIndexEntityType.GROUP;
      case Site:
        return SearchIndexEntityType.SITE;
      case Domain:
        return SearchIndexEntityType.DOMAIN;
      case Flow:
        return SearchIndexEntityType.FLOW;
      case FlowDraft:
        return SearchIndexEntityType.FLOW_DRAFT;
      case DataRole:
        return SearchIndexEntityType.DATA_ROLE;
      case Lens:
        return SearchIndexEntityType.LENS;
      case Metric:
        return SearchIndexEntityType.METRIC;
      default:
        throw new NotImplementedException("Unknown EntityType: " + m_entity.getEntityType());
    }
  }

  @Override
  public IndexOperation getOperation() {
    return IndexOperationMapper.getInterfaceIndexOperation(m_entity.getOperation());
  }

  @Override
  public int getObjectId() {
    return m_entity.getObjectId();
  }

  @Override
  public String toString() {
    // The id and operation appear in this text, so equals, which is built on it, separates updates
    // that hashCode puts together.
    return "PendingSearchUpdate - Id: " + this.getId()
    + ", EntityType: " + this.getEntityType()
    + ", Operation: " + this.getOperation()
    + ", ObjectId: " + this.getObjectId();
  }

  @Override
  public int hashCode() {
    // Example: two updates for VIEW object 42 with ids 7 and 8 share a hash code but are not
    // equal, since their text differs in the id.
    return getHashCode(this.getEntityType(), this.getObjectId());
  }

  /**
   * Public, so callers can compute the same hash from an entity type and object id without
   * building an update.
   */
  public static int getHashCode(SearchIndexEntityType entityType, int objectId) {
    return Objects.hashCode(
        entityType,
        objectId);
  }

  @Override
  public boolean equals(Object other) {
    if (other == null) {
      return false;
    }

    if (this == other) {
      return true;
    }

    // Subclass instances also pass this check; what decides equality is the toString comparison
    // below.
    if (!(other instanceof PendingSearchUpdate)) {
      return false;
    }

    return this.toString().equals(other.toString());
  }

  @Override
  public int getAttemptsCount() {
    return m_entity.getAttemptsCount();
  }

  public Date getNextAttemptAt() {
    return m_entity.getNextAttemptAt();
  }

  public Date getCreatedAt() {
    return m_entity.getCreatedAt();
  }

  @Override
  public Boolean getIsCancelled() {
    return m_entity.getIsCancelled();
  }
}
