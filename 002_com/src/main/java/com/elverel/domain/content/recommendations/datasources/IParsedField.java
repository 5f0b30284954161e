package com.elverel.domain.content.recommendations.datasources;

/**
 * Interface representing a Tableau data-source's field.
 *
 * <p>Related, but not enforced: the
 * {@link com.elverel.recommendations.graph.domain.RecommendationsFieldEntity
 * RecommendationsFieldEntity}.
 * </p>
 */
public interface IParsedField
{
    /**
     * @return the name of the field. The name is
     *  the non-human friendly way of representing a field.
     */
    String getName();

    /**
     * @return the caption for the field.
     */
    String getCaption();
}
