package com.elverel.core.configuration;

import com.elverel.config.ServiceRegistrationHolder;
import com.vallalor.core.config.IAppConfig;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Who this worker process is: its host (as registered), its instance, and the worker hosts of the
 * cluster (the "worker.hosts" setting). Names that stand for the local machine ("localhost", a
 * loopback address) are turned into this host's name for others, and this host's name into
 * "localhost" for local use.
 */
public class WorkerIdentityService implements IWorkerIdentityService
{
    private static final String LOCALHOST = "localhost";
    private static final String WORKER_HOSTS = "worker.hosts";

    private final IAppConfig m_app;
    private final ServiceRegistrationHolder m_registration;

    public WorkerIdentityService(IAppConfig app, ServiceRegistrationHolder registration)
    {
        m_app = app;
        m_registration = registration;
    }

    /** The worker is named by its host. */
    @Override
    public String getWorkerName()
    {
        return getThisHost();
    }

    @Override
    public String getThisHost()
    {
        return m_registration.getInfo().getHost();
    }

    @Override
    public String getInstanceId()
    {
        return m_registration.getId().getInstanceId();
    }

    /**
     * This host, the service name and the instance's process number (the last part of its id), for example
     * "host1:backgrounder:8250": the form host:...:procNum in which a job's backgrounder id is read back.
     */
    @Override
    public String getProcessNameWithInstanceId()
    {
        String instanceId = getInstanceId();
        return getThisHost() + ":" + m_registration.getId().getService() + ":"
            + instanceId.substring(instanceId.lastIndexOf(':') + 1);
    }

    @Override
    public String getNonLocalName(String host)
    {
        return isLocalName(host) ? getThisHost() : host;
    }

    @Override
    public String convertToLocalHostNameIfPossible(String host)
    {
        if (host != null && (host.equalsIgnoreCase(getThisHost()) || isLocalName(host)))
        {
            return LOCALHOST;
        }
        return host;
    }

    @Override
    public List<String> getAllHosts()
    {
        return new ArrayList<>(m_app.getPropertyAsList(WORKER_HOSTS, String.class));
    }

    private static boolean isLocalName(String host)
    {
        if (host == null)
        {
            return false;
        }
        String name = host.trim().toLowerCase(Locale.ROOT);
        if (name.equals(LOCALHOST) || name.equals("::1") || name.equals("0:0:0:0:0:0:0:1"))
        {
            return true;
        }
        try
        {
            return name.matches("[0-9.]+") && InetAddress.getByName(name).isLoopbackAddress();
        }
        catch (java.net.UnknownHostException e)
        {
            return false;
        }
    }
}
