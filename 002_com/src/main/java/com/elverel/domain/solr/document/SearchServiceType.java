/*
 * Names the two kinds of search service: content service and Solr.
 */
package com.elverel.domain.solr.document;

public enum SearchServiceType {
	CONTENT_SERVICE,
	SOLR
}
