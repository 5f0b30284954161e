package com.elverel.domain.commenting.utils;

import com.elverel.domain.FilterClause;
import com.elverel.domain.FilterParams;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.commenting.CommentAttachment;
import com.elverel.domain.commenting.exceptions.CommentTextMaxLengthExceededException;
import com.elverel.domain.commenting.exceptions.CommentTextNullOrEmptyException;
import com.elverel.domain.commenting.exceptions.errorcodes.CommentingErrorCode;
import com.elverel.domain.exceptions.InvalidParameterException;

import java.util.Iterator;
import java.util.List;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility class for commenting validation functions
 */
public final class ValidationUtil
{
	private static Logger s_logger = LoggerFactory.getLogger(ValidationUtil.class);

	/**
	 * Checks whether the comment text exceeds the max comment text length allowed
	 *
	 * @param commentText                comment text entered by user
	 * @param maxCommentTextLength	maxCommentTextLength site setting to pass into function to test for an exception
	 * @throws CommentTextMaxLengthExceededException when comment text exceeds the max comment text length
	 */
	public static void checkCommentTextLength(String commentText, int maxCommentTextLength)
	{
		s_logger.debug(String.format("Checking that comment text does not exceed the max comment length. " +
				"maxCommentTextLength=%s", maxCommentTextLength));

		// Counts Unicode code points rather than UTF-16 chars, so a surrogate pair such as an
		// emoji counts as one. For example, "a" followed by an emoji has length() 3 but counts as
		// 2. A null commentText throws NullPointerException here.
		int commentUnicodeCharacterCount = commentText.codePointCount(0, commentText.length());
		// Text exactly at the limit passes; only a strictly greater count throws.
		if (commentUnicodeCharacterCount > maxCommentTextLength)
		{
			throw new CommentTextMaxLengthExceededException(String.format(
					"Comment text length exceeds max length allowed. maxCommentTextLength=%s",
					maxCommentTextLength));
		}
	}

	/**
	 * Checks whether the comment text is empty and throws an exception if no attachments are present
	 * @param commentText	comment text entered by user
	 * @param commentAttachments	attachments added to comment
	 * @throws CommentTextNullOrEmptyException	Exception when comment does not have text or attachments
	 */
	public static void checkIfCommentIsEmpty(
			final String commentText,
			List<CommentAttachment> commentAttachments)
	{
		final boolean hasAttachment =
				commentAttachments != null && !commentAttachments.isEmpty();
		// Null text is always rejected, even with attachments. Empty or whitespace-only text is
		// accepted only when at least one attachment exists. A null attachment list counts as no
		// attachments.
		if (commentText == null || (StringUtils.isBlank(commentText) && !hasAttachment))
		{
			throw new CommentTextNullOrEmptyException(CommentingErrorCode.COMMENT_TEXT_NULL_OR_EMPTY,
					"Comment text is null or empty.");
		}
	}

	/**
	 * Checks filter parameters for an exception.
	 *
	 * @param filterParams  Filter parameters
	 * @throws InvalidParameterException  if given any invalid filter parameters
	 */
	public static void validateFilterParams(FilterParams filterParams)
	{
		// A null FilterParams or a null clause list means no filter, and it passes without error.
		if (filterParams != null && filterParams.clauses != null)
		{
			final Iterator<FilterClause> filterClauseIterator = filterParams.clauses.iterator();

			while (filterClauseIterator.hasNext())
			{
				final FilterClause filterClause = filterClauseIterator.next();
				final String filterClauseParamName = filterClause.fieldShortName;
				final FilterClause.Operator filterClauseOperator = filterClause.operator;
				final String filterClauseValue = filterClause.value;
				// Only the field name and a non-null value are checked; the operator is not
				// validated. The first bad clause throws, after the earlier clauses were already
				// logged as valid.
				if (!FilterAndSortUtil.isValidParam(filterClauseParamName) || filterClauseValue == null)
				{
					throw new InvalidParameterException(CommentingErrorCode.INVALID_FILTER,
							String.format("Invalid filter. param=\"%s\" | operator=\"%s\" | value=\"%s\"",
									filterClauseParamName, filterClauseOperator, filterClauseValue));
				}

				s_logger.info(String.format("Valid FilterParams. filterClauseParamName=%s | filterClauseOperator=%s " +
								"|filterClauseValue=%s", filterClauseParamName, filterClauseOperator,
						filterClauseValue));
			}
		}
	}

	/**
	 * Check sort order parameters for an exception.
	 *
	 * @param sortOrderClauses  Optional parameter. Sort order clauses.
	 * @throws InvalidParameterException  if given any invalid sort order parameters
	 */
	public static void validateSortOrderClauses(List<SortOrderClause> sortOrderClauses)
	{
		// A null list means no sorting and passes; an empty list does nothing.
		if (sortOrderClauses != null)
		{
			for (final SortOrderClause sortOrderClause : sortOrderClauses)
			{
				final String sortParamName = sortOrderClause.fieldShortName;
				if (!FilterAndSortUtil.isValidParam(sortParamName))
				{
					throw new InvalidParameterException(CommentingErrorCode.INVALID_SORT_ORDER,
							String.format("Invalid sort order param. sortOrderParam=\"%s\"",
									sortParamName));
				}

				s_logger.info(String.format("Valid SortOrderClause. sortOrderClause=\"%s\" | isAscending=%s",
						sortParamName, sortOrderClause.ascending));
			}
		}
	}

	/**
	 * Sanitizes paging parameters.
	 *
	 * @param pagingParams  Optional parameter. Paging parameters.
	 * @return a sanitized PagingParams object with valid offset and limit
	 */
	public static PagingParams sanitizePagingParams(Optional<PagingParams> pagingParams)
	{
		// if pagingParams is absent or maxItems is invalid, set to default values
		if (!pagingParams.isPresent())
		{
			s_logger.debug("Validating PagingParams. pagingParams=null");
			// With no paging given, the result starts at 0 and uses the same 1000-item cap applied
			// below.
			return new PagingParams(0, 1000);
		}

		s_logger.debug(String.format("Validating PagingParams. startIndex=%s | maxItems=%s",
				pagingParams.get().startIndex, pagingParams.get().maxItems));

		// Builds a separate PagingParams so the clamping below changes only the returned object,
		// not the caller's.
		final PagingParams paging = new PagingParams(pagingParams.get().startIndex, pagingParams.get().maxItems);

		// The null check must come before the < 0 test below, which would unbox a null Integer and
		// throw. The result is clamped to 0..1000: 5000 becomes 1000, and -3 becomes 0.
		if (paging.maxItems == null || paging.maxItems > 1000)
		{
			paging.maxItems = 1000;
		}

		if (paging.maxItems < 0)
		{
			paging.maxItems = 0;
		}

		// startIndex has no upper bound; only null or negative values are reset to 0.
		if (paging.startIndex == null || paging.startIndex < 0)
		{
			paging.startIndex = 0;
		}

		s_logger.info(String.format("Valid PagingParams. startIndex=%s | maxItems=%s",
				paging.startIndex, paging.maxItems));

		return paging;
	}
}
