package com.elverel.controller.dataserver.resultstream;

import com.elverel.controller.dataserver.DataServiceFailure;
import com.elverel.controller.dataserver.IQueryResultData;

import java.util.Iterator;
import java.util.Optional;

/**
 * An iterator over streamed query results,
 *   with extra explicit failure information
 *   over and above the base interface.
 */
public interface IResultIterator extends Iterator<IQueryResultData>, AutoCloseable {

    /**
     * Indicates there was a failure in the stream, in which case the
     *   failure it can be reported via the failure property, this is useful
     *   to avoid having to pass an exception around.
     * @return True if there is a failure property to be checked, otherwise false.
     */
    public boolean hasFailure();

    /**
     * The failure that occurred in the stream itself, this is generally indicative
     *   of an error, and only non-empty when hasFailure is true,
     *   its useful to avoid using an exception.
     * @return The failure that occured.
     */
    public Optional<DataServiceFailure> getFailure();
}
