/*
 * Adapts a published connection table, its parent published connection, its owner and its project
 * into the field set a searchable virtual connection table document exposes, reading every value
 * from those objects at call time instead of caching it. Title, created time and modified time are
 * checked with Preconditions and throw NullPointerException when missing, while most other absent
 * values come back as null. Timestamps are turned into UTC offsets. The four physical-name fields
 * come from the table's physical source only when it is an ITablePhysicalIdentifier. Column lists,
 * incremental extract time and the incremental flag are fixed empty, null or false values.
 */
package com.elverel.domain.content.publishedconnections.search;

import com.google.common.base.Preconditions;
import com.vallalor.contentexploration.client.ContentExplorationClient;
import com.vallalor.voltron.types.ISearchableVirtualConnectionTable;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.projects.IProject;
import com.elverel.domain.content.publishedconnections.IPhysicalSource;
import com.elverel.domain.content.publishedconnections.IPublishedConnection;
import com.elverel.domain.content.publishedconnections.IPublishedConnectionTable;
import com.elverel.domain.content.publishedconnections.ITablePhysicalIdentifier;
import com.elverel.domain.solr.ISearchableContentMapper;
import com.elverel.domain.user.IUser;

import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Generates a doc for any PublishedConnectionTable to be searchable.
 *
 */
public class SearchablePublishedConnectionTable implements ISearchableVirtualConnectionTable, ISearchableContentMapper {

  /**
   * Source of the owner id, alias, domain, friendly name and email, and the first id in
   * getAllOwners.
   */
  private final IUser m_owner;
  /**
   * Supplies the parent project id, luid and container name, and the second id in getAllOwners.
   */
  private final IProject m_project;
  private final IPublishedConnection m_publishedConnection;
  private final IPublishedConnectionTable m_pconnTable;

  /**
   * Stores the references without checks, so a null argument fails only when a getter dereferences
   * it.
   */
  public SearchablePublishedConnectionTable(
                                      final IPublishedConnection pconn,
                                      final IPublishedConnectionTable pconnTable,
                                      final IUser owner,
                                      final IProject project) {

    m_owner = owner;
    m_project = project;
    m_publishedConnection = pconn;
    m_pconnTable = pconnTable;
  }

    public static SearchablePublishedConnectionTable buildPublishedConnectionTableContent(
        final IPublishedConnection publishedConnection,
        final IPublishedConnectionTable table,
        final IUser owner, final IProject project) {

        return new SearchablePublishedConnectionTable(publishedConnection, table, owner, project);
    }

  @Override
  public String getTitle() {
    // A table with no name throws NullPointerException here instead of yielding an untitled
    // document.
    Preconditions.checkNotNull(m_pconnTable.getName());
    return m_pconnTable.getName();
  }

  @Override
  public Long getSiteId() {
    return (long) m_pconnTable.getSiteId();
  }

  public String getSyncToken() {
      // Hands this whole adapter to ContentExplorationClient.generateSyncToken, so the wrapped
      // objects must already be set when this is called.
      return ContentExplorationClient.generateSyncToken(this);
  }

  @Override
  public Long getId() {
    return (long) m_pconnTable.getId();
  }

  public String getContentType() {
      // Yields "virtualconnectiontable", the same string PublishedConnectionTableSyncTokenDaoJpa
      // passes to its superclass as its content type.
      return ContentType.VIRTUALCONNECTIONTABLE.name().toLowerCase();
  }

  @Override
  public OffsetDateTime getCreatedTime() {
    Preconditions.checkNotNull(m_pconnTable.getCreatedAt());
    // Goes through an Instant, so a creation instant of 10:00Z becomes 10:00+00:00 whatever the
    // server's time zone is.
    return m_pconnTable.getCreatedAt().toInstant().atOffset(ZoneOffset.UTC);
  }

  @Override
  public String getDescription() {
    return m_pconnTable.getDescription();
  }

  @Override
  public OffsetDateTime getModifiedTime() {
    Preconditions.checkNotNull(m_pconnTable.getUpdatedAt());
    return m_pconnTable.getUpdatedAt().toInstant().atOffset(ZoneOffset.UTC);
  }

