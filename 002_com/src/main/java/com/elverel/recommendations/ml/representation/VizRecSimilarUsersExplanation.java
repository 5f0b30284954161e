/*
 * Explanation variant tagged similar_users that adds a list of user ids, read from and written to
 * the users field.
 */
package com.elverel.recommendations.ml.representation;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

import java.util.List;

@JsonTypeName("similar_users")
@JsonIgnoreProperties(ignoreUnknown  = true)
public class VizRecSimilarUsersExplanation extends VizRecExplanationBase {
    private final List<Integer> m_similarUsers;

    @JsonCreator(mode = JsonCreator.Mode.PROPERTIES)
    public VizRecSimilarUsersExplanation(
            @JsonProperty("explanation_score") double score,
            @JsonProperty("users") List<Integer> similarUsers) {
        super(score);
        // Stored as passed, without copying.
        this.m_similarUsers = similarUsers;
    }

    /**
     * Boxes an int array into a list for the main constructor, so {4, 9} becomes [4, 9]. A null
     * array gives a null list rather than an empty one.
     */
    public VizRecSimilarUsersExplanation(double score, int[] similarUsers) {
        this(score, similarUsers == null ? null : java.util.stream.IntStream.of(similarUsers).boxed().collect(java.util.stream.Collectors.toList()));
    }

    @JsonGetter("users")
    public List<Integer> getSimilarUsers() {
        return m_similarUsers;
    }
}
