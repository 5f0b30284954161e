package com.elverel.domain.assetanchor;

import com.elverel.domain.assetanchor.models.DatabaseConnectionLookupParams;
import com.elverel.domain.assetanchor.models.DatabaseLookupAsset;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collection;

/**
 * Finds the database and table assets that the connections of a data source refer to.
 */
public interface IAssetAnchorService {
    Collection<DatabaseLookupAsset> lookupDatabaseAndTables(IAuthenticatedUser authenticatedUser, DatabaseConnectionLookupParams request);
}
