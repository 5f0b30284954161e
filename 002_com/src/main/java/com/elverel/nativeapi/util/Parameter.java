/*
 * Base for typed readers of command response values. Subclasses turn a JsonNode into T in
 * parsedValue, and defaultValue gives the fallback, which is null or an exception depending on
 * m_defaultIsError.
 */
package com.elverel.nativeapi.util;

import com.fasterxml.jackson.databind.JsonNode;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;

public abstract class Parameter<T>
{
    /**
     * Subclass constructors set this flag. While it is false, defaultValue returns null.
     */
    protected boolean m_defaultIsError = false;

    public abstract T parsedValue(JsonNode n);

    public T defaultValue(String command, String returnParam, String param)
    {
        if(m_defaultIsError)
        {
			// The message names the command, the expected return parameter and the value actually
			// received.
			throw new TableauRuntimeException("Command " + command + " requires response for " + returnParam + " but response was " + param + ".",
				new ServerStatusInfo(new TableauErrorCode(-2056424263), TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN));
        }
        else
            return null;
    }
}
