/*
 * Applies column edits to one table of an in-flight published-connection revision. doExecute reads
 * the revision and table luids and turns each entry of the request's column map into a
 * ColumnParams, using the map key as the column luid. It passes the whole collection to the
 * revision service's updateColumns for the authenticated user. The response carries no data, so
 * doGetResult builds a fresh Empty.
 */
package com.elverel.domain.publishedconnection.controllers.command;

import com.google.protobuf.Empty;
import com.vallalor.datacomposition.controller.command.QueryCommandBase;
import com.vallalor.publishedconnection.v1.PublishedConnectionPersistenceServiceProtobuf.UpdateColumnsRequest;
import com.elverel.domain.content.publishedconnections.ColumnParams;
import com.elverel.domain.content.publishedconnections.IPublishedConnectionRevisionService;
import com.elverel.domain.publishedconnection.controllers.context.UpdateColumnsContext;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.instrumentation.Instrumented;

import java.util.Collection;
import java.util.UUID;
import java.util.stream.Collectors;

import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * See PublishedConnectionPersistenceService.
 *
 * {@link com.vallalor.publishedconnection.v1.PublishedConnectionPersistenceServiceProtobuf.UpdateColumnsRequest}
 * {@link Empty}
 */
@Component
@Scope(ConfigurableBeanFactory.SCOPE_PROTOTYPE)
public class UpdateColumnsCommand extends QueryCommandBase<UpdateColumnsContext, Empty>
{
	public UpdateColumnsCommand(final IPublishedConnectionRevisionService pconnRevisionService)
	{
		m_pconnRevisionService = pconnRevisionService;
	}

	@Override
	@Instrumented("microservices.pconnPersistence.UpdateColumnsCommand.doExecute")
	public void doExecute(final UpdateColumnsContext context)
	{
		final UpdateColumnsRequest request = context.getRequest();
		final IAuthenticatedUser actor = context.getAuthenticatedUser();
		if (!request.getRevisionLuid().isEmpty())
		{
			final UUID revLuid = UUID.fromString(request.getRevisionLuid());
			final UUID tableLuid = UUID.fromString(request.getTableLuid());
			// Each map entry becomes one ColumnParams: the key supplies the luid, and the value
			// supplies name, data type value, physical column name and excluded flag. An empty map
			// yields an empty list, which is still passed to updateColumns.
			final Collection<ColumnParams> columnProps = request.getColumnsToUpdate().getColumnsMap().entrySet().stream()
				.map(kv -> new ColumnParams.Builder().withLuid(kv.getKey())
					.withName(kv.getValue().getName())
					.withDataTypeValue(kv.getValue().getDataTypeValue())
					.withPhysicalColumnName(kv.getValue().getPhysicalColumnName())
					.withIsExcluded(kv.getValue().getExcluded())
					.build())
				.collect(Collectors.toList());
			m_pconnRevisionService.updateColumns(actor, revLuid, tableLuid, columnProps);
		}
		else
		{
			// The pconn luid is parsed while the message is built, so a malformed value raises
			// IllegalArgumentException rather than this exception.
			throw new IllegalStateException(
				"no in-flight revision found for pconn luid " + UUID.fromString(request.getPconnLuid()));
		}
	}

	@Override
	public Empty doGetResult()
	{
		// Nothing from doExecute is stored, so this returns an Empty whether or not doExecute ran.
		return Empty.newBuilder().build();
	}

	private final IPublishedConnectionRevisionService m_pconnRevisionService;
}
