/*
 * Narrows the generic published-resource version DAO to datasource versions.
 */
package com.elverel.domain.content.datasources.dao;

import com.elverel.domain.content.dao.IPublishedResourceVersionDao;
import com.elverel.domain.content.datasources.entity.DatasourceVersion;
import com.elverel.sos.interfaces.SosItemIdentifier;

import java.util.List;

public interface IDatasourceVersionDao extends IPublishedResourceVersionDao<DatasourceVersion> {
    /**
     * Re-declares the inherited lookup of version content keys with site info, filtered by version
     * type.
     */
    @Override
    List<SosItemIdentifier> getAllVersionContentKeysByTypeWithSiteInfo(String version_type);
}
