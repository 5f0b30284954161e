/*
 * Declares, as a Spring component, the field mapping for the user search core. It holds a fixed
 * list that pairs each public field name with its stored user document field and value type, and
 * returns that same list on every call. It also reports that this core is Core.USER, is site
 * scoped and requires synchronization.
 */
package com.elverel.domain.solr.user.core;

import com.elverel.domain.solr.PublicField;
import com.elverel.domain.solr.core.CoreProperties;
import com.elverel.domain.solr.schema.DocumentFieldProperty;
import com.elverel.domain.solr.schema.DocumentFieldType;
import com.elverel.domain.solr.user.schema.UserDocumentFields;
import com.elverel.solr.Core;

import java.util.Arrays;
import java.util.Collection;

import org.springframework.stereotype.Component;

@Component
public class UserCoreProperties extends CoreProperties
{

    /**
     * This same instance is also placed in PROPERTIES. It must be declared above PROPERTIES:
     * static fields initialize in order, so if it came later the list would hold null in its
     * place.
     */
    public static final DocumentFieldProperty SITE_ROLE = new DocumentFieldProperty(PublicField.SITE_ROLE, UserDocumentFields.SITE_ROLE, DocumentFieldType.String, false);
    /**
     * Arrays.asList gives a fixed-size list, and getAllProperties hands out this one shared
     * instance, so callers cannot add or remove entries. DISPLAY_NAME and FRIENDLY_NAME both
     * resolve to the stored FRIENDLY_NAME field.
     */
    private static final Collection<DocumentFieldProperty> PROPERTIES = Arrays.asList(
            new DocumentFieldProperty(PublicField.DISPLAY_NAME, UserDocumentFields.FRIENDLY_NAME, DocumentFieldType.String, false),
            new DocumentFieldProperty(PublicField.DOMAIN_NAME, UserDocumentFields.DOMAIN_NAME, DocumentFieldType.String, false),
            new DocumentFieldProperty(PublicField.FRIENDLY_NAME, UserDocumentFields.FRIENDLY_NAME, DocumentFieldType.String, false),
            new DocumentFieldProperty(PublicField.GROUP_IDS, UserDocumentFields.GROUP_IDS, DocumentFieldType.Integer, false),
            new DocumentFieldProperty(PublicField.ID, UserDocumentFields.DB_ID, DocumentFieldType.Integer, false),
            new DocumentFieldProperty(PublicField.IS_LOCAL, UserDocumentFields.IS_LOCAL_USER, DocumentFieldType.Boolean, false),
            new DocumentFieldProperty(PublicField.LAST_SIGN_IN, UserDocumentFields.LAST_LOGIN_TIME, DocumentFieldType.String, false),
            new DocumentFieldProperty(PublicField.LUID, UserDocumentFields.LUID, DocumentFieldType.String, false),
            new DocumentFieldProperty(PublicField.USERNAME, UserDocumentFields.NAME, DocumentFieldType.String, false),
            new DocumentFieldProperty(PublicField.GROUP_COUNT, UserDocumentFields.GROUP_COUNT, DocumentFieldType.Integer, false),
            SITE_ROLE,
            new DocumentFieldProperty(PublicField.SITE_ID, UserDocumentFields.SITE_ID, DocumentFieldType.Integer, false)
    );

    @Override
    public Collection<DocumentFieldProperty> getAllProperties()
    {
        return PROPERTIES;
    }

    @Override
    public Core getSolrCore()
    {
        return Core.USER;
    }

    @Override
    public boolean isSiteScoped()
    {
        return true;
    }

    @Override
    public boolean requiresSynchronization()
    {
        return true;
    }
}
