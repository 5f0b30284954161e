package com.elverel.domain.solr.core;

import com.elverel.domain.content.ContentType;
import com.elverel.domain.solr.PublicField;
import com.elverel.domain.solr.schema.DocumentFieldProperty;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;
import com.elverel.solr.Core;

import java.util.Collection;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;

import org.springframework.stereotype.Component;

/**
 * Base for metadata classes that contain information about Solr cores. This class defines methods to fetch properties
 * of a core in such a way that they don't need to be hardcoded in client code.
 */
@Component
public abstract class CoreProperties {

    /**
     * Map used for getting field (by public name) fields of a given core.
     */
    protected Map<String, DocumentFieldProperty> m_lookupByPublicName;

    /**
     * Map used for getting field (by public field) fields of a given core.
     */
    protected Map<PublicField, DocumentFieldProperty> m_lookupByPublicField;

    /**
     * Populates lookupByPublicField and lookupByPublicName once all beans have been created.
     */
    @PostConstruct
    public void buildLookupMaps() {
        // This runs from @PostConstruct, so subclasses must be able to return their properties and
        // core as soon as they are constructed.
        final Collection<DocumentFieldProperty> allProperties = getAllProperties();

        // Building lookup by public name
        try {
            // Collectors.toMap throws on a duplicate key, so two properties sharing a public name
            // stop startup with this wrapped error.
            m_lookupByPublicName = allProperties.stream().collect(Collectors.toMap(DocumentFieldProperty::getPublicName, Function.identity()));
        } catch (Exception e) {
            throw new TableauRuntimeException("Error building lookupByPublicName for " + getSolrCore().toString(),
                    new ServerStatusInfo(new TableauErrorCode(816937704), TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN), e);
        }

        // Building lookup by public field
        try {
            // Properties with no public field are left out, so getByPublicField returns null for
            // them. Duplicate public fields fail startup just like duplicate names.
            m_lookupByPublicField = allProperties.stream().filter(p -> p.getPublicField() != null)
                    .collect(Collectors.toMap(DocumentFieldProperty::getPublicField, Function.identity()));
        } catch (Exception e) {
            throw new TableauRuntimeException("Error building lookupByPublicField for " + getSolrCore().toString(),
                    new ServerStatusInfo(new TableauErrorCode(-1015774300), TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN), e);
        }
    }

    /**
     * Gets a collection of all document fields. Must always be populated.
     */
    public abstract Collection<DocumentFieldProperty> getAllProperties();

    /**
     * The solr core that these properties are for. Must always be populated.
     *
     * @return The solr core.
     */
    public abstract Core getSolrCore();

    /**
     * Whether the search in this core is scoped to a site, or if it exists globally.
     */
    public abstract boolean isSiteScoped();

    /**
     * The request handler name used for performing search. Used for cases when a different request should be used
     * for searching items for this document type.
     *
     * @return Optional of handler name.
     */
    public Optional<String> getCustomRequestHandler() {
        return Optional.empty();
    }

    /**
     * Whether a core requests a synchronize operation in CoreSync good state.
     *
     * @return Whether the core requests a CoreSync operation.
     */
    public abstract boolean requiresSynchronization();

    /**
     * Gets the content type of documents in the core. Empty if core does not represent content.
     */
    public Optional<ContentType> getContentType() {
        return Optional.empty();
    }

    /**
     * Returns null for an unknown name. Both lookups stay null until buildLookupMaps has run.
     */
    public DocumentFieldProperty getByPublicName(String publicName) {
        return m_lookupByPublicName.get(publicName);
    }

    public DocumentFieldProperty getByPublicField(PublicField publicField) {
        return m_lookupByPublicField.get(publicField);
    }

    /**
     * Checks whether the core represents content.
     */
    public boolean isContentSource() {
        // With the default getContentType, no core counts as content unless a subclass overrides
        // it.
        return this.getContentType().isPresent();
    }

}
