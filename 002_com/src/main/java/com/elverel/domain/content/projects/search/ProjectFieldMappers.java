package com.elverel.domain.content.projects.search;

import com.elverel.domain.content.ContentType;
import com.elverel.search.ContentTypeFieldMapper;
import com.elverel.search.FieldMapper;

import java.util.HashMap;
import java.util.Map;

/** Provides {@link FieldMapper field mappers} for projects and other content types. */
public class ProjectFieldMappers {

    /** Project to ContentExploration Search Index Field Mapper */
    public static final ContentTypeFieldMapper PROJECT = new ContentTypeFieldMapper(ContentType.PROJECT,
        new FieldMapper(buildProjectFieldNamesMap()));

    /** View to ContentExploration Search Index Field Mapper */
    public static final ContentTypeFieldMapper VIEW = new ContentTypeFieldMapper(ContentType.VIEW,
        new FieldMapper(buildMixedContentNamesMap()));

    /** Workbook to ContentExploration Search Index Field Mapper */
    public static final ContentTypeFieldMapper WORKBOOK = new ContentTypeFieldMapper(ContentType.WORKBOOK,
        new FieldMapper(buildMixedContentNamesMap()));

    /** Datarole to ContentExploration Search Index Field Mapper */
    public static final ContentTypeFieldMapper DATAROLE = new ContentTypeFieldMapper(ContentType.DATAROLE,
        new FieldMapper(buildMixedContentNamesMap()));

    /** Lens to ContentExploration Search Index Field Mapper */
    public static final ContentTypeFieldMapper LENS = new ContentTypeFieldMapper(ContentType.LENS,
        new FieldMapper(buildMixedContentNamesMap()));

    /** Database to ContentExploration Search Index Field Mapper */
    public static final ContentTypeFieldMapper DATABASE = new ContentTypeFieldMapper(ContentType.DATABASE,
        new FieldMapper(buildMixedContentNamesMap()));

    /** Datasource to ContentExploration Search Index Field Mapper */
    public static final ContentTypeFieldMapper DATASOURCE = new ContentTypeFieldMapper(ContentType.DATASOURCE,
        new FieldMapper(buildMixedContentNamesMap()));

    /** DataConnection to ContentExploration Search Index Field Mapper */
    public static final ContentTypeFieldMapper DATACONNECTION = new ContentTypeFieldMapper(ContentType.DATACONNECTION,
        new FieldMapper(buildMixedContentNamesMap()));

    /** Flow to ContentExploration Search Index Field Mapper */
    public static final ContentTypeFieldMapper FLOW = new ContentTypeFieldMapper(ContentType.FLOW,
        new FieldMapper(buildMixedContentNamesMap()));

    /** Metric to ContentExploration Search Index Field Mapper */
    public static final ContentTypeFieldMapper METRIC = new ContentTypeFieldMapper(ContentType.METRIC,
        new FieldMapper(buildMixedContentNamesMap()));

    /** Table to ContentExploration Search Index Field Mapper */
    public static final ContentTypeFieldMapper TABLE = new ContentTypeFieldMapper(ContentType.TABLE,
        new FieldMapper(buildMixedContentNamesMap()));

    /**
     * This runs during static initialization, so it must not read the static mapper fields, which
     * are still null at that point.
     */
    private static Map<String, String> buildProjectFieldNamesMap() {
        final Map<String, String> projectDomainToContentExplorationFieldNames = new HashMap<String, String>();

        // Keys are project domain field names and values are search index field names.
        projectDomainToContentExplorationFieldNames.put("name", "title");
        // A project's parent maps to projectId, the same index field that the other content types
        // fill from "project".
        projectDomainToContentExplorationFieldNames.put("parentProjectId", "projectId");
        projectDomainToContentExplorationFieldNames.put("updatedAt", "modifiedTime");
        projectDomainToContentExplorationFieldNames.put("createdAt", "createdTime");

        return projectDomainToContentExplorationFieldNames;
    }

    /**
     * This map is shared by every content type except projects, so any change here alters all of
     * their mappings together.
     */
    private static Map<String, String> buildMixedContentNamesMap() {
        // Every call builds a new HashMap, so each mapper constant receives its own instance.
        final Map<String, String> contentDomainToContentExplorationFieldNames = new HashMap<String, String>();

        contentDomainToContentExplorationFieldNames.put("project", "projectId");
        contentDomainToContentExplorationFieldNames.put("name", "title");
        // The owner fields keep the same name in both the domain and the index.
        contentDomainToContentExplorationFieldNames.put("ownerName", "ownerName");

        // Only the mixed content map carries a type field; project entries get no contentType
        // mapping.
        contentDomainToContentExplorationFieldNames.put("contentType", "type");
        contentDomainToContentExplorationFieldNames.put("updatedAt", "modifiedTime");
        contentDomainToContentExplorationFieldNames.put("ownerId", "ownerId");
        contentDomainToContentExplorationFieldNames.put("createdAt", "createdTime");

        return contentDomainToContentExplorationFieldNames;
    }
}
