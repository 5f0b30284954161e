/*
 * Holds a view count and a latest-view string, set by the public constructor and only read back;
 * nothing here calls the private no-argument constructor.
 */
package com.elverel.domain.vizrecommendations;

public class SeenExplanation
{
	private int m_nViews;
	private String m_latestView;

	@SuppressWarnings("unused")
	private SeenExplanation() {};

	public SeenExplanation(int nViews, String latestView)
	{
		m_nViews = nViews;
		m_latestView = latestView;
	}

	public int getNViews() { return m_nViews;}
	public String getLatestView() { return m_latestView;}
}
