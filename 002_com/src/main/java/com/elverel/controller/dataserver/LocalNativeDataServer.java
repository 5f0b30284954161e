/*
 * Forwards data server requests to the in-process native layer through the static DataServer
 * bridge, and logs each call as a structured debug message. Ordinary actions go through dispatch.
 * The results.dat action goes through getQueryResults, which first dispatches the action to get an
 * XML reply and then returns a lazy fetcher for the binary result of the same stream. Each fetched
 * result wraps a native pointer that the caller must close to release it.
 */
package com.elverel.controller.dataserver;

import com.google.common.base.Preconditions;
import com.newrelic.api.agent.Trace;
import com.elverel.controller.dataserver.logging.StructuredLogMessage;
import com.elverel.nativeapi.dataserver.dll.DataServer;
import com.elverel.nativeapi.dataserver.dll.QueryResultPtr;
import com.elverel.nativeapi.dataserver.dll.StringOptionTable;

import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class LocalNativeDataServer implements IDataServer
{
    private static final String STREAM_ID_OPTION = "id";
    private static final String RESULTS_ACTION = "results.dat";

    private final StructuredLogBuilder m_structuredLogBuilder;
    protected Logger m_logger = LoggerFactory.getLogger( LocalNativeDataServer.class );

    @Autowired
    public LocalNativeDataServer( StructuredLogBuilder structuredLogBuilder )
    {
        m_structuredLogBuilder = structuredLogBuilder;
    }

    @Override
    @Trace
    public String dispatch( String action, StringOptionTable normalParams, StringOptionTable sensitiveParams )
    {
        StructuredLogMessage structuredMessage = m_structuredLogBuilder.newStructuredMessage(
            "LocalNativeDataServer/dispatch", "dispatch() attempted" );
        try {
            // The check is inside try, so the finally block still logs the attempt; the message
            // stays at "attempted" because withMessage is never reached.
            if (RESULTS_ACTION.equals( action )) {
                // results.dat requests must go through getQueryResults
                throw new IllegalArgumentException( "getQueryResults should be called instead for results.dat calls" );
            }

            String result = DataServer.Dispatch( action, normalParams, sensitiveParams );
            structuredMessage.withMessage( "dispatch() completed" );
            return result;
        }
        finally {
            // Runs on success and on failure alike; the message text shows whether the call
            // completed.
            structuredMessage.logDebug( m_logger );
        }
    }

    @Override
    @Trace
    public IDataServer.QueryResults getQueryResults( StringOptionTable normalParams, StringOptionTable sensitiveParam )
    {
        StructuredLogMessage structuredMessage = m_structuredLogBuilder.newStructuredMessage(
            "LocalNativeDataServer/getQueryResults", "getQueryResults() attempted" );
        try {
            // The XML reply is fetched eagerly here, while the binary result is fetched only later
            // through the supplier, using the stream id read from the same normal parameters.
            String xmlResponse = DataServer.Dispatch( RESULTS_ACTION, normalParams, sensitiveParam );
            final String streamId = normalParams.get( STREAM_ID_OPTION );

            // Nothing native is fetched until the supplier is called. Each call asks the singleton
            // for the result of streamId and returns a new wrapper that owns that pointer, so
            // calling it twice gives two wrappers, each of which must be closed.
            Supplier<IQueryResultData> queryResultFetcher = () -> {
                QueryResultPtr ptr = DataServer.GetSingleton().GetQueryResult( streamId );
                return new LocalDataServerQueryResultData( ptr );
            };

            IDataServer.QueryResults results = new IDataServer.QueryResults( queryResultFetcher, xmlResponse );
            structuredMessage.withMessage( "getQueryResults() completed" );
            return results;
        }
        finally {
            structuredMessage.logDebug( m_logger );
        }
    }

    /**
     * Owns one native query result pointer; hasResults and bytes work only until close, after
     * which they throw IllegalStateException.
     */
    private static final class LocalDataServerQueryResultData implements IQueryResultData
    {
        private final QueryResultPtr m_nativePtr;
        private boolean m_released;

        private LocalDataServerQueryResultData( QueryResultPtr nativePtr )
        {
            m_nativePtr = Preconditions.checkNotNull( nativePtr, "nativePtr must not be null." );
            m_released = false;
        }

        @Override
        @Trace
        public boolean hasResults()
        {
            validateNotClosed();
            // A null from Get means the native side holds no result for the stream.
            return m_nativePtr.Get() != null;
        }

        @Override
        @Trace
        public byte[] bytes()
        {
            validateNotClosed();
            return m_nativePtr.buffer();
        }

        @Override
        @Trace
        public void close()
        {
            // The flag makes close idempotent: a second call skips the release, so the pointer is
            // released at most once.
            if (!m_released) {
                DataServer.GetSingleton().ReleaseQueryResultPtr( m_nativePtr );
                m_released = true;
            }
        }

        @Trace
        private void validateNotClosed()
        {
            if (m_released) {
                throw new IllegalStateException( "Cannot perform operation after close() called on this instance." );
            }
        }
    }
}
