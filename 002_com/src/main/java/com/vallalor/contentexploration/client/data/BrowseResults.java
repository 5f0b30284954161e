/*
 * Jackson builds it through the annotated constructor from the JSON properties hits and facets,
 * and ignores any other property.
 */
package com.vallalor.contentexploration.client.data;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Collections;
import java.util.List;

/**
 * The answer to a browse: the page of results (hits) and the facets asked for.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BrowseResults {

    private final ContentCollectionPage<ContentResponse> m_hits;
    private final List<Facet> m_facets;

    @JsonCreator
    public BrowseResults(@JsonProperty("hits") ContentCollectionPage<ContentResponse> hits,
                         @JsonProperty("facets") List<Facet> facets) {
        m_hits = hits;
        // A missing or null facets property becomes an empty list, so callers need not check it
        // for null; hits is kept as given and may be null.
        m_facets = facets == null ? Collections.emptyList() : facets;
    }

    public ContentCollectionPage<ContentResponse> getHits() {
        return m_hits;
    }

    public List<Facet> getFacets() {
        return m_facets;
    }
}
