/*
 * Static helpers shared by the API layer for naming uploaded datasource and workbook files,
 * deciding whether an item's alert is shown to a user, parsing ids, adding an id filter, mapping
 * content-type strings and turning run progress into status strings. Both naming paths choose an
 * XML or packaged file type with FileInteractions and then share getAnyFileName, which builds and
 * cleans the name; the unversioned setters just pass a null version. No state is kept between
 * calls, but several methods change the objects passed in and return those same objects.
 */
package com.elverel.api.shared.utils;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.vallalor.core.config.IAppConfig;
import com.elverel.api.rest.util.PublishingFileType;
import com.elverel.app.vizportal.exceptions.errorcodes.VizportalErrorCode;
import com.elverel.domain.FileData;
import com.elverel.domain.FilterClause;
import com.elverel.domain.FilterParams;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.datasources.IUnifiedDataConnection;
import com.elverel.domain.content.flows.IFlowService;
import com.elverel.domain.content.views.IView;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.linkedtasks.ILinkedTaskService;
import com.elverel.domain.user.IAuthenticatedUser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;

public class UtilMethods {

    /**
     * These are shared key and operator strings; FIELD_ID is the field that
     * addIdsToIncludeInFilterParams filters on.
     */
    public static final String TRUE = "true";
    public static final String DATASOURCE_COUNT = "datasourceCount";
    public static final String VIEW_COUNT = "viewCount";
    public static final String CHILD_PROJECT_COUNT = "childProjectCount";
    public static final String WORKBOOK_COUNT = "workbookCount";
    public static final String WORKBOOK_ID = "workbookId";
    public static final String PUBLISHEDCONNECTION_ID = "publishedconnectionId";
    public static final String DATASOURCE_ID = "datasourceId";
    public static final String FLOW_ID = "flowId";
    public static final String IS_FAVORITE = "isFavorite";
    public static final String IS_RECENT = "isRecent";
    public static final String FIELD_ID = "id";
    public static final String OPERATOR_AND = "and";
    public static final String OPERATOR_OR = "or";
    public static final String OPERATOR_NOT_IN = "notIn";

    public static FileData setDatasourceFileName(Logger logger, FileData datasourceFileData) throws IOException
    {
        return setVersionedDatasourceFileName(logger, datasourceFileData, null);
    }

    /**
     * Chooses TDS when FileInteractions sees XML content and TDSX otherwise, then builds the name
     * from the file's resource name and version through getAnyFileName. The FileData passed in is
     * renamed in place and returned, so any caller holding it sees the new name. An IOException
     * from the content check is passed on.
     */
    public static FileData setVersionedDatasourceFileName(Logger logger, FileData datasourceFile, Integer version) throws IOException
    {
        FileInteractions fileHandler = new FileInteractions();
        PublishingFileType fileType;
        if (fileHandler.isXMLFile(datasourceFile)) {
            fileType = PublishingFileType.TDS;
        } else {
            fileType = PublishingFileType.TDSX;
        }

        String filename = getAnyFileName(version, datasourceFile, fileType);

        logger.debug("Naming file for datasource:" + filename);

        datasourceFile.setFilename(filename);
        return datasourceFile;
    }

    public static FileData setWorkbookFileName(Logger logger, FileData workbookfile) throws IOException
    {
        return setVersionedWorkbookFileName(logger, workbookfile, null);
    }

    /**
     * Takes the same steps as setVersionedDatasourceFileName, but chooses between TWB and TWBX.
     */
    public static FileData setVersionedWorkbookFileName(Logger logger, FileData dataFile, Integer versionNumber) throws IOException
    {
        PublishingFileType fileType;

        if (new FileInteractions().isXMLFile(dataFile)) {
            fileType = PublishingFileType.TWB;
        } else {
            fileType = PublishingFileType.TWBX;
        }

        String filename = getAnyFileName(versionNumber, dataFile, fileType);

        logger.debug("Naming file for workbook:" + filename);

        dataFile.setFilename(filename);
        return dataFile;
    }

    /**
     * Joins the resource name, an optional version suffix and the type's extension, then replaces
     * each of the eight listed characters with an underscore. The replacement runs over the whole
     * string, extension included. For resource name "Sales/Q1" and version 3, the result starts
     * "Sales_Q1_3." and ends with the extension. With no version, the name is followed only by the
     * dot.
     */
    public static String getAnyFileName(Integer versionNumber, FileData fileData, PublishingFileType fileType)
    {
        // special file characters in file names replaced with '_'
        List<Character> invalidChars = new ArrayList<>(Arrays.asList('/', '<', '>', ':', '"', '\\', '?', '*'));

        // Naming the file
        String versionString = ".";
        // The version goes in front of the dot, so "." becomes "_3." for version 3.
        if (versionNumber != null) {
            versionString = "_".concat(versionNumber.toString().concat(versionString));
        }

        String filename = fileData.getResource().getName() + versionString + fileType.getExtension();
        for (Character invalid : invalidChars) {
            filename = filename.replace(invalid, '_');
        }

        return filename;
    }

