/*
 * Samples newly built Solr documents at a configured rate and logs each chosen one next to the
 * document currently indexed under the same id. The two log entries share a random comparison id.
 * evaluateForLogging reads the rate from app config, rolls a random number and, on a hit, logs the
 * new document, looks up the stored one through the read connection and logs that as well.
 * Exceptions raised along the way are caught and logged rather than passed to the caller. The
 * static logger can be swapped through setLogger.
 */
package com.elverel.domain.solr.document;

import com.google.common.annotations.VisibleForTesting;
import com.vallalor.core.config.IAppConfig;
import com.elverel.domain.solr.ISolrConnection;
import com.elverel.solr.Core;

import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.common.SolrDocument;
import org.apache.solr.common.SolrDocumentList;
import org.apache.solr.common.SolrInputDocument;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

/**
 * Handles the logic related to occasionally checking for disparity between an indexed db document and a currently indexed document.
 */


@Component
public class DocumentDisparityLogger
{
    /**
     * Config key whose integer value N means roughly one document in N is logged.
     */
    private final static String LOGGING_FREQUENCY_CONFIG = "searchserver.log.disparity_frequency";

    @Autowired
    public DocumentDisparityLogger(IAppConfig appConfig, @Qualifier("readConnection") ISolrConnection solrConnection) {
        m_appConfig = appConfig;
        m_solrConnection = solrConnection;
    }

    /**
     * Replaces the shared static logger and returns the previous one so a test can restore it; the
     * field is static, so the swap affects every instance.
     */
    @VisibleForTesting
    static Logger setLogger(Logger newLogger) {
        Logger oldLogger = s_logger;
        s_logger = newLogger;
        return oldLogger;
    }

    /**
     * @param document Document to be inspected
     * @param solrCore Document Type
     * @return returns the number of initial logging done because of the evaluation
     */
    public int evaluateForLogging(SolrInputDocument document, Core solrCore) {
        int numberLogged = 0;
        try {
            // Read on every call rather than cached in this class.
            Integer frequency = m_appConfig.getInt(LOGGING_FREQUENCY_CONFIG);
            // Null or zero turns sampling off, and zero would also make nextInt throw; a negative
            // value passes this check, but nextInt then throws and the catch below reports it.
            if ((frequency != null) && (!frequency.equals(0)))
            {
                // nextInt returns 0 to frequency-1, so with frequency 100 about one call in 100 is
                // chosen, and frequency 1 logs every document.
                if (ThreadLocalRandom.current().nextInt(frequency) == 0)
                {
                    //Generate a comparison id so we can match the newly generated document with the one in solr.
                    UUID comparisonId = UUID.randomUUID();


                    // The new document is logged before the lookup, so it still appears if the
                    // query fails.
                    logDocument(document.toString(), true, comparisonId, solrCore, frequency);

                    //Look up the currently indexed document in solr to compare it.
                    String documentId = getDocumentIdFilterValue(document);

                    SolrQuery query = buildQuery(documentId);

                    SolrDocumentList resultList = m_solrConnection.queryResults(solrCore, query);

                    // When nothing is indexed under the id, an empty document is logged as the old
                    // side, so the pair stays complete.
                    SolrDocument existingDocument = (resultList.isEmpty()) ? (new SolrDocument()) : (resultList.get(0));

                    logDocument(existingDocument.toString(), false, comparisonId, solrCore, frequency);

                    // A logged pair counts once, so the method returns 0 or 1.
                    numberLogged++;
                }
            }
        }
        catch(Exception ex) {
            // Also reached when the input has no id field, because getDocumentIdFilterValue then
            // calls toString on null.
            String coreName = "unknown";
            if (solrCore != null) {
                coreName = solrCore.toString();
            }
            s_logger.error("Error while attempting to log solr synchronization disparity for core: " + coreName, ex);
        }

        return numberLogged;
    }

    private SolrQuery buildQuery(String documentId) {
        // The id goes into the query as is, for example 42 becomes id:42, which serves as both
        // query and filter; only the first row is compared.
        String filterQuery = "id:" + documentId;
        SolrQuery query = new SolrQuery(filterQuery);
        query.addFilterQuery(filterQuery);
        query.setRows(1);

        return query;
    }

    private void logDocument(String documentString, boolean isNew, UUID comparisonId, Core core, int frequency) {
        // Comparison id, rate and the New or Old marker let the two halves of a pair be matched in
        // the log.
        s_logger.info("Disparity found during synchronization. ComparisonId: " + comparisonId.toString() + " Logging every one in " + frequency + ". Core:" +
                core.toString() + (isNew ? " New" : " Old") + " Document:\r\n" + documentString);
    }

    private String getDocumentIdFilterValue(SolrInputDocument document) {
        Object documentId = document.getFieldValue("id");
        return documentId.toString();
    }

    protected static Logger s_logger = LoggerFactory.getLogger(DocumentDisparityLogger.class);
    private final IAppConfig m_appConfig;
    private final ISolrConnection m_solrConnection;
}
