package com.elverel.web.utils;

import java.net.URI;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Carries the HTTP proxy of the environment (http_proxy, https_proxy, no_proxy, in lower or upper
 * case) into the JVM's proxy system properties.
 */
public final class ProxyUtils {
    private static final Logger s_logger = LoggerFactory.getLogger(ProxyUtils.class);

    private ProxyUtils() {
    }

    public static void setProxy() {
        setProxy("http", getenv("http_proxy"));
        setProxy("https", getenv("https_proxy"));
        String noProxy = getenv("no_proxy");
        if (StringUtils.isNotBlank(noProxy)) {
            // no_proxy lists hosts separated by commas; Java separates them with '|'.
            String hosts = noProxy.trim().replaceAll("\\s*,\\s*", "|").replaceAll("(^|\\|)\\.", "$1*.");
            System.setProperty("http.nonProxyHosts", hosts);
        }
    }

    private static void setProxy(String scheme, String proxy) {
        if (StringUtils.isBlank(proxy)) {
            return;
        }
        String value = proxy.trim();
        URI uri = URI.create(value.contains("://") ? value : "http://" + value);
        if (uri.getHost() == null) {
            s_logger.warn("Ignoring the {} proxy setting, it names no host", scheme);
            return;
        }
        System.setProperty(scheme + ".proxyHost", uri.getHost());
        int port = uri.getPort() != -1 ? uri.getPort() : ("https".equalsIgnoreCase(uri.getScheme()) ? 443 : 80);
        System.setProperty(scheme + ".proxyPort", Integer.toString(port));
        s_logger.info("Using {} proxy {}:{}", scheme, uri.getHost(), port);
    }

    private static String getenv(String name) {
        String value = System.getenv(name);
        return value != null ? value : System.getenv(name.toUpperCase());
    }
}
