/*
 * Turns public sort, filter, permission and favorites parameters into Solr query parameters,
 * mostly filter queries (fq) and sort clauses added to a SolrQuery the caller supplies. The main
 * path starts in addFilterParams. It handles virtual fields such as containerType, flowId,
 * isFavorite, excludeGuest, language, ownerName and the site-role fields itself, and resolves
 * every other field through CoreProperties before passing it to addFilterClause, which picks a
 * builder by operator. Values are escaped and quoted by append, and date bounds are widened to
 * cover a whole second by lowerBoundDate and upperBoundDate. Restrictions that span indexes, such
 * as favorites and accessible sites, are written as nested join queries. All state lives in the
 * query and parameter objects passed in; the helper itself holds only constants and a logger.
 */
package com.elverel.domain.solr;

import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.elverel.domain.FilterClause;
import com.elverel.domain.FilterParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.containerservice.ContainerType;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.dataconnections.IDataConnection;
import com.elverel.domain.exceptions.SearchServiceClientException;
import com.elverel.domain.shared.SharedParameterValidator;
import com.elverel.domain.solr.content.datasources.schema.UnifiedDatasourceDocumentFields;
import com.elverel.domain.solr.content.projects.schema.ProjectDocumentFields;
import com.elverel.domain.solr.content.workbooks.schema.WorkbookDocumentFields;
import com.elverel.domain.solr.core.CoreProperties;
import com.elverel.domain.solr.exceptions.errorcodes.SolrErrorCode;
import com.elverel.domain.solr.schema.ContentDocumentFields;
import com.elverel.domain.solr.schema.DocumentFieldProperty;
import com.elverel.domain.solr.schema.DocumentFieldType;
import com.elverel.domain.solr.site.SolrSiteRole;
import com.elverel.domain.solr.site.schema.SiteDocumentFields;
import com.elverel.domain.solr.user.core.GroupCoreProperties;
import com.elverel.domain.solr.user.core.SystemUserCoreProperties;
import com.elverel.domain.solr.user.core.UserCoreProperties;
import com.elverel.domain.solr.user.schema.PrincipalDocumentFields;
import com.elverel.domain.solr.user.schema.UserDocumentFields;
import com.elverel.domain.user.SiteRole;
import com.elverel.domain.user.SystemUserId;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauStatusCode;
import com.elverel.solr.Core;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.util.ClientUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helper class for sort order and filter parameter clauses
 */
public class SortAndFilterHelper {
    // 'IN' filter clauses are converted to the form
    // title:("term1" OR "term2" OR ...)
    // so the number of values in a single 'IN' clause is limited.

    private static final int MAX_IN_CLAUSE_VALUES = 1000;

    /**
     * Virtual filter field names that addFilterParams handles itself and then skips with continue,
     * so none of them needs a schema property on the core.
     */
    private static final String CONTAINER_TYPE = "containerType";
    static final String EXCLUDE_GUEST = "excludeGuest";
    private static final String FLOW_ID = "flowId";
    private static final String IS_FAVORITE = "isFavorite";
    static final String LANGUAGE = "language";

    // Virtual field used for 'matches' filters on the owner's name
    private static final String OWNER_NAME = "ownerName";

    private static final Logger LOGGER = LoggerFactory.getLogger(SortAndFilterHelper.class);

    /**
     * Hides the local "_system" account from user and system-user searches. The negated clause
     * removes only documents where domain_name is local and name is _system at the same time, so
     * other local users and other accounts named _system stay visible. Every other core returns
     * before addFilterQuery and gets no extra filter.
     */
    static void addHiddenDocumentsClause(final SolrQuery query, final Core core) {
        String filterQuery;
        switch (core) {
            case USER:
            case SYSTEM_USER:
                filterQuery = "-(+domain_name:\"local\" +name:\"_system\")";
                break;
            default:
                return;
        }
        query.addFilterQuery(filterQuery);
    }

    /**
     * Adds -(<site role field>:"Guest") so users with the Guest site role are dropped.
     * addFilterParams calls it only when the excludeGuest value parses as true.
     */
    private static void addGuestExclusionClause(final SolrQuery query, final Core core) {
        // Guest exclusion is only supported on the user core.
        if (core != Core.USER) {
            // On any other core the excludeGuest request is rejected, not silently ignored.
            throw new SearchServiceClientException(TableauStatusCode.INVALID_ARGUMENT, new TableauErrorCode(-332145175), SolrErrorCode.SOLR_INVALID_REQUEST,
                                                   "Excluding guest filter '" + EXCLUDE_GUEST + "' not supported for core " + core.name());
        }

        query.addFilterQuery(String.format("-(%s:\"Guest\")", UserDocumentFields.SITE_ROLE.getName()));
    }

    /**
     * Restricts principals to the requested language or to documents tagged language:all; for
     * example, value en gives (language:en OR language:all). The value is escaped but not quoted.
     * Only the four user, group and principal cores accept this filter; every other core throws.
     */
    private static void addLanguageFilterClause(final SolrQuery query, final Core core, final String value) {
        switch (core) {
            case USER:
            case SYSTEM_USER:
            case GROUP:
            case PRINCIPALS:
                query.addFilterQuery(String.format("(language:%s OR language:all)",
                                                   value == null ? null : ClientUtils.escapeQueryChars(value)));
                break;
            default:
                throw new SearchServiceClientException(TableauStatusCode.INVALID_ARGUMENT,
                                                       new TableauErrorCode(396041341),
                                                       SolrErrorCode.SOLR_INVALID_REQUEST,
                                                       "Unsupported filter field '" + LANGUAGE + "' for core " + core.name());
        }
    }

    /**
     * Called for a workbookId filter on the datasource core. It also requires the published flag
     * to be false, so only embedded datasources match. On any other core it adds nothing.
     */
    private static void addEmbeddedDatasourceFilterClause(final SolrQuery query, final Core core) {
        if (core == Core.UNIFIED_DATASOURCE) {
            query.addFilterQuery(UnifiedDatasourceDocumentFields.DATASOURCE_IS_PUBLISHED.getName() + ":" + false);
        }
    }

