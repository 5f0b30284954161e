/*
 * Pairs an array of relevance factor values with a version string. The array is stored and
 * returned by reference, so writes through either side change the same array.
 */
package com.elverel.domain.recommendations;

public class RelevanceFactorsResponse
{
	private final String m_version;
	private final double[] m_factors;

	public RelevanceFactorsResponse(double[] factors, String version)
	{
		m_factors = factors;
		m_version = version;
	}

	public double[] getFactors()
	{
		return m_factors;
	}

	public String getVersion()
	{
		return m_version;
	}

}
