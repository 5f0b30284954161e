/*
 * Normalizes database, table and column parameters into canonical form, and dispatches
 * recanonicalization jobs to ICanonicalizationChange beans chosen by change type. The constructor
 * builds an unmodifiable map from the injected changes. Job execution and setting lookup both go
 * through one lookup that throws IllegalArgumentException for an unmapped type. Table
 * canonicalization trims names, can turn a single '#' into '.' when a global setting is on,
 * normalizes the schema and canonicalizes each column. Database canonicalization is handed
 * entirely to DatabaseTypeHelper.
 */
package com.elverel.domain.content.databases;

import com.google.common.base.Strings;
import com.elverel.core.configuration.GlobalSetting;
import com.elverel.core.configuration.IGlobalSettingService;
import com.elverel.core.lock.ILockService;
import com.elverel.domain.content.columns.ColumnParams;
import com.elverel.domain.content.databases.dao.IDatabaseAssetDao;
import com.elverel.domain.content.tables.TableParams;
import com.elverel.domain.content.tables.dao.ITableAssetDao;
import com.elverel.domain.content.tables.entity.TableAsset;
import com.elverel.domain.observation.IVizportalNotificationService;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class CanonicalizationHelper {
    protected Logger m_logger = LoggerFactory.getLogger(CanonicalizationHelper.class);

    private final IDatabaseAssetDao m_databaseDao;
    private final ITableAssetDao m_tableDao;
    private final IVizportalNotificationService m_vizportalNotificationService;
    private final ILockService m_lockService;
    private final DatabaseServiceHelper m_databaseServiceHelper;
    private final DatabaseTypeHelper m_databaseTypeHelper;
    private final IGlobalSettingService m_globalSettingService;

    /**
     * Matches a whole string with exactly one '#' that is followed by a letter and at least one
     * more character. "sales#Orders" matches. "sales#1Orders" fails because a digit follows the
     * '#'. "a#b#c" fails because it has two '#'. "#Orders" fails because nothing precedes the '#'.
     * "sales#O" fails because nothing follows the letter.
     */
    public static final Pattern TABLE_NAME_WITH_POUND_SYMBOL_REGEX = Pattern.compile("[^#]+#[A-Za-z][^#]+");

    /**
     * Keyed by each change's own getChangeType; filled once in the constructor and only read
     * afterwards.
     */
    Map<IDatabaseService.CanonicalizationChangeType, ICanonicalizationChange> m_canonicalizationChangeMap;

    @Autowired
    public CanonicalizationHelper(final IDatabaseAssetDao databaseDao,
                                  final ITableAssetDao tableDao,
                                  final IVizportalNotificationService vizportalNotificationService,
                                  final List<ICanonicalizationChange> canonicalizationChanges,
                                  final ILockService lockService,
                                  final DatabaseServiceHelper databaseServiceHelper,
                                  final DatabaseTypeHelper databaseTypeHelper,
                                  final IGlobalSettingService globalSettingService) {
        m_databaseDao = databaseDao;
        m_tableDao = tableDao;
        m_vizportalNotificationService = vizportalNotificationService;
        m_lockService = lockService;
        m_databaseServiceHelper = databaseServiceHelper;
        m_databaseTypeHelper = databaseTypeHelper;
        m_globalSettingService = globalSettingService;

        // Collectors.toMap throws IllegalStateException when two injected changes report the same
        // type, so duplicates stop construction. Each discovered type is logged once as the stream
        // passes it.
        m_canonicalizationChangeMap = Collections.unmodifiableMap(canonicalizationChanges.stream()
                .map(helper -> {
                    m_logger.info("Discovered database service canonicalization change type: " + helper.getChangeType().toString());
                    return helper;
                })
                .collect(Collectors.toMap(helper -> helper.getChangeType(), helper -> helper)));
    }

    /**
     * Post process job called for canonicalization
     */
    void executeCanonicalizationChange(final IAuthenticatedUser user, final IDatabaseService.CanonicalizationChangeType canonicalizationChangeType) {
        // The lookup throws for an unmapped type before any record is touched.
        final ICanonicalizationChange iCanonicalizationChange = getCanonicalizationChange(canonicalizationChangeType);
        iCanonicalizationChange.recanonicalizeAllExistingRecords(user);
    }

    /**
     * Helper to get appropriate canonicalization change class for changeType
     */
    private ICanonicalizationChange getCanonicalizationChange(IDatabaseService.CanonicalizationChangeType changeType){
        final ICanonicalizationChange canonicalizationChange = m_canonicalizationChangeMap.get(changeType);

        if (canonicalizationChange == null) {
            throw new IllegalArgumentException("Unrecognized change type: " + changeType);
        }

        return canonicalizationChange;
    }

    /**
     * Canonicalize databaseParams to enforce naming conventions
     * @param databaseParams input dbParams
     * @return canonicalized db params
     */
    DatabaseParams canonicalizeDatabaseParams(final DatabaseParams databaseParams) {
        return m_databaseTypeHelper.getCanonicalizedDatabaseParams(databaseParams);
    }

    /**
     * Get setting name to be set for completing canonicalization
     * on change type
     */
    GlobalSetting.Setting getSettingNameForCanonicalizationChangeType(final IDatabaseService.CanonicalizationChangeType type) {
        // Uses the same lookup, so an unmapped type throws IllegalArgumentException here too
        // instead of returning null.
        return getCanonicalizationChange(type).getSetting();
    }

    /**
     * Canonicalization of table name enforcement
     */
    TableParams canonicalizeTableParams(final TableParams tableParams) {

        // empty name -> empty string, empty fullname -> empty string
        String name = Strings.nullToEmpty(tableParams.getName()).trim();
        // A null name or full name becomes "", and surrounding spaces go, so "  Orders " becomes
        // "Orders". The pound check below therefore sees trimmed text.
        String fullName = Strings.nullToEmpty(tableParams.getFullName()).trim();

        // replace the pound symbol in table names with dots
        if (m_globalSettingService.getBoolean(GlobalSetting.Setting.REMOVE_TABLE_POUND_SIGN_STARTED)) {
            // matches() must fit the whole trimmed name. Since the pattern allows only one '#',
            // replaceAll changes exactly one character: "sales#Orders" becomes "sales.Orders".
            Matcher matcher = TABLE_NAME_WITH_POUND_SYMBOL_REGEX.matcher(name);
            if (matcher.matches()) {
                name = name.replaceAll("#", ".");
            }
            // The full name is tested on its own, and dots count as non-'#' characters. So
            // "db.sales#Orders" matches and becomes "db.sales.Orders", even if the short name did
            // not match.
            matcher = TABLE_NAME_WITH_POUND_SYMBOL_REGEX.matcher(fullName);
            if (matcher.matches()) {
                fullName = fullName.replaceAll("#", ".");
            }
        }

        // The builder starts from the incoming params, so fields not set below carry over
        // unchanged.
        com.elverel.domain.content.tables.TableParams.Builder tableParamsBuilder = com.elverel.domain.content.tables.TableParams.Builder.fromTableParams(tableParams);
        tableParamsBuilder.setName(name);
        tableParamsBuilder.setFullName(fullName);
        // emptyToNull runs before trim. So "" becomes null and " dbo " becomes "dbo", but "   "
        // becomes "" rather than null.
        tableParamsBuilder.setSchema(
                Optional.ofNullable(Strings.emptyToNull(tableParams.getSchema()))
                        .map(String::trim)
                        .orElse(null));

        // A null column list makes the stream call throw NullPointerException.
        tableParamsBuilder.setColumnParamsList(canonicalizeColumnParamsList(tableParams.getColumParamsList()));
        return tableParamsBuilder.build();
    }

    /**
     * Compares only name and full name, exactly and case-sensitively; a null name or full name on
     * table1 throws NullPointerException.
     */
    boolean compareTables(TableAsset table1, TableAsset table2) {
        return table1.getName().equals(table2.getName()) && table1.getFullName().equals(table2.getFullName());
    }

    private List<ColumnParams> canonicalizeColumnParamsList(List<ColumnParams> columnParamsList) {
        // Column order is kept, one canonicalized entry per input entry.
        return columnParamsList.stream().map(this::canonicalizeColumnParams).collect(Collectors.toList());
    }

    private ColumnParams canonicalizeColumnParams(ColumnParams columnParams) {
        final ColumnParams.Builder columnParamsBuilder = ColumnParams.Builder.fromColumnParams(columnParams);
        // A null name or remote type throws NullPointerException.
        columnParamsBuilder.setName(columnParams.getName().trim());
        // The remote type is upper-cased in the default locale, then trimmed: " varchar " becomes
        // "VARCHAR".
        columnParamsBuilder.setRemoteType(columnParams.getRemoteType().toUpperCase().trim());
        return columnParamsBuilder.build();
    }

}