    /**
     * Adds the fields needed to identify and name the documents of the given core.
     */
    static void addNameFields(final SolrQuery query, final Core core) {
        // Each field is appended to the query's field list (fl). Cores not listed here add
        // nothing, so the returned fields stay as the caller set them.
        switch (core) {
            case PROJECT:
                query.addField(ProjectDocumentFields.ID.getName());
                query.addField(ProjectDocumentFields.NAME.getName());
                break;
            case USER:
                query.addField(UserDocumentFields.ID.getName());
                query.addField(UserDocumentFields.DB_ID.getName());
                query.addField(UserDocumentFields.DOMAIN_NAME.getName());
                query.addField(UserDocumentFields.NAME.getName());
                query.addField(UserDocumentFields.FRIENDLY_NAME.getName());
                query.addField(UserDocumentFields.LUID.getName());
                query.addField(UserDocumentFields.SITE_ID.getName());
                query.addField(UserDocumentFields.SITE_ROLE.getName());
                break;
            case PRINCIPALS:
                query.addField(PrincipalDocumentFields.ID.getName());
                query.addField(PrincipalDocumentFields.DB_ID.getName());
                query.addField(PrincipalDocumentFields.DOMAIN_NAME.getName());
                query.addField(PrincipalDocumentFields.FRIENDLY_NAME.getName());
                query.addField(PrincipalDocumentFields.NAME.getName());
                query.addField(PrincipalDocumentFields.SITE_ID.getName());
                break;
            case SITE:
                query.addField(SiteDocumentFields.ID.getName());
                query.addField(SiteDocumentFields.NAME.getName());
                query.addField(SiteDocumentFields.URL_NAMESPACE.getName());
                break;
            case WORKBOOK:
                query.addField(WorkbookDocumentFields.OWNER_ID.getName());
                break;
            case UNIFIED_DATASOURCE:
                query.addField(UnifiedDatasourceDocumentFields.CONNECTION_TYPE.getName());
                break;
            default:
                break;
        }
    }

    /**
     * Site-scoped cores get site_id:<siteId>; for example, siteId 7 yields site_id:7. Cores that
     * are not site scoped are searched across all sites.
     */
    static void addSiteScope(final SolrQuery query, final CoreProperties core, final int siteId) {
        if (core.isSiteScoped()) {
            query.addFilterQuery("site_id:" + siteId);
        }
    }

    /**
     * Fixed Solr field names used for faceting. getConnectionTypeFacetField instead reads its name
     * from the datasource schema enum.
     */
    static String getProjectIdFacetField() {
        return "project_id";
    }

    static String getParentProjectIdFacetField() {
        return "parent_project_id";
    }

    static String getOwnerIdFacetField() {
        return "owner_id";
    }

    static String getTagFacetField() {
        return "tags";
    }

    static String getConnectionTypeFacetField() {
        return UnifiedDatasourceDocumentFields.CONNECTION_TYPE.getName();
    }

    /**
     * Removes from the caller's clause list the first NOT_IN clause on the public site-role field
     * and returns it, or returns null if there is none. The list is changed in place, so it must
     * be modifiable. A second such clause stays in the list and goes through normal processing.
     * The clause returned is the input getSiteRoleNotInFilterString expects.
     */
    static FilterClause removeSiteRoleNotInFilter(final FilterParams filterParams) {
        for (final Iterator<FilterClause> iter = filterParams.clauses.iterator(); iter.hasNext();) {
            final FilterClause clause = iter.next();
            if (isSiteRoleNotInFilter(clause)) {
                iter.remove();
                return clause;
            }
        }
        return null;
    }

    /**
     * Builds a negated group on the site-role Solr field: values [a, b] become -<field>:(A B),
     * where A and B come from getSolrNameFromSiteRoleName and are separated by single spaces. A
     * null clause yields null, and a clause without a values list falls back to its single value.
     * No double quotes are written, so the result can sit inside the quoted _query_ string built
     * by addAccessibleSitesClause.
     */
    static String getSiteRoleNotInFilterString(final FilterClause clause) {
        if (clause == null) {
            return null;
        }

        final StringBuilder filterString = new StringBuilder();
        filterString.append('-');
        filterString.append(UserDocumentFields.SITE_ROLE.getName());
        filterString.append(":(");
        // first holds back the separator before the first name, so the group never starts with a
        // space.
        boolean first = true;
        final List<String> siteRoleNames = clause.values != null ? clause.values : Collections.singletonList(clause.value);
        for (final String siteRoleName : siteRoleNames) {
            if (!first) {
                filterString.append(' ');
            }
            final String solrName = getSolrNameFromSiteRoleName(siteRoleName);
            filterString.append(solrName);
            first = false;
        }
        filterString.append(')');
        return filterString.toString();
    }

    /**
     * Only NOT_IN on the plain site-role field qualifies; NOT_IN on the maximum or minimum site
     * role goes through addSiteRoleClause instead.
     */
    private static boolean isSiteRoleNotInFilter(final FilterClause clause) {
        return FilterClause.Operator.NOT_IN.equals(clause.operator) &&
               PublicField.SITE_ROLE.getName().equals(clause.fieldShortName);
    }

    /**
     * Adds a clause to sort the results of the search query
     */
    static void addSortOrderClauses(final CoreProperties coreProperties,
                                    final SolrQuery query,
                                    final List<SortOrderClause> sortOrderClauses,
                                    final ISolrReader.UserParams userParams) {
        final Core core = coreProperties.getSolrCore();
        // A null list adds no sorting at all, not even the id tiebreaker, while an empty list
        // still gets the tiebreaker.
        if (sortOrderClauses == null) {
            return;
        }

        // Validation runs before any sort is added, so a list the validator rejects leaves the
        // query's sort untouched.
        SharedParameterValidator.validateSortOrderClauses(sortOrderClauses);

        for (final SortOrderClause sortOrderClause : sortOrderClauses) {
            final String name = sortOrderClause.fieldShortName;

            // Public names are resolved for this core. An unknown name throws, but sorts from
            // earlier clauses have already been added to the query by then.
            final DocumentFieldProperty property = coreProperties.getByPublicName(name);
            if (property == null) {
                throw new SearchServiceClientException(TableauStatusCode.INVALID_ARGUMENT, new TableauErrorCode(1292710583), SolrErrorCode.SOLR_UNSUPPORTED_ATTRIBUTE,
                                                       "Unknown order field: " + name);
            }

            final String solrName = property.getSolrName();
            final boolean isMultilingual = property.isMultilingual();

            // Extract refresh dates are sorted through the custom
            // sortUnifiedDatasourceExtractRefreshDates function rather than the raw field. This
            // check comes before the multilingual one, so it takes priority when both apply.
            if (UnifiedDatasourceDocumentFields.EXTRACT_UPDATED_AT.getName().equals(solrName)) {
                query.addSort(new SolrQuery.SortClause(String.format("sortUnifiedDatasourceExtractRefreshDates(%s)", solrName), sortOrderClause.ascending ? SolrQuery.ORDER.asc : SolrQuery.ORDER.desc));
            } else if (isMultilingual) {
                // Multilingual sort fields work only on the datasource core. For example, field f
                // with language en gives sortUnifiedDatasource(f, "en"). On every other core a
                // multilingual sort field is rejected.
                if (core == Core.UNIFIED_DATASOURCE) {
                    // sortUnifiedDatasource(%s, \"%s\") is custom solr sort function that sorts the multilingual fieldname on the language param
                    query.addSort(new SolrQuery.SortClause(String.format("sortUnifiedDatasource(%s, \"%s\")", solrName, userParams.language), sortOrderClause.ascending ? SolrQuery.ORDER.asc : SolrQuery.ORDER.desc));
                } else {
                    throw new SearchServiceClientException(TableauStatusCode.INVALID_ARGUMENT, new TableauErrorCode(-1737582243), SolrErrorCode.SOLR_INVALID_REQUEST,
                                                           "Unknown multilingual field: " + name + " on core " + core);
                }
            } else {
                // A non-multilingual field that does not require special handling
                query.addSort(solrName, sortOrderClause.ascending ? SolrQuery.ORDER.asc : SolrQuery.ORDER.desc);
            }
        }

        // Stabilize the sort with an id after the custom sorts.
        query.addSort("id", SolrQuery.ORDER.asc);
    }

