package com.elverel.domain.content.util;

import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.exceptions.IErrorCode;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;
import com.elverel.utils.Pair;
import com.elverel.utils.UnicodeUtils;

import java.util.List;
import java.util.regex.Pattern;

public class ContentHelper
{
    /**
     * Checks a name for null, empty or "length > maxChars"
     *
     * @param name  The name to check
     * @param maxChars  The max allowed length of the name
     * @param errorCode  The error code used when the name is too long
     * @throws InvalidParameterException(CommonErrorCode.UNEXPECTED_NULL_OR_EMPTY_PARAMETER) if name is null
     * @throws InvalidParameterException(CommonErrorCode.UNEXPECTED_NULL_OR_EMPTY_PARAMETER) if name is empty
     * @throws InvalidParameterException(errorCode) if name.length > maxChars
     */
    public static void checkNameLength(String name, int maxChars, IErrorCode errorCode)
    {
        // A name of only whitespace counts as empty. The length check below measures the untrimmed
        // name, so leading and trailing spaces count towards maxChars.
        if(name == null || name.trim().length() == 0)
        {
            throw new InvalidParameterException(CommonErrorCode.UNEXPECTED_NULL_OR_EMPTY_PARAMETER, "name cannot be empty");
        }
        else if (UnicodeUtils.getUnicodeCharacterCount(name) > maxChars)
        {
            throw new InvalidParameterException(errorCode, "name is longer than the maximum number of characters " + maxChars);
        }
    }

    /**
     * Appends the specified optional parameters to the WHERE clause of a SQL query.
     * e.g.:  AND <tableAlias>.doesResetEnabled = ?1 AND <tableAlias>.otherColumn IS NULL
     *
     * @param tableAlias the alias of the table selected in the SQL query to be updated
     * @param query the SQL query to be updated
     * @param paramValues the collection of parameter values to match with the WHERE clause
     * @param optionalParams if a parameter is null, then include in the WHERE clause an "is null" statement instead of a "= ?"
     */
    public static void appendOptionalParamsToWhereClauseOfSqlQuery(
        String tableAlias,
        StringBuilder query,
        List<Object> paramValues,
        List<Pair<String, Object>> optionalParams)
    {
        // This runs only with assertions enabled. Every appended condition starts with AND, so the
        // query must already contain a WHERE, in any case.
        assert query != null && Pattern.compile(".*WHERE.*", Pattern.CASE_INSENSITIVE).matcher(query.toString()).matches();

        // Placeholders are numbered after the values already bound. With 2 existing values, the
        // first new placeholder is ?3, then ?4, and so on.
        int paramId = paramValues.size() + 1;   // place holder index is j if the first place holder is ?j  (Postgres)

        // Empty optionalParams leave both query and paramValues unchanged.
        for (Pair<String, Object> param : optionalParams)
        {
            // param.first is appended as raw SQL text, not bound as a value.
            query.append(" AND ").append(tableAlias).append(".").append(param.first);
            Object paramValue = param.second;

            // A null needs IS NULL because "= ?" never matches NULL in SQL. A null takes no
            // placeholder and adds no value. Example with 1 value already bound and params
            // (a,5),(b,null),(c,x): " AND t.a = ?2 AND t.b IS NULL AND t.c = ?3", and 5 and x are
            // added.
            if (paramValue != null)
            {
                query.append(String.format(" = ?%d", paramId++));
                paramValues.add(paramValue);
            }
            else
            {
                query.append(" IS NULL");
            }
        }
    }

    /**
     * A static function that converts ContentType to AuthorizableType
     *
     * @throws TableauRuntimeException if a ContentType is not supported
     */
    public static AuthorizableType getAuthorizableType(ContentType contentType)
    {
        AuthorizableType authorizableType = null;
        // A null contentType makes the switch throw NullPointerException before the default branch
        // is reached.
        switch (contentType)
        {
            case VIRTUALCONNECTION:
                authorizableType = AuthorizableType.VIRTUALCONNECTION;
                break;
            case DATASOURCE:
                authorizableType = AuthorizableType.DATASOURCE;
                break;
            case WORKBOOK:
                authorizableType = AuthorizableType.WORKBOOK;
                break;
            case VIEW:
                authorizableType = AuthorizableType.VIEW;
                break;
            case FLOW:
                authorizableType = AuthorizableType.FLOW;
                break;
            case METRIC:
                authorizableType = AuthorizableType.METRIC;
                break;
            case DATAROLE:
                authorizableType = AuthorizableType.DATAROLE;
                break;
            case LENS:
                authorizableType = AuthorizableType.LENS;
                break;
            case PROJECT:
                authorizableType = AuthorizableType.PROJECT;
                break;
            case DATABASE:
                authorizableType = AuthorizableType.DATABASE;
                break;
            case TABLE:
                authorizableType = AuthorizableType.TABLE;
                break;
            case VIRTUALCONNECTIONTABLE:
                authorizableType = AuthorizableType.VIRTUALCONNECTIONTABLE;
                break;
            // Every other ContentType ends up here, including constants added later. A new
            // authorizable content type needs its own case above.
            default:
                throw new TableauRuntimeException("Content Type " + contentType + " is not supported",
                            new ServerStatusInfo( new TableauErrorCode(0x9723B628), TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN));
        }
        return authorizableType;
    }
}
