package com.elverel.domain.content.analyticsextensions.dao;

import com.elverel.core.basedao.IBaseDao;
import com.elverel.domain.content.analyticsextensions.entity.AnalyticsExtensionsConnectionConfig;
import com.elverel.domain.user.auth.EncryptedAttribute;

import java.util.List;
import java.util.UUID;

/**
 * Rows of external_service_connections. Lookups and deletes are scoped by site id plus luid; only
 * getConnectionById goes by the sequence id alone.
 */
public interface IAnalyticsExtensionsConnectionConfigDao
extends IBaseDao<AnalyticsExtensionsConnectionConfig>
{
  public UUID addConnection( AnalyticsExtensionsConnectionConfig connectionConfig );
  public List<AnalyticsExtensionsConnectionConfig> getConnectionsBySiteId( Integer siteId );
  public List<AnalyticsExtensionsConnectionConfig> findNonMatchingRowsOfAssetKeyID( Integer siteId, Integer activeAssetKeyID );
  /**
   * New and old values each pair the encrypted password with its asset key id, so text and key
   * move together. The new value comes first, then the old one, then the row id.
   */
  public int updatePassword( EncryptedAttribute passwordAndAssetKey, EncryptedAttribute oldPasswordAndAssetKey, Integer id );
  public AnalyticsExtensionsConnectionConfig getConnection( Integer siteId, UUID luid );
  public AnalyticsExtensionsConnectionConfig getConnectionById( Integer id );
  public void updateConnection( AnalyticsExtensionsConnectionConfig connectionConfig );
  public void deleteConnection( Integer siteId, UUID luid );
}
