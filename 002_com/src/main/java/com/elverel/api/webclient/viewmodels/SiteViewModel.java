package com.elverel.api.webclient.viewmodels;

import com.elverel.domain.site.ISite;

/**
 * Simple view model for a site.
 * 
 */
public final class SiteViewModel
{
	/**
	 * Wraps the site without copying it. Each getter reads from it on every call, and a null site
	 * makes every getter throw.
	 */
	private final ISite m_site;

    /**
     * Constructor.
     */
	public SiteViewModel(final ISite site)
	{
		m_site = site;		
	}

    /**
     * Gets the site id.
     */
	public String getId()
	{
		// The int id goes out as a string, e.g. 42 becomes "42".
		return Integer.toString(m_site.getId());
	}

    /**
     * Gets the site name.
     */
	public String getName()
	{
		return m_site.getName();
	}

    /**
     * Gets the site url name.
     */
	public String getUrlName()
	{
		return m_site.getUrlNamespace();
	}

    /**
     * Gets the site LUID.
     */
	public String getLuid()
	{
		return m_site.getLuid();
	}
}