  public String getOwnerAlias() {
    // Alias, domain and friendly name all go through getSystemUser, so an owner without a system
    // user throws here.
    return m_owner.getSystemUser().getName();
  }

  public String getOwnerDomain() {
    return m_owner.getSystemUser().getDomain().getName();
  }

  @Override
  public Long getOwnerId() {
    return (long) m_owner.getId();
  }

  public String getOwnerName() {
    return m_owner.getSystemUser().getFriendlyName();
  }

  public String getOwnerEmail() {
    return m_owner.getEmail();
  }

  public String getAlias() {
    return m_pconnTable.getName();
  }

  @Override
  public Long getParentPublishedConnectionId() {
    // The parent connection id is read from the table itself, not from m_publishedConnection.
    return (long) m_pconnTable.getParentPublishedConnectionId();
  }

  @Override
  public Long getParentProjectId() {
    return (long) m_project.getId();
  }

  @Override
  public String getLuid() {
    return m_pconnTable.getLuid();
  }

  public String getSiteLuid() {
    // The site luid is the only value taken from the parent published connection, rendered with
    // toString.
    return m_publishedConnection.getSiteLuid().toString();
  }

  @Override
  public String getContainerName() {
    return m_project.getName();
  }

  public String getParentProjectLuid() {
    return m_project.getLuid();
  }

  public Set<Long> getAllOwners() {
      // The HashSet removes duplicates: for owner 7 and project owner 7 the result is {7}, and for
      // owner 7 and project owner 12 it is {7, 12}.
      return new HashSet<>(Arrays.asList(Long.valueOf(m_owner.getId()), Long.valueOf(m_project.getOwnerId())));
  }

  @Override
  public List<String> getTags() {
      // Missing tags stay null rather than an empty list; otherwise they are copied, so callers
      // cannot change the table's own list.
      if (m_pconnTable.getTags() == null) {
          return null;
      }
      return new ArrayList<>(m_pconnTable.getTags());
  }

  public List<String> getColumnNames() {
      return new ArrayList<String>();
  }

  public List<String> getColumnDescriptions() {
      return new ArrayList<String>();
  }

  private ITablePhysicalIdentifier getTablePhysicalIdentifier() {
      IPhysicalSource physicalSource = m_pconnTable.getPhysicalSource();
      // Sources that do not implement ITablePhysicalIdentifier, and a null source, give null,
      // which makes the four getters below return null.
      if (physicalSource != null && physicalSource instanceof ITablePhysicalIdentifier) {
          return (ITablePhysicalIdentifier) physicalSource;
      }
      return null;
  }

  // Physical identifier related fields
  @Override
  public String getQualifiedName() {
    // The helper is called twice, and each call reads the physical source again.
    return getTablePhysicalIdentifier() != null ? getTablePhysicalIdentifier().getQualifiedName() : null;
  }

  @Override
  public String getCaption() {
    return getTablePhysicalIdentifier() != null ? getTablePhysicalIdentifier().getCaption() : null;
  }

  @Override
  public String getDatabaseName() {
    // An empty Optional database or schema name is turned into null.
    return getTablePhysicalIdentifier() != null ? getTablePhysicalIdentifier().getDatabaseName().orElse(null) : null;
  }

  @Override
  public String getSchemaName() {
    return getTablePhysicalIdentifier() != null ? getTablePhysicalIdentifier().getSchemaName().orElse(null) : null;
  }

  // Extract related fields
  @Override
  public Boolean getHasExtracts() {
      return m_pconnTable.isExtractEnabled();
  }

  public OffsetDateTime getExtractIncrementedTime() {
      return null;
  }

  @Override
  public OffsetDateTime getExtractRefreshedTime() {
      // Unlike created and modified times, a missing refresh time is allowed and gives null.
      if (m_pconnTable.getExtractsRefreshedAt() == null) {
          return null;
      }
    return m_pconnTable.getExtractsRefreshedAt().toInstant().atOffset(ZoneOffset.UTC);
  }

  public Boolean getHasIncrementalExtract() {
    return false;
  }
}
