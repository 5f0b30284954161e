/*
 * Describes one facet in both directions. For the request, the caller sets the field and may set
 * sort, direction and limit. For the response, the answer fills the value list with a count per
 * value. Under NON_NULL, members left null are omitted from the JSON.
 */
package com.vallalor.contentexploration.client.data;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * A facet of a browse: the values of a field among the results, with their counts. Asked for with
 * the sort and limit; answered with the values.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class Facet {

    public enum ValueSort { BY_COUNT, BY_VALUE }

    public enum ValueSortDirection { ASC, DESC }

    /** A value of the field and how many results have it. */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class FacetValue {
        private final String m_value;
        private final long m_count;

        @JsonCreator
        public FacetValue(@JsonProperty("value") String value, @JsonProperty("count") long count) {
            m_value = value;
            m_count = count;
        }

        @JsonProperty("value")
        public String getValue() {
            return m_value;
        }

        @JsonProperty("count")
        public long getCount() {
            return m_count;
        }
    }

    private final String m_field;
    private ValueSort m_sort;
    private ValueSortDirection m_direction;
    /**
     * Boxed so that "no limit" (null) is distinct from 0 and is left out of the request.
     */
    private Integer m_limit;
    /**
     * Null in a request. It is set from the response's "values" array through setValues when
     * Jackson reads an answer.
     */
    private List<FacetValue> m_values;

    /**
     * Only the field is required at construction. The other members are set through the setters,
     * which Jackson also uses when it reads a response.
     */
    @JsonCreator
    public Facet(@JsonProperty("field") String field) {
        m_field = field;
    }

    @JsonProperty("field")
    public String getField() {
        return m_field;
    }

    @JsonProperty("sort")
    public ValueSort getSort() {
        return m_sort;
    }

    public void setSort(ValueSort sort) {
        m_sort = sort;
    }

    @JsonProperty("direction")
    public ValueSortDirection getDirection() {
        return m_direction;
    }

    public void setDirection(ValueSortDirection direction) {
        m_direction = direction;
    }

    @JsonProperty("limit")
    public Integer getLimit() {
        return m_limit;
    }

    public void setLimit(Integer limit) {
        m_limit = limit;
    }

    @JsonProperty("values")
    public List<FacetValue> getValues() {
        return m_values;
    }

    public void setValues(List<FacetValue> values) {
        m_values = values;
    }
}
