/*
 * Translates between the general content types, this tag-specific enum and authorization types, so
 * tag code can store tagged items and check permissions on them in one vocabulary. fromContentType
 * maps a ContentType into a TaggedType, and toAuthorizableType maps a TaggedType out to an
 * AuthorizableType, so a type can go ContentType → TaggedType → AuthorizableType. Neither
 * direction returns null: both throw a TableauRuntimeException on a value they do not handle.
 */
package com.elverel.domain.content.tags;

import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.domain.content.ContentType;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;

/**
 * The constant names are stored as strings in the taggings table's taggable_type column through
 * the entity's EnumType.STRING mapping, so renaming a constant changes what existing rows mean.
 */
public enum TaggedType
{
    Datasource,
    View,
    Workbook,
    Flow,
    Metric,
    Database,
    Table,
    Column,
    PublishedConnection,
    PublishedConnectionTable;

    /**
     * Only ten ContentType values have a tag type, and any other value falls to default and
     * throws. A null argument throws NullPointerException from the switch itself.
     */
    public static TaggedType fromContentType(ContentType contentType)
    {
        switch (contentType)
        {
            case DATASOURCE:
                return TaggedType.Datasource;
            case VIEW:
                return TaggedType.View;
            case WORKBOOK:
                return TaggedType.Workbook;
            case FLOW:
                return TaggedType.Flow;
            case METRIC:
                return TaggedType.Metric;
            case DATABASE:
                return TaggedType.Database;
            case TABLE:
                return TaggedType.Table;
            case COLUMN:
                return TaggedType.Column;
            // Virtual connections are tagged under the PublishedConnection names; for example,
            // VIRTUALCONNECTIONTABLE becomes PublishedConnectionTable.
            case VIRTUALCONNECTION:
                return TaggedType.PublishedConnection;
            case VIRTUALCONNECTIONTABLE:
                return TaggedType.PublishedConnectionTable;
            default:
                throw new TableauRuntimeException("Unexpected TaggedType " + contentType.toString(),
                        new ServerStatusInfo(new TableauErrorCode(-1463775707),
                                TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN));
        }
    }

    /**
     * Each of the ten constants has its own case, so default throws only for a value not listed
     * here, and null again throws NullPointerException from the switch.
     */
    public static AuthorizableType toAuthorizableType(TaggedType targetType)
    {
        switch (targetType)
        {
            case Datasource:
                return AuthorizableType.DATASOURCE;
            case View:
                return AuthorizableType.VIEW;
            case Workbook:
                return AuthorizableType.WORKBOOK;
            case Flow:
                return AuthorizableType.FLOW;
            case Metric:
                return AuthorizableType.METRIC;
            case Database:
                return AuthorizableType.DATABASE;
            case Table:
                return AuthorizableType.TABLE;
            case Column:
                return AuthorizableType.COLUMN;
            case PublishedConnection:
                return AuthorizableType.VIRTUALCONNECTION;
            case PublishedConnectionTable:
                return AuthorizableType.VIRTUALCONNECTIONTABLE;
            default:
                throw new TableauRuntimeException("Unexpected TaggedType " + targetType.toString(),
                        new ServerStatusInfo(new TableauErrorCode(-30227293),
                                TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN));
        }
    }
}