    /**
     * An alert created before the configured cap date returns false even for admins, because this
     * check runs first; a null creation date skips it. After that, the user must be a system
     * admin, a site admin of the workbook's site, or the owner. Only then does the workbook's own
     * hasAlert decide the result.
     */
    public static boolean workbookHasAlertAndIsVisibleToUser(Logger logger, IAuthenticatedUser user, IWorkbook workbook, IAppConfig appConfig) {
        Date alertCapDate = ConfigOptions.getTimeCapForAlerts(appConfig);
        Date alertCreatedAt = workbook.getAlertCreatedAt();
        if (alertCreatedAt != null && alertCreatedAt.before(alertCapDate)) {
            logger.debug(String.format("Ignoring stale alert for workbook %s with created data %s", workbook.getName(), alertCreatedAt));
            return false;
        }
        if(!(user.isSystemAdmin() || (user.isSiteAdmin() && user.getSiteId() == workbook.getSiteId()) || user.getUserId() == workbook.getOwnerId())) {
            logger.debug(String.format("Ignoring alert for workbook %s since user is not admin or owner", workbook.getName()));
            return false;
        }
        return workbook.hasAlert();
    }

    /**
     * Applies the same rules and order as workbookHasAlertAndIsVisibleToUser, using the data
     * connection's creation date, site and owner.
     */
    public static boolean datasourceHasAlertAndIsVisibleToUser(Logger logger, IAuthenticatedUser user, IUnifiedDataConnection dataConnection, IAppConfig appConfig) {
        Date alertCapDate = ConfigOptions.getTimeCapForAlerts(appConfig);
        Date alertCreatedAt = dataConnection.getAlertCreatedAt();
        if (alertCreatedAt != null && alertCreatedAt.before(alertCapDate)) {
            logger.debug(String.format("Ignoring stale alert for datasource %s created at %s", dataConnection.getName(),  alertCreatedAt));
            return false;
        }
        if (!(user.isSystemAdmin() || (user.isSiteAdmin() && user.getSiteId() == dataConnection.getSiteId()) || user.getUserId() == dataConnection.getOwnerId())) {
            logger.debug(String.format("Ignoring alert for datasource %s since user is not admin or owner", dataConnection.getName()));
            return false;
        }
        return dataConnection.hasAlert();
    }

    /**
     * Converts a string to an int.
     *
     * @param idAsString the string to convert
     * @return the int equivalent
     * @throws InvalidParameterException If the string cannot be parsed as an int.
     * @throws IllegalArgumentException If the string is null.
     */
    public static int fromString(String idAsString) {
        Preconditions.checkArgument(idAsString != null, "the string cannot be null");
        try {
            // parseInt rejects surrounding blanks and values outside the int range, so " 7" and
            // "3000000000" both end as NOT_AN_INTEGER.
            return Integer.parseInt(idAsString);
        } catch (NumberFormatException e) {
            throw new InvalidParameterException(VizportalErrorCode.NOT_AN_INTEGER,
                "\"" + idAsString + "\" cannot be parsed as an integer.");
        }
    }

    /**
     * Converts a string to a long.
     * @param idAsString the string to convert
     * @return the long equivalent
     * @throws InvalidParameterException If the string cannot be parsed as a long.
     * @throws IllegalArgumentException If the string is null.
     */
    public static long toLong(String idAsString) {
        Preconditions.checkArgument(idAsString != null, "the string cannot be null");
        try {
            // parseLong accepts a leading sign such as "-5", but rejects a trailing "L" or any
            // blanks.
            return Long.parseLong(idAsString);
        } catch (NumberFormatException e) {
            throw new InvalidParameterException(VizportalErrorCode.NOT_A_LONG,
                    "\"" + idAsString + "\" cannot be parsed as a long.");
        }
    }

    /**
     * Appends a clause requiring id to be IN the given ids as strings; for example, [4, 7] gives
     * id IN ["4", "7"]. Existing clauses are kept. A null filterParams is replaced by a new one
     * with an empty clause list; otherwise the given object is changed in place and returned. A
     * null id list still adds an IN clause, with no values.
     */
    public static FilterParams addIdsToIncludeInFilterParams(final List<Integer> recentObjectIds, FilterParams filterParams) {
        if (filterParams == null) {
            filterParams = new FilterParams(new ArrayList<>());
        }

        List<Integer> ids = (recentObjectIds == null) ? new ArrayList<>() : recentObjectIds;
        List<String> idsAsStrings = ids.stream().map(n -> String.valueOf(n)).collect(Collectors.toList());
        FilterClause idFilterClause = new FilterClause(FIELD_ID, FilterClause.Operator.IN, idsAsStrings);
        filterParams.clauses.add(idFilterClause);
        return filterParams;
    }

