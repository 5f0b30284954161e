package com.elverel.search.solrcompat;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.elverel.domain.FilterClause;
import com.elverel.domain.FilterParams;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.dataconnections.IDataConnection;
import com.elverel.search.exceptions.FilterClauseNotValidException;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import org.apache.commons.lang3.StringUtils;

/**
 * Stateless helper; all entry points end in the five-argument sanitize. Output clauses keep the
 * input order. Extra helper clauses are inserted just before the clause that caused them.
 */
public class FilterParamsSanitizer {
    /** --Do not change those constants, please refer to the corresponding binary field names-- */

    /** The database field name for the container type, also known as the "owner type" */
    private static final String CONTAINER_TYPE = "containerType";
    /** The database field name for the ID of the parent data connection */
    private static final String PARENT_ID = "parentId";
    /** The database field name for the type of the parent data connection */
    private static final String PARENT_TYPE = "parentType";
    /** The database field name for the ID of the flow connection */
    private static final String FLOW_ID = "flowId";
    /**
     * The content type value used for a flow draft in content searches.
     * @see {@link #sanitize(FilterParams, ContentType, String, boolean, boolean)}
     */
    private static final String FLOWDRAFT = "flowdraft";
    /** Internally used flow draft filter */
    private static final String FLOW_DRAFT = ContentType.FLOW_DRAFT.toString().toLowerCase();
    /** Used to replace any filters that would not match anything */
    private static final String UNLIKELY_MATCH = String.valueOf(Long.MIN_VALUE + 1);
    /**
     * These are the only supported operators. All other operators are explicitly
     * forbidden.
     */
    private static final Set<FilterClause.Operator> SUPPORTED_OPERATORS =
        ImmutableSet.<FilterClause.Operator>builder().add(
            FilterClause.Operator.EQUALS,
            FilterClause.Operator.NOT_EQUALS,
            FilterClause.Operator.GREATER_THAN_OR_EQUALS,
            FilterClause.Operator.LESS_THAN_OR_EQUALS,
            FilterClause.Operator.GREATER_THAN,
            FilterClause.Operator.LESS_THAN,
            FilterClause.Operator.HAS,
            FilterClause.Operator.IN,
            FilterClause.Operator.MATCHES,
            FilterClause.Operator.NOT_NULL,
            FilterClause.Operator.IS_NULL,
            FilterClause.Operator.LIKE).build();

    /**
     * Modifies the given filter parameters to be appropriate to send to Solr, returning the result.
     * If any of the filters are not supported, an
     * {@link FilterClauseNotValidException} will be thrown.
     * <p>
     * This must be called prior to explicitly making a request to Solr for any data connection
     * request.
     * </p>
     * @param filterParams The original filter params
     * @return The sanitized filter params
     * @throws FilterClauseNotValidException If any filters are invalid or currently unable to be
     *             handled
     */
    public static FilterParams sanitize(final FilterParams filterParams)
        throws FilterClauseNotValidException {
        // Same as passing a null content type, no language, a non-content search and no owner
        // alias matching.
        return sanitize(filterParams, null);
    }

    /**
     * Modifies the given filter parameters to be appropriate to send to Solr, returning the result.
     * If any of the filters are not supported, an
     * {@link FilterClauseNotValidException} will be thrown.
     * <p>
     * This must be called prior to explicitly making a request to Solr for any data connection
     * request.
     * </p>
     * @param filterParams The original filter params
     * @param contentType The content type to filter on. If {@code null} no additional filters will
     *            be applied.
     * @return The sanitized filter params
     * @throws FilterClauseNotValidException If any filters are invalid or currently unable to be
     *             handled
     */
    public static FilterParams
        sanitize(final FilterParams filterParams, @Nullable final ContentType contentType)
            throws FilterClauseNotValidException {
        // Without a content type, the workbookId, flowId and flow draft rewrites never apply.
        return sanitize(filterParams, contentType, null, false, false);
    }

    /**
     * Modifies the given filter parameters to be appropriate to send to Solr, returning the result.
     * If any of the filters are not supported, an
     * {@link FilterClauseNotValidException} will be thrown.
     * <p>
     * This must be called prior to explicitly making a request to Solr for any data connection
     * request.
     * </p>
     * @param originalParams The original filter params
     * @param contentType The content type to filter on. If {@code null} no additional filters will
     *            be applied.
     * @param language The language to localize the matched field for
     * @return The sanitized filter params
     * @throws FilterClauseNotValidException If any filters are invalid or currently unable to be
     *             handled
     */
    public static FilterParams sanitize(final FilterParams originalParams,
                                        @Nullable final ContentType contentType,
                                        @Nullable final String language)
        throws FilterClauseNotValidException {
        return sanitize(originalParams, contentType, language, false, false);
    }

