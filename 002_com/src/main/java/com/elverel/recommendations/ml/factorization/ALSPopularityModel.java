/*
 * Holds a site ID together with a map from integer keys to string models; the map is stored and
 * returned as given, without copying.
 */
package com.elverel.recommendations.ml.factorization;

import java.util.Map;

public class ALSPopularityModel {
	private Integer m_siteId;
	private Map<Integer, String> m_models;
	public ALSPopularityModel(Integer siteId, Map<Integer, String> models) {
		m_siteId = siteId;
		m_models = models;
	}
	public Integer getSiteId() {
		return m_siteId;
	}
	public Map<Integer, String> getModels() {
		return m_models;
	}
}