    /**
     * Adds a clause to filter the results of the search query.
     */
    static void addFilterParams(final CoreProperties coreProperties,
                                final SolrQuery query,
                                final FilterParams filterParams,
                                final ISolrReader.UserParams userParams,
                                final boolean matchNameOnly) {
        // A null FilterParams adds nothing. Clauses are logged at debug level before validation,
        // so the log shows the filters even for requests that are then rejected.
        if (filterParams == null) {
            return;
        }

        LOGGER.debug("adding filters to query:");
        filterParams.clauses.forEach(c -> {LOGGER.debug(c.toString());});

        final Core core = coreProperties.getSolrCore();
        // operatorAnd false means the caller asked for OR-combined clauses, and that is refused.
        // Each clause becomes its own fq, and Solr intersects filter queries, so only AND can be
        // expressed.
        if (filterParams.operatorAnd == false) {
            // Only AND-combined filter clauses are supported.
            throw new SearchServiceClientException(TableauStatusCode.INVALID_ARGUMENT, new TableauErrorCode(1036661860), SolrErrorCode.SOLR_INVALID_REQUEST,
                                                   "Unsupported operator in filter");
        }

        SharedParameterValidator.validateFilterParams(filterParams);

        // Tracks the field-less 'matches' clause. With matchNameOnly off it sets q through
        // setQuery, and a second clause would replace the first, so only one is allowed.
        boolean matchesClauseExists = false;
        for (final FilterClause filterClause : filterParams.clauses) {
            if (filterClause.operator == FilterClause.Operator.MATCHES) {
                if (StringUtils.isEmpty(filterClause.fieldShortName)) {
                    if (matchesClauseExists) {
                        throw new SearchServiceClientException(TableauStatusCode.INVALID_ARGUMENT, new TableauErrorCode(1224429762), SolrErrorCode.SOLR_INVALID_REQUEST,
                                                               "There can be at most 1 'matches' filter clause without a fieldname.");
                    }
                    // The clause counts even when its value is empty; in that case nothing is
                    // added and any q already on the query stays as it is.
                    matchesClauseExists = true;

                    if (!StringUtils.isEmpty(filterClause.value)) {
                        addFullStringMatchesClause(core, query, filterClause.value, matchNameOnly, userParams);
                    }

                    continue;
                } else if (OWNER_NAME.equals(filterClause.fieldShortName)) {
                    // ownerName is treated as virtual only with MATCHES. With any other operator
                    // it falls through to the ordinary property lookup below.
                    addOwnerMatchesFilterClause(query, filterClause.value);
                    continue;
                }
            }
            // containerType accepts only EQUALS. addContainerTypeFilter maps the value and throws
            // on values it does not know.
            if (CONTAINER_TYPE.equals(filterClause.fieldShortName)) {
                if (filterClause.operator != FilterClause.Operator.EQUALS) {
                    throw new SearchServiceClientException(TableauStatusCode.INVALID_ARGUMENT, new TableauErrorCode(1270123367), SolrErrorCode.SOLR_INVALID_REQUEST,
                                                           String.format("Invalid operator %s for filter field: %s", filterClause.operator, filterClause.fieldShortName));
                }
                addContainerTypeFilter(query, filterClause.value);
                continue;
            }
            // flowId is honored only on the datasource core. On other cores it is dropped without
            // any schema lookup or error.
            if (FLOW_ID.equals(filterClause.fieldShortName)) {
                if (core == Core.UNIFIED_DATASOURCE) {
                    addFlowIdFilter(query, filterClause, coreProperties);
                }
                continue;
            }
            // Only a value that Boolean.parseBoolean reads as true restricts results to the user's
            // favorites. false, or any other text, adds nothing.
            if (IS_FAVORITE.equals(filterClause.fieldShortName)) {
                if (filterClause.operator != FilterClause.Operator.EQUALS) {
                    throw new SearchServiceClientException(TableauStatusCode.INVALID_ARGUMENT, new TableauErrorCode(509888662), SolrErrorCode.SOLR_INVALID_REQUEST,
                                                           "Invalid operator " + filterClause.operator + " for filter field: " + filterClause.fieldShortName);
                }
                if (Boolean.parseBoolean(filterClause.value)) {
                    addFavoriteClause(query, core, userParams);
                }
                continue;
            }

            // Same contract as isFavorite: EQUALS only, and only a true value adds the guest
            // exclusion.
            if (EXCLUDE_GUEST.equals(filterClause.fieldShortName)) {
                if (filterClause.operator != FilterClause.Operator.EQUALS) {
                    throw new SearchServiceClientException(TableauStatusCode.INVALID_ARGUMENT, new TableauErrorCode(723226420), SolrErrorCode.SOLR_INVALID_REQUEST,
                            "Invalid operator " + filterClause.operator + " for filter field: " + filterClause.fieldShortName);
                }
                if (Boolean.parseBoolean(filterClause.value)) {
                    addGuestExclusionClause(query, core);
                }
                continue;
            }

            // language must use EQUALS. addLanguageFilterClause checks the core and escapes the
            // value.
            if (LANGUAGE.equals(filterClause.fieldShortName)) {
                if (filterClause.operator != FilterClause.Operator.EQUALS) {
                    throw new SearchServiceClientException(TableauStatusCode.INVALID_ARGUMENT, new TableauErrorCode(1166719470), SolrErrorCode.SOLR_INVALID_REQUEST,
                            "Invalid operator " + filterClause.operator + " for filter field: " + filterClause.fieldShortName);
                }
                addLanguageFilterClause(query, core, filterClause.value);
                continue;
            }

            // Detect userSiteRole filters specifically
            // so we can transform to solr values.
            if(isSiteRoleFilterClause(filterClause)) {
                // Site-role, maximum-site-role and minimum-site-role filters skip the per-core
                // lookup. Each maps to a fixed property, and its values are translated to Solr
                // names first.
                addSiteRoleClause(query, filterClause, userParams);
                continue;
            }

            // A workbook id filter on the datasource core only targets embedded datasources
            if(PublicField.WORKBOOK_ID.getName().equals(filterClause.fieldShortName) && core == Core.UNIFIED_DATASOURCE) {
                // Adds the unpublished requirement without a continue, so the workbookId clause
                // itself is still built below from the core's property.
                addEmbeddedDatasourceFilterClause(query, core);
            }

            // An IN clause with a null values list is skipped entirely. An empty or all-blank list
            // later becomes id:0 and matches nothing. More than MAX_IN_CLAUSE_VALUES values are
            // rejected: 1000 ids pass, 1001 throw.
            if (filterClause.operator == FilterClause.Operator.IN) {
                if (filterClause.values == null) {
                    continue;
                }
                if (filterClause.values.size() > MAX_IN_CLAUSE_VALUES) {
                    throw new SearchServiceClientException(TableauStatusCode.INVALID_ARGUMENT, new TableauErrorCode(725965197), SolrErrorCode.SOLR_INVALID_REQUEST,
                                                           "There can be at most " + MAX_IN_CLAUSE_VALUES + " values in an IN filter clause");
                }
            }

            final String publicName = filterClause.fieldShortName;

            // Ordinary fields must map to a property of this core. On a miss, every public and
            // Solr name the core knows is logged at debug level before the request is rejected.
            final DocumentFieldProperty property = coreProperties.getByPublicName(publicName);
            if (property == null) {
                LOGGER.debug("available fields: ");
                coreProperties.getAllProperties().stream().forEach(x -> LOGGER.debug(x.getPublicName() + ", " + x.getSolrName()));
                throw new SearchServiceClientException(TableauStatusCode.INVALID_ARGUMENT, new TableauErrorCode(759073706),
                                                       SolrErrorCode.SOLR_UNSUPPORTED_ATTRIBUTE, "Core " + core.name() + " does not support filter field: " + publicName);
            }

            // Each ordinary clause becomes its own fq, which is how the clauses end up combined
            // with AND.
            addFilterClause(query, property, filterClause, userParams);
        }
    }

