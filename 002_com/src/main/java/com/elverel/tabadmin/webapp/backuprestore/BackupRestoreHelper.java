/*
 * Opens a Thrift transport to a node's backup-restore service, instance 0. The port comes from the
 * ports registry and the host from the node's canonical address. A configuration flag then picks a
 * TLS socket or a plain one. Both branches return an already opened transport, and the caller must
 * close it.
 */
package com.elverel.tabadmin.webapp.backuprestore;

import com.elverel.service.NodeIdentifier;
import com.elverel.service.ServiceConfiguration;
import com.elverel.tabadmin.agent.util.configuration.IConfiguration;
import com.elverel.tabadmin.topology.Host;
import com.elverel.tabadmin.util.SecureThriftHelper;
import com.elverel.tabadmin.webapp.impl.NodeInfoService;
import com.elverel.tabadmin.webapp.impl.ServicePortsService;

import org.apache.thrift.transport.TSSLTransportFactory;
import org.apache.thrift.transport.TSocket;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;

/**
 * Connections to the backup-restore service of a node.
 */
public final class BackupRestoreHelper {
    /**
     * Passed only to the TLS socket; with Java sockets a zero timeout means waiting without limit.
     */
    static final int SOCKET_TIMEOUT_MS = 0;

    private BackupRestoreHelper() {
    }

    /**
     * An open transport to the backup-restore service (instance 0) of the node; over mutual TLS
     * when features.ThriftMTLS is on.
     */
    public static TTransport buildBackupRestoreTransport(ServicePortsService portsService, NodeInfoService nodeInfoService,
                                                         NodeIdentifier node, IConfiguration configuration)
        throws TTransportException {
        int port = portsService.getPort(node.getId(), ServiceConfiguration.BACKUPRESTORE.getServiceName(), 0);
        // A negative port means the registry holds none for this node and instance, so this fails
        // before the host is looked up.
        if (port < 0) {
            throw new IllegalStateException("The backup-restore service of node " + node.getId() + " holds no port");
        }
        String host = nodeInfoService.getNode(node.getId()).map(Host::getCanonicalAddress)
            .orElseThrow(() -> new IllegalStateException("Node " + node.getId() + " is unknown"));
        // Boolean.TRUE.equals treats a null result like false, and the FALSE default makes a
        // missing key choose the plain socket.
        boolean mtls = Boolean.TRUE.equals(configuration.getProperty("features.ThriftMTLS", Boolean.class, Boolean.FALSE));
        if (mtls) {
            TSSLTransportFactory.TSSLTransportParameters params = SecureThriftHelper.getSecurityParams(configuration);
            // Thrift's getClientSocket returns a socket that is already connected, so no open call
            // follows here.
            return TSSLTransportFactory.getClientSocket(host, port, SOCKET_TIMEOUT_MS, params);
        }
        TSocket socket = new TSocket(host, port);
        // A plain TSocket is not connected on construction; opening it here keeps both branches
        // returning an open transport.
        socket.open();
        return socket;
    }
}
