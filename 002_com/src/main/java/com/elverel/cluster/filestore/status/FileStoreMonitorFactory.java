/*
 * Builds one FileStoreMonitor per discovered FileStore service instance. The instance's "read"
 * port is the polled service port and its STATUS port feeds the status client, and the display
 * name comes from localized strings. Only createMonitor is usable, because getMonitors always
 * throws.
 */
package com.elverel.cluster.filestore.status;

import com.vallalor.service.discovery.ServiceInstanceInfo;
import com.vallalor.service.discovery.StandardPort;
import com.elverel.cluster.notification.IMonitorFactory;
import com.elverel.cluster.notification.IPollableService;
import com.elverel.cluster.util.ILocStrings;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Creates {@link FileStoreMonitor} instances, which return the state of a FileStore node.
 * <p>
 * See {@link FileStoreMonitor#getState()}
 */
public class FileStoreMonitorFactory implements IMonitorFactory
{
    private static Logger s_logger = LoggerFactory.getLogger(FileStoreMonitorFactory.class);
    /**
     * Supplies the localized "service.filestore" name handed to every monitor.
     */
    private final ILocStrings m_strings;

    public FileStoreMonitorFactory(ILocStrings strings)
    {
        m_strings = strings;
    }

    @Override @Deprecated
    public Collection<IPollableService> getMonitors()
    {
        // Always throws a TableauRuntimeException with an UNKNOWN status code, so monitors must be
        // created per instance through createMonitor.
        throw new TableauRuntimeException("deprecated", new ServerStatusInfo(
            new TableauErrorCode(-1348750362), TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN)
        );
    }

    @Override
    public IPollableService createMonitor(ServiceInstanceInfo instance)
    {
        String host = instance.getHost();
        Integer statusPort = instance.getPort(StandardPort.STATUS);
        Integer readPort = instance.getPort("read");

        // Both ports must be registered. If either is null, no monitor is built and null is
        // returned, so callers have to handle null. For example, an instance with a STATUS port
        // but no read port yet gets no monitor, although the log text mentions only the read port.
        if (statusPort == null || readPort == null)
        {
            s_logger.info("failed to create monitor because filestore instance does not yet have a read port.");
            return null;
        }

        FileStoreMonitor newMonitor = new FileStoreMonitor(host, readPort, m_strings.getString("service.filestore"), statusPort);
        s_logger.debug(String.format("Created FileStore monitor for %s:%d (status port %d)", host, readPort, statusPort));
        return newMonitor;
    }
}
