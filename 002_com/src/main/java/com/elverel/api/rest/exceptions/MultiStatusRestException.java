/*
 * Pairs an error with a response body built by the caller. The body is stored once and handed back
 * unchanged by the getter.
 */
package com.elverel.api.rest.exceptions;

import com.elverel.api.rest.util.RestApiErrorResponseCode;
import com.elverel.api.rest.viewmodels.TsResponse;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;

/** 
 * Carries a response body that needs to be returned to a user
 * along with the error.
 * 
 */
public class MultiStatusRestException extends RestException
{
    private final TsResponse m_responseBody;
    
    public MultiStatusRestException(final RestApiErrorResponseCode responseCode,
                                    final String                 summaryKey,
                                    final String                 detailKey,
                                    final TsResponse             responseBody) {
        // Reports status OK with source Client. The null is the cause, and because no params
        // follow, the detail format array is empty.
        super(TableauStatusCode.OK,
              TableauErrorSource.Client,
              responseCode,
              summaryKey,
              detailKey,
              null);
        m_responseBody = responseBody;
        
    }
    
    /**
     * Returns the same object that was passed in, so changes made to it are seen by every holder.
     */
    public TsResponse getResponseBody()
    {
        return m_responseBody;
    }

}
