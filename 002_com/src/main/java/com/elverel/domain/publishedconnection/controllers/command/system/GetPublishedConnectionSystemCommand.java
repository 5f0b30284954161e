/*
 * Loads a published connection as a system process user for the request's site. It goes either
 * through a specific revision or through the connection's active revision, and can add that
 * revision's secured attributes. Both paths produce a revision, the connection with its tables,
 * and an optional secured-attribute map, which the translator combines into the
 * PublishedConnection kept in m_result. doGetResult refuses to return before doExecute has set
 * that result.
 */
package com.elverel.domain.publishedconnection.controllers.command.system;

import com.vallalor.datacomposition.controller.command.CommandBase;
import com.vallalor.publishedconnection.v1.PublishedConnectionPersistenceSystemServiceProtobuf.GetPublishedConnectionSystemRequest;
import com.vallalor.publishedconnection.v1.PublishedConnectionProtobuf.PublishedConnection;
import com.elverel.domain.content.publishedconnections.IPublishedConnectionAndTables;
import com.elverel.domain.content.publishedconnections.IPublishedConnectionRevision;
import com.elverel.domain.content.publishedconnections.IPublishedConnectionRevisionService;
import com.elverel.domain.content.publishedconnections.IPublishedConnectionService;
import com.elverel.domain.publishedconnection.controllers.command.DomainToProtobufTranslator;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.instrumentation.Instrumented;

import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * See PublishedConnectionPersistenceService.
 *
 * {@link GetPublishedConnectionSystemRequest}
 * {@link PublishedConnection}
 */
@Component
@Scope(ConfigurableBeanFactory.SCOPE_PROTOTYPE)
public class GetPublishedConnectionSystemCommand
	extends CommandBase<GetPublishedConnectionSystemRequest, PublishedConnection>
{

	@Autowired
	public GetPublishedConnectionSystemCommand(
		final IPublishedConnectionRevisionService infService,
		final IPublishedConnectionService pconnService,
		final DomainToProtobufTranslator pconnTranslator,
		final SystemProcessUserFactory systemProcessUserFactory)
	{
		m_pconnService = pconnService;
		m_pconnTranslator = pconnTranslator;
		m_systemProcessUserFactory = systemProcessUserFactory;
		m_pconnRevisionService = infService;
	}

	@Override
	@Instrumented("microservices.pconnPersistence.GetPublishedConnectionSystemCommand.doExecute")
	protected void doExecute(final GetPublishedConnectionSystemRequest request)
	{
		final IAuthenticatedUser systemProcessUser = m_systemProcessUserFactory.createForSite(request.getSiteLuid());

		final IPublishedConnectionRevision revision;
		final IPublishedConnectionAndTables pconnAndTables;
		// Stays null unless the request asks for secure connection attributes, in which case the
		// translator receives null for them.
		Map<String, String> securedAttributes = null;
		// A non-blank revision luid takes precedence, and the pconn luid is read only when the
		// revision luid is blank. For example, a revision luid of only spaces falls to the else
		// branch.
		if (StringUtils.isNotBlank(request.getRevisionLuid()))
		{
			final UUID revisionLuid = UUID.fromString(request.getRevisionLuid());
			// The connection is found from the revision's parent luid, so the request's pconn luid
			// is not consulted on this path.
			revision = m_pconnRevisionService.getRevisionByLuid(systemProcessUser, revisionLuid);
			pconnAndTables = m_pconnService.getPublishedConnectionWithTables(
				systemProcessUser, revision.getParentPublishedConnectionLuid());

			// Get Secured Properties
			if (request.getReturnSecureConnectionAttributes())
			{
				securedAttributes = m_pconnRevisionService.getRevisionSecuredAttributes(systemProcessUser, revisionLuid);
			}
		}
		else
		{
			final UUID pconnLuid = UUID.fromString(request.getPconnLuid());
			pconnAndTables = m_pconnService.getPublishedConnectionWithTables(systemProcessUser, pconnLuid);
			// The active revision is fetched after the connection; calling get() assumes the
			// connection has an active revision.
			revision = m_pconnRevisionService.getPublishedConnectionActiveRevision(systemProcessUser, pconnLuid).get();

			// Get Secured Properties
			if (request.getReturnSecureConnectionAttributes())
			{
				// Secured attributes are read for the active revision's own luid, since the
				// request supplied no revision luid.
				securedAttributes = m_pconnRevisionService.getRevisionSecuredAttributes(systemProcessUser, revision.getLuidAsUuid());
			}
		}

		m_result = m_pconnTranslator.toProtobuf(pconnAndTables, revision, securedAttributes);
	}

	@Override
	protected PublishedConnection doGetResult()
	{
		// Catches a call before doExecute, or after doExecute threw before m_result was assigned.
		if (m_result == null)
		{
			throw new IllegalStateException("Published Connection Result Not Available. Was doExecute not called?");
		}

		return m_result;
	}

	private final IPublishedConnectionService m_pconnService;
	private final IPublishedConnectionRevisionService m_pconnRevisionService;
	private final DomainToProtobufTranslator m_pconnTranslator;
	private final SystemProcessUserFactory m_systemProcessUserFactory;
	private PublishedConnection m_result = null;
}
