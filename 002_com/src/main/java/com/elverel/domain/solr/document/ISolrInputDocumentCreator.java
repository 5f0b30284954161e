package com.elverel.domain.solr.document;

import com.elverel.domain.search.ISearchServiceItem;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.solr.Core;

import java.util.Collection;

import org.apache.solr.common.SolrInputDocument;

/**
 * Creates SolrInputDocuments for a collection of ISearchServiceItems.
 */
public interface ISolrInputDocumentCreator<T extends ISearchServiceItem> {
	/**
	 * @return  SolrInputDocuments for a collection of an ISearchServiceItem.
	 */
	public Collection<SolrInputDocument> createDocuments(IAuthenticatedUser authenticatedUser, Collection<T> items);
	
	/**
	 *  Creates the document in the content core based on the existing document but potentially less the most sensitive data.
	 * @return solr input document to be submitted to the content core.
	 */
	public SolrInputDocument createContentDocument(SolrInputDocument existingDocument);
	
	/**
	 * @return The core this document was created for.
	 */
	public Core getCore();
	
	/**
	 * Gets this type for list based retrieval.
	 */
	public Class<T> getSearchServiceItemClass();
}