    /**
     * Modifies the given filter parameters to be appropriate to send to Solr, returning the result.
     * If any of the filters are not supported, an
     * {@link FilterClauseNotValidException} will be thrown.
     * <p>
     * This must be called prior to explicitly making a request to Solr for any data connection
     * request.
     * </p>
     *
     * @param filterParams The original filter params.
     * @param contentType The content type to filter on. If {@code null} no additional filters will
     *            be applied.
     * @param language The language to localize the matched field for.
     * @param isContentSearch True if the query being run is for a content search, false otherwise.
     * @param shouldRemoveUserFields True if ownerName matches should search owner name and alias.
     * @return The sanitized filter params.
     * @throws FilterClauseNotValidException If any filters are invalid or currently unable to be
     *                                       handled.
     */
    public static FilterParams sanitize(final FilterParams filterParams,
                                        @Nullable final ContentType contentType,
                                        @Nullable final String language,
                                        final boolean isContentSearch,
                                        final boolean shouldRemoveUserFields)
            throws FilterClauseNotValidException {
        // Each input clause is turned into zero, one or two output clauses.
        ImmutableList.Builder<FilterClause> result = ImmutableList.builder();
        // Null clauses give an empty FilterParams, so callers never get null back.
        if (filterParams.clauses == null) {
            return new FilterParams(result.build());
        }
        for (FilterClause clause : filterParams.clauses) {
            FilterClause transformedFilterClause;
            // Runs before the blank-value check, so a HAS on tags is kept as an EQUALS even when
            // its value is blank.
            if (clause.operator.equals(FilterClause.Operator.HAS)
                && clause.fieldShortName.equals("tags")) {
                transformedFilterClause =
                    new FilterClause("tags",
                                     FilterClause.Operator.EQUALS,
                                     clause.value,
                                     FilterCopier.nullOrCopy(clause.values));
            }
            else if (clause.operator == FilterClause.Operator.EQUALS
                     && clause.fieldShortName.equals(CONTAINER_TYPE)
                     && IDataConnection.OwnerType.Datasource.getStrIdentifier()
                                                            .equalsIgnoreCase(clause.value)) {
                // A Datasource container filter also matches workbook-owned connections.
                transformedFilterClause =
                    new FilterClause(CONTAINER_TYPE,
                                     FilterClause.Operator.IN,
                                     ImmutableList.of(IDataConnection.OwnerType.Datasource.getStrIdentifier(),
                                                      IDataConnection.OwnerType.Workbook.getStrIdentifier()));
            }
            else if (isEmptyInClause(clause)) {
                // An empty IN is kept but made to match nothing. Dropping it would remove the
                // restriction and widen the results. The value is Long.MIN_VALUE + 1, i.e.
                // "-9223372036854775807".
                transformedFilterClause = new FilterClause(clause.fieldShortName,
                                                           clause.operator,
                                                           Lists.newArrayList(UNLIKELY_MATCH)
                        );
            }
            else if (clauseHasEmptyValue(clause) || isWildCardOnlyMatchesClause(clause)) {
                // Blank non-IN clauses and MATCHES "*" are dropped outright. Because of this,
                // every later branch and sanitizeMatchesFilterClause only ever see a non-blank
                // value.
                continue;
            }
            else if (ContentType.DATACONNECTION.equals(contentType)
                     && "workbookId".equals(clause.fieldShortName)) {
                // Added ahead of the copied workbookId clause. It is not checked against
                // SUPPORTED_OPERATORS, but EQUALS is supported.
                result.add(new FilterClause("isPublished",
                                            FilterClause.Operator.EQUALS,
                                            "false"));
                transformedFilterClause = FilterCopier.copy(clause);
            }
            else if (ContentType.DATACONNECTION.equals(contentType)
                     && "flowId".equals(clause.fieldShortName)) {
                // For data connections the flow ID is stored as the parent ID, so the clause is
                // moved to that field. Operator and values are kept.
                transformedFilterClause =
                    new FilterClause(PARENT_ID,
                                     clause.operator,
                                     clause.value,
                                     FilterCopier.nullOrCopy(clause.values));

                // Pairs the parentId clause with a parent type of Flow, so IDs owned by other
                // types don't match. This ends up ahead of the parentId clause in the result.
                result.add(new FilterClause(PARENT_TYPE,
                                            FilterClause.Operator.EQUALS,
                                            IDataConnection.OwnerType.Flow.getStrIdentifier()));
            }
            else if (isContentTypeFlowDraftFilter(contentType, clause)) {
                // within the content search context, flow_draft is replaced with flowdraft
                Function<String, String> convert = s -> FLOW_DRAFT.equalsIgnoreCase(s) ? FLOWDRAFT : s;
                // Both the single value and every list entry are converted. Other entries are left
                // as is, e.g. ["workbook", FLOW_DRAFT] becomes ["workbook", "flowdraft"]. A null
                // value stays null.
                transformedFilterClause =
                    new FilterClause(clause.fieldShortName,
                                     clause.operator,
                                     convert.apply(clause.value),
                                     clause.values == null ?
                                     null :
                                         clause.values.stream().map(convert).collect(Collectors.toList())
                            );
            }
            else if (clause.operator.equals(FilterClause.Operator.MATCHES)) {
                transformedFilterClause =
                        sanitizeMatchesFilterClause(language, clause, isContentSearch,
                                                    contentType, shouldRemoveUserFields);
            }
            else {
                transformedFilterClause = FilterCopier.copy(clause);
            }
            // The check runs on the transformed clause, so a rewrite can change whether a clause
            // passes. The exception reports the original clause. One bad clause rejects the whole
            // request.
            if (SUPPORTED_OPERATORS.contains(transformedFilterClause.operator)) {
                result.add(transformedFilterClause);
            }
            else {
                throw new FilterClauseNotValidException("clause = " + clause.toString());
            }
        }
        return new FilterParams(result.build());
    }

