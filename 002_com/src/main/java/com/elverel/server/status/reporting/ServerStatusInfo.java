/*
 * Describes one status as an immutable value: throw point code, error source, status code,
 * reporting service and a copied attribute map. The process-wide default service name is read when
 * a status is constructed. It must therefore be set through setDefaultServiceNameForProcess before
 * statuses are made, or they carry the empty name. getInnermostStatusInfo takes the deepest status
 * out of an exception's cause chain. getHttpStatusCode turns the status code into an HTTP reply
 * code.
 */
package com.elverel.server.status.reporting;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

/**
 * What a status (normally an error) is: the throw point, the source, the status code, the service
 * that reported it and any extra attributes.
 */
public class ServerStatusInfo {

    /**
     * Volatile, so a name set on one thread is seen by constructors running on others. It starts
     * empty and is never set to null.
     */
    private static volatile String s_defaultServiceName = "";

    private final TableauErrorCode m_tableauErrorCode;
    private final TableauErrorSource m_tableauErrorSource;
    private final TableauStatusCode m_tableauStatusCode;
    private final String m_serviceName;
    private final Map<String, String> m_auxAttrs;

    public ServerStatusInfo(TableauErrorCode tableauErrorCode, TableauErrorSource tableauErrorSource,
                            TableauStatusCode tableauStatusCode) {
        // The current default is copied now, so changing it later leaves this status's service
        // name as it was.
        this(tableauErrorCode, tableauErrorSource, tableauStatusCode, s_defaultServiceName, null);
    }

    public ServerStatusInfo(TableauErrorCode tableauErrorCode, TableauErrorSource tableauErrorSource,
                            TableauStatusCode tableauStatusCode, Map<String, String> auxAttrs) {
        this(tableauErrorCode, tableauErrorSource, tableauStatusCode, s_defaultServiceName, auxAttrs);
    }

    public ServerStatusInfo(TableauErrorCode tableauErrorCode, TableauErrorSource tableauErrorSource,
                            TableauStatusCode tableauStatusCode, String serviceName) {
        this(tableauErrorCode, tableauErrorSource, tableauStatusCode, serviceName, null);
    }

    public ServerStatusInfo(TableauErrorCode tableauErrorCode, TableauErrorSource tableauErrorSource,
                            TableauStatusCode tableauStatusCode, String serviceName,
                            Map<String, String> auxAttrs) {
        m_tableauErrorCode = tableauErrorCode;
        m_tableauErrorSource = tableauErrorSource;
        m_tableauStatusCode = tableauStatusCode;
        m_serviceName = serviceName;
        // A null map becomes the empty map, and any other map is copied. Later changes by the
        // caller do not show, and getAuxAttrs returns a map that cannot be modified.
        m_auxAttrs = auxAttrs == null ? Collections.emptyMap()
                                      : Collections.unmodifiableMap(new HashMap<>(auxAttrs));
    }

    /**
     * A status that says nothing more than that something failed: code 0, not classified, UNKNOWN.
     */
    public static ServerStatusInfo empty() {
        return new ServerStatusInfo(new TableauErrorCode(0), TableauErrorSource.NeedsClassification,
                TableauStatusCode.UNKNOWN);
    }

    /**
     * Names the service of this process in every status created afterwards without a service name.
     */
    public static void setDefaultServiceNameForProcess(String serviceName) {
        s_defaultServiceName = serviceName == null ? "" : serviceName;
    }

    /**
     * The status of the innermost exception of the cause chain that carries one, if any.
     */
    public static Optional<ServerStatusInfo> getInnermostStatusInfo(Throwable throwable) {
        ServerStatusInfo innermost = null;
        Throwable current = throwable;
        int depth = 0;
        // Walks from the outer exception inward, and each status found replaces the one before, so
        // the deepest wins. Example: A (status X) caused by B (none) caused by C (status Y) yields
        // Y, but if only A had a status the result is X. The depth cap examines at most 100
        // throwables, which ends cause cycles longer than one link.
        while (current != null && depth++ < 100) {
            if (current instanceof IStatusException) {
                ServerStatusInfo info = ((IStatusException) current).getServerStatusInfo();
                if (info != null) {
                    innermost = info;
                }
            }
            // A throwable that names itself as its cause would repeat forever, so the walk stops
            // at it.
            if (current.getCause() == current) {
                break;
            }
            current = current.getCause();
        }
        return Optional.ofNullable(innermost);
    }

    public TableauErrorCode getTableauErrorCode() {
        return m_tableauErrorCode;
    }

    public TableauErrorSource getTableauErrorSource() {
        return m_tableauErrorSource;
    }

    public TableauStatusCode getTableauStatusCode() {
        return m_tableauStatusCode;
    }

    public String getServiceName() {
        return m_serviceName;
    }

    /**
     * The HTTP status that answers this status, as the gRPC status codes map to HTTP.
     */
    public int getHttpStatusCode() {
        if (m_tableauStatusCode == null) {
            // A missing status code is answered as an internal server error.
            return 500;
        }
        switch (m_tableauStatusCode) {
            case OK:
                return 200;
            case INVALID_ARGUMENT:
            case FAILED_PRECONDITION:
            case OUT_OF_RANGE:
                return 400;
            case UNAUTHENTICATED:
                return 401;
            case PERMISSION_DENIED:
                return 403;
            case NOT_FOUND:
                return 404;
            case ALREADY_EXISTS:
            case ABORTED:
                return 409;
            case RESOURCE_EXHAUSTED:
                return 429;
            case CANCELLED:
                return 499;
            case UNIMPLEMENTED:
                return 501;
            case UNAVAILABLE:
                return 503;
            case DEADLINE_EXCEEDED:
                return 504;
            // UNKNOWN, INTERNAL and DATA_LOSS fall through to here. For example, empty() has
            // UNKNOWN and so answers 500.
            default:
                return 500;
        }
    }

    public Map<String, String> getAuxAttrs() {
        return m_auxAttrs;
    }

    @Override
    public String toString() {
        return "ServerStatusInfo{errorCode=" + m_tableauErrorCode + ", errorSource=" + m_tableauErrorSource
                + ", statusCode=" + m_tableauStatusCode + ", serviceName=" + m_serviceName
                + ", auxAttrs=" + m_auxAttrs + "}";
    }
}
