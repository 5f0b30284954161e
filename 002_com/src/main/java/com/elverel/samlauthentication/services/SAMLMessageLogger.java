/*
 * Writes whole SAML messages to the debug log, optionally hiding signature values first when the
 * SAML configuration asks for redaction. The redaction setting is read from the configuration on
 * every call rather than cached.
 */
package com.elverel.samlauthentication.services;

import com.elverel.domain.user.configuration.ISAMLConfiguration;
import com.elverel.samlauthentication.configuration.SpringSecuritySAMLConfiguration;

import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Conditional;
import org.springframework.stereotype.Component;

@Conditional(SpringSecuritySAMLConfiguration.SAMLEnabledCondition.class)
@Component
public class SAMLMessageLogger {
  private static final Logger LOGGER = LoggerFactory.getLogger(SAMLMessageLogger.class);

  /**
   * Matches a SignatureValue element with any namespace prefix and optional attributes. The back
   * reference forces the closing tag to use the same name. DOTALL lets the value span lines, and
   * the lazy quantifier stops at the first closing tag. For example,
   * <ds:SignatureValue>abc</ds:SignatureValue> becomes
   * <ds:SignatureValue>[redacted]</ds:SignatureValue>.
   */
  private static final Pattern SIGNATURE_PATTERN = Pattern.compile(
    "(?<open>[<]((?<element>([a-z]*:)?SignatureValue)(\\s+.*?)?)[>])(?<value>.*?)(?<close>[<]/\\k<element>[>])",
    Pattern.DOTALL | Pattern.CASE_INSENSITIVE);

  /**
   * The opening and closing tags are kept as captured, so only the element content is replaced.
   */
  private static final String SIGNATURE_REPLACEMENT = "${open}[redacted]${close}";

  private final ISAMLConfiguration m_samlConfiguration;

  @Autowired
  public SAMLMessageLogger(ISAMLConfiguration samlConfiguration) {
    m_samlConfiguration = samlConfiguration;
  }

  public void log(String fullSAMLMessage) {
    if (m_samlConfiguration.shouldRedactSAMLMessageSignatures()) {
      // Pattern.matcher rejects null input, so a null message throws here; the unredacted branch
      // does not throw.
      LOGGER.debug(SIGNATURE_PATTERN.matcher(fullSAMLMessage).replaceAll(SIGNATURE_REPLACEMENT));
    } else {
      LOGGER.debug(fullSAMLMessage);
    }
  }
}
