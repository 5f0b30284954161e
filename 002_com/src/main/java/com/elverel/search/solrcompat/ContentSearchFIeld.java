/*
 * Holds, per content type, the index field names a text search should match, and hands them out
 * through two static lookups. contentTypeExist reports whether a type has an entry, and
 * getContentSearchField returns that type's list, appending the owner name and alias fields when
 * the caller may see other users. The lists and the map are built once, when the class loads, as
 * Guava immutable collections.
 */
package com.elverel.search.solrcompat;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.elverel.domain.content.ContentType;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

class ContentSearchFIeld {
    static final String OWNER_NAME = "ownerName";
    static final String OWNER_ALIAS = "ownerAlias";
    private static final String NAME = "name";
    private static final String DESCRIPTION = "description";
    private static final String TAGS = "tags";
    static final String DATABASE_SERVER = "databaseServer";
    static final String SERVER_NAME = "serverName";
    static final String DATABASE_NAME = "databaseName";
    static final String DATABASE_USER_NAME = "databaseUsername";
    private static final String DATASOURCE_FIELD_NAMES = "datasourceFieldNames";
    private static final String DATASOURCE_FIELD_DESCRIPTIONS = "datasourceFieldDescriptions";

    static final String TITLE = "title";
    private static final String FIELDS = "fields";
    private static final String CAPTION = "caption";
    private static final String COMMENTS = "comments";
    private static final String WORKBOOK_DESCRIPTION = "workbookDescription";

    static final String CONTENT_TYPE = "contentType";
    private static final String PARENT_PROJECT_LUID = "parentProjectLuid";
    private static final String CONTAINER_NAME = "containerName";

    /**
     * Shared by DATACONNECTION and DATASOURCE in the map; besides title, description and tags it
     * covers database server and name and the datasource field names and descriptions.
     */
    private final static ImmutableList<String> DATA_CONTENT_SEARCH_FIELD = ImmutableList.of(
            TITLE, DESCRIPTION, TAGS, DATABASE_SERVER, DATABASE_NAME, DATASOURCE_FIELD_NAMES, DATASOURCE_FIELD_DESCRIPTIONS
    );
    /**
     * The only list here that holds name alongside title, plus fields, caption, comments and
     * workbookDescription.
     */
    private final static ImmutableList<String> VIEW_SEARCH_FIELD = ImmutableList.of(
            NAME, TITLE, FIELDS, CAPTION, COMMENTS, WORKBOOK_DESCRIPTION, TAGS
    );
    private final static ImmutableList<String> WORKBOOK_SEARCH_FIELD = ImmutableList.of(
            TITLE, DESCRIPTION, TAGS
    );
    private final static ImmutableList<String> METRIC_SEARCH_FIELD = ImmutableList.of(
            TITLE, DESCRIPTION, TAGS
    );
    private final static ImmutableList<String> DATA_ROLE_SEARCH_FIELD = ImmutableList.of(
            TITLE, DESCRIPTION
    );
    private final static ImmutableList<String> LENS_SEARCH_FIELD = ImmutableList.of(
            TITLE, DESCRIPTION
    );
    private final static ImmutableList<String> PROJECT_SEARCH_FIELD = ImmutableList.of(
            TITLE, DESCRIPTION
    );
    private final static ImmutableList<String> CONTENT_SEARCH_FIELD = ImmutableList.of(
            TITLE, DESCRIPTION, TAGS
    );
    private final static ImmutableList<String> OWNERNAME_SEARCH_FIELD = ImmutableList.of(
            OWNER_NAME, OWNER_ALIAS
    );
    private final static ImmutableList<String> FLOW_SEARCH_FIELD = ImmutableList.of(
            TITLE, DESCRIPTION, TAGS
    );

    /**
     * Ten content types are mapped; any other, such as FLOW_DRAFT, has no entry and the lookup
     * yields null. Guava's builder throws at class load if a key is put twice.
     */
    private final static ImmutableMap<ContentType, ImmutableList<String>> CONTENT_SEARCH_MAP =
            ImmutableMap.<ContentType, ImmutableList<String>>builder()
                    .put(ContentType.DATACONNECTION, DATA_CONTENT_SEARCH_FIELD)
                    .put(ContentType.DATASOURCE, DATA_CONTENT_SEARCH_FIELD)
                    .put(ContentType.VIEW, VIEW_SEARCH_FIELD )
                    .put(ContentType.WORKBOOK, WORKBOOK_SEARCH_FIELD )
                    .put(ContentType.METRIC, METRIC_SEARCH_FIELD )
                    .put(ContentType.DATAROLE, DATA_ROLE_SEARCH_FIELD )
                    .put(ContentType.LENS, LENS_SEARCH_FIELD)
                    .put(ContentType.PROJECT, PROJECT_SEARCH_FIELD )
                    .put(ContentType.CONTENT, CONTENT_SEARCH_FIELD)
                    .put(ContentType.FLOW, FLOW_SEARCH_FIELD )
                    .build();

    static boolean contentTypeExist(ContentType contentType) {
        return CONTENT_SEARCH_MAP.containsKey(contentType);
    }

    static List<String> getContentSearchField(ContentType contentType, boolean canSeeOtherUser) {
        List<String> contentSearchField = CONTENT_SEARCH_MAP.get(contentType);
        // A new mutable list is built, so WORKBOOK gives title, description, tags, ownerName,
        // ownerAlias; an unmapped type throws NullPointerException here when its null list is
        // streamed.
        if (canSeeOtherUser) {
            return
                Stream.concat(contentSearchField.stream(), OWNERNAME_SEARCH_FIELD.stream())
                    .collect(Collectors.toList());
        }
        // The shared immutable list itself is returned, or null for an unmapped type, so changing
        // it throws UnsupportedOperationException.
        return contentSearchField;
    }
}
