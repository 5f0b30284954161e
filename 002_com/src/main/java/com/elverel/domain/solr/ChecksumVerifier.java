/*
 * Decides whether the documents already stored in a Solr core match what would be built now from
 * one domain object. checksumEquals picks a document creator for the object, builds its input
 * documents and passes them, with the creator's core, to internalChecksumEquals. That method pairs
 * each built document with a stored one by the "id" field and compares their checksum fields. It
 * stops at the first difference and hands the built document to the disparity logger.
 */
package com.elverel.domain.solr;

import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;
import com.elverel.domain.search.ISearchServiceItem;
import com.elverel.domain.solr.document.DocumentCreatorFactory;
import com.elverel.domain.solr.document.DocumentDisparityLogger;
import com.elverel.domain.solr.document.ISolrInputDocumentCreator;
import com.elverel.domain.solr.schema.BaseDocumentFields;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.solr.Core;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import org.apache.solr.common.SolrDocument;
import org.apache.solr.common.SolrDocumentList;
import org.apache.solr.common.SolrInputDocument;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ChecksumVerifier {

    private final DocumentCreatorFactory m_documentCreatorFactory;
    private final DocumentDisparityLogger m_disparityLogger;

    @Autowired
    public ChecksumVerifier(
            DocumentCreatorFactory documentCreatorFactory,
            DocumentDisparityLogger disparityLogger) {

        m_documentCreatorFactory = documentCreatorFactory;
        m_disparityLogger = disparityLogger;
    }

    public boolean checksumEquals(
            IAuthenticatedUser processUser,
            SolrDocumentList documentsToVerify,
            ISearchServiceItem domainObject) {

        // A null domain object fails here with IllegalArgumentException, before any creator is
        // looked up.
        Preconditions.checkArgument(domainObject != null);

        ISolrInputDocumentCreator<ISearchServiceItem> documentCreator
                = m_documentCreatorFactory.getDocumentCreator(domainObject);

        Collection<SolrInputDocument> solrInputDocFromObject
                = documentCreator.createDocuments(processUser, Collections.<ISearchServiceItem>singletonList(domainObject));

        return internalChecksumEquals(documentsToVerify, solrInputDocFromObject, documentCreator.getCore());
    }

    boolean internalChecksumEquals(
            SolrDocumentList docsToVerify,
            Collection<SolrInputDocument> goldenDocs,
            Core core) {
        // A null list or a count difference, such as 2 stored documents against 1 built one,
        // returns false with nothing logged.
        if (docsToVerify == null || docsToVerify.size() != goldenDocs.size()) {
            return false;
        }

        // When two stored documents share an id, the later one in the list replaces the earlier in
        // this map.
        Map<Object, SolrDocument> idToSolrDocument = Maps.newHashMap();
        for (SolrDocument docToVerify : docsToVerify) {
            Object id = docToVerify.getFieldValue("id");
            idToSolrDocument.put(id, docToVerify);
        }

        for (SolrInputDocument goldenDoc : goldenDocs) {
            Object id = goldenDoc.getFieldValue("id");
            SolrDocument docToVerify = idToSolrDocument.get(id);

            Integer checksumToVerify = BaseDocumentFields.CHECKSUM.getFieldValueFromDocument(docToVerify);
            Integer goldenChecksum = BaseDocumentFields.CHECKSUM.getFieldValueFromDocument(goldenDoc);

            // A missing stored checksum counts as a mismatch; the built checksum is not
            // null-checked, so a null built checksum against a stored value also mismatches.
            if (checksumToVerify == null || !checksumToVerify.equals(goldenChecksum)) {
                m_disparityLogger.evaluateForLogging(goldenDoc, core);
                return false;
            }
        }

        return true;
    }
}
