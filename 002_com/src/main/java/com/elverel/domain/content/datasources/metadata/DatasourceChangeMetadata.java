/*
 * Carries the details of one datasource change to observers: the datasource lifecycle event, the
 * datasource, the site luid and whether the owner changed, alongside the generic content-change
 * fields held by the superclass. Instances come only from the nested builder, whose values the
 * private constructor copies in a single step. The content id given to the superclass is the
 * datasource's id, or 0 when no datasource was set. The content event type starts as Special
 * unless the builder is told otherwise.
 */
package com.elverel.domain.content.datasources.metadata;

import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.datasources.IDatasource;
import com.elverel.domain.observers.ContentChangeMetadata;
import com.elverel.domain.observers.IContentChangeMetadata;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Date;

/**
 * Metadata for Datasource Change. The datasource may be null, in which case the content id is 0.
 */
public final class DatasourceChangeMetadata extends ContentChangeMetadata implements IDatasourceChangeMetadata {
  private DatasourceLifeCycleEventType m_changeEventType;
  private IDatasource m_datasource;
  private String m_siteLuid;
  private boolean m_datasourceOwnerChanged;

  /**
   * Private, so build() is the only way to create an instance; the content type handed to the
   * superclass is always DATASOURCE.
   */
  private DatasourceChangeMetadata(DatasourceChangeMetadataBuilder builder) {
    super(builder.m_contentEventType, (builder.m_datasource == null ? 0 : builder.m_datasource.getId()),
        ContentType.DATASOURCE,
        builder.m_user, builder.m_changeDateTime);
    m_changeEventType = builder.m_changeEventType;
    m_datasource = builder.m_datasource;
    m_siteLuid = builder.m_siteLuid;
    m_datasourceOwnerChanged = builder.m_datasourceOwnerChanged;
  }

  @Override
  public DatasourceLifeCycleEventType getChangeEventType() {
    return m_changeEventType;
  }

  @Override
  public IDatasource getDatasource() {
    return m_datasource;
  }

  public String getSiteLuid() {
    return m_siteLuid;
  }

  public boolean hasDatasourceOwnerChanged() {
    return m_datasourceOwnerChanged;
  }

  public static class DatasourceChangeMetadataBuilder {
    /**
     * Defaults to Special, so a caller that sets only the datasource-specific event type still
     * supplies a content event type to the superclass.
     */
    private IContentChangeMetadata.ContentLifeCycleEventType m_contentEventType = IContentChangeMetadata.ContentLifeCycleEventType.Special;
    private boolean m_datasourceOwnerChanged;
    private DatasourceLifeCycleEventType m_changeEventType = null;
    private IDatasource m_datasource = null;
    private IAuthenticatedUser m_user = null;
    private String m_siteLuid = null;
    /**
     * Has no default, so if setDatasourceChangedAt is never called the superclass receives a null
     * change time.
     */
    private Date m_changeDateTime;

    public DatasourceChangeMetadataBuilder() {
      m_datasourceOwnerChanged = false;
    }

    public DatasourceChangeMetadataBuilder setContentEventType(IContentChangeMetadata.ContentLifeCycleEventType contentEventType) {
      m_contentEventType = contentEventType;
      return this;
    }

    public DatasourceChangeMetadataBuilder setChangeEventType(DatasourceLifeCycleEventType changeEventType) {
      m_changeEventType = changeEventType;
      return this;
    }

    public DatasourceChangeMetadataBuilder setDatasource(IDatasource datasource) {
      m_datasource = datasource;
      return this;
    }

    public DatasourceChangeMetadataBuilder setAuthenticatedUser(IAuthenticatedUser user) {
      m_user = user;
      return this;
    }

    public DatasourceChangeMetadataBuilder setSiteLuid(String siteLuid) {
      m_siteLuid = siteLuid;
      return this;
    }

    public DatasourceChangeMetadataBuilder setDatasourceChangedAt(Date datasourceChangedAt) {
      m_changeDateTime = datasourceChangedAt;
      return this;
    }

    public DatasourceChangeMetadataBuilder setDatasourceOwnerChanged(boolean ownerChanged) {
      m_datasourceOwnerChanged = ownerChanged;
      return this;
    }

    /**
     * Checks nothing and can be called repeatedly; each call makes a new object from the builder's
     * current values, and a builder with no datasource yields content id 0.
     */
    public DatasourceChangeMetadata build() {
      return new DatasourceChangeMetadata(this);
    }
  }
}
