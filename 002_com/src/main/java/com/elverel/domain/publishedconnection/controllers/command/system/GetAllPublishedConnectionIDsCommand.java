package com.elverel.domain.publishedconnection.controllers.command.system;

import com.google.common.base.Strings;
import com.vallalor.datacomposition.controller.command.CommandBase;
import com.vallalor.publishedconnection.v1.PublishedConnectionPersistenceSystemServiceProtobuf.GetAllPublishedConnectionIdsRequest;
import com.vallalor.publishedconnection.v1.PublishedConnectionPersistenceSystemServiceProtobuf.GetAllPublishedConnectionIdsResponse;
import com.elverel.domain.FilterClause;
import com.elverel.domain.FilterClause.Operator;
import com.elverel.domain.FilterParams;
import com.elverel.domain.PagingParams;
import com.elverel.domain.content.publishedconnections.IPublishedConnectionService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * {@link GetAllPublishedConnectionIdsRequest}
 * {@link GetAllPublishedConnectionIdsResponse}
 */

@Component
@Scope(ConfigurableBeanFactory.SCOPE_PROTOTYPE)
public class GetAllPublishedConnectionIDsCommand
	extends CommandBase<GetAllPublishedConnectionIdsRequest, GetAllPublishedConnectionIdsResponse>
{
	private static final Logger LOGGER = LoggerFactory.getLogger(GetAllPublishedConnectionIdsResponse.class);

	@Autowired
	public GetAllPublishedConnectionIDsCommand(final IPublishedConnectionService pconnService, final SystemProcessUserFactory systemProcessUserFactory)
	{
		m_pconnService = pconnService;
		m_systemProcessUserFactory = systemProcessUserFactory;
	}

	@Override
	@Instrumented("microservices.pconnPersistence.GetPublishedConnectionIDsCommand.doExecute")
	public void doExecute(final GetAllPublishedConnectionIdsRequest request)
	{
		final FilterParams siteFilter = new FilterParams(new ArrayList<>());

		final IAuthenticatedUser actor;
		// If the caller passes a siteId, create an actor with that site ID, and pass it along to the query in a filter.
		// Otherwise, create a server-level actor and leave the site filter empty, to query against the entire table.
		if (Strings.isNullOrEmpty(request.getParentSiteLuid()))
		{
			actor = m_systemProcessUserFactory.createForServer();
		}
		else
		{
			// A non-numeric site value throws NumberFormatException here. That is outside the try,
			// so neither handler below logs it.
			final int siteId = Integer.parseInt(request.getParentSiteLuid());
			actor = m_systemProcessUserFactory.createForSite(siteId);
			siteFilter.clauses.add(new FilterClause("siteId", Operator.EQUALS, String.valueOf(siteId)));
		}
		
		try
		{
			// The page token is a decimal start offset, and a blank token starts at 0. Example:
			// token "200" with page size 100 returning 100 URIs gives next token "300".
			final int pageStartIndex = getStartIndexFromPageToken(request.getPageToken());
			final PagingParams pagingParams = new PagingParams(pageStartIndex, request.getPageSize());
			final List<String> pconnUris =
				m_pconnService.getAllSearchablePublishedConnectionURIs(actor, siteFilter, pagingParams);

			// if we got back a full page of results we need to calculate the next page token.
			// Otherwise we leave it blank to indicate no more pages to process.
			String nextToken = NO_PAGE_TOKEN_VALUE;
			// A short page ends paging. A full page that happens to be the last one yields a next
			// call returning no URIs and a blank token. With page size 0, the empty result matches
			// and the helper returns blank.
			if (pconnUris.size() == request.getPageSize())
			{
				nextToken = getNextPageTokenFromResults(pageStartIndex, pconnUris);
			}

			m_result = GetAllPublishedConnectionIdsResponse.newBuilder()
				.addAllPconnLuids(pconnUris)
				.setNextPageToken(nextToken)
				.build();
		}
		catch (NumberFormatException e)
		{
			final String errorMessage = "Invalid page token " + request.getPageToken() +
				" passed while getting all virtual connection IDs for site ID " + request.getParentSiteLuid();
			LOGGER.error(errorMessage);
			throw e;
		}
		catch (Exception e)
		{
			// Other failures are logged with the stack trace and rethrown unchanged.
			final String errorMessage =
				"Unknown Error getting all virtual connection IDs for site ID " + request.getParentSiteLuid();
			LOGGER.error(errorMessage, e);
			throw e;
		}
	}

	private int getStartIndexFromPageToken(final String pageToken) throws NumberFormatException
	{
		return NO_PAGE_TOKEN_VALUE.equals(pageToken) ? 0 : Integer.parseInt(pageToken);
	}

	/**
	 * Calculates the next page token value based on the start index of the current page and the results from the
	 * current page.  If the list of results is not empty, then we assume there's at least one result for the next page
	 * and calculate the next start index.  If the list of results *is* empty then there are no more pages
	 * and a blank string is returned.
	 *
	 * @param startIndex int - the starting from which the page of results start.
	 * @param results List - the page of results from the server call.
	 * @return String the next page token converted to a String
	 */
	private String getNextPageTokenFromResults(final int startIndex, final List<?> results)
	{
		// Example: startIndex 0 with 50 results gives "50". An empty list gives the blank token,
		// which stops a loop when the page size is 0.
		return results.isEmpty() ? NO_PAGE_TOKEN_VALUE : String.valueOf(startIndex + results.size());
	}

	@Override
	public GetAllPublishedConnectionIdsResponse doGetResult()
	{
		return m_result;
	}

	/**
	 * The blank token is both the request value for the first page and the response value after
	 * the last page.
	 */
	public static final String NO_PAGE_TOKEN_VALUE = "";
	private final IPublishedConnectionService m_pconnService;
	private final SystemProcessUserFactory m_systemProcessUserFactory;
	private GetAllPublishedConnectionIdsResponse m_result;
}
