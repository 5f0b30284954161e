/*
 * Builds Solr input documents for the SITE core from site objects, one per site, each carrying id,
 * name and URL namespace plus the reserved fields that DocumentCreatorCommon sets. Site documents
 * cannot be turned into content documents here.
 */
package com.elverel.domain.solr.site.document;

import com.elverel.domain.site.ISite;
import com.elverel.domain.solr.DocumentCreatorCommon;
import com.elverel.domain.solr.document.ISolrInputDocumentCreator;
import com.elverel.domain.solr.site.schema.SiteDocumentFields;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.solr.Core;

import java.util.Collection;
import java.util.Collections;
import java.util.stream.Collectors;

import org.apache.commons.lang.NotImplementedException;
import org.apache.solr.common.SolrInputDocument;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class SiteDocumentCreator
    implements ISolrInputDocumentCreator<ISite>
{
    private final Logger m_logger = LoggerFactory.getLogger(SiteDocumentCreator.class);

    @Override
    public Collection<SolrInputDocument> createDocuments(IAuthenticatedUser authUser, Collection<ISite> sites)
    {
        // An empty input returns Collections.emptyList(), which is immutable. Otherwise the result
        // is a new list holding the sites' documents in stream order.
        if (sites.isEmpty())
        {
            return Collections.emptyList();
        }

        return sites.stream().map(this::createSiteDocument).collect(Collectors.toList());
    }

    @Override
    public Core getCore()
    {
        return Core.SITE;
    }

    @Override
    public Class<ISite> getSearchServiceItemClass()
    {
        return ISite.class;
    }

    @Override
    public SolrInputDocument createContentDocument(SolrInputDocument sourceDocument) 
    {
        // Always throws, naming the SITE core in the message, so this creator never produces a
        // content document.
        throw new NotImplementedException("Unable to create a content document from a " + getCore());
    }

    private SolrInputDocument createSiteDocument(ISite site)
    {
        final SolrInputDocument document = new SolrInputDocument();

        document.setField(SiteDocumentFields.ID.getName(), site.getId());
        document.setField(SiteDocumentFields.NAME.getName(), site.getName());
        document.setField(SiteDocumentFields.URL_NAMESPACE.getName(), site.getUrlNamespace());

        // The value returned is the one setReservedFields hands back, so callers should use it
        // rather than assume the local document is unchanged.
        return DocumentCreatorCommon.setReservedFields(document);
    }
}
