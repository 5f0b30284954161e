/*
 * Builds a PublishedConnectionAndTablesImpl. It asks the table service, on behalf of the given
 * user, for the tables of the connection identified by its UUID, then pairs that result with the
 * connection itself.
 */
package com.elverel.domain.content.publishedconnections.interfaceadapters;

import com.elverel.domain.content.publishedconnections.IPublishedConnection;
import com.elverel.domain.content.publishedconnections.IPublishedConnectionTable;
import com.elverel.domain.content.publishedconnections.IPublishedConnectionTableService;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collection;

import org.springframework.stereotype.Component;

@Component
public class PublishedConnectionAndTablesImplFactory {

    private final IPublishedConnectionTableService m_tableService;

    public PublishedConnectionAndTablesImplFactory(IPublishedConnectionTableService tableService) {
        m_tableService = tableService;
    }

    public PublishedConnectionAndTablesImpl build(IAuthenticatedUser actor, IPublishedConnection pconn) {
        // The table lookup runs on every build call. The returned collection is passed on as it
        // is, with no special handling for null or empty results.
        final Collection<IPublishedConnectionTable> tables = m_tableService
                .getTablesByPublishedConnection(actor, pconn.getLuidAsUuid());

        return PublishedConnectionAndTablesImpl.newBuilder()
                .withPconn(pconn)
                .withTables(tables)
                .build();
    }
}