    /**
     * Logs one line for a null or empty collection. Otherwise it logs a header with the item
     * count, then each element's toString on its own line, so every element must be non-null.
     */
    public static void debugLogCollectionValues(Logger logger, Collection<?> collection, String collectionName) {
        if (collection == null || collection.isEmpty()) {
            logger.debug("no items in collection " + collectionName);
        } else {
            logger.debug(collectionName + " (" + collection.size() + " items):");
            collection.forEach((t -> {
                logger.debug(t.toString());
            }));
        }
    }

    /**
     * Maps each string through getContentType and quietly drops the ones it rejects; for example,
     * ["Workbook", "bogus", "VIEW"] gives [WORKBOOK, VIEW]. Only InvalidParameterException is
     * caught, so a null list or a null element still throws.
     */
    public static List<ContentType> getContentTypes(final List<String> inputStrings) {
       List<ContentType> result = Lists.newArrayList();
       for (String input : inputStrings) {
          try {
             result.add(getContentType(input));
          } catch (InvalidParameterException e) {
             // ignore invalid parameter exception and continue
          }
       }
       return result;
    }

    public static ContentType getContentType(final String contentType) {
        // Lowercasing makes the match case-insensitive, so "DataSource" and "datasource" both give
        // DATASOURCE.
        switch (contentType.toLowerCase()) {
            case "workbook":
               return ContentType.WORKBOOK;
            case "view":
               return ContentType.VIEW;
            case "project":
               return ContentType.PROJECT;
            case "datasource":
               return ContentType.DATASOURCE;
            case "flow":
               return ContentType.FLOW;
            case "datarole":
               return ContentType.DATAROLE;
            case "lens":
               return ContentType.LENS;
            case "metric":
               return ContentType.METRIC;
            case "database":
               return ContentType.DATABASE;
            case "table":
               return ContentType.TABLE;
            // both spellings are accepted
            case "virtualconnection":
            case "virtual_connection":
               return ContentType.VIRTUALCONNECTION;
            // both spellings are accepted
            case "virtualconnectiontable":
            case "virtual_connection_table":
               return ContentType.VIRTUALCONNECTIONTABLE;
            case "collection":
               return ContentType.COLLECTION;
            default:
                // Any unlisted string ends here, and getContentTypes relies on this exception to
                // skip it.
                throw new InvalidParameterException(VizportalErrorCode.NOT_A_SUPPORTED_CONTENT_TYPE,
                    "\"" + contentType + "\" is not a valid content type");
        }
    }

    /**
     * Returns null when the service finds no default view for the workbook; otherwise it returns
     * that view's getLuid value.
     */
    public static String getLuidForDefaultView(IWorkbookService workbookService, IAuthenticatedUser authUser, Integer workbookId) {
        IView defaultView = workbookService.getDefaultView(authUser, workbookId);

        return (defaultView == null) ? null : defaultView.getLuid();
    }

    /**
     * Negative progress gives Pending and 0 to 99 gives InProgress, whatever the finish code. The
     * finish code matters only at 100 or above: Success and Cancelled map to themselves, and
     * anything else, null included, gives Failed. For example, progress 100 with Cancelled gives
     * "Cancelled", while progress 40 with Success gives "InProgress".
     */
    public static String convertFlowRunProgressToStatus(final int progress, IFlowService.FinishCode finishCode) {
        String status;
        if (progress < 0) {
            status = "Pending";
        } else if (progress >= 0 && progress < 100) {
            status = "InProgress";
        } else {
            if (finishCode == IFlowService.FinishCode.Success) {
                status = "Success";
            } else if (finishCode == IFlowService.FinishCode.Cancelled) {
                status = "Cancelled";
            } else {
                status = "Failed";
            }
        }

        return status;
    }

    public static String convertLinkedTaskFinishCodeToStatus(final ILinkedTaskService.FinishCode finishCode) {
        // A null finish code is reported as InProgress, as is any code that the switch below does
        // not list.
        if (finishCode == null) {
            return "InProgress";
        }

        switch (finishCode) {
            case Success:
                return "Success";
            case Failure:
                return "Failed";
            case Cancelled:
                return "Cancelled";
            default:
                return "InProgress";
        }
    }
}
