/*
 * Builds a text report for the cluster controller and, optionally, the repository and file store
 * on one status server, plus a one-word aggregate of STOPPED, DEGRADED or RUNNING. getStatus opens
 * one connection through StatusClient, reads each requested status, appends one formatted line per
 * service and counts the services found down; computeAggregateStatus turns that count into the
 * aggregate. When the connection cannot be opened, the factory returns placeholder statuses
 * instead of throwing, so an unreachable server is counted as down like a real outage.
 */
package com.elverel.cluster.status.api;

import com.elverel.cluster.status.ControllerState;
import com.elverel.cluster.status.ControllerStatus;
import com.elverel.cluster.status.FileStoreNodeState;
import com.elverel.cluster.status.FileStoreStatus;
import com.elverel.cluster.status.PostgresState;
import com.elverel.cluster.status.PostgresStatus;
import com.elverel.cluster.status.StatusClient;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class StatusServiceRubyAPI
{
    static
    {
        // Set in a static initializer that comes before the logger field, so the property is in
        // place before this class creates its logger or runs any method.
        System.setProperty("jna.nosys", "true");
    }

    private static final Logger S_LOGGER = LoggerFactory.getLogger(StatusServiceRubyAPI.class);

    private StatusServiceRubyAPI()
    {
    }

    /**
     * Arguments are the service name, the PID text (empty or PID_FORMAT output) and the state
     * text; for example PID 1234 and an active controller give the quoted controller name, then
     * (1234) is running, a period and the platform line separator.
     */
    private static final String STATUS_FORMAT = "'Tableau Server %s' %s%s.%n";
    private static final String PID_FORMAT = "(%d) ";
    private static final String CLUSTER_CONTROLLER_NM = "Cluster Controller";
    private static final String POSTGRES_NM = "Repository";
    private static final String FILE_STORE_NM = "File Store";

    public static final String STATUS_STOPPED = "STOPPED";
    public static final String STATUS_RUNNING = "RUNNING";
    public static final String STATUS_DEGRADED = "DEGRADED";

    /**
     * <p>
     * Specific mapping from state to text for controller state.
     * </p>
     */
    public static final Map<ControllerState, String> DISPLAY_TEXT_FOR_CONTROLLER_STATE = new HashMap<ControllerState, String>()
    {
        {
            // Only these two controller states have text; a state missing from one of these maps
            // is looked up as null, and String.format prints it as null.
            put(ControllerState.ACTIVE, "is running");
            put(ControllerState.DOWN, "is stopped");
        }
    };

    /**
     * <p>
     * Specific mapping from state to text for postgres state.
     * </p>
     */
    public static final Map<PostgresState, String> DISPLAY_TEXT_FOR_POSTGRES_STATE = new HashMap<PostgresState, String>()
    {
        {
            put(PostgresState.ACTIVE, "is running (Active Repository)");
            put(PostgresState.PASSIVE, "is running (Passive Repository)");
            put(PostgresState.NOT_AVAILABLE, "is setting up");
            put(PostgresState.DOWN, "is stopped");
            put(PostgresState.STATUS_NOT_AVAILABLE, "status is not available");
        }
    };

    /**
     * <p>
     * Specific mapping from state to text for filestore state.
     * </p>
     */
    public static final Map<FileStoreNodeState, String> DISPLAY_TEXT_FOR_FILESTORE_STATE = new HashMap<FileStoreNodeState, String>()
    {
        {
            put(FileStoreNodeState.ACTIVE, "is running");
            put(FileStoreNodeState.ACTIVE_SYNCING, "is synchronizing and is running");
            put(FileStoreNodeState.DECOMMISSIONING_READ_ONLY, "is decommissioning and is running (read-only)");
            put(FileStoreNodeState.DECOMMISSIONED_READ_ONLY, "is ready for removal and is running (read-only)");
            put(FileStoreNodeState.DECOMMISSION_FAILED_READ_ONLY, "failed decommission and is running (read-only)");
            put(FileStoreNodeState.DOWN, "is stopped");
            put(FileStoreNodeState.STATUS_NOT_AVAILABLE, "status is not available");
        }
    };

    /**
     * Get the status from the specified hostname/port. Returns a status object that contains
     * an aggregate status string as well as a detailed status string.
     * <p>
     * @param hostname
     *            - the host name
     * @param port
     *            - the port number
     * @param reportRepository
     *            - true to include Repository
     * @param reportFilestore
     *            - true to include Filestore
     * @return Status
     */
    public static Status getStatus(String hostname, int port, boolean reportRepository,
            boolean reportFilestore)
    {
        if (hostname == null)
        {
            throw new IllegalArgumentException("hostname must not be null");
        }

        // Only negative ports are rejected; zero passes through to the connect call.
        if (port < 0)
        {
            throw new IllegalArgumentException("port argument must be a positive integer");
        }

        int down = 0;
        StringBuilder statusStr = new StringBuilder();
        // Try-with-resources closes the connection after all reads, and a failure while closing
        // lands in the catch below like any other.
        try (StatusClient.IClientStatusConnection connection = StatusClient.connect(hostname, port))
        {
            // Controller
            ControllerStatus controllerStatus = connection.getControllerStatus();
            if (controllerStatus.getState().equals(ControllerState.DOWN))
            {
                down++;
            }
            int pid = controllerStatus.getPID();
            // Placeholder statuses carry a PID of -1, so the PID text is left out for them.
            String pidStr = pid >= 0 ? String.format(PID_FORMAT, pid) : "";
            statusStr.append(String.format(STATUS_FORMAT, CLUSTER_CONTROLLER_NM, pidStr, DISPLAY_TEXT_FOR_CONTROLLER_STATE.get(controllerStatus.getState())));

            if (reportRepository)
            {
                // Postgres
                PostgresStatus postgresStatus = connection.getPostgresStatus();
                // Both DOWN and STATUS_NOT_AVAILABLE count as down; the latter is what this
                // service reports when the server is unreachable, so that case is counted here
                // too.
                if (postgresStatus.getState().equals(PostgresState.DOWN) || postgresStatus.getState().equals(PostgresState.STATUS_NOT_AVAILABLE))
                {
                    down++;
                }

                pid = postgresStatus.getPid();
                pidStr = pid >= 0 ? String.format(PID_FORMAT, pid) : "";
                statusStr.append(String.format(STATUS_FORMAT, POSTGRES_NM, pidStr, DISPLAY_TEXT_FOR_POSTGRES_STATE.get(postgresStatus.getState())));
            }

            if (reportFilestore)
            {
                // Filestore
                FileStoreStatus filestoreStatus = connection.getFileStoreStatus();
                if (filestoreStatus.getState().equals(FileStoreNodeState.DOWN) || filestoreStatus.getState().equals(FileStoreNodeState.STATUS_NOT_AVAILABLE))
                {
                    down++;
                }

                pid = filestoreStatus.getPID();
                pidStr = pid >= 0 ? String.format(PID_FORMAT, pid) : "";
                statusStr.append(String.format(STATUS_FORMAT, FILE_STORE_NM, pidStr, DISPLAY_TEXT_FOR_FILESTORE_STATE.get(filestoreStatus.getState())));
            }
        }
        catch (Exception e)
        {
            // If any exception is encountered, setting down to 3 can
            // force the status to STOPPED
            down = 3;

            // Catches failures such as a StatusClientException thrown by a getter; the message is
            // appended after any lines already built, and down is forced to 3 so the aggregate is
            // STOPPED even if fewer services were requested.
            String message = String.format("Couldn't retrieve status [host=%s, port=%d, incl. repo=%b, incl. file store=%b]: %s", hostname, port, reportRepository, reportFilestore, e.getMessage());
            S_LOGGER.error(message, e);
            statusStr.append(message);
        }

        return new Status(computeAggregateStatus(down), statusStr.toString());
    }

    protected static String computeAggregateStatus(int down)
    {
        String status;
        if (down > 0)
        {
            // Only exactly 3 means STOPPED: with both flags false an unreachable server gives down
            // 1, because the controller placeholder is DOWN, and that yields DEGRADED; 1 or 2 give
            // DEGRADED, and 0 or any negative count gives RUNNING.
            if (down == 3)
            {
                status = STATUS_STOPPED;
            }
            else
            {
                status = STATUS_DEGRADED;
            }
        }
        else
        {
            status = STATUS_RUNNING;
        }

        return status;
    }
}
