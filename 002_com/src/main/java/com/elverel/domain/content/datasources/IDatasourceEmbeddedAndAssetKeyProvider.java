package com.elverel.domain.content.datasources;

import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.auth.EncryptedAttribute;

/**
 * Retrieves an embedded and asset key for a given user and datasource ID.
 */
public interface IDatasourceEmbeddedAndAssetKeyProvider {

  /**
   * Looks the key up by datasource id rather than from a loaded IDatasource. The key is returned
   * wrapped in EncryptedAttribute.
   */
  EncryptedAttribute getEmbeddedAndAssetKey(IAuthenticatedUser user, int dataSourceId);

}
