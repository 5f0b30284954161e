package com.elverel.domain.content.recommendations.datasources;

import com.elverel.recommendations.graph.domain.RecommendationsConnectionEntity;
import com.elverel.recommendations.graph.domain.RecommendationsDatasourceEntity;
import com.elverel.recommendations.graph.domain.RecommendationsFieldEntity;

import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Builds a RecommendationsDatasourceEntity from a parsed datasource.
 */
@Component
public final class DatasourceBuilder {
    private static final Logger LOGGER = LoggerFactory.getLogger(DatasourceBuilder.class.getName());
    private static final String EXCLUDED_DATASOURCE_NAME = "Parameters";
    private final DatasourceConnectionBuilder m_datasourceConnectionBuilder;

    @Autowired
    public DatasourceBuilder(DatasourceConnectionBuilder datasourceConnectionBuilder) {
        m_datasourceConnectionBuilder = datasourceConnectionBuilder;
    }

    /**
     * Convert the datasourceParser to a RecommendationsDatasourceEntity,
     * return null if the datasourceParser doesn't give us a parsed datasource.
     */
    public RecommendationsDatasourceEntity datasource(RecommendationsDatasourceEntity ds,
                                                      IDatasourceParser datasourceParser) {
        // ds must already hold at least one connection. Its first connection is updated in place
        // and added again, and with none iterator().next() throws NoSuchElementException. A null
        // parsed connection makes fromMatch return null, which is then passed to addConnection.
        IParsedDatasource parsedDatasource = datasourceParser.getParsedDatasource();
        if (parsedDatasource == null) {
            // ds is left unmodified when there is nothing parsed.
            return null;
        }

        // set datasource name from parsed datasource
        ds.setNameInTwb(parsedDatasource.getName());

        // update the existing connection from the parsed datasource
        ds.addConnection(buildConnection(ds.getConnections().iterator().next(), parsedDatasource));

        // set fields from parsed datasource
        buildFields(parsedDatasource, ds).forEach(ds::addField);

        // The same instance that was passed in, now mutated.
        return ds;
    }

    private RecommendationsConnectionEntity buildConnection(RecommendationsConnectionEntity dc,
                                                            IParsedDatasource parsedDatasource) {
        return m_datasourceConnectionBuilder.fromMatch(dc, parsedDatasource.getConnection());
    }

    private Stream<RecommendationsFieldEntity> buildFields(IParsedDatasource parsedDatasource,
                                                           RecommendationsDatasourceEntity ds) {
        // Each field is built with a reference to ds, the datasource it belongs to.
        return parsedDatasource.getFields().stream().map((parsedField) -> FieldBuilder.field(parsedField, ds));
    }

    public static String getDatasourceName(IParsedDatasource parsedDatasource) {
        //Prefer the caption, fall back to the internal name
        String dsName = parsedDatasource.getCaption();
        // An empty caption is treated the same as a missing one.
        if (dsName == null || "".equals(dsName)) {
            dsName = parsedDatasource.getName();
        }
        return dsName;
    }

    //Ignore tds with internal name "Parameters"
    public static boolean shouldExcludeDatasource(String datasourceName) {
        // Exact, case-sensitive match on the internal name; null gives false.
        return EXCLUDED_DATASOURCE_NAME.equals(datasourceName);
    }
}
