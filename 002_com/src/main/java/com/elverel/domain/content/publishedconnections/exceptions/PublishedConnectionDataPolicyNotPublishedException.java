/*
 * Reports, as an invalid-parameter error under
 * PUBLISHED_CONNECTION_DATA_POLICY_NOT_PUBLISHED_EXCEPTION, that an operation on a revision fails
 * because the named data policy is not published.
 */
package com.elverel.domain.content.publishedconnections.exceptions;

import com.elverel.domain.content.publishedconnections.exceptions.errorcodes.PublishedConnectionErrorCode;
import com.elverel.domain.exceptions.InvalidParameterException;

import java.util.UUID;

public class PublishedConnectionDataPolicyNotPublishedException extends InvalidParameterException
{
    /**
     * Both LUIDs go into the message through %s, so they appear in UUID's standard hyphenated text
     * form.
     */
    public PublishedConnectionDataPolicyNotPublishedException(final UUID revisionLuid, final UUID dataPolicyLuid)
    {
        super(PublishedConnectionErrorCode.PUBLISHED_CONNECTION_DATA_POLICY_NOT_PUBLISHED_EXCEPTION,
                String.format("Operation is invalid for revision %s because data policy %s is not published", revisionLuid, dataPolicyLuid));
    }
}
