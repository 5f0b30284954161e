/*
 * Builds immutable content entries for a bundle. A builder is created with a content identifier
 * and a bundle identifier, then given a resource location and any dependency identifiers. build()
 * derives the content type from the location's file extension and rejects a builder with no
 * location set.
 */
package com.elverel.domain.publishing.bundles.manifest;

import com.google.common.base.Strings;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.publishing.bundles.interfaces.IBundleContent;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public final class BundleContentBuilder
{
    private final String m_contentUniqueId;
    private final List<String> m_dependencies = new ArrayList<>();
    private URI m_resourceLocation;
    private String m_bundleId;


    /**
     * Matches on the end of the whole string, so any URI text works as input;
     * jar:/bundles/s/report.twbx gives WORKBOOK. The checks are case sensitive, and a name without
     * one of the six listed extensions throws.
     */
    public static ContentType getContentTypeFromFileName(String fileName)
    {
        if(fileName.endsWith(".twb") || fileName.endsWith(".twbx"))
            return ContentType.WORKBOOK;
        if(fileName.endsWith(".tdsx") || fileName.endsWith(".tds"))
            return ContentType.DATASOURCE;
        if(fileName.endsWith(".tflx") || fileName.endsWith(".tfl"))
            return ContentType.FLOW;
        throw new RuntimeException("Unknown content type");
    }

    private BundleContentBuilder(String contentUniqueId, String bundleId)
    {
        // Null and empty identifiers both fail here.
        if(Strings.nullToEmpty(contentUniqueId).isEmpty())
        {
            throw new RuntimeException("Bundle content identifier must not be empty");
        }
        if(Strings.nullToEmpty(bundleId).isEmpty())
        {
            throw new RuntimeException("Bundle identifier must not be empty");
        }
        m_contentUniqueId = Objects.requireNonNull(contentUniqueId);
        m_bundleId = bundleId;
    }


    /**
     * Value holder returned by build(); its fields are set once and its getters return them as
     * stored.
     */
    private static final class BundleContent implements IBundleContent
    {
        private final ContentType m_contentType;
        private final String m_uniqueIdentifier;
        private final URI m_contentUri;
        private final List<String> m_dependencies;
        private final String m_bundleId;

        private BundleContent(ContentType contentType, String uniqueIdentifier, URI resourceLocation, List<String> dependencies, String bundleId)
        {
            m_contentType = contentType;
            m_uniqueIdentifier = uniqueIdentifier;
            m_contentUri = resourceLocation;
            m_dependencies = dependencies;
            m_bundleId = bundleId;
        }

        @Override
        public ContentType getContentType()
        {
            return m_contentType;
        }

        @Override
        public String getUniqueIdentifier()
        {
            return m_uniqueIdentifier;
        }

        @Override
        public URI getResourceLocation()
        {
            return m_contentUri;
        }

        @Override
        public List<String> getDependencies()
        {
            return m_dependencies;
        }

        @Override
        public String getBundleId()
        {
            return m_bundleId;
        }
    }

    public BundleContentBuilder setResourceLocation(URI resourceLocation)
    {
        m_resourceLocation = Objects.requireNonNull(resourceLocation);
        return this;
    }

    public BundleContentBuilder addDependency(String contentUniqueId)
    {
        // There is no null or duplicate check, so the same identifier can be added twice and both
        // copies are kept.
        m_dependencies.add(contentUniqueId);
        return this;
    }

    public IBundleContent build()
    {
        Objects.requireNonNull(m_resourceLocation);
        ContentType contentType = getContentTypeFromFileName(m_resourceLocation.toString());
        // The list is wrapped, not copied, so dependencies added through this builder after
        // build() still appear in the built content.
        return new BundleContent(contentType, m_contentUniqueId, m_resourceLocation, Collections.unmodifiableList(m_dependencies), m_bundleId);
    }

    public static BundleContentBuilder newBuilder(String contentUniqueId, String bundleId)
    {
        return new BundleContentBuilder(contentUniqueId, bundleId);
    }
}
