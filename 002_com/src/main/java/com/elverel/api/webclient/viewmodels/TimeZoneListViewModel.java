/*
 * Groups the time zone choices for the client: an extra list, a curated list and the server's own
 * zone, all stored as given and returned unchanged.
 */
package com.elverel.api.webclient.viewmodels;

import java.util.List;

public class TimeZoneListViewModel {

    private final List<TimeZoneViewModel> m_extraTimeZonesList;
    private final List<TimeZoneViewModel> m_curatedTimeZonesList;
    private final TimeZoneViewModel m_serverTimeZone;

    /**
     * The extra list comes first and the curated list second; both have the same type, so swapping
     * them still compiles.
     */
    public TimeZoneListViewModel(final List<TimeZoneViewModel> timeZoneViewModelListExtra,
                                 final List<TimeZoneViewModel> timeZoneViewModelListCurated,
                                 final TimeZoneViewModel serversTimeZone) {
        m_extraTimeZonesList = timeZoneViewModelListExtra;
        m_curatedTimeZonesList = timeZoneViewModelListCurated;
        m_serverTimeZone = serversTimeZone;
    }

    public List<TimeZoneViewModel> getExtraTimeZonesList() {
        return m_extraTimeZonesList;
    }

    public List<TimeZoneViewModel> getCuratedTimeZonesList() {
        return m_curatedTimeZonesList;
    }

    public TimeZoneViewModel getServerTimeZone() {
        return m_serverTimeZone;
    }

}
