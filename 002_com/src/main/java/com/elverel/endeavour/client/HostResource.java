package com.elverel.endeavour.client;

import com.elverel.endeavour.client.impl.AttributeName;
import com.elverel.endeavour.boot.EndeavourHelper;
import com.elverel.io.opentelemetry.common.Attributes;
import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * The machine the process runs on: its machine id, the SHA-256 of the host name (the name itself
 * is not sent). Empty when the host name cannot be had.
 */
public final class HostResource extends Resource {
    public HostResource() {
        super(new EAttributes(machineAttributes()));
    }

    private static Attributes machineAttributes() {
        Attributes.Builder builder = Attributes.newBuilder();
        try {
            String hostName = InetAddress.getLocalHost().getHostName();
            builder.setAttribute(AttributeName.Standard.MACHINE_ID, EndeavourHelper.anonymizeString(hostName));
        } catch (UnknownHostException e) {
            // no machine id
        }
        return builder.build();
    }
}
