/*
 * Translates each ContentType into the fixed string stored in the content_type column of
 * projects_contents, and translates those strings back when rows are read. One immutable
 * bidirectional map is built when the class is initialised. Reads use the inverse view of that
 * same map, so the two directions cannot drift apart. Writing a type absent from the map throws,
 * while reading an unknown string yields null.
 */
package com.elverel.domain.content.projects.entity;

import com.google.common.collect.ImmutableBiMap;
import com.elverel.domain.content.ContentType;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

/*
    Maps content types to the strings stored in projects_contents entries
 */
@Converter
public class ProjectContentContentTypeConverter implements AttributeConverter<ContentType, String>
{

    public static final String WORKBOOK_TYPE_STRING = "workbook";
    public static final String DATASOURCE_TYPE_STRING = "datasource";
    public static final String PROJECT_TYPE_STRING = "project";
    public static final String FLOW_TYPE_STRING = "flow";
    public static final String FLOW_DRAFT_TYPE_STRING = "flow_draft";
    public static final String METRIC_TYPE_STRING = "metric";
    public static final String DATAROLE_TYPE_STRING = "data_role";
    public static final String PUBLISHEDCONNECTION_TYPE_STRING = "pub_conn";
    public static final String VIEW_TYPE_STRING = "view";
    public static final String LENS_TYPE_STRING = "lens";
    public static final String DATABASE_TYPE_STRING = "database";
    public static final String TABLE_TYPE_STRING = "table";
    public static final String PREDICTIVEMODEL_TYPE_STRING = "predictivemodel";

    /**
     * A bimap needs unique keys and unique values, so build() fails if two types are given the
     * same string, or one type is given two strings.
     */
    private static ImmutableBiMap<ContentType, String> s_contentTypeToProjectContentString;
    static
    {
        ImmutableBiMap.Builder<ContentType, String> mapBuilder = ImmutableBiMap.builder();
        mapBuilder.put(ContentType.WORKBOOK, WORKBOOK_TYPE_STRING);
        mapBuilder.put(ContentType.DATASOURCE, DATASOURCE_TYPE_STRING);
        mapBuilder.put(ContentType.PROJECT, PROJECT_TYPE_STRING);
        mapBuilder.put(ContentType.FLOW, FLOW_TYPE_STRING);
        mapBuilder.put(ContentType.FLOW_DRAFT, FLOW_DRAFT_TYPE_STRING);
        mapBuilder.put(ContentType.METRIC, METRIC_TYPE_STRING);
        mapBuilder.put(ContentType.DATAROLE, DATAROLE_TYPE_STRING);
        // This type is stored under the shorter pub_conn string, not under a name matching the
        // constant.
        mapBuilder.put(ContentType.VIRTUALCONNECTION, PUBLISHEDCONNECTION_TYPE_STRING);
        mapBuilder.put(ContentType.VIEW, VIEW_TYPE_STRING);
        mapBuilder.put(ContentType.LENS, LENS_TYPE_STRING);
        mapBuilder.put(ContentType.DATABASE, DATABASE_TYPE_STRING);
        mapBuilder.put(ContentType.TABLE, TABLE_TYPE_STRING);
        mapBuilder.put(ContentType.PREDICTIVEMODEL, PREDICTIVEMODEL_TYPE_STRING);
        s_contentTypeToProjectContentString = mapBuilder.build();
    }

    /**
     * Must stay below the static block: static initialisers run in textual order, and if this line
     * ran first it would call inverse() on a null map.
     */
    private static ImmutableBiMap<String, ContentType> s_projectContentStringToContentType = s_contentTypeToProjectContentString.inverse();

    @Override
    public String convertToDatabaseColumn(ContentType attribute)
    {
        // A null attribute is not a key either, so it also ends in this exception rather than
        // being stored.
        if (!s_contentTypeToProjectContentString.containsKey(attribute))
        {
            throw new TableauRuntimeException("Unrecognized attribute : " + attribute, new ServerStatusInfo(new TableauErrorCode(604800995), TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN));
        }
        return s_contentTypeToProjectContentString.get(attribute);
    }

    @Override
    public ContentType convertToEntityAttribute(String dbData)
    {
        // An unrecognised or null column value returns null rather than throwing, unlike the write
        // direction.
        return s_projectContentStringToContentType.get(dbData);
    }
}
