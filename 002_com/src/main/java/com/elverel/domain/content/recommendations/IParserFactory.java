/*
 * Declares factory methods for datasource and workbook parsers, each taking the integer id of the
 * resource to be parsed.
 */
package com.elverel.domain.content.recommendations;

import com.elverel.domain.content.recommendations.datasources.IDatasourceParser;
import com.elverel.domain.content.recommendations.workbooks.IWorkbookParser;

public interface IParserFactory {

    IDatasourceParser createDatasourceParser(int datasourceId);

    IWorkbookParser createWorkbookParser(int workbookId);

}
