/*
 * Declares a queue that is written as plain Objects but read as typed T messages, chosen by
 * filter, sort order and paging.
 */
package com.elverel.domain.observation;

import com.elverel.domain.FilterParams;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;

import java.util.List;

public interface IMessageQueue<T>
{
    public List<T> dequeueMessages( FilterParams filterParams, List<SortOrderClause> sortParams, PagingParams pagingParams );

    public void enqueueMessages( List<Object> messages );

    /**
     * Exposes T as a runtime Class, which type erasure would otherwise hide.
     */
    Class<T> getMessageClass();
}
