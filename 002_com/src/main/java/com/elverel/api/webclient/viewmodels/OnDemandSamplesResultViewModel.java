/*
 * Reports how many workbooks and datasources are expected; the constructor takes workbooks first
 * and datasources second.
 */
package com.elverel.api.webclient.viewmodels;

public class OnDemandSamplesResultViewModel {
    private int m_expectedWorkbooks;
    private int m_expectedDatasources;

    public OnDemandSamplesResultViewModel(int expectedWorkbooks, int expectedDatasources) {
        m_expectedDatasources = expectedDatasources;
        m_expectedWorkbooks = expectedWorkbooks;
    }

    public int getExpectedWorkbooks() { return m_expectedWorkbooks; }
    public int getExpectedDatasources() { return m_expectedDatasources; }
}
