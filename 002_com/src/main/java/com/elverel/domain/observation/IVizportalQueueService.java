/*
 * Declares a service that sends batches of messages grouped by class, and receives messages of a
 * single class that are filtered, sorted and paged.
 */
package com.elverel.domain.observation;

import com.elverel.domain.FilterParams;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface IVizportalQueueService
{
    /**
     * Each key is a message class and maps to the messages sent for it.
     */
    public void sendMessages( Map<Class<?>, Collection<Object>> messages );

    public <T> List<T> receiveMessages( Class<T> msgClass,
                                        FilterParams filterParams,
                                        List<SortOrderClause> sortParams,
                                        PagingParams pagingParams );
}
