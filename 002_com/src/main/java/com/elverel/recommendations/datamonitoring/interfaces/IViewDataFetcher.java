package com.elverel.recommendations.datamonitoring.interfaces;

import com.elverel.recommendations.datamonitoring.ViewIdentifier;
import com.elverel.recommendations.exceptions.MalformedDataException;

import java.util.Optional;

/**
 * Get and parse JSon data of view into IViewData interface.
 */
public interface IViewDataFetcher {
    /**
     * An empty Optional means no data. Malformed data is reported separately through
     * MalformedDataException.
     */
    Optional<IViewData> fetchData(ViewIdentifier viewIdentifier, IDataMonitoringVQLSession session) throws MalformedDataException;
    boolean isUserSpecific(IDataMonitoringVQLSession session);
}
