/*
 * Shared HTTP status check for worker types; subclasses supply the type and the status key.
 * getWorkerProcessStatus first finds the discovered instance whose non-local host name and STATUS
 * port equal the worker's. It then asks each discovered gateway in turn for
 * /admin/status_<key>/<instance id> and stops at the first answer that is not Down.
 * sendHttpRequest turns one GET into a status from the response code and body, and reports Down
 * for I/O errors instead of throwing.
 */
package com.elverel.domain.admin;

import com.vallalor.core.config.IAppConfig;
import com.vallalor.service.discovery.ServiceInstanceInfo;
import com.vallalor.service.discovery.StandardPort;
import com.elverel.core.configuration.IWorkerIdentityService;
import com.elverel.service.discovery.ServiceDiscoveryClient;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.io.IOUtils;

/**
 * Base class for sending Status information for an Http worker.
 */
abstract class HttpWorkerStatusHelper extends WorkerStatusHelper
{
    HttpWorkerStatusHelper(IAppConfig app, IWorkerIdentityService workerIdentityService,
                                     ServiceDiscoveryClient discoveryClient)
    {
        super(app, workerIdentityService, discoveryClient);
    }

    /**
     * Inserted into the status path; "dataserver" gives /admin/status_dataserver/.
     */
    protected abstract String getStatusKey();

    @Override
    public IWorkerProcessStatus getWorkerProcessStatus(IWorkerProcessInfo workerProcessInfo)
        throws Exception
    {
        // find node and url
        ServiceInstanceInfo target = null;
        for (ServiceInstanceInfo instance : m_discoveryClient.findInstances(getType().serviceName())) {
            String nonLocalName = m_workerIdentityService.getNonLocalName(instance.getHost());
            // The host comparison is exact and case-sensitive, made after the discovered host is
            // translated to its non-local name.
            if (nonLocalName.equals(workerProcessInfo.getHost()) && instance.getPort(StandardPort.STATUS).intValue() == workerProcessInfo.getPort()) {
                target = instance;
                break;
            }
        }

        if (target == null) {
            // Thrown when discovery has no matching instance. Failures at a single gateway, by
            // contrast, only yield Down.
            throw new IllegalArgumentException(
                "unknown worker; host:" + workerProcessInfo.getHost() + ", port:" + workerProcessInfo.getPort());
        }

        String servicePath = "/admin/status_" + getStatusKey() + "/";
        // Starting at Down means an empty gateway list returns Down. Example: if gateway A answers
        // Down and B answers Active, Active from B is returned and later gateways are not asked.
        IWorkerProcessStatus.Status status = IWorkerProcessStatus.Status.Down;
        for (String gateway : getGatewayHosts()) {
            String url = gateway + servicePath + target.getId();

            status = sendHttpRequest(url);

            if (!status.equals(IWorkerProcessStatus.Status.Down)) {
                m_logger.debug("Process was found to be up at " + url + " with status " + status);
                break;
            }
        }

        return new WorkerProcessStatus(status, workerProcessInfo);
    }

    protected IWorkerProcessStatus.Status sendHttpRequest(String urlString)
    {
        try {
            m_logger.debug("Requesting status of url " + urlString);
            URL url = new URL(urlString);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(60000);
            // Redirects are not followed; a 301 or 302 is itself counted as Active below.
            connection.setInstanceFollowRedirects(false);

            Map<String, String> requestHeaders = getRequestHeader();
            if (!requestHeaders.isEmpty()) {
                for (String key : requestHeaders.keySet()) {
                    connection.setRequestProperty(key, requestHeaders.get(key));
                }
            }

            connection.connect();

            int responseCode = connection.getResponseCode();
            m_logger.debug("Response code of url " + urlString + " was " + responseCode);
            // The body checks use String.matches, which must cover the whole body, and its dot
            // does not cross line breaks. A body such as "worker1 is unlicensed" gives Unlicensed.
            // Unlicensed wins when both phrases appear.
            if (responseCode == 200) {
                InputStream responseStream = connection.getInputStream();
                String response = "";
                try {
                    response = IOUtils.toString(responseStream, "UTF-8");
                } finally {
                    IOUtils.closeQuietly(responseStream);
                }

                if (response.matches(".* is unlicensed.*")) {
                    return IWorkerProcessStatus.Status.Unlicensed;
                }

                if (response.matches(".* is busy.*")) {
                    return IWorkerProcessStatus.Status.Busy;
                }

                return IWorkerProcessStatus.Status.Active;
            }

            switch (responseCode) {
            // A 408 counts as Busy rather than Down.
            case HttpURLConnection.HTTP_CLIENT_TIMEOUT:
                return IWorkerProcessStatus.Status.Busy;
            case HttpURLConnection.HTTP_MOVED_TEMP:
            case HttpURLConnection.HTTP_MOVED_PERM:
                return IWorkerProcessStatus.Status.Active;
            default:
                m_logger.warn("Error response code '" + responseCode + "' from status url: " + url.toString());

                return IWorkerProcessStatus.Status.Down;
            }

        } catch (IOException exc) {
            // Any I/O failure, such as a refused connection or a timeout, is logged and reported
            // as Down instead of propagating.
            m_logger.debug("Connection error to url " + urlString, exc);
            m_logger.warn("Connection error to url: " + urlString + " with exception: " + exc.getMessage());

            return IWorkerProcessStatus.Status.Down;
        }
    }

    private List<String> getGatewayHosts()
    {
        List<ServiceInstanceInfo> instances = m_discoveryClient.findInstances(IWorkerProcessInfo.Type.GATEWAY.serviceName());

        return instances.stream()
                .map(instance -> "http://" + instance.getHost() + ":" + instance.getPort(StandardPort.STATUS))
                .collect(Collectors.toList());
    }
}
