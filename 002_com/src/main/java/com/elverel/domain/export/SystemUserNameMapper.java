package com.elverel.domain.export;

import com.elverel.domain.export.util.SQLIdentifierValidator;

import java.util.List;

/**
 * Import Mapper for a System User name
 */
class SystemUserNameMapper extends ColumnMapperWithExclusions {

    private static final boolean ALLOW_MANY_TO_ONE = false;

    private static final String SOURCE_TABLE = "system_users";
    /**
     * Evaluates to "_system_users".
     */
    private static final String SOURCE_TABLE_VIEW = "_" + SOURCE_TABLE;
    private static final String NAME = "name";
    private static final String DOMAIN_NAME = "domain_name";
    private static final String[] SOURCE_COLS = new String[] { NAME, DOMAIN_NAME };

    private static final String EXCLUSIONS_TABLE = "import_mapping_excluded_system_users";
    // EXCLUSION_COLS and SOURCE_COLS must be kept in "sync." "sync" means that the names of the columns must map up in
    // order and that they both point to the name of the user and their domain, respectively
    private static final String[] EXCLUSION_COLS = new String[] {"user_name", "domain_name"};

    private static final String SITE_SAML_USERS_TABLE = "site_saml_users";
    private static final String SITES_TABLE = "sites";

    public SystemUserNameMapper() {
        super(
            SOURCE_TABLE, SOURCE_TABLE_VIEW, SOURCE_COLS,
            EXCLUSIONS_TABLE, EXCLUSION_COLS,
            "id", ALLOW_MANY_TO_ONE);

        // User names are matched without regard to case.
        setCaseSensitiveMapping(false);
    }

    @Override
    public String getName() {
        return "SystemUserNameMapper";
    }

    @Override
    public List<String> getMappingSql(final String targetSchema) {
        //get all normal mapping logic
        final List<String> inheritedMappingSql = super.getMappingSql(targetSchema);

        //add some extra mapping logic
        final int nameIndex = getSourceColumnsIndex(SOURCE_COLS, NAME);
        // Indices are looked up by name, so SOURCE_COLS may be reordered without changing which
        // column each pass uses.
        final int domainNameIndex = getSourceColumnsIndex(SOURCE_COLS, DOMAIN_NAME);

        // Schema, view and column identifiers are validated and quoted before being formatted into
        // the SQL.
        final String cleanTargetSchema = SQLIdentifierValidator.validateAndQuote(targetSchema);
        final String cleanMappedTableDataView = SQLIdentifierValidator.validateAndQuote(m_mappedTableDataView);
        final String mappedNameColumn = SQLIdentifierValidator.validateAndQuote(m_mappedColumns.get(nameIndex));
        final String sourceNameColumn = SQLIdentifierValidator.validateAndQuote(m_sourceColumns.get(nameIndex));
        final String targetNameColumn = SQLIdentifierValidator.validateAndQuote(m_targetColumns.get(nameIndex));
        final String mappedDomainNameColumn = SQLIdentifierValidator.validateAndQuote(m_mappedColumns.get(domainNameIndex));
        final String targetDomainNameColumn = SQLIdentifierValidator.validateAndQuote(m_targetColumns.get(domainNameIndex));

        // Aliases: map is the mapping table being updated, submap a second reference to it, and
        // sysUserView the target schema's user view.
        final String mapString = "map";
        final String subMapString = "submap";
        final String sysUserView = "sysUserView";
        //username mapping pass
        // Updates mappings for entries that are still ??? from our first mapping pass
        final String usernamePass =
            String.format(
                "UPDATE %s %s "
                + "SET %s = ("

                + "   ("
                + "COALESCE((SELECT %s.%s " +
                                " FROM %s.%s %s, %s %s " +
                                " WHERE %s.%s = %s.%s AND %s.%s = %s.%s " +
                                " GROUP BY %s.%s " +
                                "  HAVING COUNT(%s.%s) = 1), '???')))" +
                " WHERE %s = '???'",

                m_mappingTable, mapString,
                targetNameColumn,
                sysUserView, mappedNameColumn, cleanTargetSchema, cleanMappedTableDataView, sysUserView, m_mappingTable, subMapString,
                mapString, sourceNameColumn,
                sysUserView, mappedNameColumn, subMapString, sourceNameColumn,
                mapString, sourceNameColumn,
                sysUserView, mappedNameColumn, sysUserView, mappedNameColumn,
                targetNameColumn);

        //This is the domain name mapping pass. this script only sets the domain name if username was
        //successfully mapped to a target site (i.e. '???' is not the username) and the domain is still '???'
        final String domainNamePass =
            String.format(
                "UPDATE %s %s " +
                "SET %s = (  " +
                " (SELECT %s.%s " +
                 " FROM %s.%s %s " +
                 "  WHERE %s.%s = %s.%s " +
                 ")) " +
                "WHERE %s != '???' AND %s = '???'",

                m_mappingTable, mapString,
                targetDomainNameColumn,
                sysUserView, mappedDomainNameColumn,
                cleanTargetSchema, cleanMappedTableDataView, sysUserView,
                mapString, targetNameColumn,
                sysUserView, mappedNameColumn,
                targetNameColumn,
                targetDomainNameColumn);

        // The username pass must run first, because the domain pass only fills rows whose name is
        // no longer '???'. The username pass takes a target name only when exactly one view row
        // and one mapping row share the source name. For example, a name held by two users in
        // different domains makes COUNT 2, and COALESCE keeps '???'. The domain pass then copies
        // the domain of the view user whose name equals the mapped name.
        inheritedMappingSql.add(usernamePass);
        inheritedMappingSql.add(domainNamePass);

        return inheritedMappingSql;
    }

