/*
 * Maps every exported site row to the single target site by writing that site's URL namespace into
 * the mapping table.
 */
package com.elverel.domain.export;

import com.google.common.collect.Lists;
import com.elverel.domain.site.ISite;

import java.util.List;

/**
 * Import mapper for a Site
 */
class SiteMapper extends SingleStringColumnMapper {

    /**
     * Passed to the base mapper to disallow many-to-one mappings.
     */
    private static final boolean ALLOW_MANY_TO_ONE = false;

    private final String m_targetSiteUrlNamespace;

    public SiteMapper(final ISite site) {
        // Maps the url_namespace column of the sites table, keyed by id.
        super("sites", "url_namespace", "id", ALLOW_MANY_TO_ONE);
        // Only the namespace is kept, so later changes to the ISite object are not seen.
        m_targetSiteUrlNamespace = site.getUrlNamespace();
    }

    @Override
    public String getName() {
        return "SiteMapper";
    }

    @Override
    public List<String> getMappingSql(final String targetSchema) {
        // every source site maps to the single target site
        final String escapedUrlNamespace = m_targetSiteUrlNamespace == null
                ? null : m_targetSiteUrlNamespace.replace("'", "''");
        // Single quotes are doubled for the SQL literal, so a namespace O'Hara is written as
        // 'O''Hara'; no WHERE clause, so every mapping row gets it.
        return Lists.newArrayList(String.format("update %s set %s = '%s'",
                getMappingTableName(),
                super.getTargetColumn(),
                escapedUrlNamespace));
    }
}
