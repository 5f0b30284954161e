/*
 * Fills a RecommendationsWorkbookEntity from a parsed workbook. It first adds datasource entities,
 * either built fresh or looked up by name, and DatasourceBuilder completes each one. It then adds
 * worksheet entities whose fields point at those datasources. The public workbook method turns an
 * optional datasource collection into a name map and calls the private overload. The entity passed
 * in is changed in place and returned.
 */
package com.elverel.domain.content.recommendations.workbooks;

import com.elverel.domain.content.recommendations.datasources.DatasourceBuilder;
import com.elverel.domain.content.recommendations.datasources.FieldBuilder;
import com.elverel.domain.content.recommendations.datasources.IParsedDatasource;
import com.elverel.recommendations.graph.domain.RecommendationsConnectionEntity;
import com.elverel.recommendations.graph.domain.RecommendationsDatasourceEntity;
import com.elverel.recommendations.graph.domain.RecommendationsFieldEntity;
import com.elverel.recommendations.graph.domain.RecommendationsWorkbookEntity;
import com.elverel.recommendations.graph.domain.RecommendationsWorksheetEntity;

import java.util.Collection;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Builds related entities from <workbook> element.
 * The created entities are <workbook-entity>, <datasource-entity> and <worksheet-entity>.
 */
@Component
public final class WorkbookBuilder {
    private static final Logger LOGGER = LoggerFactory.getLogger(WorkbookBuilder.class.getName());
    private final DatasourceBuilder m_datasourceBuilder;

    @Autowired
    public WorkbookBuilder(final DatasourceBuilder datasourceBuilder){
        m_datasourceBuilder = datasourceBuilder;
    }

    public RecommendationsWorkbookEntity workbook(final RecommendationsWorkbookEntity workbookEntity,
                                                  final IWorkbookParser workbookParser,
                                                  final Collection<RecommendationsDatasourceEntity> datasources) {

        // A null collection leaves the map null, which makes buildDatasources create new entities
        // instead of looking them up.
        Map<String, RecommendationsDatasourceEntity> datasourceNameMap = null;
        if (datasources != null) {
            // On duplicate names the merge keeps the first entity. With two datasources both named
            // sales, the earlier one in iteration order wins and no IllegalStateException is
            // thrown.
            datasourceNameMap = datasources.stream()
                .collect(Collectors.toMap(
                    RecommendationsDatasourceEntity::getName, Function.identity(), (name, duplicate) -> name));
        }
        return workbook(workbookEntity, workbookParser, datasourceNameMap);
    }

    private RecommendationsWorkbookEntity workbook(final RecommendationsWorkbookEntity workbookEntity,
                                                   final IWorkbookParser workbookParser,
                                                   final Map<String, RecommendationsDatasourceEntity> datasourceNameMap) {
        IParsedWorkbook parsedWorkbook = workbookParser.getParsedWorkbook();
        // If the parser yields no parsed workbook, the result is null and the entity is left
        // unchanged.
        if (parsedWorkbook == null) {
            return null;
        }
        // Datasources must be added first, because buildWorksheets keys on the entity's
        // datasources. Worksheets built before this step would match nothing and get no fields.
        buildDatasources(workbookEntity, workbookParser, datasourceNameMap).forEach(workbookEntity::addDatasource);
        buildWorksheets(parsedWorkbook, workbookEntity.getDatasources()).forEach(workbookEntity::addWorksheet);
        return workbookEntity;
    }

    private Stream<RecommendationsDatasourceEntity> buildDatasources(final RecommendationsWorkbookEntity workbookEntity,
                                                                     final IWorkbookParser workbookParser,
                                                                     final Map<String, RecommendationsDatasourceEntity> datasourceNameMap) {
        return workbookParser.getDatasourceParsers().stream().map(datasourceParser -> {

            IParsedDatasource parsedDatasource = datasourceParser.getParsedDatasource();
            String dsName = DatasourceBuilder.getDatasourceName(parsedDatasource);
            // Excluded names map to null, and the filter at the end of the stream drops them.
            if(DatasourceBuilder.shouldExcludeDatasource(dsName)) { return null; }

            // Without a name map, a fresh entity gets one empty connection and the workbook's site
            // id before DatasourceBuilder fills it.
            if(datasourceNameMap == null) {
                RecommendationsDatasourceEntity datasourceEntity = new RecommendationsDatasourceEntity();
                datasourceEntity.setName(dsName);
                datasourceEntity.addConnection(new RecommendationsConnectionEntity());
                datasourceEntity.setSiteId(workbookEntity.getSiteId());
                return m_datasourceBuilder.datasource(datasourceEntity, datasourceParser);
            }

            RecommendationsDatasourceEntity datasource = datasourceNameMap.get(dsName);
            // A parsed datasource with no matching entity is logged and skipped instead of failing
            // the whole workbook.
            if (datasource == null) {
                LOGGER.warn("Missing content properties for data source '" + dsName + "' in workbook '"
                        + workbookEntity.getName() + '\'');
                return null;
            }
            // A looked-up entity is given the workbook's site id before it is completed.
            datasource.setSiteId(workbookEntity.getSiteId());
            return m_datasourceBuilder.datasource(datasource, datasourceParser);

        }).filter(ds -> ds != null);
    }

    private Stream<RecommendationsWorksheetEntity> buildWorksheets(final IParsedWorkbook workbook,
                                                                   final Collection<RecommendationsDatasourceEntity> datasources) {
        // Worksheet dependencies are matched on getNameInTwb rather than getName. Duplicates again
        // keep the first entity.
        final Map<String, RecommendationsDatasourceEntity> datasourceNameMap =
                datasources.stream().collect(Collectors.toMap(
                        RecommendationsDatasourceEntity::getNameInTwb, Function.identity(), (name, duplicate) -> name));

        return workbook.getWorksheets().stream().map(parsedWorksheet -> {
            final RecommendationsWorksheetEntity worksheet = new RecommendationsWorksheetEntity();
            worksheet.setName(parsedWorksheet.getName());
            // A dependency counts only if its name is not excluded and maps to a workbook
            // datasource. For example, a worksheet whose only dependency names an unknown
            // datasource is still returned, but with no fields.
            parsedWorksheet.getDatasourceDependencies().stream()
                    .filter(ds -> !DatasourceBuilder.shouldExcludeDatasource(ds.getName()) && datasourceNameMap.containsKey(ds.getName()))
                    .flatMap(ds -> buildWorksheetFields(ds, datasourceNameMap.get(ds.getName())))
                    .forEach(worksheet::addField);
            return worksheet;
        });
    }

    private Stream<RecommendationsFieldEntity> buildWorksheetFields(
                                    final IParsedWorksheetDatasource ds,
                                    final RecommendationsDatasourceEntity datasourceEntity) {
        // Each parsed field becomes one field entity, built by FieldBuilder and tied to the same
        // datasource entity.
        return ds.getFields().stream().map(parsedField -> FieldBuilder.field(parsedField, datasourceEntity));
    }
}
