/*
 * Describes the Solr SITE core to the core-properties code: the three fields it exposes, the core
 * it maps to, and two fixed flags. Each getter returns a constant, so every instance reports the
 * same values.
 */
package com.elverel.domain.solr.site.core;

import com.elverel.domain.solr.PublicField;
import com.elverel.domain.solr.core.CoreProperties;
import com.elverel.domain.solr.schema.DocumentFieldProperty;
import com.elverel.domain.solr.schema.DocumentFieldType;
import com.elverel.domain.solr.site.schema.SiteDocumentFields;
import com.elverel.solr.Core;

import java.util.Arrays;
import java.util.Collection;

import org.springframework.stereotype.Component;

@Component
public class SiteCoreProperties
    extends CoreProperties
{
    /**
     * Each entry pairs a public field with its site schema field and type: id as an integer, name
     * and URL namespace as strings. The list is built once, and the same instance is returned on
     * every call.
     */
    private static final Collection<DocumentFieldProperty> PROPERTIES = Arrays.asList(new DocumentFieldProperty(PublicField.ID, SiteDocumentFields.ID, DocumentFieldType.Integer, false),
                                                                                      new DocumentFieldProperty(PublicField.NAME, SiteDocumentFields.NAME, DocumentFieldType.String, false),
                                                                                      new DocumentFieldProperty(PublicField.URL_NAME, SiteDocumentFields.URL_NAMESPACE, DocumentFieldType.String, false));

    @Override
    public Collection<DocumentFieldProperty> getAllProperties()
    {
        return PROPERTIES;
    }

    @Override
    public Core getSolrCore()
    {
        return Core.SITE;
    }

    @Override
    public boolean isSiteScoped()
    {
        return false;
    }

    @Override
    public boolean requiresSynchronization()
    {
        return true;
    }
}
