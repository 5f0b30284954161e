package com.elverel.samlauthentication.filters;

import com.google.common.base.Joiner;
import com.google.common.base.Strings;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.configuration.ISAMLConfiguration;
import com.elverel.samlauthentication.SAMLConstants;
import com.elverel.samlauthentication.model.SAMLProcessingContext;
import com.elverel.samlauthentication.model.SAMLProcessingContextHolder;

import javax.annotation.Nullable;
import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * SAML Request Processor to populate the extended attributes in the SAMLContext.
 */
public class SAMLRequestExtendedAttributesRequestProcessor {
  private static final Logger LOGGER = LoggerFactory.getLogger(SAMLRequestExtendedAttributesRequestProcessor.class);

  private final ISiteService m_siteService;
  private final ISAMLConfiguration m_samlConfiguration;

  public SAMLRequestExtendedAttributesRequestProcessor(ISiteService siteService, ISAMLConfiguration samlConfiguration) {
    m_siteService = siteService;
    m_samlConfiguration = samlConfiguration;
  }

  /**
   * Populates the SAML Context with the required extended attributes related to this request.
   *
   * @param request The incoming HTTP request that initiated the SP Initiated flow
   */
  public void processRequest(HttpServletRequest request) {
    // Extended attributes are added only for site-specific SAML or SaaS setups. Otherwise the
    // shared context is left as it is.
    if (m_samlConfiguration.isSiteSpecificSAMLEnabled() || m_samlConfiguration.isSaaS()) {
      LOGGER.debug("Populating extended attributes in the shared saml context.");
      populateContextExtendedAttributes(request);
    }
  }

  private void populateContextExtendedAttributes(HttpServletRequest request) {
    SAMLProcessingContext context = SAMLProcessingContextHolder.getContext();
    // This runs before the query-string loop, so any key that loop also sets replaces the value
    // set here.
    populateSiteLuid(request, context);
    populateQueryStringExtendedAttributes(request, context);
    // useForNull("") logs null values as empty text, so a null value cannot make Joiner throw.
    LOGGER.debug("Including the following extensions in the SAML AuthnRequest: " +
      Joiner.on(", ").withKeyValueSeparator("=").useForNull("").join(context.getExtendedAttributes()));
  }

  /**
   * Populates the siteLUID SAML extension and inserts it into the SAML Context.
   * @param request The incoming SP initiated request.
   * @param context The shared SAML Context that is used to build the SAML Request.
   */
  private void populateSiteLuid(HttpServletRequest request, SAMLProcessingContext context) {
    @Nullable String siteLuid = extractSiteLuidFromRequest(request);
    // Null covers three cases: no usable parameter, an unknown target_site, or neither parameter
    // given.
    if (siteLuid == null) {
      // Null is used to signify the default IDP so if we are overriding with an empty value then
      // it's similar to sending no siteLUID.
      LOGGER.debug("Extensions are not populated for Default IDP case.");
    } else {
      context.setExtendedAttribute("siteLuid", siteLuid);
    }
  }

  /**
   * Extract the site LUID from the incoming request.
   * It uses the siteLuid parameter if present, otherwise it looks the LUID up from the target_site parameter.
   */
  private String extractSiteLuidFromRequest(HttpServletRequest request) {
    final String requestSiteLuid = request.getParameter("siteLuid");
    // An empty siteLuid parameter counts as absent, so lookup falls through to target_site.
    if (!Strings.isNullOrEmpty(requestSiteLuid)) {
      LOGGER.debug(String.format("Returning site LUID \'%s\' as supplied in the request", requestSiteLuid));
      return requestSiteLuid; // If the siteLUID value is supplied as part of the request, we will use it.
    }
    final String siteName = request.getParameter("target_site");
    // If both siteLuid and target_site are empty, we could not determine the siteLUID.
    if (!Strings.isNullOrEmpty(siteName)) {
      try {
        // Only NotFoundException is turned into a null result. Any other exception from the site
        // service propagates to the caller.
        String calculatedSiteLuid = m_siteService.getLocalOrRemoteSiteLuidByUrlNamespace(siteName);
        LOGGER.debug(String.format("Returning site LUID \'%s\' for site \'%s\'", calculatedSiteLuid, siteName));
        return calculatedSiteLuid;
      } catch (NotFoundException e) {
        LOGGER.warn(String.format("Site LUID could not be found for site \'%s\'", siteName), e);
        return null;
      }
    }

    LOGGER.debug("Site LUID could not be determined because the request contained neither the 'siteLuid' nor the 'target_site' parameter");

    return null;
  }

  /**
   * Populate the supported extended attributes from the QueryString of the request into the SAMLContext.
   * @param request The incoming SP initiated request.
   * @param context The shared SAML Context that is used to build the SAML Request.
   */
  private void populateQueryStringExtendedAttributes(HttpServletRequest request, SAMLProcessingContext context) {
    for (String supportedExtension:SAMLConstants.QUERY_STRING_EXTENDED_ATTRIBUTE_KEYS) {
      // With a repeated parameter the servlet API returns its first value. An empty string is
      // kept, and only a missing parameter is skipped.
      @Nullable String value = request.getParameter(supportedExtension);
      if (value != null) {
        context.setExtendedAttribute(supportedExtension, value);
      }
    }
  }
}
