/*
 * Read-only IFlow view over a Flow entity: most getters pass a field of the wrapped entity
 * straight through, while the class adds a tag set, a content type fixed to FLOW, a URI built from
 * the site and flow ids, and an encryptable-extracts flag that code in the same package can set
 * after construction.
 */
package com.elverel.domain.content.flows;

import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.IContentItemWithProjectId;
import com.elverel.domain.content.extracts.ExtractEncryptionState;
import com.elverel.domain.content.flows.entity.Flow;
import com.elverel.domain.user.auth.EncryptedAttribute;

import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.NotImplementedException;

public class FlowImpl implements IFlow, IContentItemWithProjectId {

  private final Flow m_flowEntity;
  /**
   * Either a new empty HashSet or the caller's set as given; getTags returns this same object, so
   * changes made through either side are seen by both.
   */
  private final Set<String> m_tags;
  /**
   * Null until setHasEncryptableExtrats is called; hasEncryptableExtracts treats null the same as
   * false.
   */
  private Boolean m_hasEncryptableExtracts;

  public FlowImpl(Flow flow) {
    m_flowEntity = flow;
    m_tags = new HashSet<String>();
  }

  public FlowImpl(Flow flow, Set<String> tags) {
    m_flowEntity = flow;
    m_tags = tags;
  }

  @Override
  public int getId() {
    return m_flowEntity.getId();
  }

  @Override
  public String getLuid() {
    return m_flowEntity.getLuid();
  }

  @Override
  public String getName() {
    return m_flowEntity.getName();
  }

  @Override
  public String getDescription() {
    return m_flowEntity.getDescription();
  }

  public Date getCreatedAt() {
    return m_flowEntity.getCreatedAt();
  }

  public Date getUpdatedAt() {
    return m_flowEntity.getUpdatedAt();
  }

  @Override
  public int getOwnerId() {
    return m_flowEntity.getOwnerId();
  }

  @Override
  @Deprecated
  public Integer getParentProjectId() {
    return m_flowEntity.getProjectId();
  }

  @Override
  public int getSiteId() {
    return m_flowEntity.getSiteId();
  }

  @Override
  public String getDataId() {
    return m_flowEntity.getDataId();
  }

  public String getReducedDataId() {
    return m_flowEntity.getReducedDataId();
  }

  @Override
  public int getContentVersion() {
    return m_flowEntity.getContentVersion();
  }

  public String getDocumentVersion() {
    return m_flowEntity.getDocumentVersion();
  }

  @Override
  public boolean hasEncryptableExtracts() {
    // True if the set flag is TRUE or the entity's data-engine-extracts value is TRUE;
    // Boolean.TRUE.equals treats null as false, so an unset flag with a null entity value gives
    // false.
    return Boolean.TRUE.equals(m_hasEncryptableExtracts) ||
            Boolean.TRUE.equals(getDataEngineExtracts());
  }

  @Override
  public ExtractEncryptionState getExtractEncryptionState() {
    // Converts the entity's stored integer through fromValue; getFlowEncryptionState returns that
    // same integer unconverted.
    return ExtractEncryptionState.fromValue(m_flowEntity.getExtractEncryptionState());
  }

  public boolean hasPendingExtractEncryptionJob() {
    return getExtractEncryptionState().isPendingState();
  }

  public Long getSize() {
    return m_flowEntity.getSize();
  }

  @Override
  public ContentType getType() {
    return ContentType.FLOW;
  }

  @Override
  public FileType getFileType() {
    // Parsed from the entity's stored string by FileType.fromStringValue.
    return FileType.fromStringValue(m_flowEntity.getFileType());
  }

  public Collection<String> getTags() {
    return m_tags;
  }

  public IFlowFavoritesInfo getFavoritesInfo() {
    return null;
  }

  public String getGraphImageId() {
    return m_flowEntity.getGraphImageId();
  }

  public List<Integer> getFailedFlowOutputStepRunIds() {
    // TODO: We aren't currently setting these. Do we need to?
    return null;
  }

  public Date getLastPublishedAt() {
    return m_flowEntity.getLastPublishedAt();
  }

  @Override
  public String getThumbnailId() {
    return m_flowEntity.getThumbnailId();
  }

  @Override
  public Integer getFlowEncryptionState() {
    return m_flowEntity.getExtractEncryptionState();
  }

  @Override
  public String getEncryptionKeyId() {
    return m_flowEntity.getEncryptionKeyId();
  }

  @Override
  public Boolean getDataEngineExtracts() {
    return m_flowEntity.getDataEngineExtracts();
  }

  public String getContainerName() {
    return null;
  }

  /**
   * Relative path with no leading slash; for example site 3 and flow 42 give sites/3/flows/42.
   */
  public String getUri() {
    return "sites/" + getSiteId() + "/flows/" + getId();
  }

  /**
   * Package-private, so only code in this package can set the flag that hasEncryptableExtracts
   * reads.
   */
  void setHasEncryptableExtrats(boolean value) {
    m_hasEncryptableExtracts = value;
  }

  public EncryptedAttribute getEmbeddedAndAssetKey() {
    return m_flowEntity.getEmbeddedAndAssetKey();
  }

  public Set<Integer> getContentDraftOwnerIds() {
    throw new NotImplementedException("getContentDraftOwnerIds is not implemented for a non-Solr type.");
  }

  /**
   * Returns the same entity project id as the deprecated getParentProjectId.
   */
  public Integer getParentProjectIdLegacy() {
    return m_flowEntity.getProjectId();
  }

  @Override
  public boolean getHidden() {
    return m_flowEntity.getHidden();
  }

  @Override
  public FlowKind getKind() {
    return m_flowEntity.getKind();
  }
}
