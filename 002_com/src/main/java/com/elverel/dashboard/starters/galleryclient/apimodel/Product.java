/*
 * Maps one gallery product record from JSON through Jackson and then derives values from it. The
 * typed tag list feeds the derived lookups: a private filter picks the tags whose type equals one
 * of two fixed labels, and the public helpers turn the matches into layout names or the first
 * connection-type name. The embedded visualization URL is read through the nested Details object
 * with a null check, so callers need not test for a missing details block. The helpers change no
 * state and recompute their result on each call.
 */
package com.elverel.dashboard.starters.galleryclient.apimodel;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Product
{

    @JsonProperty("id")
    private Integer m_id;
    @JsonProperty("name")
    private String m_name;
    @JsonProperty("short_description")
    private String m_shortDescription;
    @JsonProperty("detailed_description")
    private String m_detailedDescription;
    @JsonProperty("product_icon_url")
    private String m_productIconUrl;
    @JsonProperty("product_type")
    private String m_productType;
    @JsonProperty("downloads")
    private Integer m_downloads;
    @JsonProperty("manifest_url")
    private String m_manifestUrl;
    /**
     * Typed as Object so Jackson accepts whatever JSON shape arrives here: a string, a number, a
     * map, a list or null.
     */
    @JsonProperty("minimum_tableau_version")
    private Object m_minimumTableauVersion;
    /**
     * Stays null when typed_tags is absent from the JSON; getTagsByType treats null as no tags,
     * but callers of getTypedTags must check for it themselves.
     */
    @JsonProperty("typed_tags")
    private List<Tag> m_typedTags = null;
    @JsonProperty("pictures")
    private List<String> m_pictures;
    @JsonProperty("product_download_url")
    private String m_productDownloadUrl;
    @JsonProperty("details")
    private Details m_details;

    /**
     * Type labels matched exactly, case included, against each tag's getType() by getTagsByType.
     */
    public static final String TAG_TYPE_SUPPORTED_LAYOUT = "Supported Layout";
    public static final String TAG_TYPE_CONNECTION_TYPE = "Connection Type";

    @JsonProperty("id")
    public Integer getId() {
        return m_id;
    }

    @JsonProperty("id")
    public void setId(Integer id) {
        m_id = id;
    }

    @JsonProperty("name")
    public String getName() {
        return m_name;
    }

    @JsonProperty("name")
    public void setName(String name) {
        m_name = name;
    }

    @JsonProperty("short_description")
    public String getShortDescription() {
        return m_shortDescription;
    }

    @JsonProperty("short_description")
    public void setShortDescription(String shortDescription) {
        m_shortDescription = shortDescription;
    }

    @JsonProperty("detailed_description")
    public String getDetailedDescription() {
        return m_detailedDescription;
    }

    @JsonProperty("detailed_description")
    public void setDetailedDescription(String detailedDescription) {
        m_detailedDescription = detailedDescription;
    }

    @JsonProperty("product_icon_url")
    public String getProductIconUrl() {
        return m_productIconUrl;
    }

    @JsonProperty("product_icon_url")
    public void setProductIconUrl(String productIconUrl) {
        m_productIconUrl = productIconUrl;
    }

    @JsonProperty("product_type")
    public String getProductType() {
        return m_productType;
    }

    @JsonProperty("product_type")
    public void setProductType(String productType) {
        m_productType = productType;
    }

    @JsonProperty("downloads")
    public Integer getDownloads() {
        return m_downloads;
    }

    @JsonProperty("downloads")
    public void setDownloads(Integer downloads) {
        m_downloads = downloads;
    }

    @JsonProperty("manifest_url")
    public String getManifestUrl() {
        return m_manifestUrl;
    }

    @JsonProperty("manifest_url")
    public void setManifestUrl(String manifestUrl) {
        m_manifestUrl = manifestUrl;
    }

    @JsonProperty("minimum_tableau_version")
    public Object getMinimumTableauVersion() {
        return m_minimumTableauVersion;
    }

    @JsonProperty("minimum_tableau_version")
    public void setMinimumTableauVersion(Object minimumTableauVersion) {
        m_minimumTableauVersion = minimumTableauVersion;
    }

    @JsonProperty("typed_tags")
    public List<Tag> getTypedTags() {
        return m_typedTags;
    }

    @JsonProperty("typed_tags")
    public void setTypedTags(final List<Tag> typedTags) {
        m_typedTags = typedTags;
    }

    @JsonProperty("pictures")
    public List<String> getPictures() {
        return m_pictures;
    }

    @JsonProperty("pictures")
    public void setPictures(final List<String> pictures) {
        m_pictures = pictures;
    }

    @JsonProperty("product_download_url")
    public String getProductDownloadUrl() {
        return m_productDownloadUrl;
    }

    @JsonProperty("product_download_url")
    public void setProductDownloadUrl(String productDownloadUrl) {
        m_productDownloadUrl = productDownloadUrl;
    }

    @JsonProperty("details")
    public Details getDetails() {
        return m_details;
    }

    @JsonProperty("details")
    public void setDetails(Details details) {
        m_details = details;
    }

    /*
     * Return the canonical names of the product tags that match the type "Supported Layout".
     */
    public List<String> getDeviceLayouts() {
        // A new list is built on each call, so a missing or empty typed_tags gives an empty list,
        // never null. Example: tags typed Supported Layout with canonical names a and b, plus one
        // Connection Type tag, give [a, b] in source order.
        List<String> layouts = new ArrayList<String>();

        List<Tag> tags = getTagsByType(TAG_TYPE_SUPPORTED_LAYOUT);

        for (Tag tag : tags) {
            layouts.add(tag.getCanonicalName());
        }

        return layouts;
    }

    /*
     * Return the first connection type name found.
     */
    public String getConnectionTypeName() {
        // The loop returns on its first pass, so only the first match in typed_tags order is used;
        // with no Connection Type tag, or no tags at all, the result is null.
        List<Tag> tags = getTagsByType(TAG_TYPE_CONNECTION_TYPE);

        for (Tag curTag : tags) {
            return curTag.getName();
        }

        return null;
    }

    /*
    * Return the first connection type canonical name found.
    */
    public String getConnectionTypeCanonicalName() {
        // Same selection as getConnectionTypeName but returns the canonical name, so both methods
        // pick the same tag when the list is unchanged between calls.
        List<Tag> tags = getTagsByType(TAG_TYPE_CONNECTION_TYPE);

        for (Tag curTag : tags) {
            return curTag.getCanonicalName();
        }
        return null;
    }

    /**
     * Get the url corresponding to the product's embedded viz.
     * @return The embedded visualization URL (null if none are present).
     */
    public String getEmbeddedVizUrl() {
        String embeddedUrl = null;
        // Null comes back both when details is missing from the JSON and when details is present
        // without embedded_viz_url.
        if (m_details != null) {
            embeddedUrl = m_details.getEmbeddedVizUrl();
        }
        return embeddedUrl;
    }

    /*
     * Return a list of tags that match given type.
     */
    private List<Tag> getTagsByType(String type) {
        // Never returns null: the empty list covers a missing tag list, which lets the public
        // helpers loop without their own null checks.
        List<Tag> matchingTags = new ArrayList<Tag>();
        if (m_typedTags == null) {
            return matchingTags;
        }
        for (Tag tag : m_typedTags) {
            // Comparison is String.equals on the tag's type, so a label that differs only in case
            // or spacing, such as supported layout, does not match.
            if (tag.getType().equals(type))
                matchingTags.add(tag);
        }
        return matchingTags;
    }

    // For field name reference when annotating the class.
    private class ProductFieldNames {
        /**
         * These constants repeat the JSON keys used in the annotations above; when a key changes,
         * update the field, getter and setter annotations and this entry together.
         */
        public static final String ID = "id";
        public static final String NAME = "name";
        public static final String SHORT_DESCRIPTION = "short_description";
        public static final String DETAILED_DESCRIPTION = "detailed_description";
        public static final String PRODUCT_ICON_URL = "product_icon_url";
        public static final String PRODUCT_TYPE = "product_type";
        public static final String MINIMUM_TABLEAU_VERSION = "minimum_tableau_version";
        public static final String PICTURES = "pictures";
        public static final String TYPED_TAGS = "typed_tags";
        public static final String PRODUCT_DOWNLOAD_URL = "product_download_url";
        public static final String DOWNLOADS = "downloads";
        public static final String MANIFEST_URL = "manifest_url";
        public static final String DETAILS = "details";
    }

}
