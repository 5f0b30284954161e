/*
 * Picks the Thrift transport for the current platform: Windows named pipes or, elsewhere, Linux
 * domain sockets, plus a TCP server socket overload that takes a port.
 */
package com.elverel.service.thrift;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.sun.jna.Platform;
import com.elverel.service.thrift.linux.LinuxDomainSocketServerTransport;
import com.elverel.service.thrift.linux.LinuxDomainSocketTransport;
import com.elverel.service.thrift.win32.NamedPipeServerTransport;
import com.elverel.service.thrift.win32.Win32NamedPipeTransport;

import org.apache.thrift.transport.TServerSocket;
import org.apache.thrift.transport.TServerTransport;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;

public class ServerTransportFactory
{
    public static TServerTransport newServerTransportInstance(String transportName)
    {
        // A null or empty name fails with IllegalArgumentException before any transport is made.
        Preconditions.checkArgument(!Strings.isNullOrEmpty(transportName));
        return Platform.isWindows()
            ? NamedPipeServerTransport.newInstance(transportName)
            : LinuxDomainSocketServerTransport.newInstance(transportName)
        ;
    }

    public static TServerTransport newServerTransportInstance(int port) throws TTransportException
    {
        return new TServerSocket(port);
    }

    /**
     * Client-side counterpart of the named server transport, choosing by the same platform test so
     * both ends use the same kind of channel.
     */
    public static TTransport newTransportInstance(String transportName)
    {
        Preconditions.checkArgument(!Strings.isNullOrEmpty(transportName));
        return Platform.isWindows()
            ? new Win32NamedPipeTransport(transportName)
            : new LinuxDomainSocketTransport(transportName)
        ;
    }
}
