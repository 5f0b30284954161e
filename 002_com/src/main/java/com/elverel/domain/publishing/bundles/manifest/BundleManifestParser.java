/*
 * Turns manifest JSON into a validated bundle manifest. Jackson maps the JSON onto
 * ManifestContent, then each item becomes a content entry whose identifier is its location string
 * and whose URI comes from the caller's IResourceLocationCreator. The manifestId serves as the
 * bundle identifier for the manifest and for every item, and BundleManifestBuilder runs the
 * dependency checks on build.
 */
package com.elverel.domain.publishing.bundles.manifest;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.elverel.domain.publishing.bundles.interfaces.IBundleManifest;

import java.net.URI;
import java.util.List;

public class BundleManifestParser
{
    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    public static class ManifestContentItem
    {
        @JsonProperty("location")
        public String m_location;
        @JsonProperty("dependencies")
        public List<String> m_dependencies;
    }

    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    public static class ManifestContent
    {
        @JsonProperty("manifestId")
        public String m_manifestId;
        @JsonProperty("content")
        public List<ManifestContentItem> m_content;
    }

    /**
     * Lets the caller decide how a manifest location string resolves to a URI, e.g. relative to
     * the manifest's own folder.
     */
    public interface IResourceLocationCreator
    {
        URI createResourceLocation(String location);
    }

    private static IBundleManifest createManifest(ManifestContent manifestContent, IResourceLocationCreator resourceLocationCreator)
    {
        BundleManifestBuilder manifestBuilder = BundleManifestBuilder.newBuilder(manifestContent.m_manifestId);

        for (ManifestContentItem item : manifestContent.m_content)
        {
            // Dependencies therefore name other items by their location strings exactly as written
            // in the JSON.
            BundleContentBuilder builder = BundleContentBuilder.newBuilder(item.m_location, manifestContent.m_manifestId)
                .setResourceLocation(resourceLocationCreator.createResourceLocation(item.m_location));
            if(item.m_dependencies != null)
            {
                item.m_dependencies.forEach(dependency -> builder.addDependency(dependency));
            }
            manifestBuilder.addContent(builder.build());

        }
        return manifestBuilder.build();
    }

    public static IBundleManifest parseManifest(String manifestData, IResourceLocationCreator resourceLocationCreator)
    {
        try
        {
            return createManifest(OBJECT_MAPPER.readValue(manifestData, ManifestContent.class), resourceLocationCreator);
        }
        catch(JsonProcessingException e)
        {
            // Parse and mapping failures surface as unchecked exceptions wrapping the Jackson
            // error.
            throw new RuntimeException(e);
        }
    }
}
