/*
 * Handles a sync-metadata request for one table of an in-flight published-connection revision.
 * doExecute parses the revision and table luids from the request and asks the revision service to
 * sync metadata for that table on behalf of the authenticated user. It then translates the
 * returned columns into a SyncMetadataResponse and keeps it in m_result. doGetResult hands back
 * that stored response, so it must follow a successful doExecute; before that it returns null.
 * Prototype scope gives each lookup its own instance, so the stored result is not shared between
 * requests.
 */
package com.elverel.domain.publishedconnection.controllers.command;

import com.vallalor.datacomposition.controller.command.QueryCommandBase;
import com.vallalor.publishedconnection.v1.PublishedConnectionPersistenceServiceProtobuf;
import com.vallalor.publishedconnection.v1.PublishedConnectionPersistenceServiceProtobuf.SyncMetadataRequest;
import com.vallalor.publishedconnection.v1.PublishedConnectionPersistenceServiceProtobuf.SyncMetadataResponse;
import com.elverel.domain.content.publishedconnections.IPublishedConnectionRevisionService;
import com.elverel.domain.content.publishedconnections.IPublishedConnectionRevisionTableColumn;
import com.elverel.domain.publishedconnection.controllers.context.SyncMetadataContext;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.instrumentation.Instrumented;

import java.util.Collection;
import java.util.UUID;

import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * See PublishedConnectionPersistenceService.
 *
 * {@link com.vallalor.publishedconnection.v1.PublishedConnectionPersistenceServiceProtobuf.SyncMetadataRequest}
 * {@link com.vallalor.publishedconnection.v1.PublishedConnectionPersistenceServiceProtobuf.SyncMetadataResponse}
 */
@Component
@Scope(ConfigurableBeanFactory.SCOPE_PROTOTYPE)
public class SyncMetadataCommand extends QueryCommandBase<SyncMetadataContext, PublishedConnectionPersistenceServiceProtobuf.SyncMetadataResponse>
{
	public SyncMetadataCommand(
		final IPublishedConnectionRevisionService pconnRevisionService,
		final DomainToProtobufTranslator translator)
	{
		m_pconnRevisionService = pconnRevisionService;
		m_translator = translator;
	}

	@Override
	@Instrumented("microservices.pconnPersistence.SyncMetadataCommand.doExecute")
	public void doExecute(final SyncMetadataContext context)
	{
		final SyncMetadataRequest request = context.getRequest();
		final IAuthenticatedUser actor = context.getAuthenticatedUser();
		// An empty revision luid means the caller named no in-flight revision; only the non-empty
		// case is served, and anything else ends in an exception.
		if (!request.getRevisionLuid().isEmpty())
		{
			// UUID.fromString throws IllegalArgumentException for a malformed luid, including an
			// empty table luid, so a request with a revision but no table fails here.
			final UUID revisionLuid = UUID.fromString(request.getRevisionLuid());
			final UUID tableLuid = UUID.fromString(request.getTableLuid());
			final Collection<IPublishedConnectionRevisionTableColumn> columns =
				m_pconnRevisionService.syncMetadata(actor, revisionLuid, tableLuid);
			m_result = m_translator.toSyncMetadataResponseProtobuf(columns);
		}
		else
		{
			// Building the message parses the pconn luid, so a malformed pconn luid surfaces as
			// IllegalArgumentException from UUID.fromString instead of this IllegalStateException.
			throw new IllegalStateException(
				"no in-flight revision provided for pconn luid " + UUID.fromString(request.getPconnLuid()));
		}
	}

	@Override
	public SyncMetadataResponse doGetResult()
	{
		return m_result;
	}

	private final IPublishedConnectionRevisionService m_pconnRevisionService;
	private final DomainToProtobufTranslator m_translator;
	/**
	 * Null until doExecute completes.
	 */
	private SyncMetadataResponse m_result;
}