    /**
     * Maps a containerType value, compared case-insensitively, to a filter. Flow and Datasource
     * are expressed through the parent-type field; personal-space and project values filter the
     * content container-type field. Any other value, including null (equalsIgnoreCase returns
     * false for it), throws.
     */
    private static void addContainerTypeFilter(SolrQuery solrQuery, String containerType) {
        List<String> unifiedDatasourceParentTypes = new ArrayList<>();

        // A Flow container type matches datasources whose parent is a flow.
        // A Datasource container type matches datasources whose parent is
        // either a datasource or a workbook.
        // Other container types are matched against the container type field.

        if (IDataConnection.OwnerType.Flow.getStrIdentifier().equalsIgnoreCase(containerType)) {
            // parent type "Flow"
            unifiedDatasourceParentTypes.add(append(true, IDataConnection.OwnerType.Flow.getStrIdentifier()));
            // With a single target this yields <parent type field>:("<Flow identifier>"), the
            // identifier escaped and quoted by append.
            final String solrFieldName = UnifiedDatasourceDocumentFields.PARENT_TYPE.getName();
            final String targetValues =  String.join(" OR ", unifiedDatasourceParentTypes);
            solrQuery.addFilterQuery(String.format("%s:(%s)", solrFieldName, targetValues));

        } else if(IDataConnection.OwnerType.Datasource.getStrIdentifier().equalsIgnoreCase(containerType)) {
            // parent type "Datasource" OR "Workbook"
            unifiedDatasourceParentTypes.add(append(true, IDataConnection.OwnerType.Datasource.getStrIdentifier()));
            // Both identifiers are joined with OR, giving <field>:("D" OR "W") for identifiers D
            // and W, so datasources under either kind of parent match.
            unifiedDatasourceParentTypes.add(append(true, IDataConnection.OwnerType.Workbook.getStrIdentifier()));
            final String solrFieldName = UnifiedDatasourceDocumentFields.PARENT_TYPE.getName();
            final String targetValues =  String.join(" OR ", unifiedDatasourceParentTypes);
            solrQuery.addFilterQuery(String.format("%s:(%s)", solrFieldName, targetValues));

        } else if (ContainerType.PERSONAL_SPACE.name().equalsIgnoreCase(containerType) || ContainerType.PROJECT.getDbName().equalsIgnoreCase(containerType)) {
            // The value is written inside the quotes exactly as the caller gave it, in the
            // caller's case, not in the constant's spelling.
            solrQuery.addFilterQuery(String.format("%s:\"%s\"", ContentDocumentFields.CONTAINER_TYPE.getName(), containerType));
        } else {
            throw new SearchServiceClientException(TableauStatusCode.INVALID_ARGUMENT,
                new TableauErrorCode(-1485550345),
                SolrErrorCode.SOLR_INVALID_REQUEST,
                String.format("Invalid value for %s parameter: %s", CONTAINER_TYPE, containerType));
        }
    }

    /**
     * flowId becomes a filter on the parent-id property plus a parent-type Flow filter, so it
     * selects datasources whose parent is that flow. MATCHES is rejected first, which is what
     * allows userParams to be passed as null: only the MATCHES builder reads it.
     */
    private static void addFlowIdFilter(SolrQuery solrQuery, FilterClause filterClause, CoreProperties properties) {
        if (filterClause.operator == FilterClause.Operator.MATCHES) {
            throw new SearchServiceClientException(TableauStatusCode.INVALID_ARGUMENT, new TableauErrorCode(-1271975797), SolrErrorCode.SOLR_INVALID_REQUEST,
                String.format("Invalid operator %s for filter field: %s", filterClause.operator, filterClause.fieldShortName));
        }

        addFilterClause(solrQuery, properties.getByPublicField(PublicField.PARENT_ID), filterClause, null);

        addContainerTypeFilter(solrQuery, IDataConnection.OwnerType.Flow.getStrIdentifier());
    }

