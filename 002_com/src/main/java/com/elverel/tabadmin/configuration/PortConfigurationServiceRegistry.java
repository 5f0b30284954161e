package com.elverel.tabadmin.configuration;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import com.vallalor.service.discovery.ServiceInfo;
import com.vallalor.service.discovery.ServiceInstanceInfo;
import com.vallalor.service.discovery.StandardPort;
import com.elverel.service.discovery.ServiceRegistrationId;
import com.elverel.service.discovery.ServiceRegistrationInfo;
import com.elverel.service.discovery.ServiceRegistrationResult;
import com.elverel.service.discovery.ServiceRegistry;

import java.math.BigInteger;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The service instances of a port configuration (see {@link PortConfigurationExtractor}): each
 * instance of a service that has ports configured on a node, at that node's host
 * ({@code workerN.host}), with all its ports by type ("primary" for the primary port). The id of
 * instance {@code i} on node {@code workerN} is {@code "N:i"}. Registration finds the configured
 * instance the registering one is; nothing is written. An instance without a status port
 * ({@code workerN.<service>.status.port}) takes its primary (else first) port as status port.
 */
public class PortConfigurationServiceRegistry extends ServiceRegistry {
    private static final Pattern PORT_KEY = Pattern.compile("^worker(\\d+)\\.([^._]+)(?:_(\\d+))?(?:\\.(.+))?\\.port$");

    private final Properties m_properties;

    public PortConfigurationServiceRegistry(Properties properties) {
        m_properties = properties;
    }

    @Override
    protected ListMultimap<ServiceInfo, ServiceInstanceInfo> doFetch() {
        // service -> "N:i" -> builder, sorted so that instances come in node and instance order
        Map<String, Map<String, ServiceInstanceInfo.Builder>> services = new TreeMap<>();
        for (String key : m_properties.stringPropertyNames()) {
            Matcher matcher = PORT_KEY.matcher(key);
            if (!matcher.matches()) {
                continue;
            }
            String node = matcher.group(1);
            String host = m_properties.getProperty("worker" + node + ".host");
            Integer port = parsePort(m_properties.getProperty(key));
            if (host == null || port == null) {
                continue;
            }
            String service = matcher.group(2);
            String instance = matcher.group(3) == null ? "0" : matcher.group(3);
            String portType = matcher.group(4) == null ? StandardPort.PRIMARY.toString() : matcher.group(4);
            String id = node + ":" + instance;
            services.computeIfAbsent(service, s -> new TreeMap<>(PortConfigurationServiceRegistry::compareIds))
                .computeIfAbsent(id, i -> new ServiceInstanceInfo.Builder().id(i).service(service).host(host))
                .port(portType, port);
        }
        ListMultimap<ServiceInfo, ServiceInstanceInfo> result = ArrayListMultimap.create();
        services.forEach((service, instances) ->
            instances.values().forEach(builder -> result.put(new ServiceInfo(service), withStatusPort(builder.build()))));
        return result;
    }

    /** The id of the configured instance on the registering host that has the registered ports. */
    @Override
    protected ServiceRegistrationResult doRegister(ServiceRegistrationInfo registrationInfo) {
        for (ServiceInstanceInfo instance : getAllInstances().get(new ServiceInfo(registrationInfo.getService()))) {
            if (Objects.equals(instance.getHost(), registrationInfo.getHost())
                    && instance.getPorts().entrySet().containsAll(registrationInfo.getPorts().entrySet())) {
                return new ServiceRegistrationResult(new ServiceRegistrationId(registrationInfo.getService(), instance.getId()));
            }
        }
        throw new IllegalStateException("No configured instance of " + registrationInfo.getService()
            + " matches the registration " + registrationInfo);
    }

    /** An instance without a status port gets its primary one, else its first, as status port, as the cluster's registry gives it. */
    private static ServiceInstanceInfo withStatusPort(ServiceInstanceInfo info) {
        if (info.getPorts().containsKey(StandardPort.STATUS.toString())) {
            return info;
        }
        Integer primary = info.getPorts().get(StandardPort.PRIMARY.toString());
        return new ServiceInstanceInfo.Builder(info)
            .port(StandardPort.STATUS, primary != null ? primary : info.getPorts().values().iterator().next()).build();
    }

    /** Configured instances stay configured. */
    @Override
    protected void doUnregister(ServiceRegistrationId registrationId) {
    }

    /** Orders "N:i" ids by node number, then instance number. */
    private static int compareIds(String a, String b) {
        String[] x = a.split(":");
        String[] y = b.split(":");
        int c = new BigInteger(x[0]).compareTo(new BigInteger(y[0]));
        if (c == 0) {
            c = new BigInteger(x[1]).compareTo(new BigInteger(y[1]));
        }
        return c != 0 ? c : a.compareTo(b);
    }

    private static Integer parsePort(String value) {
        try {
            return Integer.valueOf(value.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
