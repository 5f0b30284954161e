/*
 * Holds one number, the count of enabled sheets, which is fixed at construction and read through a
 * single getter.
 */
package com.elverel.api.webclient.viewmodels.dataacceleration;

public class AccelerationCountsViewModel {
    private final int m_numOfEnabledSheets;

    public AccelerationCountsViewModel(int numOfEnabledSheets) {
        m_numOfEnabledSheets = numOfEnabledSheets;
    }

    public int getNumOfEnabledSheets() { return m_numOfEnabledSheets; }
}