    /**
     * Restricts results to documents whose owner_id equals userId. The trailing space from
     * constructOwnerFilterQuery has no effect in a standalone fq.
     */
    static void addOwnerFilter(final SolrQuery query, final int userId) {
        query.addFilterQuery(constructOwnerFilterQuery(Integer.toString(userId)));
    }

    /**
     * Mapped to the fq param.
     */
    static void addPermissionsClause(final SolrQuery query, final Core core, final ISolrReader.UserParams userParams) {
        // Site administrators and system administrators may view
        // all content. No need to filter by permissions.
        if (userParams.isSystemAdmin || userParams.isSiteAdmin) {
            return;
        }

        // These cores don't perform any permissions filtering.
        if (Core.USER == core || Core.GROUP == core || Core.SYSTEM_USER == core ||
                Core.FAVORITE == core || Core.SITE == core || Core.PRINCIPALS == core) {
            return;
        }

        // Non-admin searches on cores with permission filtering need at least one group id. A null
        // or empty list throws IllegalArgumentException rather than producing an empty group.
        if (userParams.groupIds == null || userParams.groupIds.size() == 0) {
            throw new IllegalArgumentException("groupIds");
        }

        final String userId = Integer.toString(userParams.userId);
        // Group ids are joined into one OR group that the leader and explicit-permission terms
        // both reuse; for example, [3, 8] becomes (3 OR 8).
        final String groupIds = "(" + Joiner.on(" OR ").join(userParams.groupIds) + ")";

        String filterQuery;
        // Projects omit the project-owner term; content and every other core use the same four-way
        // OR. Each fragment ends in a space, so joining with "OR " gives, for userId 5, owner_id:5
        // OR project_owner_id:5 OR (...) OR (...).
        if (core == Core.PROJECT) {
            filterQuery = constructOwnerFilterQuery(userId) +
                          "OR " + constructProjectLeaderFilterQuery(userId, groupIds) +
                          "OR " + constructExplicitPermissionsFilterQuery(userId, groupIds);
        } else if (core == Core.CONTENT) {
            filterQuery = constructOwnerFilterQuery(userId) +
                          "OR " + constructProjectOwnerFilterQuery(userId) +
                          "OR " + constructProjectLeaderFilterQuery(userId, groupIds) +
                          "OR " + constructExplicitPermissionsFilterQuery(userId, groupIds);
        } else {
            filterQuery = constructOwnerFilterQuery(userId) +
                          "OR " + constructProjectOwnerFilterQuery(userId) +
                          "OR " + constructProjectLeaderFilterQuery(userId, groupIds) +
                          "OR " + constructExplicitPermissionsFilterQuery(userId, groupIds);
        }
        query.addFilterQuery(filterQuery);
    }

    /**
     * Filters Sites on SiteCore to those the given user has a site membership for.
     */
    static void addAccessibleSitesClause(final SolrQuery query, final SystemUserId systemUserId, final String siteRoleFilter) {
        // The whole join sits inside one quoted _query_ string, so siteRoleFilter must not contain
        // unescaped double quotes. The system user id is appended in its string form.
        final StringBuilder filterQuery = new StringBuilder();

        // Join the user core onto the sites core by site id, restricted to
        // the given system user. Finally, apply any given site role filtering.
        filterQuery.append("_query_:\"{!join fromIndex=user toIndex=sites from=site_id to=id} ")
                   .append("system_user_id:").append(systemUserId);
        // && puts the site-role condition inside the same join subquery. It therefore filters the
        // user documents being joined, not the site documents directly.
        if (siteRoleFilter != null) {
            filterQuery.append(" && ").append(siteRoleFilter);
        }
        filterQuery.append('"');

        query.addFilterQuery(filterQuery.toString());
    }

    /**
     * Creates a 'projectId IN (1, 2, ...)' filter param
     */
    static FilterParams createProjectIdsFilterParams(final Collection<Integer> projectIds) {
        // Uses the public field name projectId; addFilterParams later resolves it to a Solr field
        // for the target core.
        return createProjectIdsFilterParams(projectIds, "projectId");
    }

    /**
     * Creates a 'parentProjectId IN (1, 2, ...)' filter param
     */
    static FilterParams createParentProjectIdsFilterParams(final Collection<Integer> projectIds) {
        // Same as the projectId variant but on the public field parentProjectId.
        return createProjectIdsFilterParams(projectIds, "parentProjectId");
    }

    private static FilterParams createProjectIdsFilterParams(final Collection<Integer> projectIds, final String fieldShortName) {
        // Ids are converted to strings because FilterClause values are strings, and a null element
        // fails when it is unboxed. An empty collection produces an IN clause that later becomes
        // id:0.
        final List<String> ids = projectIds.stream().map(id -> Integer.toString(id)).collect(Collectors.toList());

        final FilterClause filterClause = new FilterClause(fieldShortName, FilterClause.Operator.IN, ids);
        final List<FilterClause> filterClauses = Lists.newArrayList(filterClause);

        // true selects AND combination, the only mode addFilterParams accepts.
        return new FilterParams(true, filterClauses);
    }

    /**
     * On the datasource core, appends an isPublished EQUALS true clause to fp, creating an
     * AND-combined FilterParams when fp is null. The passed object is changed in place, so its
     * clause list must be modifiable. Other cores get fp back unchanged, possibly null.
     */
    static FilterParams createDatasourceIsPublishedFilterParams(final Core core, FilterParams fp) {
        if (core == Core.UNIFIED_DATASOURCE) {
            final FilterClause filterClause = new FilterClause(PublicField.IS_PUBLISHED.getName(), FilterClause.Operator.EQUALS, "true");
            if (fp == null) {
                final List<FilterClause> filterClauses = new ArrayList<>();
                fp = new FilterParams(true, filterClauses);
            }
            fp.clauses.add(filterClause);
        }
        return fp;
    }

