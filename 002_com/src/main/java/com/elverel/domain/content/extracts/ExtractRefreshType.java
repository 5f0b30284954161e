/*
 * Lists extract refresh kinds; toString gives a short action word, e.g. IncrementalRefresh prints
 * increment.
 */
package com.elverel.domain.content.extracts;

public enum ExtractRefreshType {
	FullRefresh("refresh"),
	IncrementalRefresh("increment"),
	;

	private final String m_name;

	private ExtractRefreshType(String name) {
		this.m_name = name;
	}

	@Override
	public String toString() {
		return m_name;
	}
}
