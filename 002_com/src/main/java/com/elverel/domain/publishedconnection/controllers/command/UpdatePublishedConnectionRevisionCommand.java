/*
 * Updates the in-flight revision of a published connection and, when the request names a different
 * parent project, moves the connection there. doExecute resolves the requested project, then
 * builds UpdatePublishedConnectionRevisionParams from the revisable properties and applies them
 * through the revision service. Next it reloads the parent connection and moves it if its project
 * differs. Finally it reloads the connection with its tables and translates them, together with
 * the updated revision, into the PublishedConnection returned by doGetResult. The move comes after
 * the revision update, and the final reload comes after the move, so the result reflects both.
 */
package com.elverel.domain.publishedconnection.controllers.command;

import com.vallalor.datacomposition.controller.command.CommandBase;
import com.vallalor.publishedconnection.v1.PublishedConnectionProtobuf.PublishedConnection;
import com.vallalor.publishedconnection.v1.PublishedConnectionProtobuf.PublishedConnectionRevisableProperties;
import com.elverel.domain.content.projects.IProject;
import com.elverel.domain.content.projects.IProjectService;
import com.elverel.domain.content.publishedconnections.IPublishedConnection;
import com.elverel.domain.content.publishedconnections.IPublishedConnectionAndTables;
import com.elverel.domain.content.publishedconnections.IPublishedConnectionRevision;
import com.elverel.domain.content.publishedconnections.IPublishedConnectionRevisionService;
import com.elverel.domain.content.publishedconnections.IPublishedConnectionService;
import com.elverel.domain.content.publishedconnections.UpdatePublishedConnectionRevisionParams;
import com.elverel.domain.publishedconnection.controllers.context.UpdatePublishedConnectionRevisionContext;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.instrumentation.Instrumented;

import java.util.Objects;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * See PublishedConnectionPersistenceService.
 *
 * {@link com.vallalor.publishedconnection.v1.PublishedConnectionPersistenceServiceProtobuf.UpdatePublishedConnectionRevisionRequest}
 * {@link PublishedConnection}
 */
@Component
@Scope(ConfigurableBeanFactory.SCOPE_PROTOTYPE)
public class UpdatePublishedConnectionRevisionCommand
	extends CommandBase<UpdatePublishedConnectionRevisionContext, PublishedConnection>
{
	@Autowired
	public UpdatePublishedConnectionRevisionCommand(
		final IPublishedConnectionRevisionService pconnRevisionService,
		final DomainToProtobufTranslator domainToProtobufTranslator,
		final ProtobufToDomainParamsTranslator protobufToDomainParamsTranslator,
		final IPublishedConnectionService pconnService,
		final IProjectService projectService)
	{
		m_pconnRevisionService = pconnRevisionService;
		m_domainToProtobufTranslator = domainToProtobufTranslator;
		m_protobufToDomainParamsTranslator = protobufToDomainParamsTranslator;
		m_pconnService = pconnService;
		m_projectService = projectService;
	}

	@Override
	@Instrumented("microservices.pconnPersistence.UpdatePublishedConnectionRevisionCommand.doExecute")
	public void doExecute(final UpdatePublishedConnectionRevisionContext context)
	{
		final PublishedConnection requestPconn = context.getRequest().getPconn();
		final IAuthenticatedUser actor = context.getAuthenticatedUser();

		// Stays null when the request leaves the parent project luid at its protobuf default, in
		// which case no move is attempted.
		IProject requestProject = null;
		if (!ProtobufUtil.isDefaultValue(requestPconn.getParentProjectLuid()))
		{
			// The project is looked up within the actor's own site.
			requestProject = m_projectService
				.getProjectBySiteIdAndLuid(actor, actor.getUser().getSiteId(), requestPconn.getParentProjectLuid());
		}
		
		final PublishedConnectionRevisableProperties revisableProperties = requestPconn.getRevisableProperties();

		// The policy luid has three states. An absent wrapper leaves policyLuid null and
		// policyLuidCleared false. A wrapper holding "" sets policyLuidCleared true with
		// policyLuid still null. Any other value is parsed into policyLuid.
		UUID policyLuid = null;
		boolean policyLuidCleared = false;
		if (revisableProperties.hasPolicyLuid())
		{
			final String policyLuidProtobuf = revisableProperties.getPolicyLuid().getValue();
			if ("".equals(policyLuidProtobuf))
			{
				policyLuidCleared = true;
			}
			else
			{
				policyLuid = UUID.fromString(policyLuidProtobuf);
			}
		}

		// The display name is read from its wrapper directly, so an absent wrapper contributes the
		// wrapper's default value. Extract enabled instead becomes null when its wrapper is
		// absent, which keeps "not provided" distinct from false.
		final UpdatePublishedConnectionRevisionParams params = UpdatePublishedConnectionRevisionParams
			.newBuilder()
			.withName(revisableProperties.getDisplayName().getValue())
			.withTableParams(m_protobufToDomainParamsTranslator.getTableParams(revisableProperties))
			.withConnectionAttributes(m_protobufToDomainParamsTranslator.getConnectionAttributeParams(revisableProperties))
			.withExtractEnabled(
				revisableProperties.hasExtractEnabled() ? revisableProperties.getExtractEnabled().getValue() : null)
			.withPolicyLuid(policyLuid)
			.withPolicyLuidCleared(policyLuidCleared)
			.build();

		// A malformed revision luid throws IllegalArgumentException here, before
		// updateInflightRevision makes any change.
		final UUID requestRevisionLuid = UUID.fromString(requestPconn.getRevisionLuid());
		final IPublishedConnectionRevision updatedPconnRevision = m_pconnRevisionService.updateInflightRevision(
			actor, requestPconn.getChange(), requestRevisionLuid, params);

		// The connection is found through the updated revision's parent luid, not through a luid
		// taken from the request.
		final IPublishedConnection pconn = m_pconnService.getPublishedConnectionByLuid(
			actor, updatedPconnRevision.getParentPublishedConnectionLuid());

		// Luids are compared as strings, with the connection's parent luid converted by
		// Objects.toString. A move happens only when a project was requested and its luid differs,
		// and the move is keyed by the project's id rather than its luid.
		if (requestProject != null && !Objects.equals(requestProject.getLuid(), Objects.toString(pconn.getParentProjectLuid())))
		{
			m_pconnService.movePublishedConnection(actor, pconn.getLuidAsUuid(), requestProject.getId());
		}

		// Reloaded after any move so the translated result carries the current project and tables.
		final IPublishedConnectionAndTables updatedPconnAndTables = m_pconnService.getPublishedConnectionWithTables(
			actor, updatedPconnRevision.getParentPublishedConnectionLuid());

		m_result = m_domainToProtobufTranslator.toProtobuf(updatedPconnAndTables, updatedPconnRevision);
	}

	@Override
	public PublishedConnection doGetResult()
	{
		return m_result;
	}

	private final Logger m_logger = LoggerFactory.getLogger(UpdatePublishedConnectionRevisionCommand.class);
	private final DomainToProtobufTranslator m_domainToProtobufTranslator;
	private final ProtobufToDomainParamsTranslator m_protobufToDomainParamsTranslator;
	private final IPublishedConnectionRevisionService m_pconnRevisionService;
	private final IPublishedConnectionService m_pconnService;
	private final IProjectService m_projectService;
	/**
	 * Null until doExecute completes.
	 */
	private PublishedConnection m_result;
}