    /**
     * A Full Text Search Filter Clause that sets the parsed input as the main query.
     * If matchNameOnly is used, only a simple filter clause (fq) on the name fields is added.
     */
    private static void addFullStringMatchesClause(final Core core, final SolrQuery query, String input, final boolean matchNameOnly, final ISolrReader.UserParams userParams) {
        // Full-text mode: the parsed string becomes q with AND as the default operator, so every
        // term must match. On the datasource core, setDefaultField also decides which fields
        // unfielded terms search.
        if (!matchNameOnly) {
            final String parsedQuery = SearchStringParser.parse(core, input);

            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug(String.format("Query String from client [%s] after parsing [%s].", input, parsedQuery));
            }

            setDefaultField(core, query, userParams);

            // query.q
            query.setParam("q.op", "AND");

            query.setQuery(parsedQuery);

        } else {
            // Match Name support
            if (core == Core.USER) {
                // Name-only mode adds an fq and leaves q alone. User searches use the non-exact
                // transform and match on either friendly_name_search or name_search.
                input = SearchStringParser.transform(false, input);
                query.addFilterQuery(
                        process("friendly_name_search", input) + " OR " +
                        process("name_search", input)
                );
            } else {
                // Every other core passes true to the transform. The datasource core searches the
                // connection-type display name in the user's language; all remaining cores search
                // name_search.
                input = SearchStringParser.transform(true, input);  // Note: User uses different exact match syntax
                if (core == Core.UNIFIED_DATASOURCE) {
                    final String fieldName = DocumentCreatorCommon.createMultilingualFieldName(UnifiedDatasourceDocumentFields.CONNECTION_TYPE_DISPLAY_NAME.getName(), userParams.language);
                    query.addFilterQuery(process(fieldName, input));
                } else {
                    query.addFilterQuery(process("name_search", input));
                }
            }
        }
    }

    /**
     * A blank owner name adds nothing. Otherwise the transformed input is matched against
     * owner_name_search.
     */
    private static void addOwnerMatchesFilterClause(final SolrQuery query, String input) {
        if (!StringUtils.isEmpty(input)) {
            input = SearchStringParser.transform(false, input);
            query.addFilterQuery(process("owner_name_search", input));
        }
    }

    /**
     * Wraps input that has already been transformed, without escaping it further; for example,
     * field name_search with input foo gives (name_search:(foo)).
     */
    private static String process(final String field, final String input) {
        return "(" + field + ":(" + input + "))";
    }

    /**
     * Picks a builder by operator; each builder returns a query string or null. The comparison
     * builders receive the still-null filterQuery as their fallback and return it unchanged when
     * the value is blank. HAS is built exactly like EQUALS, and any operator without a case,
     * NOT_IN among them, adds no filter.
     */
    private static void addFilterClause(final SolrQuery query, final DocumentFieldProperty property, final FilterClause filterClause, final ISolrReader.UserParams userParams) {
        String filterQuery = null;
        switch (filterClause.operator) {
            case IN:
                filterQuery = buildQueryForIn(property, filterClause);
                break;

            case HAS:
            case EQUALS:
                filterQuery = buildQueryForEquals(property, filterClause);
                break;

            case NOT_EQUALS:
                filterQuery = buildQueryForNotEquals(property, filterClause);
                break;

            case LESS_THAN:
                filterQuery = buildQueryForLessThan(property, filterClause, filterQuery);
                break;


            case LESS_THAN_OR_EQUALS:
                filterQuery = buildQueryForLessThanOrEquals(property, filterClause, filterQuery);
                break;


            case GREATER_THAN:
                filterQuery = buildQueryForGreaterThan(property, filterClause, filterQuery);
                break;


            case GREATER_THAN_OR_EQUALS:
                filterQuery = buildQueryForGreaterThanOrEquals(property, filterClause, filterQuery);
                break;


            case NOT_NULL:
                // [* TO *] matches documents that have any value in the field; IS_NULL negates it
                // to keep only documents without one.
                filterQuery = property.getSolrName() + ":[* TO *]";
                break;

            case IS_NULL:
                filterQuery = "-" + property.getSolrName() + ":[* TO *]";
                break;

            case MATCHES:
                filterQuery = buildFilterForMatches(property, filterClause, userParams);
                break;
            default:
                break;
        }

        // Empty filter values produce no filter query
        if (filterQuery != null) {
            query.addFilterQuery(filterQuery);
        }
    }

    /**
     * >= uses an inclusive lower bound. For a date it is the start of the second:
     * 2020-01-01T10:00:00Z becomes the bound 2020-01-01T10:00:00.00Z, escaped and quoted.
     */
    private static String buildQueryForGreaterThanOrEquals(DocumentFieldProperty property, FilterClause filterClause, String filterQuery) {
        boolean quote = useQuotes(property.getDocumentFieldType());

        if (!StringUtils.isEmpty(filterClause.value)) {
            String lowerBound = (property.getDocumentFieldType() == DocumentFieldType.Date) ? lowerBoundDate(filterClause.value) : filterClause.value;
            filterQuery = property.getSolrName() + ":[" + append(quote, lowerBound) + " TO *]";
        }
        return filterQuery;
    }

    /**
     * > uses the exclusive brace. For a date it starts after the end of the second, so 10:00:00Z
     * excludes everything up to and including 10:00:00.99Z.
     */
    private static String buildQueryForGreaterThan(DocumentFieldProperty property, FilterClause filterClause, String filterQuery) {
        boolean quote = useQuotes(property.getDocumentFieldType());

        if (!StringUtils.isEmpty(filterClause.value)) {
            String lowerBound = (property.getDocumentFieldType() == DocumentFieldType.Date) ? upperBoundDate(filterClause.value) : filterClause.value;
            filterQuery = property.getSolrName() + ":{" + append(quote, lowerBound) + " TO *]";
        }
        return filterQuery;
    }

    /**
     * <= keeps everything up to the end of the given second, inclusive; 10:00:00Z gives the bound
     * 10:00:00.99Z.
     */
    private static String buildQueryForLessThanOrEquals(DocumentFieldProperty property, FilterClause filterClause, String filterQuery) {
        boolean quote = useQuotes(property.getDocumentFieldType());

        if (!StringUtils.isEmpty(filterClause.value)) {
            String upperBound = (property.getDocumentFieldType() == DocumentFieldType.Date) ? upperBoundDate(filterClause.value) : filterClause.value;
            filterQuery = property.getSolrName() + ":[* TO " + append(quote, upperBound) + "]";
        }
        return filterQuery;
    }

    /**
     * < stops just before the start of the second; 10:00:00Z gives the exclusive bound
     * 10:00:00.00Z.
     */
    private static String buildQueryForLessThan(DocumentFieldProperty property, FilterClause filterClause, String filterQuery) {
        boolean quote = useQuotes(property.getDocumentFieldType());

        if (!StringUtils.isEmpty(filterClause.value)) {
            String upperBound = (property.getDocumentFieldType() == DocumentFieldType.Date) ? lowerBoundDate(filterClause.value) : filterClause.value;
            filterQuery = property.getSolrName() + ":[* TO " + append(quote, upperBound) + "}";
        }
        return filterQuery;
    }

    /**
     * A blank value yields no filter. A date becomes a range covering the whole second: 10:00:00Z
     * matches fractions .00 through .99. A value that already has a fraction gives a range whose
     * two ends are equal.
     */
    private static String buildQueryForEquals(DocumentFieldProperty property, FilterClause filterClause) {
        if (StringUtils.isEmpty(filterClause.value)) {
            return null;
        }

        String filterQuery = null;
        boolean quote = useQuotes(property.getDocumentFieldType());

        if (property.getDocumentFieldType().equals(DocumentFieldType.Date)) {
            filterQuery = property.getSolrName() + ":[" +
                          append(quote, lowerBoundDate(filterClause.value)) +
                          " TO " + append(quote, upperBoundDate(filterClause.value)) + "]";
        } else {
            filterQuery = property.getSolrName() + ":" + append(quote, filterClause.value);
        }

        return filterQuery;
    }

    /**
     * Builds a negated term such as -field:"x", escaped. A blank value adds no filter, so every
     * document stays.
     */
    private static String buildQueryForNotEquals(DocumentFieldProperty property, FilterClause filterClause) {
        String filterQuery = null;
        boolean quote = useQuotes(property.getDocumentFieldType());

        if (!StringUtils.isEmpty(filterClause.value)) {
            filterQuery = "-" + property.getSolrName() + ":" + append(quote, filterClause.value);
        }
        return filterQuery;
    }

    /**
     * Blank entries are dropped; values a, empty, b on a string field give <field>:("a" OR "b").
     * If nothing remains, id:0 is returned rather than null, so the filter is kept and excludes
     * everything. values must be non-null; callers either skip null lists or build the list
     * themselves.
     */
    private static String buildQueryForIn(DocumentFieldProperty property, FilterClause filterClause) {
        String filterQuery = null;
        boolean quote = useQuotes(property.getDocumentFieldType());

        final List<String> values = new ArrayList<String>();
        for (final String value : filterClause.values) {
            if (!StringUtils.isEmpty(value)) {
                values.add(append(quote, value));
            }
        }

        // id:0 matches nothing, giving an empty result
        if (values.size() == 0) {
            filterQuery = "id:0";
        } else {
            filterQuery = property.getSolrName() + ":(" + Joiner.on(" OR ").join(values) + ")";
        }

        return filterQuery;

    }

    /**
     * Only String fields accept matches. Multilingual fields are redirected to the field for the
     * user's language, so userParams must be non-null for them.
     */
    private static String buildFilterForMatches(DocumentFieldProperty property, FilterClause filterClause, final ISolrReader.UserParams userParams) {
        String filterQuery = null;

        if (!StringUtils.isEmpty(filterClause.value)) {
            if (property.getDocumentFieldType() != DocumentFieldType.String) {
                throw new SearchServiceClientException(TableauStatusCode.INVALID_ARGUMENT, new TableauErrorCode(1642855218), SolrErrorCode.SOLR_INVALID_REQUEST,
                                                       "The 'matches' filter field must be a string type.");
            }

            final String input = SearchStringParser.transform(false, filterClause.value);
            String field = property.getSolrName();
            if (property.isMultilingual()) {
                field = DocumentCreatorCommon.createMultilingualFieldName(field, userParams.language);
            }
            filterQuery = process(field, input);
        }

        return filterQuery;
    }

    /**
     * Only Integer fields are written bare, so 42 becomes field:42. Every other type, dates
     * included, is quoted.
     */
    private static boolean useQuotes(DocumentFieldType type) {
        return type != DocumentFieldType.Integer;
    }

    /**
     * Adds a clause to the query that constrains the results to only favorites
     * for the given user.
     */
    private static void addFavoriteClause(final SolrQuery query, final Core core, final ISolrReader.UserParams userParams) {
        // Each content core maps to a ContentType, and the favorites index is joined on target_id
        // to the core's id. For example, user 5 on the workbook core joins owner_id:5 AND
        // target_type:<workbook type>. Datasource favorites join to parent_id instead and also
        // require datasource_is_published:true.
        ContentType type;

        String to = "id";

        switch (core) {
            case PROJECT:
                type = ContentType.PROJECT;
                break;
            case WORKBOOK:
                type = ContentType.WORKBOOK;
                break;
            case UNIFIED_DATASOURCE:
                type = ContentType.DATASOURCE;
                to = "parent_id";
                query.addFilterQuery("datasource_is_published:true ");
                break;
            case VIEW:
                type = ContentType.VIEW;
                break;
            case CONTENT:
                // The content core uses its own uuid-based join without a target_type restriction,
                // so the switch returns here instead of reaching the shared join below.
                applyFavoritesFiltertoContentQuery(query, userParams.userId);
                return;
            case FLOW:
                type = ContentType.FLOW;
                break;
            case DATA_ROLE:
                type = ContentType.DATAROLE;
                break;
            case METRIC:
                type = ContentType.METRIC;
                break;
            case LENS:
                type = ContentType.LENS;
                break;
            default:
                // Other cores have no favorites filter.
                return;
        }

        // Join the user's favorites of this content type onto the core.
        final String filterQuery = "_query_:\"{!join fromIndex=favorite toIndex=" + core + " from=target_id to=" + to + "}" +
                                   "(owner_id:" + userParams.userId +
                                   " AND target_type:" + type + ")\"";
        // toIndex is filled from the core's string form, so that form has to name the index the
        // join targets.
        query.addFilterQuery(filterQuery);
    }

    /**
     * Filters a query on the content core to the given user's favorites.
     */
    private static void applyFavoritesFiltertoContentQuery(SolrQuery query, int userId) {
        // Join the user's favorites onto the content core by uuid.
        final String filterQuery = "_query_:\"{!join fromIndex=favorite toIndex=content from=uuid to=uuid}" +
                                   "(owner_id:" + userId + ")\"";
        query.addFilterQuery(filterQuery);
    }


    /**
     * Creates a portion of the query to be used in join permissions filters.
     */
    private static String constructOwnerFilterQuery(final String userId) {
        // Each fragment ends with a space so callers can join fragments with "OR " directly.
        return "owner_id:" + userId + " ";
    }

    /**
     * Creates a portion of the query to be used in join permissions filters.
     */
    private static String constructProjectOwnerFilterQuery(final String userId) {
        return "project_owner_id:" + userId + " ";
    }

    /**
     * Creates a portion of the query to be used in join permissions filters.
     */
    private static String constructProjectLeaderFilterQuery(final String userId, final String groupIds) {
        // Evaluates to:
        // Not denied leader to the user AND
        // (
        //     allowed leader to the user OR
        //     (
        //         Not denied leader to any of the user's groups AND
        //         allowed leader to one of the user's groups
        //     )
        // )
        return "(-denied_leader_user_ids:" + userId + " AND " +
                     "(allowed_leader_user_ids:" + userId +
                         " OR (-denied_leader_group_ids:" + groupIds +
                              " AND allowed_leader_group_ids:" + groupIds + ")" +
                         ")" +
                     ") ";
    }

    /**
     * Creates a portion of the query to be used in join permissions filters.
     */
    private static String constructExplicitPermissionsFilterQuery(final String userId, final String groupIds) {
        // Evaluates to:
        // Not denied to the user AND
        // (
        //     allowed to the user OR
        //     (
        //         Not denied to any of the user's groups AND
        //         allowed to one of the user's groups
        //     )
        // )
        return "(-denied_user_ids:" + userId + " AND " +
                      "(allowed_user_ids:" + userId +
                          " OR (-denied_group_ids:" + groupIds +
                               " AND allowed_group_ids:" + groupIds + ")" +
                          ")" +
                      ") ";
    }

    /**
     * Escapes Solr special characters with ClientUtils.escapeQueryChars; non-integer fields also
     * get double quotes around the result.
     */
    private static String append(boolean quote, String value) {
        if (quote) {
            return "\"" + ClientUtils.escapeQueryChars(value) + "\"";
        } else {
            return ClientUtils.escapeQueryChars(value);
        }
    }

    /**
     * Inserts .00 before Z so a whole-second timestamp is anchored at the start of its second;
     * values that already carry a fraction pass through. replace changes every Z, so the value is
     * expected to contain exactly one.
     */
    private static String lowerBoundDate(String dateValue) {
        if (isExactTimeValue(dateValue)) {
            return dateValue;
        }
        return dateValue.replace("Z", ".00Z");
    }

    /**
     * Looks for a dot in the text between T and Z: 2020-01-01T10:00:00.5Z is exact,
     * 2020-01-01T10:00:00Z is not. The value must contain a T before its Z; otherwise indexOf
     * returns -1 or the range is reversed, and substring throws StringIndexOutOfBoundsException.
     */
    private static boolean isExactTimeValue(String dateValue) {
        // Tableau datestamp
        String timeValue = dateValue.substring(dateValue.indexOf("T"), dateValue.indexOf("Z"));
        if (timeValue.contains(".")) {
            // If a time stamp contains a fractional second value, then it is an exact stamp
            return true;
        }
        return false;
    }

    /**
     * Mirror of lowerBoundDate using .99, the top of the two-digit fraction range, to mark the end
     * of the second.
     */
    private static String upperBoundDate(String dateValue) {
        if (isExactTimeValue(dateValue)) {
            return dateValue;
        }
        return dateValue.replace("Z", ".99Z");
    }

    /**
     * Applies only on the datasource core. It switches to edismax, defines an alias named default
     * whose qf covers text and the connection-type display name in the user's language, and points
     * df at that alias, so unfielded terms search both fields. Other cores keep their configured
     * defaults.
     */
    private static void setDefaultField(final Core core, final SolrQuery query, final ISolrReader.UserParams userParams) {
        if (core == Core.UNIFIED_DATASOURCE) {
            final String fieldName = DocumentCreatorCommon.createMultilingualFieldName(UnifiedDatasourceDocumentFields.CONNECTION_TYPE_DISPLAY_NAME.getName(), userParams.language);
            query.setParam("defType", "edismax");
            query.setParam("f.default.qf", "text " + fieldName);
            query.setParam("df", "default");
        }
    }

    /**
     * True for the three public site-role fields; addFilterParams routes these to
     * addSiteRoleClause before the per-core lookup.
     */
    private static boolean isSiteRoleFilterClause(final FilterClause filterClause) {
        return PublicField.SITE_ROLE.getName().equals(filterClause.fieldShortName) || PublicField.MAX_SITE_ROLE.getName().equals(filterClause.fieldShortName) || PublicField.MINIMUM_SITE_ROLE.getName().equals(filterClause.fieldShortName);
    }

    private static void addSiteRoleClause(final SolrQuery query, final FilterClause originalFilterClause, final ISolrReader.UserParams userParams) {
        DocumentFieldProperty property;
        // The public name alone fixes the property, whatever core is queried. The final else is
        // reached only for the minimum site role, because isSiteRoleFilterClause guards the call.
        if(originalFilterClause.fieldShortName.equals(PublicField.SITE_ROLE.getName())) {
            property = UserCoreProperties.SITE_ROLE;
        } else if(originalFilterClause.fieldShortName.equals(PublicField.MAX_SITE_ROLE.getName())) {
            property = SystemUserCoreProperties.MAX_SITE_ROLE;
        } else {
            property = GroupCoreProperties.MINIMUM_SITE_ROLE;
        }

        // IN translates each entry, so values must be non-null here; other operators translate the
        // single value. A new clause is built, so the caller's clause keeps its public role names.
        if(originalFilterClause.operator == FilterClause.Operator.IN) {
            final List<String> newValues = new ArrayList<>();
            for (final String siteRoleName : originalFilterClause.values) {
                final String solrName = getSolrNameFromSiteRoleName(siteRoleName);
                newValues.add(solrName);
            }
            final FilterClause newFilterClause = new FilterClause(originalFilterClause.fieldShortName, FilterClause.Operator.IN, newValues);
            addFilterClause(query, property, newFilterClause, userParams);
        } else {
            final String solrName = getSolrNameFromSiteRoleName(originalFilterClause.value);
            final FilterClause newFilterClause = new FilterClause(originalFilterClause.fieldShortName, originalFilterClause.operator, solrName);
            addFilterClause(query, property, newFilterClause, userParams);
        }
    }

    /**
     * ServerAdministrator passes through unchanged. A role that SolrSiteRole cannot map becomes
     * the literal invalid instead of throwing. A null name throws NullPointerException from
     * equals.
     */
    private static String getSolrNameFromSiteRoleName(String siteRoleName) {
        if(siteRoleName.equals("ServerAdministrator")) {
            // ServerAdministrator has no corresponding site role, so it is passed through unchanged
            return "ServerAdministrator";
        }
        final SolrSiteRole solrSiteRole = SolrSiteRole.fromSiteRole(SiteRole.fromString(siteRoleName));  // convert to SiteRole first, in order to be translated to SolrSiteRole
        if (solrSiteRole == null) {
            return "invalid";
        }
        return solrSiteRole.getSolrName();
    }
}
