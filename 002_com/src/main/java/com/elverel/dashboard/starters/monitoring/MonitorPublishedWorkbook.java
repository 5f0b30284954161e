/*
 * Copies a published workbook's id and data source names into a MonitoringContext. monitor stores
 * the given context in a field, and the private helpers then write to that field, so monitor has
 * to set it before they run. Any RuntimeException raised while reading the workbook or writing the
 * context is logged and swallowed. Entries added before the failure stay in the context.
 */
package com.elverel.dashboard.starters.monitoring;

import com.google.common.base.Strings;
import com.elverel.dashboard.starters.publishing.PublishedWorkbookTemplate;
import com.elverel.domain.content.dataconnections.IDataConnection;

import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MonitorPublishedWorkbook {

    public static final String ATTRIBUTE_KEY_DATASOURCE = "datasource";

    private Logger m_logger = LoggerFactory.getLogger(MonitorPublishedWorkbook.class);
    private MonitoringContext m_context;

    public static MonitorPublishedWorkbook create() {
        return new MonitorPublishedWorkbook();
    }

    public void monitor(MonitoringContext context, PublishedWorkbookTemplate workbook) {
        m_context = context;
        try {
            m_context.add("workbookId", Integer.toString(workbook.getId()));
            addDatasources(workbook.getDataConnections());
        } catch (RuntimeException e) {
            m_logger.error("Failed to update monitoring context", e);
        }
    }

    private void addDatasources(List<IDataConnection> datasources) {
        // A null or empty list records one "datasource" entry with the "<null>" marker.
        if (datasources == null || datasources.size() == 0) {
            m_context.add(ATTRIBUTE_KEY_DATASOURCE, MonitoringContext.NULL_VALUE);
        } else {
            for (int dataSourceIndex = 0; dataSourceIndex < datasources.size(); dataSourceIndex++) {
                // Three connections give the keys "datasource", "datasource2" and "datasource3";
                // no "datasource1" key is ever written.
                m_context.add(getDatasourceKey(dataSourceIndex), getDataSourceName(datasources.get(dataSourceIndex)));
            }
        }
    }

    private String getDatasourceKey(int dataSourceIndex) {
        if (dataSourceIndex == 0) {
            return ATTRIBUTE_KEY_DATASOURCE;
        }

        return ATTRIBUTE_KEY_DATASOURCE + Integer.toString(dataSourceIndex + 1);
    }

    /**
     * Tries the DB class first, then the shortened DB name, then the connection name. If all three
     * are null or empty, it logs and returns "unknown: " plus the id, which reads "unknown: null"
     * when the id is null.
     */
    private String getDataSourceName(IDataConnection connection) {
        if (!Strings.isNullOrEmpty(connection.getDBClass())){
            return connection.getDBClass();
        } else if(!Strings.isNullOrEmpty(connection.getDBName())) {
            return formatDBNameToDataSourceName(connection.getDBName());
        } else if (!Strings.isNullOrEmpty(connection.getName())) {
            return connection.getName();
        } else {
            m_logger.error("Could not retrieve data source name");
            return "unknown: " + Objects.toString(connection.getId());
        }
    }

    private String formatDBNameToDataSourceName(String dbName) {
        //For dbname like "http://127.0.0.1:63298/Payroll.html" just get the database name
        int lastSlash = dbName.lastIndexOf("/");
        // A name with no slash, such as "Payroll.html", has lastSlash -1 and is returned
        // unchanged. Otherwise only the text between the last slash and the ".html" suffix is
        // kept.
        if (lastSlash > -1 && lastSlash < (dbName.length() - 5) && dbName.endsWith(".html")) {
            return dbName.substring(dbName.lastIndexOf("/") + 1, dbName.length() - 5);
        }

        return dbName;
    }

}
