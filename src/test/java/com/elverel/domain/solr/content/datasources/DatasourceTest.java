package com.elverel.domain.solr.content.datasources;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.elverel.domain.solr.content.datasources.schema.UnifiedDatasourceDocumentFields;

import org.apache.solr.common.SolrDocument;
import org.junit.jupiter.api.Test;

/** A datasource read from its search document is named by its own id, not by the workbook that holds it. */
class DatasourceTest {

    @Test
    void anEmbeddedDatasourceIsNamedByItsOwnIdNotItsWorkbooks() {
        SolrDocument document = new SolrDocument();
        document.setField(UnifiedDatasourceDocumentFields.SITE_ID.getName(), 3);
        document.setField(UnifiedDatasourceDocumentFields.PARENT_ID.getName(), 5);
        document.setField(UnifiedDatasourceDocumentFields.DATASOURCE_ID.getName(), 17);
        document.setField(UnifiedDatasourceDocumentFields.DATASOURCE_IS_PUBLISHED.getName(), false);

        Datasource datasource = new Datasource(document);

        assertEquals(17, datasource.getId());
        assertEquals("sites/3/datasources/17", datasource.getUri());
    }
}
