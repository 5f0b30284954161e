package com.elverel.domain.content.workbooks;

import com.elverel.domain.content.IResourceVersion;

import java.util.List;

/**
 * View ids in a version are Strings, not the Integer view ids the service uses.
 */
public interface IWorkbookVersion extends IResourceVersion
{

	/**
	 * @return the viewIds
	 */
	List<String> getViewIds();

	/**
	 * @return whether the content of this version was reduced
	 */
	Boolean isContentReduced();

	 /**
     * Checks whether the given view id is unpublished in this version.
     */
	boolean isUnpublished(String viewId);

}