    @Override
    public List<String> getValidationSql(final String targetSchema, final String targetSiteUrlNamespace) {
        final List<String> validationSql = super.getValidationSql(targetSchema, targetSiteUrlNamespace);
        // Appended after the inherited checks.
        validationSql.add(siteSamlValidation(targetSiteUrlNamespace));
        return validationSql;
    }

    /**
     * Records an error for each mapped user who is a site SAML user on a site other than the target site
     */
    protected String siteSamlValidation(final String targetSiteUrlNamespace) {
        final StringBuilder entityEquivalenceCheckSQL = new StringBuilder();
        // Each selected message becomes one row in the errors table. No conflicts means no rows
        // are inserted.
        entityEquivalenceCheckSQL.append("insert into ").append(m_errorsTable).append(" (message) (");

        entityEquivalenceCheckSQL.append(findSiteSamlUserOnAnotherSite(targetSiteUrlNamespace));
        entityEquivalenceCheckSQL.append(")");
        return entityEquivalenceCheckSQL.toString();
    }

    // selects an error message for each mapped user who is a site SAML user on another site
    private String findSiteSamlUserOnAnotherSite(final String targetSiteUrlNamespace) {
        String sql;
        final int nameIndex = getSourceColumnsIndex(SOURCE_COLS, NAME);
        final String targetNameColumn = SQLIdentifierValidator.validateAndQuote(m_targetColumns.get(nameIndex));
        // Quotes are doubled the same way as in SiteMapper so the namespace can sit inside a SQL
        // literal.
        final String escapedUrlNamespace = targetSiteUrlNamespace == null
                ? null : targetSiteUrlNamespace.replace("'", "''");
        final String baseSql =
                "SELECT 'Site SAML SSO user can only belong to one site: ' || %s.%s" +
                "FROM %s, %s, %s " +
                "WHERE %s.%s = %s.user_name AND %s.luid = %s.site_luid AND %s.url_namespace != '%s'";

        // Matches a mapped target name to site_saml_users.user_name. It joins that row's site_luid
        // to sites.luid and keeps sites whose namespace differs from the target.
        sql = String.format(baseSql,
                             m_mappingTable, targetNameColumn,
                             m_mappingTable, SITE_SAML_USERS_TABLE, SITES_TABLE,
                             m_mappingTable, targetNameColumn, SITE_SAML_USERS_TABLE, SITES_TABLE, SITE_SAML_USERS_TABLE, SITES_TABLE, escapedUrlNamespace);

        return sql;
    }
}
