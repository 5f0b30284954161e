package com.elverel.domain.solr.document;

import com.elverel.domain.search.ISearchServiceItem;
import com.elverel.solr.Core;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Collects all implementations of ISolrInputDocumentCreator.
 */
@Component
public class DocumentCreatorFactory {

	/**
	 * Spring injects every ISolrInputDocumentCreator bean here; the lookup maps are built later,
	 * in buildLookupMaps.
	 */
	@Autowired
	public DocumentCreatorFactory(Collection<ISolrInputDocumentCreator<?>> creators) {
		m_creators = creators;
	}
	
	/**
	 * Builds the lookup maps by core and by item class once the bean is constructed.
	 */
	@PostConstruct
	public void buildLookupMaps() {	
		m_lookupByCore = new HashMap<>();
		m_lookupByClass = new HashMap<>();
		
		for (ISolrInputDocumentCreator<?> creator : m_creators) {
			// A later creator with the same core or item class replaces an earlier one, so each
			// core and each item class should have exactly one creator.
			m_lookupByCore.put(creator.getCore(), creator);
			m_lookupByClass.put(creator.getSearchServiceItemClass(), creator);
		}
	}
	
	
	/**
	 * Returns the document creator for the specified core. 
	 */
	@SuppressWarnings("unchecked")
	public <T extends ISolrInputDocumentCreator> T  getDocumentCreator(Core core) {
		ISolrInputDocumentCreator<?> documentCreator = m_lookupByCore.get(core);
		
		if (documentCreator == null) {
			throw new IllegalArgumentException("Couldn't find a document creator for core " + core);
		} 
			
		// The cast is unchecked, so asking for the wrong creator type fails with a
		// ClassCastException at the caller.
		return (T)documentCreator;
	}
	
	/**
	 * Returns the document creator for the first interface of the item's concrete type that has one.
	 */
	@SuppressWarnings("unchecked")
	public <T extends ISearchServiceItem> ISolrInputDocumentCreator<T>  getDocumentCreator(T item) {
		ISolrInputDocumentCreator<?> documentCreator = null;

		// Only interfaces declared directly on the item's concrete class are checked, in
		// declaration order; interfaces of superclasses or superinterfaces are not looked up.
		for (Class<?> clazz : item.getClass().getInterfaces() ) {
			documentCreator = m_lookupByClass.get(clazz);
			
			if (documentCreator != null) {
				break;				
			}	
		}
		
		if (documentCreator == null) {
			throw new IllegalArgumentException("Couldn't find a document creator for object " + item);
		}
		return (ISolrInputDocumentCreator<T>)documentCreator;
	}

	/**
	 * The created ISolrInputDocumentCreator instances.
	 */
	private Collection<ISolrInputDocumentCreator<?>> m_creators;
	private Map<Core, ISolrInputDocumentCreator<?>> m_lookupByCore;
	private Map<Class<?>,ISolrInputDocumentCreator<?>> m_lookupByClass;
}
