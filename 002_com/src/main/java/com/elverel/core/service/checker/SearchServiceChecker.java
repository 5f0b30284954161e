/*
 * Reports whether search is ready, reading the enabled setting once at construction, so later
 * changes to that setting go unseen.
 */
package com.elverel.core.service.checker;

import com.vallalor.core.config.IAppConfig;
import com.elverel.core.service.IServiceChecker;
import com.elverel.domain.search.ISearchService;

public class SearchServiceChecker implements IServiceChecker {
	private static final String SEARCH_SERVER_ENABLED = "searchserver.enabled";

	private boolean m_isServiceEnabled;

	private ISearchService m_searchService;

	public SearchServiceChecker(IAppConfig app, ISearchService searchService) {
		m_searchService = searchService;
		m_isServiceEnabled = app.getBool(SEARCH_SERVER_ENABLED);
	}

	@Override
	public boolean isReady() {
		// When search is disabled this returns true without contacting the search service.
		return m_isServiceEnabled ? m_searchService.ping() : true;
	}
}
