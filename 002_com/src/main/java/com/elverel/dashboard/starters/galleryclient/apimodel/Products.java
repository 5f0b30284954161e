/*
 * Binds one page of a paged product listing from JSON: items holds this page's Product records,
 * and total, page, next, prev and per_page carry the paging values as sent. There are only getters
 * and setters, with no paging logic and no checks across these values.
 */
package com.elverel.dashboard.starters.galleryclient.apimodel;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Products
{

    /**
     * Stays null when items is absent, so callers that iterate it must check for null instead of
     * expecting an empty list.
     */
    @JsonProperty("items")
    private List<Product> m_items = null;
    @JsonProperty("total")
    private Integer m_total;
    @JsonProperty("page")
    private Integer m_page;
    /**
     * Boxed, so it is null when the key is missing; using it directly as an if condition unboxes
     * it and throws NullPointerException.
     */
    @JsonProperty("next")
    private Boolean m_next;
    /**
     * Typed Object, unlike next, so Jackson keeps whatever JSON value arrives, such as null, a
     * boolean, a number or a string.
     */
    @JsonProperty("prev")
    private Object m_prev;
    @JsonProperty("per_page")
    private Integer m_perPage;

    @JsonProperty("items")
    public List<Product> getItems() {
        return m_items;
    }

    @JsonProperty("items")
    public void setItems(List<Product> items) {
        m_items = items;
    }

    @JsonProperty("total")
    public Integer getTotal() {
        return m_total;
    }

    @JsonProperty("total")
    public void setTotal(Integer total) {
        m_total = total;
    }

    @JsonProperty("page")
    public Integer getPage() {
        return m_page;
    }

    @JsonProperty("page")
    public void setPage(Integer page) {
        m_page = page;
    }

    @JsonProperty("next")
    public Boolean getNext() {
        return m_next;
    }

    @JsonProperty("next")
    public void setNext(Boolean next) {
        m_next = next;
    }

    @JsonProperty("prev")
    public Object getPrev() {
        return m_prev;
    }

    @JsonProperty("prev")
    public void setPrev(Object prev) {
        m_prev = prev;
    }

    @JsonProperty("per_page")
    public Integer getPerPage() {
        return m_perPage;
    }

    @JsonProperty("per_page")
    public void setPerPage(Integer perPage) {
        m_perPage = perPage;
    }

    /**
     * For field name reference when annotating the class.
     */
    private class ProductsFieldName {
        public static final String ITEMS = "items";
        public static final String TOTAL = "total";
        public static final String PAGE = "page";
        public static final String NEXT = "next";
        public static final String PREV = "prev";
        public static final String PER_PAGE = "per_page";
    }

}
