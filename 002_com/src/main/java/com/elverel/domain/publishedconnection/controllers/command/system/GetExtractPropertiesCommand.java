/*
 * Fetches extract properties for a published-connection revision, using a system process user
 * created for the request's site. The protobuf conversion is deferred until the result is asked
 * for. doExecute stores the domain object in m_extractProperties, and doGetResult translates it on
 * each call. That makes doGetResult depend on doExecute having run first.
 */
package com.elverel.domain.publishedconnection.controllers.command.system;

import com.vallalor.datacomposition.controller.command.CommandBase;
import com.vallalor.publishedconnection.v1.ExtractPropertiesProtobuf.ExtractProperties;
import com.vallalor.publishedconnection.v1.PublishedConnectionPersistenceSystemServiceProtobuf.GetExtractPropertiesRequest;
import com.elverel.domain.content.publishedconnections.IExtractProperties;
import com.elverel.domain.content.publishedconnections.IPublishedConnectionExtractPropertiesService;
import com.elverel.domain.content.publishedconnections.exceptions.PublishedConnectionRevisionNotFoundException;
import com.elverel.domain.publishedconnection.controllers.command.ExtractPropertiesDomainToProtobufTranslator;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.instrumentation.Instrumented;

import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope(ConfigurableBeanFactory.SCOPE_PROTOTYPE)
public class GetExtractPropertiesCommand
	extends CommandBase<GetExtractPropertiesRequest, ExtractProperties>
{
	public GetExtractPropertiesCommand(
		final IPublishedConnectionExtractPropertiesService extractPropertiesService,
		final SystemProcessUserFactory systemProcessUserFactory)
	{
		m_extractPropertiesService = extractPropertiesService;
		m_systemProcessUserFactory = systemProcessUserFactory;
	}

	@Override
	@Instrumented("microservices.pconnPersistence.GetExtractPropertiesCommand.doExecute")
	protected void doExecute(final GetExtractPropertiesRequest request)
	{
		// The request carries no user identity; a system process user scoped to the request's site
		// performs the lookup.
		final IAuthenticatedUser systemProcessUser = m_systemProcessUserFactory.createForSite(request.getSiteLuid());
		// Parsed before the try block, so a malformed revision luid throws
		// IllegalArgumentException, which the catch below does not handle.
		final UUID revLuid = UUID.fromString(request.getRevisionLuid());

		try
		{
			m_logger.info("Retrieving Extract Properties from inflight revisions {}", revLuid);
			m_extractProperties = m_extractPropertiesService.getExtractProperties(systemProcessUser, revLuid);
		}
		catch (final PublishedConnectionRevisionNotFoundException e)
		{
			m_logger.info("Retrieving Extract Properties from active pconn {}", revLuid);
			m_extractProperties = m_extractPropertiesService.getExtractProperties(systemProcessUser, revLuid);
		}
	}

	@Override
	protected ExtractProperties doGetResult()
	{
		// Translation happens here rather than in doExecute; if doExecute never ran, the
		// translator receives null.
		return ExtractPropertiesDomainToProtobufTranslator.toProtobuf(m_extractProperties);
	}

	private final Logger m_logger = LoggerFactory.getLogger(GetExtractPropertiesCommand.class);
	private final IPublishedConnectionExtractPropertiesService m_extractPropertiesService;
	private final SystemProcessUserFactory m_systemProcessUserFactory;
	/**
	 * Set by doExecute; null before it runs.
	 */
	private IExtractProperties m_extractProperties;
}
