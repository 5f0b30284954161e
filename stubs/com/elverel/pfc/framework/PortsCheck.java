// Part of the stand-in for the preflight-check library (preflight-check-*.jar), which no served
// package provides: the "ports" check.
package com.elverel.pfc.framework;

import com.elverel.pfc.interfaces.PreflightCheckBase;
import com.elverel.pfc.shared.Check;
import com.elverel.pfc.shared.PreflightCheckParameters;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Each parameter other than "verbose" names a service and lists the addresses it will listen on
 * ("host:port", "[ipv6]:port" or a bare "port" for every host), separated by commas, semicolons or
 * white space. The check fails when an address has no valid port (1-65535) or when two services
 * claim the same port on the same host. It does not probe the ports: during an upgrade the
 * server's own processes may hold them.
 */
class PortsCheck extends PreflightCheckBase {

    private static final String ANY_HOST = "*";

    PortsCheck() {
        super(Check.ports.name());
    }

    @Override
    public Result run(PreflightCheckParameters parameters, ICallback callback) {
        boolean verbose = isVerbose(parameters);
        List<String> problems = new ArrayList<>();
        // port -> host -> service that claimed it first
        Map<Integer, Map<String, String>> claims = new HashMap<>();
        for (Map.Entry<String, String> entry : new TreeMap<>(parameters).entrySet()) {
            String service = entry.getKey();
            if ("verbose".equals(service) || entry.getValue() == null) {
                continue;
            }
            for (String address : entry.getValue().trim().split("[,;\\s]+")) {
                if (address.isEmpty()) {
                    continue;
                }
                int colon = address.lastIndexOf(':');
                String host = colon < 0 ? ANY_HOST : address.substring(0, colon).replace("[", "").replace("]", "")
                    .toLowerCase(Locale.ROOT);
                int port = parsePort(colon < 0 ? address : address.substring(colon + 1));
                if (port < 0) {
                    problems.add("The address " + address + " of " + service + " has no valid port.");
                    continue;
                }
                Map<String, String> hosts = claims.computeIfAbsent(port, p -> new HashMap<>());
                String other = hosts.get(host);
                if (other == null && !hosts.isEmpty() && (ANY_HOST.equals(host) || hosts.containsKey(ANY_HOST))) {
                    other = hosts.values().iterator().next();
                }
                if (other != null && !other.equals(service)) {
                    problems.add("Port " + port + " is configured for both " + other + " and " + service
                        + (ANY_HOST.equals(host) ? "." : " on " + host + "."));
                } else {
                    hosts.putIfAbsent(host, service);
                    if (verbose) {
                        callback.verbose(getName(), service + " uses port " + port
                            + (ANY_HOST.equals(host) ? "" : " on " + host) + ".");
                    }
                }
            }
        }
        if (problems.isEmpty()) {
            callback.success(getName(), "The ports of the services do not conflict.");
            return Result.PASSED;
        }
        problems.forEach(problem -> callback.error(getName(), problem));
        callback.errorRollup(getName(), problems.size() + " port problem(s) found; change the port configuration of "
            + "the services named above.");
        return Result.FAILED;
    }

    private static int parsePort(String text) {
        try {
            int port = Integer.parseInt(text.trim());
            return port >= 1 && port <= 65535 ? port : -1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
