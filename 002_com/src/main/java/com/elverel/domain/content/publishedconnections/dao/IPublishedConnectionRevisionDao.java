package com.elverel.domain.content.publishedconnections.dao;

import com.elverel.core.basedao.IBaseSiteSpecificAuthorizableDao;
import com.elverel.domain.PagingParams;
import com.elverel.domain.content.dao.IPublishedResourceVersionDao;
import com.elverel.domain.content.publishedconnections.entity.Revision;
import com.elverel.domain.content.publishedconnections.entity.RevisionExtractResult;
import com.elverel.domain.user.auth.EncryptedAttribute;

import java.time.Instant;
import java.util.List;
import java.util.UUID;

/**
 * Contract for published connection revisions, combining site-specific authorization with the
 * published-resource version contract. findActiveRevisionForPublishedConnection is overloaded on
 * UUID and int. An int argument selects the id form, and a null argument can only match the UUID
 * form. The extract-result listings are paged so callers can walk large result sets page by page.
 */
public interface IPublishedConnectionRevisionDao extends
  IBaseSiteSpecificAuthorizableDao<Revision>,
  IPublishedResourceVersionDao<Revision>
{
  /**
   * Returns the PublishedConnection Revision with the specified LUID
   *
   * @return The PublishedConnection Revision.
   */
  public Revision findByLuid(int siteId, String pcRevLuid);

  /**
   * Looks up a revision by numeric id within a site. The luid lookup is findByLuid, which takes
   * the luid as a String rather than a UUID.
   */
  public Revision findById(int siteId, int Id);

  /**
   * Returns a list of PublishedConnection Revision that is inflight and was created by the specified user.
   * The list may be empty!
   * 
   * @param siteId
   * @param pcLuid
   * @return
   */
  public List<Revision> listInflightRevisionsByPublishedConnectionLuidForUser(int siteId, UUID pcLuid, int userId);

  /**
   * Returns a list of PublishedConnection Revision that is inflight.
   * The list may be empty!
   * 
   * @param siteId
   * @param pcLuid
   * @return
   */
  public List<Revision> listInflightRevisionsByPublishedConnectionLuid(int siteId, UUID pcLuid);

  /**
   * Locates the most recent revision that has data
   * @param siteId
   * @param pcLuid
   * @return Most recent viable revision or null if one not found.
   */
  public Revision findActiveRevisionForPublishedConnection(int siteId,  UUID pcLuid);

  /**
   * Locates the most recent active revision for a published connection
   * @param siteId
   * @param pcId
   * @return
   */
  public Revision findActiveRevisionForPublishedConnection(int siteId,  int pcId);


  /**
   * Generate a cleanup report for all in-flight revisions that have not been updated
   * recently -- therefore we need to clean their state and/or related content.
   * The report may be empty if no such revisions are found.
   *
   * @param timeSinceLastUpdate
   * @return
   */
  public List<Revision> listAllInflightRevisionsNotUpdatedSince(Instant timeSinceLastUpdate);

  /**
   * Lists extract results across all sites, one page at a time.
   */
  List<RevisionExtractResult> listAllExtractResults(PagingParams page);

  /**
   * Site-scoped counterpart of listAllExtractResults, paged in the same way.
   */
  List<RevisionExtractResult> listSiteExtractResults(int site, PagingParams page);

  /**
   * Finds PC revisions with data_encryption_key_id non-compliant with the incoming re-encrypted data.
   *
   * @param siteLimit
   * @param idLimit
   * @return revisions
   */
  List<Revision> findNonMatchingRowsOfAssetKeyID(Integer siteLimit, Integer idLimit);

  /**
   * Updates encrypted data for PC revisions.
   *
   * @param encSideInfo pojo providing data_encryption_key_id, data_encrypted_key
   * @param dashboardData pojo providing encrypted_data
   * @param revId id of PC revision
   * @return boolean true if update was successful
   */
  boolean updateEncryptedAttribute(EncryptedAttribute encSideInfo, EncryptedAttribute dashboardData, Integer revId);
}
