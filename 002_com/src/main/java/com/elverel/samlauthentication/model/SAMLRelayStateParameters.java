/*
 * Parses the RelayState of a SAMLProcessingContext as an ampersand-separated list of key=value
 * pairs and turns the recognised keys into typed settings. createFrom splits the string into a
 * map, looks up each key in a table of setter callbacks built by the constructor, and passes the
 * value to the matching setter. It then builds a second query string that holds only a fixed set
 * of keys, for an XML redirect. Instances are filled only through createFrom, and the getters
 * expose the result.
 */
package com.elverel.samlauthentication.model;

import com.google.common.base.Joiner;
import com.google.common.base.Predicates;
import com.google.common.base.Splitter;
import com.google.common.base.Strings;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.elverel.core.util.BooleanUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SAMLRelayStateParameters {

  private final static Logger LOGGER = LoggerFactory.getLogger(SAMLAssertionAttributes.class);

  static final String SEND_POD_INFO = "sendPodInfo";
  static final String FORMAT = "format";
  public static final String CLIENT_TYPE = "client_type";
  public static final String TARGET_SITE = "target_site";
  static final String DESTINATION = "dest";
  static final String FORCE_SITE_PICK = "forceSitePick";

  private boolean m_sendPodInfo;
  private boolean m_isXMLFormat;
  private boolean m_isForceSitePick;
  private String m_clientType;
  private String m_destination;
  private String m_targetSiteNamespace;
  private String m_xmlPodRedirectDestination;

  /**
   * Maps each recognised key to the private setter that parses its value; createFrom ignores keys
   * absent from this map.
   */
  private final Map<String, Consumer<String>> m_parameterMappers = new HashMap<>();

  SAMLRelayStateParameters() {
    m_parameterMappers.put(SEND_POD_INFO, this::setSendPodInfo);
    m_parameterMappers.put(FORMAT, this::setIsXMLFormat);
    m_parameterMappers.put(FORCE_SITE_PICK, this::setIsForceSitePick);
    m_parameterMappers.put(CLIENT_TYPE, this::setClientType);
    m_parameterMappers.put(DESTINATION, this::setDestination);
    m_parameterMappers.put(TARGET_SITE, this::setTargetSiteNamespace);
  }

  private void setSendPodInfo(String sendPodInfo) {
    m_sendPodInfo = BooleanUtils.toBool(sendPodInfo);
  }

  private void setIsXMLFormat(String format) {
    // Only the value xml, in any case, sets true; any other format, including an empty one, leaves
    // it false.
    m_isXMLFormat = "xml".equalsIgnoreCase(format);
  }

  private void setIsForceSitePick(String isForceSitePick) {
    m_isForceSitePick = BooleanUtils.toBool(isForceSitePick);
  }

  private void setClientType(String clientType) {
    m_clientType = clientType;
  }

  private void setDestination(String destination) {
    try {
      // Percent-decodes with UTF-8, so dest=%2Fhome%3Fa%3D1 yields /home?a=1. On a malformed
      // escape the error is logged and m_destination keeps its prior value, which is null if it
      // was never set.
      m_destination = URLDecoder.decode(destination, "UTF-8");
    } catch (UnsupportedEncodingException | IllegalArgumentException ex) {
      LOGGER.error("failed to decode 'dest' (" +
          Strings.nullToEmpty(destination) + ") using UTF-8.", ex);
    }
  }

  private void setTargetSiteNamespace(String targetSiteNamespace) {
    m_targetSiteNamespace = targetSiteNamespace;
  }

  public boolean shouldSendPodInfo() {
    return m_sendPodInfo;
  }

  public boolean isXMLFormat() {
    return m_isXMLFormat;
  }

  public boolean isForceSitePick() {
    return m_isForceSitePick;
  }

  @Nullable
  public String getClientType() {
    return m_clientType;
  }

  @Nullable
  public String getDestination() {
    return m_destination;
  }

  @Nullable
  public String getTargetSiteNamespace() {
    return m_targetSiteNamespace;
  }

  @Nonnull
  public String getXmlPodRedirectDestination() {
    return m_xmlPodRedirectDestination;
  }

  public static SAMLRelayStateParameters createFrom(SAMLProcessingContext samlProcessingContext) {
    Map<String, String> queryStringParameters = extractQueryParameters(samlProcessingContext.getRelayState());

    SAMLRelayStateParameters relayStateParameters = new SAMLRelayStateParameters();
    // Each key occurs once in the map, so each setter runs at most once; a key with no setter gets
    // a no-op consumer.
    for (Map.Entry<String, String> entry : queryStringParameters.entrySet()) {
      relayStateParameters.m_parameterMappers
          .getOrDefault(entry.getKey(), x -> {
          })
          .accept(entry.getValue());
    }
    // Built from the raw map, so these values stay percent-encoded even though dest was decoded
    // above.
    relayStateParameters.m_xmlPodRedirectDestination = getXMLPodRedirectDestination(queryStringParameters);

    return relayStateParameters;
  }

  private static Map<String, String> extractQueryParameters(String queryString) {
    Map<String, String> queryParameters = new HashMap<>();
    // An empty RelayState still yields one empty piece, stored as key "" with value "", which
    // matches no setter and no redirect key. For a repeated key, the last occurrence wins.
    for (String parameter : Splitter.on("&").split(queryString)) {
      int splitterIndex = parameter.indexOf("=");
      if (splitterIndex != -1) {
        String key = parameter.substring(0, splitterIndex);
        String value = parameter.substring(splitterIndex + 1);
        LOGGER.debug("Extracting query param with key " + key + " value " + value);
        queryParameters.put(key, value);
      } else {
        LOGGER.debug("Extracting query param with key " + parameter + " and empty value");
        queryParameters.put(parameter, "");
      }
    }

    return queryParameters;
  }

  private static String getXMLPodRedirectDestination(Map<String, String> queryParameters) {
    // language is passed through even though no setter reads it. The output follows HashMap
    // iteration order, not input order: format=xml&dest=%2Fhome&x=1 gives format=xml and
    // dest=%2Fhome joined by '&' in either order, and drops x.
    Set<String> paramKeysOfInterest = Sets.newHashSet("language", "format", "dest", "target_site", "client_type");
    Map<String, String> paramsOfInterest = Maps.filterKeys(queryParameters, Predicates.in(paramKeysOfInterest));
    return Joiner
        .on('&')
        .useForNull("")
        .withKeyValueSeparator("=")
        .join(paramsOfInterest);
  }
}