    /**
     * Non-MATCHES operators never reach this method, and the value is never blank here. The result
     * is usually a LIKE with wildcards added, or the clause unchanged.
     */
    private static FilterClause sanitizeMatchesFilterClause(final String language,
                                                            final FilterClause clause,
                                                            final boolean isContentSearch,
                                                            final ContentType contentType,
                                                            final boolean shouldRemoveUserField) {
        // A match with no field is a free-text search. The language takes priority over the
        // content search mode.
        if (Strings.isNullOrEmpty(clause.fieldShortName)) {
            if (!Strings.isNullOrEmpty(language)) {
                // E.g. language "fr" gives the field "connectionTypeDisplayNameFR".
                String localizeFieldName =
                    "connectionTypeDisplayName" + language.toUpperCase();
                return new FilterClause(localizeFieldName,
                                        FilterClause.Operator.LIKE,
                                        fieldTokenContains(clause.value));
            }
            else if (!isContentSearch) {
                return new FilterClause("title", FilterClause.Operator.LIKE,
                                        fieldTokenContains(clause.value));
            }
            else if (ContentSearchFIeld.contentTypeExist(contentType)) {
                FilterClause sanitizedClause = null;
                // A colon marks a "prefix:value" filter, e.g. "tag:sales".
                if (clause.value != null && clause.value.contains(":")) {
                    sanitizedClause =
                            sanitizeClientXmlFilterClause(clause, contentType,
                                                          shouldRemoveUserField);
                    return sanitizedClause;
                }
                else {
                    // All fields for the content type are joined into one space-separated field
                    // name, so the LIKE is run against each of them.
                    String fieldName =
                            convertToFilterClauseField(ContentSearchFIeld
                                                               .getContentSearchField(contentType,
                                                                                      shouldRemoveUserField));
                    return new FilterClause(fieldName, FilterClause.Operator.LIKE,
                                            fieldTokenContains(clause.value));
                }
            }
            else {
                // A content type with no search fields keeps the original MATCHES clause, the same
                // instance.
                return clause;
            }
        }
        else if (clause.fieldShortName.equals("ownerName") && shouldRemoveUserField) {
            // Starts-with rather than contains. The field name lists both owner name and alias,
            // separated by a space.
            return new FilterClause("ownerName ownerAlias", FilterClause.Operator.LIKE,
                                    fieldTokenStartWith(clause.value));
        }
        else if (clause.fieldShortName.equals("databaseUsername")) {
            return new FilterClause("databaseUsername", FilterClause.Operator.LIKE,
                                    fieldTokenContains(clause.value));
        }
        else if (clause.fieldShortName.equals("serverName")) {
            // The server name is stored under databaseServer.
            return new FilterClause("databaseServer", FilterClause.Operator.LIKE,
                                    fieldTokenContains(clause.value));
        }
        else {
            // Any other field keeps the original MATCHES clause, the same instance.
            return clause;
        }
    }

