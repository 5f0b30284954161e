/*
 * Holds the state one multipart part needs: a header map, a completion flag and the boundary
 * string that separates it from other parts. Subclasses read and update this state through
 * package-private accessors.
 */
package com.elverel.web.utils;

import com.sun.net.httpserver.Headers;

/**
 * BaseMultipartPart provides base part implementation.
 */
public abstract class BaseMultipartPart
{
	private Headers m_headers;
	private boolean m_complete;
	private String m_boundary;
	
	BaseMultipartPart()
	{
		m_headers = new Headers();
	}
	
	boolean isComplete()
	{
		return m_complete;
	}
	
	void setComplete(boolean isComplete)
	{
		m_complete = isComplete;
	}
	
	String getHeader(String name)
	{
		return m_headers.getFirst(name);
	}
	
	void addHeader(String name, String value)
	{
		// Uses set rather than add, so a repeated header name replaces the earlier value and each
		// name keeps one value.
		m_headers.set(name, value);
	}
	
	void removeAllHeaders()
	{
		m_headers.clear();
	}
	
	void removeHeader(String name)
	{
		m_headers.remove(name);
	}
	
	Headers getAllHeaders()
	{
		return m_headers;
	}
	
	void setBoundary(String boundary)
	{
		m_boundary = boundary;
	}
	
	String getBoundary()
	{
		return m_boundary;
	}
}
