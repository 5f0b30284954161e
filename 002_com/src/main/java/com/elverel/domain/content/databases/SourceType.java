/*
 * Enumerates the source kinds that the database service takes alongside source ids, with two
 * static converters mapping each kind to a ContentType and to the authorization package's
 * AuthorizableType.
 */
package com.elverel.domain.content.databases;

import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.domain.content.ContentType;

public enum SourceType {
    Workbook,
    Datasource,
    Flow,
    PublishedConnection;

    public static ContentType convertToContentType(SourceType sourceType) {
        switch (sourceType) {
            case Workbook:
                return ContentType.WORKBOOK;
            case Datasource:
                return ContentType.DATASOURCE;
            case Flow:
                return ContentType.FLOW;
            // PublishedConnection is the one constant whose target name differs from its own: it
            // maps to VIRTUALCONNECTION here and in convertToAuthzType.
            case PublishedConnection:
                return ContentType.VIRTUALCONNECTION;
            // All four constants have cases, so the default is reached only by a constant added
            // without one; a null argument throws NullPointerException at the switch before any
            // case is reached.
            default:
                throw new IllegalArgumentException("Unsupported SourceType " + sourceType + ".");
        }
    }

    public static AuthorizableType convertToAuthzType(SourceType sourceType) {
        switch (sourceType) {
            case Workbook:
                return AuthorizableType.WORKBOOK;
            case Datasource:
                return AuthorizableType.DATASOURCE;
            case Flow:
                return AuthorizableType.FLOW;
            case PublishedConnection:
                return AuthorizableType.VIRTUALCONNECTION;
            default:
                throw new IllegalArgumentException("Unsupported SourceType " + sourceType + ".");
        }
    }
}
