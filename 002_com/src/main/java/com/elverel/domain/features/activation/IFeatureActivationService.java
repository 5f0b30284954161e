/*
 * Declares how callers ask whether a named feature is active, either as a boolean query or as an
 * assertion, optionally narrowed by a health check id and given an activeByDefault flag.
 */
package com.elverel.domain.features.activation;

public interface IFeatureActivationService
{
	boolean isFeatureActive(final String featureName);

	boolean isFeatureActive(final String featureName, final boolean activeByDefault);

	/**
	 * The health check id may be passed as text or as an int, and each query has an assert twin
	 * taking the same arguments.
	 */
	boolean isFeatureActive(final String featureName, final String healthCheckId);

	boolean isFeatureActive(final String featureName, final int healthCheckId);

	boolean isFeatureActive(final String featureName, final String healthCheckId, final boolean activeByDefault);

	boolean isFeatureActive(final String featureName, final int healthCheckId, final boolean activeByDefault);

	/**
	 * These return nothing, so an implementation can signal an inactive feature only through an
	 * exception or other side effect.
	 */
	void assertFeatureActive(final String featureName);

	void assertFeatureActive(final String featureName, final boolean activeByDefault);

	void assertFeatureActive(final String featureName, final String healthCheckId);

	void assertFeatureActive(final String featureName, final int healthCheckId);

	void assertFeatureActive(final String featureName, final String healthCheckId, final boolean activeByDefault);

	void assertFeatureActive(final String featureName, final int healthCheckId, final boolean activeByDefault);
}
