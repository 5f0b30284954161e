/*
 * Lists the published connections in the calling user's site as active-summary protobuf messages.
 * doExecute builds a site filter from the actor and fetches the searchable connections in a single
 * call. It maps each connection through the translator and stores a response whose total count is
 * the number of connections returned. doGetResult returns that stored response.
 */
package com.elverel.domain.publishedconnection.controllers.command;

import com.vallalor.datacomposition.controller.command.QueryCommandBase;
import com.vallalor.publishedconnection.v1.PublishedConnectionPersistenceServiceProtobuf;
import com.vallalor.publishedconnection.v1.PublishedConnectionProtobuf;
import com.elverel.domain.FilterClause;
import com.elverel.domain.FilterParams;
import com.elverel.domain.PagingParams;
import com.elverel.domain.content.publishedconnections.IPublishedConnection;
import com.elverel.domain.content.publishedconnections.IPublishedConnectionService;
import com.elverel.domain.publishedconnection.controllers.context.ListPublishedConnectionsContext;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
public class ListPublishedConnectionsCommand
    extends QueryCommandBase<ListPublishedConnectionsContext, PublishedConnectionPersistenceServiceProtobuf.ListPublishedConnectionsResponse>
{
    private final IPublishedConnectionService m_pconnService;
    private final DomainToProtobufTranslator m_pconnTranslator;

    /**
     * Null until doExecute completes.
     */
    private PublishedConnectionPersistenceServiceProtobuf.ListPublishedConnectionsResponse m_result;

    public ListPublishedConnectionsCommand(
            final IPublishedConnectionService pconnService,
            final DomainToProtobufTranslator pconnTranslator)
    {
        super();

        m_pconnService = pconnService;
        m_pconnTranslator = pconnTranslator;
    }

    @Override
    @Instrumented(value = "microservices.pconnPersistence.ListPublishedConnectionQueryCommand.doExecute")
    public void doExecute(ListPublishedConnectionsContext context)
    {
        IAuthenticatedUser actor = context.getAuthenticatedUser();

        // A mutable ArrayList is supplied so the site clause can be added to FilterParams.clauses
        // directly.
        final FilterParams siteFilter = new FilterParams(new ArrayList<>());
        // The actor's site id is compared as a string; for site 7 the clause becomes siteId EQUALS
        // "7".
        siteFilter.clauses.add(new FilterClause("siteId", FilterClause.Operator.EQUALS, String.valueOf(actor.getSiteId())));
        // The paging bound is Integer.MAX_VALUE, so the call is not asked to limit results to a
        // smaller page; an empty list is passed as the third argument.
        final List<IPublishedConnection> pconns =
                m_pconnService.getAllSearchablePublishedConnections(
                        actor,
                        siteFilter,
                        Collections.emptyList(),
                        new PagingParams(0, Integer.MAX_VALUE));
        // Mapping keeps the service's order, with one summary per connection.
        final Iterable<PublishedConnectionProtobuf.PublishedConnection> results = pconns
                .stream()
                .map(m_pconnTranslator::toActivePconnSummaryProtobuf)
                .collect(Collectors.toList());
        // The total count is the size of the list fetched here, not the result of a separate count
        // query.
        final int resultsSize = pconns.size();

        m_result = PublishedConnectionPersistenceServiceProtobuf.ListPublishedConnectionsResponse.newBuilder()
                .addAllPconns(results)
                .setTotalCount(resultsSize)
                .build();
    }

    @Override
    public PublishedConnectionPersistenceServiceProtobuf.ListPublishedConnectionsResponse doGetResult()
    {
        return m_result;
    }
}