    /**
     * Maps a client XML style "prefix:value" match filter to a filter clause. The value of the
     * given clause is replaced with the processed value.
     *
     * @param clause The match clause whose value contains a ':' delimiter
     * @param contentType The content type being searched
     * @param shouldRemoveUserField Passed on to the remapping
     * @return FilterClause
     */
    private static FilterClause
        sanitizeClientXmlFilterClause(final FilterClause clause,
                                      final ContentType contentType,
                                      final boolean shouldRemoveUserField) {
        // The caller only passes values containing ':', so the index is never -1.
        int delimiterIndex = clause.value.indexOf(":");
        String prefix =
            delimiterIndex > 0 ? clause.value.substring(0, delimiterIndex) : "";

        // Skips the prefix and its colon. A leading colon (index 0) gives an empty prefix, and
        // only the colon is skipped. E.g. "tag:\"q3\"" gives prefix "tag" and "\"q3\"".
        String processedClause = clause.value.substring(prefix.length() + 1);
        // Drops any further colons and all double quotes, e.g. "a:b\"c\"" becomes "abc".
        processedClause = processedClause.replace(":", "").replaceAll("\"", "");
        // Writes the stripped value back onto the clause. An unknown or empty prefix therefore
        // returns this same clause with the new value.
        clause.value = processedClause;

        FilterClause sanitizedClause =
            remapClientXmlFilters(clause, contentType, shouldRemoveUserField, prefix, processedClause);

        return sanitizedClause;
    }

    private static FilterClause remapClientXmlFilters(FilterClause clause,
                                                      ContentType contentType,
                                                      boolean shouldRemoveUserField,
                                                      String prefix,
                                                      String processedClause) {
        // An unmatched prefix leaves the clause as MATCHES with an empty field name and the
        // stripped value.
        if (prefix.length() > 0) {
            FilterClause sanitizedClause = clause;

            if (prefix.equalsIgnoreCase("projectsId")) {
                sanitizedClause =
                    new FilterClause("projectId",
                                     FilterClause.Operator.EQUALS,
                                     processedClause);
            }

            else if (prefix.equalsIgnoreCase("publisher")) {
                // The publisher is matched by exact owner name, as a one-element IN.
                List<String> values = new ArrayList<String>();
                values.add(processedClause);
                sanitizedClause = new FilterClause("ownerName",
                                                   FilterClause.Operator.IN, values);
            }

            else if (prefix.equalsIgnoreCase("tag")) {
                // No wildcards are added here, unlike the free-text LIKE filters.
                sanitizedClause = new FilterClause("tags", FilterClause.Operator.LIKE,
                                                   processedClause);
            }
            return sanitizedClause;
        }
        else {
            return clause;
        }
    }

    private static String convertToFilterClauseField(final List<String> contentFields) {
        // Null entries become the text "null". E.g. ["a", "b"] gives "a b".
        return contentFields.stream().map(String::valueOf).collect(Collectors.joining(" "));
    }

    private static String fieldTokenStartWith(final String value) {
        // Wildcards the user typed are removed first, e.g. "jo*hn" becomes "john*".
        return value.replaceAll("\\*", "") + "*";
    }

    private static String fieldTokenContains(final String value) {
        // E.g. "ab*c" becomes "*abc*". This method and fieldTokenStartWith need a non-null value.
        return "*" + value.replaceAll("\\*", "") + "*";
    }

    private static boolean isEmptyInClause(final FilterClause clause) {
        // A null list counts as empty.
        return clause.operator.equals(FilterClause.Operator.IN)
               && (clause.values == null || clause.values.size() == 0);
    }

    private static boolean clauseHasEmptyValue(final FilterClause clause) {
        // IN is excluded because it carries its operands in values, not value. Blank covers null,
        // empty and whitespace only.
        return !FilterClause.Operator.IN.equals(clause.operator)
               && StringUtils.isBlank(clause.value);
    }

    private static boolean isWildCardOnlyMatchesClause(final FilterClause clause) {
        return clause.operator.equals(FilterClause.Operator.MATCHES)
               && StringUtils.equals(clause.value, "*");
    }

    private static boolean isContentTypeFlowDraftFilter(final ContentType contentType, final FilterClause clause) {
        // Only applies to content searches on the contentType field. It matches when either the
        // single value or any list entry is the flow draft type, ignoring case.
        return ContentType.CONTENT == contentType
               && "contentType".equals(clause.fieldShortName)
               && (FLOW_DRAFT.equalsIgnoreCase(clause.value)
                   || (clause.values != null
                       && clause.values.stream().anyMatch(FLOW_DRAFT::equalsIgnoreCase)));
    }
}
