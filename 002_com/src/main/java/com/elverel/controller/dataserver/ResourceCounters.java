/*
 * Formats five native data server counters and a process-wide request count into one log-ready
 * string, and checks whether Java and native memory can still be allocated. Native calls are made
 * only once the native API manager reports that it is initialized; before that, or after shutdown,
 * the counters show "-" and the native allocation check is skipped. The request count is a static
 * AtomicInteger shared by every instance and changed only through the incr and decr methods.
 */
package com.elverel.controller.dataserver;

import com.elverel.domain.nativeapi.INativeApiManager;
import com.elverel.nativeapi.dataserver.dll.DataServer;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Tracks data server resource counters and the number of requests in progress.
 */
@Component
public class ResourceCounters
{
    private Logger m_logger = LoggerFactory.getLogger( SessionController.class );

    private final DataServer m_dataserverSingleton;

    // for performance tracking
    private final INativeApiManager m_nativeApiManager;
    /**
     * Static, so the count is shared by all instances in the class loader; each incr must be
     * paired with a decr, or the count drifts.
     */
    private static final AtomicInteger REQUESTS_IN_PROGRESS = new AtomicInteger();

    /**
     * Positions in the list returned by GetCounters; the native layer must return exactly five
     * values in this order.
     */
    private static final int DATASERVER_COUNTER_NUM_UNLOCKED_SESSIONS_IDX = 0;
    private static final int DATASERVER_COUNTER_NUM_LOCKED_SESSIONS_IDX = 1;
    private static final int DATASERVER_COUNTER_NUM_TEMP_TABLES_IDX = 2;
    private static final int DATASERVER_COUNTER_NUM_INSERTERS_IDX = 3;
    private static final int DATASERVER_COUNTER_NUM_TUPLES_IDX = 4;

    @Autowired
    public ResourceCounters(INativeApiManager nativeApiManager, DataServer dataserverSingleton)
    {
        m_nativeApiManager = nativeApiManager;
        m_dataserverSingleton = dataserverSingleton;
    }

    public String getStringifiedCounters()
    {
        // We're going to use what dataserver returns or set to "-"
        String dataserverUnlockedSessions = "-";
        String dataserverLockedSessions = "-";
        String dataserverTempTables = "-";
        String dataserverInserters = "-";
        String dataserverTuples = "-";

        // make sure native layer is alive or it'll crash if we access the dataserver singleton
        if (m_nativeApiManager.isInitialized()) {
            List<String> counters = m_dataserverSingleton.GetCounters();
            // Any other size is rejected with an exception rather than read as misaligned values.
            if (counters.size() != 5) {
                throw new TableauRuntimeException( "Unexpected return value count from native layer",
                                                   new ServerStatusInfo(
                                                       new TableauErrorCode( 1517593769 ),
                                                                     TableauErrorSource.NeedsClassification,
                                                                     TableauStatusCode.UNKNOWN ) );
            }
            dataserverUnlockedSessions = counters.get( DATASERVER_COUNTER_NUM_UNLOCKED_SESSIONS_IDX );
            dataserverLockedSessions = counters.get( DATASERVER_COUNTER_NUM_LOCKED_SESSIONS_IDX );
            dataserverTempTables = counters.get( DATASERVER_COUNTER_NUM_TEMP_TABLES_IDX );
            dataserverInserters = counters.get( DATASERVER_COUNTER_NUM_INSERTERS_IDX );
            dataserverTuples = counters.get( DATASERVER_COUNTER_NUM_TUPLES_IDX );
        }
        // For example, counters 3,1,0,2,150 with 4 requests in progress give
        // "DataServerCounters_J: uS 3 lS 1 tab 0 ins 2 tup 150 req 4"; when not initialized, each
        // of the first five fields is "-".
        String retVal = String.format(
            "DataServerCounters_J: uS %s lS %s tab %s ins %s tup %s req %d",
            dataserverUnlockedSessions,
            dataserverLockedSessions,
            dataserverTempTables,
            dataserverInserters,
            dataserverTuples,
            REQUESTS_IN_PROGRESS.get() );
        return retVal;
    }

    public void attemptToAllocateResources()
    {
        m_logger.info( "Attempting to allocate memory from Java side" );
        // A small Java allocation comes first: if the heap is exhausted, it throws
        // OutOfMemoryError before the native layer is asked.
        ArrayList<Integer> probe = new ArrayList<Integer>(1024);
        probe.add( 1 );
        // The native check runs only when initialized; otherwise the method returns normally after
        // the Java probe.
        if (m_nativeApiManager.isInitialized() && !m_dataserverSingleton.CanNativeLayerAllocateResources()) {
            throw new TableauRuntimeException( "Native layer cannot allocate resources!!",
                                               new ServerStatusInfo(
                                                   new TableauErrorCode( -1245301072 ),
                                                                 TableauErrorSource.NeedsClassification,
                                                                 TableauStatusCode.UNKNOWN ) );
        }
    }

    /**
     * Returns the count after the change; for example, going from 0 to 1 returns 1.
     */
    public int incrReqsInProgress()
    {
        return REQUESTS_IN_PROGRESS.incrementAndGet();
    }

    public int decrReqsInProgress()
    {
        return REQUESTS_IN_PROGRESS.decrementAndGet();
    }
}
