/*
 * Serves the SP metadata XML as a file download at the matched URL and passes other requests down
 * the filter chain. Each call to build reads the metadata file once, as UTF-8. Later changes to
 * the file are not served until a new filter is built, and a read failure surfaces as an
 * IOException from build.
 */
package com.elverel.samlauthentication.filters;

import com.elverel.domain.user.configuration.ISAMLConfiguration;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.web.util.matcher.RequestMatcher;
import org.springframework.web.filter.OncePerRequestFilter;

/**
 * This filter displays the SAML SP metadata XML.
 */
public final class SAMLSPMetadataDisplayFilter extends OncePerRequestFilter {
  private static final Logger LOGGER = LoggerFactory.getLogger(SAMLSPMetadataDisplayFilter.class);

  private final RequestMatcher m_requestURLMatcher;
  private final String m_spMetadataXMLContent;

  /**
   * Private, so instances come only from build, which supplies the file content.
   */
  private SAMLSPMetadataDisplayFilter(RequestMatcher requestURLMatcher, String spMetadataXMLContent) {
    m_requestURLMatcher = requestURLMatcher;
    m_spMetadataXMLContent = spMetadataXMLContent;
  }

  @Override
  protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain filterChain) throws ServletException, IOException {
    RequestMatcher.MatchResult matcher = m_requestURLMatcher.matcher(request);
    if(!matcher.isMatch()){
      filterChain.doFilter(request, response);
      return;
    }

    LOGGER.info("Request URL matched, writing the current SAML SP Metadata into the response.");
    // The Content-Disposition header makes the browser treat the response as an attachment named
    // spring_saml_metadata.xml. Matched requests do not continue down the chain.
    response.setContentType("application/samlmetadata+xml");
    response.addHeader("Content-Disposition", "attachment; filename=\"spring_saml_metadata.xml\"");
    response.getWriter().print(m_spMetadataXMLContent);
    LOGGER.debug("Finished writing the response.");
  }

  public static SAMLSPMetadataDisplayFilter build(
    RequestMatcher requestURLMatcher,
    ISAMLConfiguration
    samlConfiguration)
    throws IOException {
    LOGGER.debug("Loading the SAML SP metadata into the filter.");
    // Paths.get resolves the configured path, and readAllBytes throws if the file is missing or
    // unreadable.
    String spMetadataXMLContent = new String(Files.readAllBytes(Paths.get(samlConfiguration.getSAMLSPMetadataFilePath())), StandardCharsets.UTF_8);
    return new SAMLSPMetadataDisplayFilter(requestURLMatcher,  spMetadataXMLContent);
  }
}
