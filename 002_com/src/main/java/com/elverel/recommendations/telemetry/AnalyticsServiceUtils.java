/*
 * Reads deployment details from the Spring Environment to configure telemetry. isOnSaaS is true
 * when either the saas.enabled or the public.enabled property is true. getPodName, getPodUuid and
 * getHostName call it first and return an empty string when it is false. The endpoint getter
 * returns a fixed literal in that case, while the product version is read in every mode.
 */
package com.elverel.recommendations.telemetry;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.springframework.core.env.Environment;

/**
 * Utility methods to help get the pod id, product version number, deployment mode (ex: onprem, saas),
 * and so forth
 */
class AnalyticsServiceUtils {

	static Boolean shouldAllowTelemetry(Environment env) {
	    // Telemetry is only sent when running on SaaS
	    return isOnSaaS(env);
	}

	/**
	 * On SaaS the endpoint comes from the saas.analytics.endpoint property; otherwise the fixed
	 * literal below is passed on instead.
	 */
	static String getAnalyticsEndpoint(Environment env) {
		if (shouldAllowTelemetry(env)) {
			return env.getProperty("saas.analytics.endpoint");
		} else {
			return "fakeRFC2396URI";
		}
	}
	
	static boolean isOnSaaS(Environment env) {
		return env.getProperty("saas.enabled", Boolean.class) ||
				env.getProperty("public.enabled", Boolean.class);
	}
	
	static String getPodName(Environment env) {
		return isOnSaaS(env) ? env.getProperty("gateway.public.host") : "";
	}
	
	static String getPodUuid(Environment env) {
		return isOnSaaS(env) ? env.getProperty("saas.pod_uuid") : "";
	}
	
	static String getProductVersion(Environment env) {
		return env.getProperty("info.build.version");
	}

    static String getHostName(Environment env) {
        if (!isOnSaaS(env)) {
            return "";
        }
        // A failed local host lookup yields an empty string instead of an exception, so telemetry
        // setup can still go on.
        String hostname = null;
        try
        {
            InetAddress ip = InetAddress.getLocalHost();
            hostname = ip.getHostName();
        }
        catch (UnknownHostException e)
        {
            hostname = "";
        }
        return hostname;
    }
}
