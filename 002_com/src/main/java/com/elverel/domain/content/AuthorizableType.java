/*
 * Lists the kinds of content whose permissions are modeled in this package and translates the
 * authorization layer's enum of the same simple name into them. convertFrom maps most supported
 * source constants one to one. Published and virtual connections both become PublishedConnection,
 * and their tables both become PConnTable. Any source constant without a case ends in a
 * TableauRuntimeException.
 */
package com.elverel.domain.content;

import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;

/**
 * NamedResource, VirtualConnection and VirtualConnectionTable are never returned by convertFrom,
 * so values of those kinds do not come from this conversion.
 */
public enum AuthorizableType {
    NamedResource,
    Project,
    Workbook,
    Datasource,
    View,
    Metric,
    Flow,
    FlowDraft,
    DataRole,
    Lens,
    Database,
    Table,
    PublishedConnection,
    PConnTable,
    VirtualConnection,
    VirtualConnectionTable,
    Column,
    Collection,
    PersonalSpace,
    PredictiveModel;


    /**
     * Switching on a null argument throws NullPointerException before any case is checked, so
     * callers must pass a non-null value.
     */
    public static AuthorizableType convertFrom(
        com.elverel.domain.authorization.AuthorizableType authType) {
        switch (authType) {
            case PROJECT:
                return Project;
            case WORKBOOK:
                return Workbook;
            case DATASOURCE:
                return Datasource;
            case VIEW:
                return View;
            case METRIC:
                return Metric;
            case FLOW:
                return Flow;
            case FLOW_DRAFT:
                return FlowDraft;
            case DATAROLE:
                return DataRole;
            case LENS:
                return Lens;
            case DATABASE:
                return Database;
            case TABLE:
                return Table;
            // Both connection kinds map to PublishedConnection, so the conversion cannot be
            // reversed: a PublishedConnection result does not tell which source kind produced it.
            case PUBLISHEDCONNECTION:
            case VIRTUALCONNECTION:
                return PublishedConnection;
            case COLUMN:
                return Column;
            case COLLECTION:
                return Collection;
            // The tables of both connection kinds likewise collapse into PConnTable; the
            // VirtualConnectionTable constant is never produced here.
            case PUBLISHEDCONNECTIONTABLE:
            case VIRTUALCONNECTIONTABLE:
                return PConnTable;
            case PERSONALSPACE:
                return PersonalSpace;
            case PREDICTIVEMODEL:
                return PredictiveModel;
            // Reached for any source constant not listed above; it raises an error instead of
            // returning null, so callers never receive a null result.
            default:
                throw new TableauRuntimeException(
                    "Unable to convert " + authType + "to a model AuthorizableType",
                    new ServerStatusInfo(
                        new TableauErrorCode(109_065_399),
                        TableauErrorSource.NeedsClassification,
                        TableauStatusCode.UNKNOWN
                    )
                );
        }
    }
}
