/*
 * Counts searchable published connections for a system process user, either across the whole
 * server or within one site. doExecute picks the scope from the request's parent site LUID. It
 * builds the matching system identity through SystemProcessUserFactory and stores the count in
 * m_result. doGetResult then converts that count to the protobuf response, so doExecute must run
 * first on the same prototype-scoped instance.
 */
package com.elverel.domain.publishedconnection.controllers.command.system;

import com.google.common.base.Strings;
import com.vallalor.datacomposition.controller.command.CommandBase;
import com.vallalor.publishedconnection.v1.PublishedConnectionPersistenceSystemServiceProtobuf;
import com.elverel.domain.content.publishedconnections.IPublishedConnectionService;
import com.elverel.domain.publishedconnection.controllers.command.DomainToProtobufTranslator;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.instrumentation.Instrumented;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * This command will return a count of the total published connections that are enabled for search.
 *
 */

@Scope("prototype")
@Component
public class GetTotalPublishedConnectionCountCommand
    extends CommandBase<PublishedConnectionPersistenceSystemServiceProtobuf.GetTotalPublishedConnectionCountRequest,
        PublishedConnectionPersistenceSystemServiceProtobuf.GetTotalPublishedConnectionCountResponse> {

    @Autowired
    public GetTotalPublishedConnectionCountCommand(final IPublishedConnectionService pconnService,
            final SystemProcessUserFactory systemProcessUserFactory) {
        m_pconnService = pconnService;
        m_systemProcessUserFactory = systemProcessUserFactory;
    }

    @Override
    @Instrumented("microservices.pconnPersistence.GetTotalPublishedConnectionCountCommand.doExecute")
    public void doExecute(
            final PublishedConnectionPersistenceSystemServiceProtobuf.GetTotalPublishedConnectionCountRequest request) {
        // A null or empty parent site LUID means server-wide scope, so the count is asked for with
        // no site filter.
        if (Strings.isNullOrEmpty(request.getParentSiteLuid())) {
            IAuthenticatedUser systemProcessUser = m_systemProcessUserFactory.createForServer();
            m_result = m_pconnService.getCountOfSearchablePublishedConnections(systemProcessUser);
        } else {
            // The site LUID is parsed as a decimal site id, so "7" gives site 7 for both the
            // identity and the count filter. A non-numeric value makes parseInt throw
            // NumberFormatException.
            Integer siteId = Integer.parseInt(request.getParentSiteLuid());
            IAuthenticatedUser systemProcessUser = m_systemProcessUserFactory.createForSite(siteId.intValue());
            m_result = m_pconnService.getCountOfSearchablePublishedConnections(systemProcessUser, siteId.intValue());
        }
    }

    @Override
    public PublishedConnectionPersistenceSystemServiceProtobuf.GetTotalPublishedConnectionCountResponse
            doGetResult() {
        return DomainToProtobufTranslator.toProtobuf(m_result);
    }

    private final IPublishedConnectionService m_pconnService;
    private final SystemProcessUserFactory m_systemProcessUserFactory;
    /**
     * Holds the count from the last doExecute and stays null until doExecute runs.
     */
    private Integer m_result;
}
