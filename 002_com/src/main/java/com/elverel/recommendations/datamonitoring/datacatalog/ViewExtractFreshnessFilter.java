/*
 * Decides whether a catalog view, either a dashboard or a single sheet, has at least one
 * datasource whose extract was refreshed fewer than 45 whole days before a given instant. The
 * public check collects DatasourceInfo values by walking the view: a dashboard runs every one of
 * its sheets through the same per-sheet walk that a lone sheet gets. Per sheet, datasource fields
 * and worksheet fields each add infos, taken from an embedded datasource or from a remote field's
 * datasource. Lookups that find nothing return null, and those nulls are removed before the age
 * test. The only state is the logger, so calls are independent.
 */
package com.elverel.recommendations.datamonitoring.datacatalog;

import com.elverel.catalog.GetViewExtractStatusByLuidsQuery;
import com.elverel.catalog.fragment.DatasourceExtractInfo;
import com.elverel.catalog.fragment.SheetExtractStatus;
import com.elverel.recommendations.datamonitoring.selection.Logging;

import java.time.Duration;
import java.time.Instant;
import java.util.Collections;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class ViewExtractFreshnessFilter {
    private final Logger m_logger = LoggerFactory.getLogger(ViewExtractFreshnessFilter.class);

    // Extracts last updated this many days (or more) before the query start time are considered stale.
    private static final int EXTRACT_AGE_THRESHOLD_IN_DAYS = 45;

    /**
     * Check if the datasources of the given view have recently updated in their extracts.
     *
     * @param view              View object
     * @param queryStartTime    Time stamp to compare the extract age with
     * @return boolean true if the view has a new enough datasource
     */
    public boolean hasViewDatasourceUpdatedRecently(GetViewExtractStatusByLuidsQuery.View view, Instant queryStartTime) {
        // An unrecognised view type or a sheet with no fields gives an empty set here.
        Set<DatasourceInfo> infos = getDatasourceInfos(view);
        // The statistics are logged before the age test, so they appear whether the result is true
        // or false.
        m_logger.info(Logging.format("GetViewExtractStatusByLuidsQuery for viewId={}, viewLuid={}, {}", view.id(), view.luid(),
                DatasourceInfoStatistics.create(infos)));
        // anyMatch is false on an empty set, so a view with no resolvable datasource counts as not
        // recently updated.
        return infos.stream().anyMatch(info -> {
            // Datasources without extracts, or with no recorded update time, can never make the
            // view count as fresh.
            if (info.hasExtracts() && info.getExtractLastUpdateTime() != null) {
                Duration duration = Duration.between(info.getExtractLastUpdateTime(), queryStartTime);
                // toDays truncates toward zero. An update 44 days and 23 hours old gives 44, which
                // is fresh. One exactly 45 days old gives 45, which is stale. An update later than
                // queryStartTime gives a negative count, which also passes.
                return duration.toDays() < EXTRACT_AGE_THRESHOLD_IN_DAYS;
            }
            return false;
        });
    }

    private Set<DatasourceInfo> getDatasourceInfos(GetViewExtractStatusByLuidsQuery.View view) {
        if (view instanceof GetViewExtractStatusByLuidsQuery.AsDashboard) {
            GetViewExtractStatusByLuidsQuery.AsDashboard dashboard = (GetViewExtractStatusByLuidsQuery.AsDashboard) view;
            // filterNulls is required because per-field lookups return null when nothing is found,
            // and a null entry would fail at info.hasExtracts() in the age test.
            return filterNulls(getDatasourceInfosForDashboard(dashboard));
        } else if (view instanceof GetViewExtractStatusByLuidsQuery.AsSheet) {
            GetViewExtractStatusByLuidsQuery.AsSheet sheet = (GetViewExtractStatusByLuidsQuery.AsSheet) view;
            // The fragment may be null; the per-sheet walk turns that into an empty set.
            SheetExtractStatus sheetFragment = sheet.fragments().sheetExtractStatus();
            return filterNulls(getDatasourceInfosForSheet(sheetFragment));
        }

        return Collections.emptySet();
    }

    /**
     * Builds a new set instead of removing in place, because inputs can be the immutable
     * Collections.emptySet().
     */
    private <T> Set<T> filterNulls(Set<T> set) {
        return set.stream().filter(Objects::nonNull).collect(Collectors.toSet());
    }

    private Set<DatasourceInfo> getDatasourceInfosForDashboard(GetViewExtractStatusByLuidsQuery.AsDashboard dashboard) {
        // sheets() is assumed non-null; only emptiness is checked.
        if (dashboard.sheets().isEmpty()) {
            return Collections.emptySet();
        }

        // Null entries from individual sheets survive this union and are removed by the caller's
        // filterNulls.
        return dashboard
                .sheets()
                .stream()
                .flatMap(sheet -> getDatasourceInfosForSheet(sheet.fragments().sheetExtractStatus()).stream())
                .collect(Collectors.toSet());
    }

    /**
     * Returns a mutable HashSet that may contain one null entry when some field resolved to
     * nothing.
     */
    private Set<DatasourceInfo> getDatasourceInfosForSheet(SheetExtractStatus sheetFragment) {
        if (sheetFragment == null) {
            return Collections.emptySet();
        }

        Set<DatasourceInfo> datasourceInfos = new HashSet<>();

        if (sheetFragment.datasourceFields() != null && !sheetFragment.datasourceFields().isEmpty()) {
            Set<DatasourceInfo> datasourceFieldDatasources = sheetFragment.datasourceFields()
                    .stream()
                    .map(datasourceField -> getDatasourceForDatasourceField(datasourceField))
                    .collect(Collectors.toSet());
            datasourceInfos.addAll(datasourceFieldDatasources);
        }

        if (sheetFragment.worksheetFields() != null && !sheetFragment.worksheetFields().isEmpty()) {
            // flatMap is used because one worksheet field can contribute several datasources.
            Set<DatasourceInfo> datasourceFieldDatasources = sheetFragment.worksheetFields()
                    .stream()
                    .flatMap(worksheetField -> getDatasourceInfosForWorksheetField(worksheetField).stream())
                    .collect(Collectors.toSet());
            datasourceInfos.addAll(datasourceFieldDatasources);
        }

        return datasourceInfos;
    }

    /**
     * Prefers the embedded datasource when it reports extracts; otherwise an AsDatasourceField
     * falls back to its remote field's datasource. For example, an embedded datasource without
     * extracts on a field that is not an AsDatasourceField gives null, so that datasource is
     * dropped.
     */
    private DatasourceInfo getDatasourceForDatasourceField(SheetExtractStatus.DatasourceField datasourceField) {
        DatasourceInfo datasourceInfo = getDatasourceInfoForDatasourceField(datasourceField);

        if (datasourceInfo != null && datasourceInfo.hasExtracts()) {
            return datasourceInfo;
        } else if (datasourceField instanceof SheetExtractStatus.AsDatasourceField) {
            SheetExtractStatus.AsDatasourceField asDatasourceField = (SheetExtractStatus.AsDatasourceField) datasourceField;
            return getDatasourceInfoForAsDatasourceField(asDatasourceField);
        }

        return null;
    }

    /**
     * Only the Datasource1 and Datasource2 variants are read; a null or any other datasource type
     * yields null.
     */
    private DatasourceExtractInfo getDatasourcExtractInfoFromEmbeddedDatasourceField(SheetExtractStatus.DatasourceField datasourceField) {
        if (datasourceField.datasource() == null) {
            return null;
        }

        DatasourceExtractInfo datasourceExtractInfo = null;
        if (datasourceField.datasource() instanceof SheetExtractStatus.Datasource1) {
            SheetExtractStatus.Datasource1 datasource = (SheetExtractStatus.Datasource1) datasourceField.datasource();
            datasourceExtractInfo = datasource.fragments().datasourceExtractInfo();
        } else if (datasourceField.datasource() instanceof SheetExtractStatus.Datasource2) {
            SheetExtractStatus.Datasource2 datasource = (SheetExtractStatus.Datasource2) datasourceField.datasource();
            datasourceExtractInfo = datasource.fragments().datasourceExtractInfo();
        }
        return datasourceExtractInfo;
    }

    private DatasourceInfo getDatasourceInfoForDatasourceField(SheetExtractStatus.DatasourceField datasourceField) {
        DatasourceExtractInfo datasourceExtractInfo = getDatasourcExtractInfoFromEmbeddedDatasourceField(datasourceField);
        if (datasourceExtractInfo == null) {
            return null;
        }
        return createDatasourceInfo(datasourceExtractInfo);
    }

    private DatasourceInfo getDatasourceInfoForAsDatasourceField(SheetExtractStatus.AsDatasourceField datasourceField) {
        // Each link of the remote-field chain is null-checked before the next is read, so a broken
        // chain gives null instead of an exception.
        if (datasourceField.fragments().remoteFieldExtractStatus() != null
                && datasourceField.fragments().remoteFieldExtractStatus().remoteField() != null
                && datasourceField.fragments().remoteFieldExtractStatus().remoteField().datasource() != null
                && datasourceField.fragments().remoteFieldExtractStatus().remoteField().datasource().fragments().datasourceExtractInfo() != null) {
            DatasourceExtractInfo datasourceExtractInfo = datasourceField.fragments().remoteFieldExtractStatus().remoteField().datasource().fragments().datasourceExtractInfo();
            return createDatasourceInfo(datasourceExtractInfo);
        }

        return null;
    }

    private Set<DatasourceInfo> getDatasourceInfosForWorksheetField(SheetExtractStatus.WorksheetField worksheetField) {
        if (worksheetField.datasource() == null) {
            return Collections.emptySet();
        }

        // Boolean.FALSE.equals treats a null hasExtracts as not false, so only an explicit false
        // takes this branch. That branch returns that single no-extract info and ignores the
        // worksheet's fields.
        if (Boolean.FALSE.equals(worksheetField.datasource().fragments().datasourceExtractInfo().hasExtracts())) {
            return Collections.singleton(createDatasourceInfo(worksheetField.datasource().fragments().datasourceExtractInfo()));
        }

        // fields() is assumed non-null; an empty list contributes nothing.
        if (worksheetField.fields().isEmpty()) {
            return Collections.emptySet();
        }

        return worksheetField.fields().stream()
                .map(field -> getDatasourceInfoForField(field))
                .collect(Collectors.toSet());
    }

    private DatasourceInfo getDatasourceInfoForField(SheetExtractStatus.Field field) {
        if (!(field instanceof SheetExtractStatus.AsDatasourceField1)) {
            return null;
        }

        SheetExtractStatus.AsDatasourceField1 dsField = (SheetExtractStatus.AsDatasourceField1) field;
        String extractLastUpdateTime = null;
        if (dsField.fragments().remoteFieldExtractStatus() != null && dsField.fragments().remoteFieldExtractStatus().remoteField() != null
                && dsField.fragments().remoteFieldExtractStatus().remoteField().datasource() != null) {
            return createDatasourceInfo(dsField.fragments().remoteFieldExtractStatus().remoteField().datasource().fragments().datasourceExtractInfo());
        }

        return null;
    }

    private DatasourceInfo createDatasourceInfo(DatasourceExtractInfo datasourceExtractInfo) {
        // A null hasExtracts is treated as false; the update time is passed through unchanged and
        // may be null.
        return DatasourceInfo.fromQueryResults(datasourceExtractInfo.id(), Boolean.TRUE.equals(datasourceExtractInfo.hasExtracts()), datasourceExtractInfo.extractLastUpdateTime());
    }
}
