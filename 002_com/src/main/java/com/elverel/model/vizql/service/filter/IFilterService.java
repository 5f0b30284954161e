package com.elverel.model.vizql.service.filter;

/**
 * Filter operations on a sheet of a viz session; each answers with the engine's JSON.
 */
public interface IFilterService {

    String search(SearchFilterParams params) throws Exception;

    String searchWithIndex(SearchFilterParams params) throws Exception;

    String showChildren(ShowChildrenParams params) throws Exception;

    String getFilterItems(GetFilterItemsParams params) throws Exception;
}
