/*
 * A Tomcat valve that lets a request through only when its remote address is loopback, link-local
 * or in an address set looked up from JNDI. Allowed requests go on to the next valve, and all
 * others get a 403. The set is fetched on first use, under a name that can be configured, and kept
 * in a field once it is non-null. A failed lookup is logged and rethrown as an unchecked
 * exception.
 */
package com.elverel.tomcat.lib.valve;

import com.google.common.base.Joiner;
import com.google.common.net.InetAddresses;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Set;
import java.util.stream.Collectors;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;

import org.apache.catalina.connector.Request;
import org.apache.catalina.connector.Response;
import org.apache.catalina.valves.ValveBase;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DynamicWhiteListValve extends ValveBase {

  private static final Log LOGGER = LogFactory.getLog(DynamicWhiteListValve.class);

  public static final String DEFAULT_WHITELIST_ENV_NAME = "jndi.whitelist.name";

  /**
   * This is the name passed to the lookup. Changing it after the set has been stored has no
   * effect.
   */
  String m_whitelistJndiName = DEFAULT_WHITELIST_ENV_NAME;

  /**
   * This stays null until a lookup returns a set. A null result leaves it null, so the next call
   * looks it up again.
   */
  Set<InetAddress> m_inetAddressSet;

  public void setWhitelistJndiName(String name)
  {
    m_whitelistJndiName = name;
  }

  protected Set<InetAddress> getWhitelistIPSet()
  {
    if (m_inetAddressSet == null)
    {
      try {
        Context initCtx = new InitialContext();
        // The whitelist name is resolved relative to the "java:" context, not the root context.
        Context envCtx = (Context) initCtx.lookup("java:");
        m_inetAddressSet = (Set<InetAddress>) envCtx.lookup(m_whitelistJndiName);
      } catch (NamingException e) {
        //fail fast!
        LOGGER.error("Could not get m_inetAddressHolder from JNDI context", e);
        throw new TableauRuntimeException(new ServerStatusInfo(new TableauErrorCode(877399638), TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN), e);
      }
    }

    return m_inetAddressSet;
  }

  public void invoke(Request request, Response response) throws IOException, ServletException {
    // Guava parses the address as an IP literal without a DNS query, and it throws
    // IllegalArgumentException if the string is not one.
    InetAddress sourceInetAddress = InetAddresses.forString(request.getRemoteAddr());

    if (LOGGER.isTraceEnabled()) {
      // This builds the list string, which forces the JNDI lookup at this point whenever trace
      // logging is on.
      LOGGER.trace("DynamicWhiteListValve.invoke() ; sourceInetAddress : " + sourceInetAddress + "; whitelist: " + ipAddressesAsString());
    }

    // Allow loopback connections and link local connections
    boolean allow =
        sourceInetAddress.isLoopbackAddress() ||
            sourceInetAddress.isLinkLocalAddress() ||
            isSourceWhitelisted(sourceInetAddress);

    if (allow) {
      getNext().invoke(request, response);
    } else {
      LOGGER.warn("Connection request from non-whitelisted source " + sourceInetAddress);

      // Send a 403 response
      response.sendError(HttpServletResponse.SC_FORBIDDEN);
    }
  }

  protected boolean isSourceWhitelisted(InetAddress source) {

    Set<InetAddress> whitelistIPHolder = getWhitelistIPSet();
    // With a null set, only loopback and link-local sources are allowed.
    return whitelistIPHolder != null && whitelistIPHolder.contains(source);
  }

  protected String ipAddressesAsString()
  {
    Set<String> stringSet = getWhitelistIPSet().stream().
        map(inetAddress -> inetAddress.toString()).
        collect(Collectors.toSet());
    return Joiner.on(',').join(stringSet);
  }

}
