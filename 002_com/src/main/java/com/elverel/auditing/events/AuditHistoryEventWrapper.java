/*
 * Runs caller-supplied code and, in a finally block, records one audit event per data item from
 * the injected builder for the given user. The builder is read only after the code has run, so
 * values set on it inside the wrapped code reach the events. When the wrapped code throws an
 * Exception, each event is first passed with it to the helpers' exception handler, and the
 * exception is rethrown after recording.
 */
package com.elverel.auditing.events;

import com.elverel.auditing.IUserAuditHistoryEventBuilder;
import com.elverel.auditing.IUserAuditHistoryEventData;
import com.elverel.auditing.IUserAuditHistoryEventDataBuilder;
import com.elverel.auditing.IUserAuditHistoryEventHelpers;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Use to wrap code and record audit history events
 *
 */
public class AuditHistoryEventWrapper
{
    private static final Logger LOGGER = LoggerFactory.getLogger(AuditHistoryEventWrapper.class);

    private IAuthenticatedUser m_user;
    private IUserAuditHistoryEventDataBuilder m_dataBuilder;
    private IUserAuditHistoryEventHelpers m_helpers;

    public AuditHistoryEventWrapper(IAuthenticatedUser user,
                                    IUserAuditHistoryEventDataBuilder dataBuilder,
                                    IUserAuditHistoryEventHelpers helpers)
    {
        m_user = user;
        m_dataBuilder = dataBuilder;
        m_helpers = helpers;
    }

    /**
     * Code wrapped by audit; it can throw only unchecked exceptions.
     */
    @FunctionalInterface
    public interface IWrapped<T> {
        T runner();
    }

    @FunctionalInterface
    public interface IWrappedThrows<T> {
        T runner() throws Exception;
    }

    /**
     * Builds the data items afresh on every call; a null exception marks a successful run.
     */
    private void recordEvents(Exception exceptionToHandle)
    {
        // errors while recording an event are logged, not rethrown
        IUserAuditHistoryEventBuilder eventBuilder = null;
        List<IUserAuditHistoryEventData> eventDataItems = m_dataBuilder.build();
        for (IUserAuditHistoryEventData eventData : eventDataItems)
        {
            try
            {
                eventBuilder = m_helpers.getUserAuditHistoryEventBuilder(eventData);
                if (exceptionToHandle != null)
                {
                    m_helpers.handleException(eventBuilder, exceptionToHandle);
                }

                m_helpers.record(m_user, eventBuilder);
            }
            catch (Exception ex)
            {
                LOGGER.error("Error recording audit history event ", ex);
            }
        }
    }

    public <T> T audit(IWrapped<T> wrapped)
    {
        Exception exceptionToHandle = null;
        try
        {
            return wrapped.runner();
        }
        catch (Exception ex)
        {
            exceptionToHandle = ex;
            // Rethrowing the caught Exception compiles because runner declares no checked
            // exceptions, so only runtime exceptions reach here; an Error bypasses this catch and
            // the events are recorded without it.
            throw ex;
        }
        finally
        {
            recordEvents(exceptionToHandle);
        }
    }

    /**
     * Same as audit, but the wrapped code may throw checked exceptions, which are rethrown
     * unchanged.
     */
    public <T> T auditThrows(IWrappedThrows<T> wrapped) throws Exception
    {
        IUserAuditHistoryEventBuilder eventBuilder = null;
        Exception exceptionToHandle = null;
        try
        {
            return wrapped.runner();
        }
        catch (Exception ex)
        {
            exceptionToHandle = ex;
            throw ex;
        }
        // events are recorded whether or not the wrapped code throws
        finally
        {
            recordEvents(exceptionToHandle);
        }
    }
}
