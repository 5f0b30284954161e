package com.elverel.connectors;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Preconditions;
import com.vallalor.core.config.IAppConfig;
import com.elverel.core.util.IRemoteIP;
import com.elverel.web.utils.HttpService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.web.util.UriComponentsBuilder;

@Component
public class WebDataConnectorHelper {

    private static Logger s_logger = LoggerFactory.getLogger(WebDataConnectorHelper.class.getName());


    private final HttpService m_httpService;
    private final IRemoteIP m_remoteIP;
    private final IAppConfig m_app;

    /**
     * Controls the timeout when checking for connection
     */
    final static int HTTP_TIMEOUT_MILLIS = 500;

    @Autowired
    public WebDataConnectorHelper(final HttpService httpService, final IRemoteIP remoteIP, IAppConfig app) {
        m_httpService = httpService;
        m_remoteIP = remoteIP;
        m_app = app;
    }

    /**
     * Constructs a url from the provided start of a Url, a connector plugin path and a script
     * name.
     */
    private String buildUrl(String startUrl, String path, String scriptName) {
        return UriComponentsBuilder
               .fromHttpUrl(startUrl)
               .path(path)
               .pathSegment(scriptName)
               .toUriString();

    }
    
    /**
     * Tests if the connector script can be found on any of the internal gateways.
     * @param path                  the path of this connector plugin.
     * @param scriptName            the name of the plugin script
     * @return true if one of the internal gateways answered with status 200
     */
    public boolean isWebDataConnectorLocal(String path, String scriptName) {

        // Blank input returns false without contacting any gateway.
        if (StringUtils.isBlank(scriptName) || StringUtils.isBlank(path)) {
            return false;
        }

        // The first gateway answering 200 wins. A non-200 response or an IOException moves on to
        // the next gateway. With no gateways, the result is false.
        for (String internalGatewayUrl : m_remoteIP.getAllInternalGatewayURLs()) {

            String url = buildUrl(internalGatewayUrl, path, scriptName);

            s_logger.info("Checking for webdataconnector at url " + url);

            try {
                // Each probe is bounded by HTTP_TIMEOUT_MILLIS.
                HttpService.HttpResponse response = m_httpService.get(url, null, null, null, null, HTTP_TIMEOUT_MILLIS);

                if (response.m_status != 200) {
                    s_logger.info(
                            String.format("Script %s was not found on url %s.  Response code received: %d", scriptName, url, response.m_status));
                    continue;
                }

                return true;
            } catch (IOException exception) {
                s_logger.warn("Caught an IO exception while trying to check if web data connector is local: " + exception.getMessage());
            }
        }

        return false;
    }


    /**
     * Gets the {@link String#format(String, Object...)} string for the URL of the connector.
     * <br>
     * Returned string is the arguments in {@link UriComponentsBuilder#fromHttpUrl(String)}
     * format it the placeholders of {@link String#format(String, Object...)}
     * @param path                      the path of the plugin
     * @param scriptName                the name of the plugin script
     */
    public String getUrlFormat(String path, String scriptName) {
        String defaultChannel = "http";
        String defaultServer = "localhost";
        String defaultPort = "80";

        String startUrl = defaultChannel + "://" + defaultServer + ":" + defaultPort;
        String url = buildUrl(startUrl, path, scriptName);

        // make sure % signs don't mess with the format string
        String escapedUrl = url.replace("%", "%%");

        return escapedUrl.replaceFirst(defaultChannel, "%s")
                .replaceFirst(defaultServer, "%s")
                .replaceFirst(defaultPort, "%s");
    }


    /**
     * Returns the full url of the connector.
     * @param formatString the format created with {@link WebDataConnectorHelper#getUrlFormat(String, String)}
     */
    public String getUrl(String formatString, String channel, String server, String port) {

        Preconditions.checkNotNull(formatString);

        // With no server, host and port come from config, and the channel is always derived from
        // that port, ignoring any channel passed in.
        if (server == null) {
            server = m_app.getString("gateway.public.host");
            port = m_app.getString("gateway.public.port");

            channel = port.trim().equals("443") ? "https" : "http";
        }

        // Port "443" (trimmed) means https, and any other port means http. With neither a channel
        // nor a port, http is used.
        if (channel == null && port != null) {
            channel = port.trim().equals("443") ? "https" : "http";
        } else if (channel == null) {
            channel = "http";
        }

        return String.format(formatString, channel, server, port);
    }

    /**
     * Generate the JSON string for a secondary whilte list map
     * e.g. If input secondaryWhiteListMap is:
     * "https://tds" -> ["http://site1", "http://site2"]
     * "http://site2" -> ["http://site3"]
     * Then the returned string will be: {"https://tds": ["http://site1", "http://site2"], "http://site2": ["http://site3"]}
     * @param secondaryWhiteListMap the Map of primary and secondary whilte lists
     * @return JSON string if inputMap is not null nor empty, "" if inputMap is null or empty
     */
    public String getJsonStringForSecondaryWhiteListMap(Map<String, Set<String>> secondaryWhiteListMap) {

        if (secondaryWhiteListMap == null || secondaryWhiteListMap.isEmpty()) {
            return "";
        }

        Map<String, Object> jsonMap = new HashMap<String, Object>();
        for (Map.Entry<String, Set<String>> entry : secondaryWhiteListMap.entrySet()) {
            Set<String> secondaryWhiteListUrls = entry.getValue();
            // Keys whose set is null or empty are left out, so a map holding only such keys yields
            // "".
            if (secondaryWhiteListUrls == null || secondaryWhiteListUrls.isEmpty()) {
                continue;
            }

            // The set is copied to a list so it serializes as a JSON array, in the set's iteration
            // order.
            List<String> urlList = new ArrayList<String>();
            urlList.addAll(secondaryWhiteListUrls);
            jsonMap.put(entry.getKey(), urlList);
        }
        if (jsonMap.isEmpty()) {
            return "";
        }

        ObjectMapper mapper = new ObjectMapper();
        String result = "";
        try {
            result = mapper.writeValueAsString(jsonMap);
        } catch (Exception exception) {
            s_logger.error("Error generating Json string " + exception.getMessage());
        }
        return result;
    }

}
