/*
 * Applies new extract properties to one published connection revision as the system process user
 * of the request's site. doExecute resolves that identity from the site LUID and parses the
 * revision LUID. It converts the protobuf request into UpdateExtractPropertiesParams and passes
 * both to the extract-properties service, keeping the returned properties in m_result. doGetResult
 * translates them back to protobuf, so it depends on doExecute having completed on this
 * prototype-scoped instance.
 */
package com.elverel.domain.publishedconnection.controllers.command.system;

import com.vallalor.datacomposition.controller.command.CommandBase;
import com.vallalor.publishedconnection.v1.ExtractPropertiesProtobuf;
import com.vallalor.publishedconnection.v1.PublishedConnectionPersistenceSystemServiceProtobuf;
import com.elverel.domain.content.publishedconnections.IExtractProperties;
import com.elverel.domain.content.publishedconnections.IPublishedConnectionExtractPropertiesService;
import com.elverel.domain.content.publishedconnections.UpdateExtractPropertiesParams;
import com.elverel.domain.content.publishedconnections.exceptions.PublishedConnectionRevisionNotFoundException;
import com.elverel.domain.publishedconnection.controllers.command.ExtractPropertiesDomainToProtobufTranslator;
import com.elverel.domain.publishedconnection.controllers.context.UpdateExtractPropertiesContext;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.instrumentation.Instrumented;

import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Updates the extract properties of a published connection revision as a system process user of the
 * request's site.
 */
@Scope("prototype")
@Component
public class UpdateExtractPropertiesCommand extends
        CommandBase<UpdateExtractPropertiesContext, ExtractPropertiesProtobuf.ExtractProperties> {

    private final Logger m_logger = LoggerFactory.getLogger(UpdateExtractPropertiesCommand.class);
    private final IPublishedConnectionExtractPropertiesService m_extractPropertiesService;
    private final SystemProcessUserFactory m_systemProcessUserFactory;

    /**
     * Holds the updated properties from the last doExecute and is null before it runs.
     */
    private IExtractProperties m_result;

    /**
     * Spring injects through this constructor because it is the class's only one, so it needs no
     * annotation.
     */
    public UpdateExtractPropertiesCommand(
            final IPublishedConnectionExtractPropertiesService extractPropertiesService,
            final SystemProcessUserFactory systemProcessUserFactory) {
        this.m_extractPropertiesService = extractPropertiesService;
        m_systemProcessUserFactory = systemProcessUserFactory;

    }

    @Override
    @Instrumented("microservices.pconnPersistence.UpdateExtractPropertiesCommand.doExecute")
    protected void doExecute(final UpdateExtractPropertiesContext context) {
        // The factory parses the site LUID, looks up the site and returns that site's system
        // process identity. A malformed LUID fails in UUID.fromString inside the factory before
        // any update is tried.
        IAuthenticatedUser systemProcessUser =
                m_systemProcessUserFactory.createForSite(context.getRequest().getSiteLuid());
        PublishedConnectionPersistenceSystemServiceProtobuf.UpdateExtractPropertiesRequest request =
                context.getRequest();
        // The revision LUID must be a valid UUID string; otherwise IllegalArgumentException is
        // thrown before the service is called.
        final UUID revLuid = UUID.fromString(request.getRevisionLuid());
        // Request fields are mapped to a domain parameter object here, and the service call takes
        // that object rather than the protobuf request.
        UpdateExtractPropertiesParams updateExtractPropertiesParams =
                ExtractPropertiesDomainToProtobufTranslator.getExtractProperties(request);
        try {
            m_logger.info("Updating Extract Properties for inflight revisions {}", revLuid);
            m_result = m_extractPropertiesService.updateExtractProperties(
                    systemProcessUser,
                    revLuid, updateExtractPropertiesParams);
        } catch (PublishedConnectionRevisionNotFoundException e) {
            m_logger.info("Updating Extract Properties for active pconn {}", revLuid);
            m_result = m_extractPropertiesService.updateExtractProperties(
                    systemProcessUser,
                    revLuid, updateExtractPropertiesParams);
        }
    }

    @Override
    protected ExtractPropertiesProtobuf.ExtractProperties doGetResult() {
        return ExtractPropertiesDomainToProtobufTranslator.toProtobuf(m_result);
    }
}
