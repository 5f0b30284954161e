/*
 * Translates domain query parts (sort clauses, filter clauses, paging, facets and requested
 * fields) into content exploration client objects and assembles them into a Browse request. Each
 * filter starts from a base builder, which may already hold a type term, a multi-type group or an
 * id group. The private createContentFilter then appends each FilterClause with AND, first mapping
 * its short field name through a FieldMapper. For LIKE clauses, the position of asterisks decides
 * between token-contains and token-starts-with. createBrowse is the final step: it copies the
 * finished sort, filter and search onto a new Browse, together with paging, fields, collapse and
 * facets.
 */
package com.elverel.search;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.vallalor.contentexploration.client.ContentFilter;
import com.vallalor.contentexploration.client.ContentSearch;
import com.vallalor.contentexploration.client.ContentSort;
import com.vallalor.contentexploration.client.data.Browse;
import com.vallalor.contentexploration.client.data.Collapse;
import com.vallalor.contentexploration.client.data.Facet;
import com.elverel.domain.FacetParams;
import com.elverel.domain.FilterClause;
import com.elverel.domain.FilterParams;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.content.ContentType;
import com.elverel.search.mapper.MapperUtil;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public class ContentExplorationParamFactory
{
    /**
     * Type value sent for DATACONNECTION in the single-type filter and for DATASOURCE in the id
     * filter, so both end up as the same index type.
     */
    static final private String UNIFIED_DATASOURCE = "unifieddatasource";

    /**
     * Short field name in incoming FilterParams that carries the content types when filtering over
     * several types.
     */
    static final private String VIZPORTAL_TYPE_FIELD = "contentType";

    /**
     * Field name the index uses for the content type; the multi-type filter and the minimal field
     * set both refer to it.
     */
    static final private String CRASS_TYPE_FIELD = "type";

    /**
     * Added to any explicit field list, and used alone as the field list for deep paging; this one
     * HashSet instance is shared by every call.
     */
    static final private Set<String> MIN_FIELD_SET = Sets.newHashSet(CRASS_TYPE_FIELD, "version");

    /**
     * Adds one sort field per clause in list order, translating each short name through the
     * mapper; an empty list builds a sort with no fields.
     */
    static ContentSort createContentSort(List<SortOrderClause> sortOrderClauses, FieldMapper fieldMapper)
    {
        ContentSort.Builder builder = new ContentSort.Builder();

        for (SortOrderClause orderClause : sortOrderClauses)
        {
            builder.withField(fieldMapper.map(orderClause.fieldShortName), orderClause.ascending);
        }

        return builder.build();
    }

    /*
     * Get content filter for a single type
     */
    static ContentFilter createContentFilterForType(ContentTypeFieldMapper contentTypeFieldMapper,
            FilterParams filterParams)
    {
        /*
         * DATACONNECTION type will be unified to UnifiedDataSource.
         */
        String contentTypeStr =
                contentTypeFieldMapper.getContentType() == ContentType.DATACONNECTION
                        ? UNIFIED_DATASOURCE : contentTypeFieldMapper.getContentType().toString().toLowerCase();

        // The filter starts with the type term, so every clause added later is and-ed with it; a
        // content type other than DATACONNECTION is sent as its lower-cased name.
        ContentFilter.IBuildable filterBuilder =
                ContentFilter.start().term(ContentFilter.CommonTerms.typeIs(contentTypeStr));

        // Clause fields are translated with the mapper held by the same type mapper, so names
        // resolve for that content type.
        return createContentFilter(filterParams, contentTypeFieldMapper.getFieldMapper(), filterBuilder);
    }

    /*
     * Get content filter for multiple types.
     */
    static ContentFilter createContentFilterForMultiType(FilterParams filterParams, FieldMapper contentTypeFieldMapper)
    {
        /*
         * When filtering over all content types or a subset of content types, the field 'contentType' when 
         * present in FilterParams becomes of type 'type' in CRASS. So a FilterClause with fieldShortName
         * 'contentType' has to be converted to FilterClause with fieldShortName 'type'.
         */
        ContentFilter.IBuildable filterBuilder = createBuilderWithMultiTypeFilter(filterParams);

        /*
         * After creating the new FilterClause for type, it is removed from the original FilterParams clauses.
         */
        filterParams = removeTypesFilter(filterParams);

        return createContentFilter(filterParams, contentTypeFieldMapper, filterBuilder);
    }

    /*
     * Create filter builder with multi-type filter
     */
    static ContentFilter.IBuildable createBuilderWithMultiTypeFilter(FilterParams filterParams)
    {
        // Only the first clause named contentType supplies values; any further ones are still
        // dropped later by removeTypesFilter, so they contribute nothing.
        Optional<FilterClause> optTypeClause =
                filterParams.clauses.stream().filter(x -> VIZPORTAL_TYPE_FIELD.equals(x.fieldShortName)).findFirst();

        List<String> typeValues = getTypeValues(optTypeClause);

        // Filtering across types needs at least one type value, so a missing contentType clause,
        // or one with neither values nor a non-empty value, fails here.
        if (typeValues == null || typeValues.size() == 0)
        {
            throw new IllegalArgumentException("FilterParams did not contain a type filter");
        }
        // Wraps the type test in its own group with a single equalTo over the whole list; for
        // example, values [workbook, view] give one grouped type test over both.
        return ((ContentFilter.IEndable) ContentFilter.start().beginGroup()
                .field(CRASS_TYPE_FIELD).equalTo(typeValues)).endGroup();
    }

    /*
     * Get type values for type filter from filterparams. When the type filter
     * has no values, its single value is used instead.
     */
    private static List<String> getTypeValues(Optional<FilterClause> optionalTypeClause)
    {
        // Stays null when there is no type clause, and the caller treats that the same as an empty
        // list.
        List<String> typeValues = null;
        if (optionalTypeClause.isPresent())
        {
            typeValues = optionalTypeClause.get().values;

            /*
             * When values are not set, value of type filter
             * has to be used.
             */
            if ((typeValues == null || typeValues.size() == 0)
                    && (!Strings.isNullOrEmpty(optionalTypeClause.get().value)))
            {
                // A lone value becomes a one-element list; for example, value workbook gives
                // [workbook].
                typeValues = Lists.newArrayList(optionalTypeClause.get().value);
            }
        }
        return typeValues;
    }

    /*
     * Remove filter for type from FilterParams. Clauses excluding
     * type filter is retained in result.
     */
    static FilterParams removeTypesFilter(FilterParams params)
    {
        // Builds new FilterParams from the remaining clauses and leaves the passed object
        // unchanged; every clause with that short name is dropped, not only the first.
        return new FilterParams(params.clauses.stream().filter(c -> !VIZPORTAL_TYPE_FIELD.equals(c.fieldShortName))
                .collect(Collectors.toList()));
    }

    static ContentFilter createContentFilterForIds(List<SearchableContentId> contentTypeIdPairs,
            FilterParams filterParams,
            FieldMapper fieldMapper)
    {
        // An outer group holds one inner group per id pair, joined by OR, and the whole group is
        // and-ed with the filter clauses appended afterwards.
        ContentFilter.IGroupLevelBuilder<ContentFilter.IBuildable> filterBuilder = ContentFilter.start().beginGroup();

        for (int i = 0; i < contentTypeIdPairs.size(); i++)
        {
            SearchableContentId pair = contentTypeIdPairs.get(i);
            // The type name is taken from toString with no case change; only DATASOURCE is
            // rewritten, to the unified data source type.
            String contentTypeStr = pair.getContentType().toString();
            String contentIdStr = pair.getId().toString();

            filterBuilder.beginGroup()
                    .term(ContentFilter.CommonTerms.equalTo("type",
                            (contentTypeStr.equals("DATASOURCE") ? "unifieddatasource" : contentTypeStr)))
                    .and().term(ContentFilter.CommonTerms.equalTo("id", contentIdStr))
                    .endGroup();

            // OR goes between inner groups but not after the last one, so two pairs give (type A
            // and id 1) or (type B and id 2); an empty list adds no inner group.
            if (i < contentTypeIdPairs.size() - 1)
            {
                ((ContentFilter.IBuildable) filterBuilder).or();
            }
        }
        ContentFilter.IBuildable filterBuilderEnd =
                ((ContentFilter.IEndable) filterBuilder).endGroup();

        return createContentFilter(filterParams, fieldMapper, filterBuilderEnd);
    }

    static ContentFilter createContentFilter(FilterParams filterParams, FieldMapper fieldMapper)
    {
        // Both branches yield a fresh builder with no base term, so the result holds only the
        // clauses from filterParams.
        ContentFilter.IBuildable filterBuilder =
                ((filterParams.clauses.isEmpty()) ? (ContentFilter.IBuildable) ContentFilter.start()
                        : (ContentFilter.IBuildable) ContentFilter.start());

        return createContentFilter(filterParams, fieldMapper, filterBuilder);
    }

    private static ContentFilter createContentFilter(FilterParams filterParams,
            FieldMapper fieldMapper,
            ContentFilter.IBuildable filterBuilder)
    {
        // Records whether a LIKE clause with an empty mapped field has been seen; a second such
        // clause in the same call throws.
        boolean matchesClauseExists = false;
        for (FilterClause clause : filterParams.clauses)
        {
            // Mapping happens before the operator is checked, so it also runs for null tests and
            // for MATCHES clauses.
            String field = fieldMapper.map(clause.fieldShortName);
            if (clause.operator.equals(FilterClause.Operator.EQUALS))
            {
                addEqualsClause(filterBuilder, clause, field);
            }
            else if (clause.operator.equals(FilterClause.Operator.NOT_EQUALS))
            {
                addNotEqualsClause(filterBuilder, clause, field);
            }
            else if (clause.operator.equals(FilterClause.Operator.NOT_NULL))
            {
                addNotNullClause(filterBuilder, field);
            }
            else if (clause.operator.equals(FilterClause.Operator.IS_NULL))
            {
                addIsNullClause(filterBuilder, field);
            }
            else if (clause.operator.equals(FilterClause.Operator.GREATER_THAN))
            {
                addGreaterThanClause(filterBuilder, clause, field);
            }
            else if (clause.operator.equals(FilterClause.Operator.GREATER_THAN_OR_EQUALS))
            {
                addGreaterThanOrEqualsClause(filterBuilder, clause, field);
            }
            else if (clause.operator.equals(FilterClause.Operator.LESS_THAN))
            {
                addLessThanClause(filterBuilder, clause, field);
            }
            else if (clause.operator.equals(FilterClause.Operator.LESS_THAN_OR_EQUALS))
            {
                addLessThanOrEqualsClause(filterBuilder, clause, field);
            }
            else if (clause.operator.equals(FilterClause.Operator.IN))
            {
                // IN needs a non-empty values list; the clause's single value field is not
                // consulted for this operator.
                if (clause.values == null || clause.values.size() == 0)
                {
                    throw new IllegalArgumentException("IN filter clause must have at least one value");
                }
                addEqualsMultipleValuesClause(filterBuilder, clause, field);
            }
            else if (clause.operator.equals(FilterClause.Operator.LIKE))
            {
                // The flag is passed in and returned so that the one-clause limit spans all
                // clauses of this call.
                matchesClauseExists = addLikeClause(filterBuilder, matchesClauseExists, clause, field);
            }
            else if (clause.operator.equals(FilterClause.Operator.MATCHES))
            {
                // MATCHES clauses are not applied to the filter
            }
            else
            {
                throw new IllegalArgumentException("Unsupported FilterClause " + clause);
            }
        }
        return filterBuilder.build();
    }

    private static boolean addLikeClause(ContentFilter.IBuildable filterBuilder,
            boolean matchesClauseExists,
            FilterClause clause,
            String field)
    {
        // An empty mapped field adds no condition to the builder; it only counts toward the limit
        // of one such clause.
        if (StringUtils.isEmpty(field))
        {
            if (matchesClauseExists)
            {
                throw new IllegalArgumentException(
                        "at most 1 'matches' filter clause without fieldname.");
            }
            matchesClauseExists = true;
        }
        else
        {
            // For example, *abc* becomes a contains test, abc* a starts-with test, and *abc or
            // plain abc add nothing.
            if (checkIfclauseIsTokenContains(clause.value))
            {
                addContainsMatchClause(filterBuilder, clause, field);
            }
            else if (checkIfclauseIsTokenStartWith(clause.value))
            {
                addStartsWithMatchClause(filterBuilder, clause, field);
            }
        }
        return matchesClauseExists;
    }

    /**
     * An empty value counts as neither contains nor starts-with. A lone * counts as
     * contains.
     */
    private static boolean checkIfclauseIsTokenContains(String value)
    {
        // For a one-character value the first and last character are the same, so both tests read
        // that single asterisk.
        return !value.isEmpty() && value.charAt(0) == '*' && value.charAt(value.length() - 1) == '*';
    }

    private static boolean checkIfclauseIsTokenStartWith(String value)
    {
        // Differs from the contains test only in requiring no leading asterisk, so a value can
        // pass at most one of the two checks.
        return !value.isEmpty() && value.charAt(0) != '*' && value.charAt(value.length() - 1) == '*';
    }

    static ContentSearch createContentSearch()
    {
        // Returns the library's unspecified search; createBrowse sets terms only when isSpecified
        // is true.
        return ContentSearch.unspecified();
    }

    static Browse createBrowse(PagingParams pagingParams, ContentSort sort, ContentFilter filter, ContentSearch search)
    {
        // The overloads pass null for the arguments they omit, and the full method skips each null
        // one.
        return createBrowse(pagingParams, sort, filter, search, null, null, null);
    }

    static Browse createBrowse(PagingParams pagingParams,
            ContentSort sort,
            ContentFilter filter,
            ContentSearch search,
            Set<String> fields)
    {
        return createBrowse(pagingParams, sort, filter, search, fields, null, null);
    }

    static Browse createBrowse(PagingParams pagingParams,
            ContentSort sort,
            ContentFilter filter,
            ContentSearch search,
            String collapseField)
    {
        return createBrowse(pagingParams, sort, filter, search, null, collapseField, null);
    }

    static Browse createBrowse(PagingParams pagingParams,
            ContentSort sort,
            ContentFilter filter,
            ContentSearch search,
            Set<String> fields,
            String collapseField,
            List<Facet> facets)
    {
        Browse browse = new Browse();

        // The filter is stored as its expression; the sort, set below, is stored as its query
        // string.
        browse.setFilter(filter.toExpression());

        // Page number and page size come from converting the domain paging parameters for the
        // client.
        ContentExplorationPagingParams cePaging = new ContentExplorationPagingParams(pagingParams);
        browse.setPage(cePaging.getPageNumber());
        browse.setLimit(cePaging.getItemsPerPage());
        browse.setOrderBy(sort.toQueryString());

        if (search.isSpecified())
        {
            browse.setTerms(search.getQuery());
        }
        if (fields != null && !fields.isEmpty())
        {
            // type and version are added to the caller's own set, so that set must accept
            // additions and still holds them afterwards; a null or empty set leaves fields unset.
            fields.addAll(MIN_FIELD_SET);
            browse.setFields(fields);
        }

        if (collapseField != null)
        {
            browse.setCollapse(new Collapse(collapseField));
        }

        // A non-null list is set even when it is empty.
        if (facets != null)
        {
            browse.setFacets(facets);
        }

        return browse;
    }

    static Browse createBrowseForDeepPaging(Browse browse)
    {
        // Works on a copy, so the given Browse keeps its own field list while the copy requests
        // only type and version.
        Browse deepBrowse = browse.copy();
        deepBrowse.setFields(MIN_FIELD_SET);
        return deepBrowse;
    }

    private static Facet createFacet(FacetParams facetParam)
    {
        Facet facet = new Facet(facetParam.getFieldName());
        // A direction or sort value that has no entry in the maps below is looked up as null and
        // set as null.
        facet.setDirection(s_valueSortDirectionMap.get(facetParam.getDirection()));
        facet.setSort(s_valueSortMap.get(facetParam.getSort()));
        // A limit of zero or less leaves the facet's limit unset.
        if (facetParam.getLimit() > 0)
        {
            facet.setLimit(facetParam.getLimit());
        }
        return facet;
    }

    static List<Facet> createFacets(List<FacetParams> facetParams)
    {
        // Produces one facet per parameter, in the same order.
        return facetParams.stream().map(ContentExplorationParamFactory::createFacet).collect(Collectors.toList());
    }

    /**
     * Maps domain enums to client enums of the same names; the maps are immutable and are read
     * only by createFacet.
     */
    private static Map<FacetParams.ValueSort, Facet.ValueSort> s_valueSortMap =
            ImmutableMap.of(FacetParams.ValueSort.BY_COUNT, Facet.ValueSort.BY_COUNT, FacetParams.ValueSort.BY_VALUE,
                    Facet.ValueSort.BY_VALUE);

    private static Map<FacetParams.ValueSortDirection, Facet.ValueSortDirection> s_valueSortDirectionMap =
            ImmutableMap.of(FacetParams.ValueSortDirection.ASC, Facet.ValueSortDirection.ASC,
                    FacetParams.ValueSortDirection.DESC, Facet.ValueSortDirection.DESC);

    private static void addEqualsClause(ContentFilter.IBuildable filterBuilder,
            FilterClause clause,
            String field)
    {
        // Each simple clause is joined with AND to whatever the builder already holds.
        filterBuilder.and().field(field).equalTo(clause.value);
    }

    private static void addNotEqualsClause(ContentFilter.IBuildable filterBuilder,
            FilterClause clause,
            String field)
    {
        filterBuilder.and().field(field).notEqualTo(clause.value);
    }

    /**
     * words being search will be surrounded with asterisk symbol. 1. split words
     * within asterisk and add it to clause 2. split field(with space between) and
     * group words in clause
     * 
     */
    private static void addContainsMatchClause(ContentFilter.IBuildable filterBuilder,
            FilterClause clause,
            String field)
    {
        /**
         * remove string of '*' and turn string into array of string.
         */
        String clauseValueWithoutAsterisk = clause.value.replaceAll("\\*", "");
        // Words are split on runs of whitespace; for example, *big data* becomes [big, data], and
        // each word adds its own condition.
        String[] splittedValue = clauseValueWithoutAsterisk.split("\\s+");
        // A mapped field can name several fields separated by spaces.
        String[] splittedField = field.split("\\s+");

        // With a single field, each word gets its own and-ed tokenContains test.
        if (splittedField.length == 1)
        {
            for (String value : splittedValue)
            {
                filterBuilder.and().field(field).tokenContains(value);
            }
        }

        else
        {
            for (String value : splittedValue)
            {
                // With several fields, each word gets a group that ORs the test over every field;
                // for example, fields name description and word big give (name contains big or
                // description contains big).
                filterBuilder.and().beginGroup().field(splittedField[0]).tokenContains(value);
                for (int i = 1; i < splittedField.length; i++)
                {
                    filterBuilder.or().field(splittedField[i]).tokenContains(value);
                }
                ((ContentFilter.IEndable) filterBuilder).endGroup();
            }
        }
    }

    /**
     * words being search will be followed by an asterisk symbol.
     */
    private static void addStartsWithMatchClause(ContentFilter.IBuildable filterBuilder,
            FilterClause clause,
            String field)
    {
        /**
         * remove string of '*' and turn string into array of string.
         */
        String clauseValueWithoutAsterisk = clause.value.replaceAll("\\*", "");

        // Every asterisk is stripped before the value is split into words, not only the trailing
        // one.
        String[] splittedValue = clauseValueWithoutAsterisk.split("\\s+");
        String[] splittedField = field.split("\\s+");

        if (splittedField.length == 1)
        {
            for (String value : splittedValue)
            {
                filterBuilder.and().field(field).tokenStartsWith(value);
            }
        }
        else
        {
            for (String value : splittedValue)
            {
                // Uses the same per-word grouping as the contains case, with a starts-with test
                // for each field.
                filterBuilder.and().beginGroup().field(splittedField[0]).tokenStartsWith(value);
                for (int i = 1; i < splittedField.length; i++)
                {
                    filterBuilder.or().field(splittedField[i]).tokenStartsWith(value);
                }
                ((ContentFilter.IEndable) filterBuilder).endGroup();
            }
        }
    }

    private static void addNotNullClause(ContentFilter.IBuildable filterBuilder, String field)
    {
        filterBuilder.and().field(field).notNull();
    }

    private static void addIsNullClause(ContentFilter.IBuildable filterBuilder, String field)
    {
        filterBuilder.and().field(field).isNull();
    }

    private static void addGreaterThanClause(ContentFilter.IBuildable filterBuilder,
            FilterClause clause,
            String field)
    {
        // A value that converts to an Integer uses the typed comparison; any other value is
        // written as a raw term with the value quoted, for example field > "abc".
        Integer intValue = MapperUtil.valueToInteger(clause.value);
        if (intValue != null)
        {
            filterBuilder.and().field(field).greaterThan(intValue);
        }
        else
        {
            filterBuilder.and().term(sb -> {
                sb.append(field);
                sb.append(" > ");
                sb.append(quoteValue(clause.value));
            });
        }

    }

    /**
     * Uses the same integer-or-quoted-term split as the greater-than case, with the >= operator.
     */
    private static void addGreaterThanOrEqualsClause(ContentFilter.IBuildable filterBuilder,
            FilterClause clause,
            String field)
    {
        Integer intValue = MapperUtil.valueToInteger(clause.value);
        if (intValue != null)
        {
            filterBuilder.and().field(field).greaterThanOrEqualTo(intValue);
        }
        else
        {
            filterBuilder.and().term(sb -> {
                sb.append(field);
                sb.append(" >= ");
                sb.append(quoteValue(clause.value));
            });
        }
    }

    /**
     * Uses the same integer-or-quoted-term split, with the < operator.
     */
    private static void addLessThanClause(ContentFilter.IBuildable filterBuilder, FilterClause clause, String field)
    {
        Integer intValue = MapperUtil.valueToInteger(clause.value);
        if (intValue != null)
        {
            filterBuilder.and().field(field).lessThan(intValue);
        }
        else
        {
            filterBuilder.and().term(sb -> {
                sb.append(field);
                sb.append(" < ");
                sb.append(quoteValue(clause.value));
            });
        }
    }

    /**
     * Uses the same integer-or-quoted-term split, with the <= operator.
     */
    private static void addLessThanOrEqualsClause(ContentFilter.IBuildable filterBuilder,
            FilterClause clause,
            String field)
    {
        Integer intValue = MapperUtil.valueToInteger(clause.value);
        if (intValue != null)
        {
            filterBuilder.and().field(field).lessThanOrEqualTo(intValue);
        }
        else
        {
            filterBuilder.and().term(sb -> {
                sb.append(field);
                sb.append(" <= ");
                sb.append(quoteValue(clause.value));
            });
        }
    }

    private static String quoteValue(String value)
    {
        // Backslashes are escaped before quotes, so the backslashes added for quotes are not
        // doubled; for example, a"b becomes "a\"b", and a null value becomes the text null.
        String escaped = String.valueOf(value).replace("\\", "\\\\").replace("\"", "\\\"");
        return "\"" + escaped + "\"";
    }

    private static void addEqualsMultipleValuesClause(ContentFilter.IBuildable filterBuilder,
            FilterClause clause,
            String field)
    {
        // The values are tested by one equalTo inside a group that is and-ed with the rest of the
        // filter.
        ContentFilter.IGroupLevelBuilder<ContentFilter.IBuildable> groupBuilder =
                filterBuilder.and().beginGroup();

        if (clause.values != null && clause.values.size() > 0)
            groupBuilder.field(field).equalTo(clause.values);

        ((ContentFilter.IEndable) filterBuilder).endGroup();
    }
}
