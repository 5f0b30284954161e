package com.elverel.core.util;

import com.google.common.base.Joiner;
import com.google.common.base.Splitter;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.vallalor.core.config.IAppConfig;
import com.elverel.domain.user.auth.RemoteIPChain;
import com.elverel.utils.net.IpAddressUtils;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.PostConstruct;
import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class utilizes the IP whitelist in config file to determine if the origin of a HttpServletRequest is a Tableau Worker.
 */
public class AbstractRemoteIP implements IRemoteIP {

	static Logger s_logger = LoggerFactory.getLogger(RemoteIP.class);

	// SSL Configuration parameters
	static final String CONFIG_PARAMETER_SSL_ENABLED = "ssl.enabled";
	static final String CONFIG_PARAMETER_SSL_REDIRECT = "ssl.redirect";

	static final Pattern IP_LINK_LOCAL_PATTERN= Pattern.compile("(^fe80:([:0-9a-fA-F]{0,4}))|(^192)\\.(168)(\\.([2][0-5][0-5]|[1][0-9][0-9]|[1-9][0-9]|[0-9])){2}");


	final IAppConfig m_app;
	final AtomicReference<Set<String>> m_trustedHostNamesSet = new AtomicReference<Set<String>>(
			new HashSet<String>());
	final AtomicReference<Set<InetAddress>> m_trustedHostsSet = new AtomicReference<Set<InetAddress>>(
			new HashSet<InetAddress>());
	final AtomicReference<Set<InetAddress>> m_trustedGatewaysSet = new AtomicReference<Set<InetAddress>>(
			new HashSet<InetAddress>());

	// Set of IP Addresses of valid Worker hosts
	final AtomicReference<Set<InetAddress>> m_workerHostsSet = new AtomicReference<Set<InetAddress>>(
			new HashSet<InetAddress>());

	final AtomicReference<String> m_internalGatewayURL = new AtomicReference<String>();

	final AtomicReference<List<String>> m_allInternalGatewayURLs = new AtomicReference<List<String>>(
			new ArrayList<String>());

	public AbstractRemoteIP(IAppConfig app) {
		m_app = app;
	}

	/**
	 * Fills the worker hosts from the configuration's worker.hosts list (host names or addresses);
	 * a host that does not resolve is left out.
	 */
	@PostConstruct
	public void loadWorkerHosts() {
		Set<InetAddress> workerHosts = new HashSet<InetAddress>();
		for (String host : stringToHostStringList(Strings.nullToEmpty(m_app.getString("worker.hosts")))) {
			try {
				workerHosts.addAll(Arrays.asList(InetAddress.getAllByName(host)));
			} catch (UnknownHostException e) {
				s_logger.warn("Worker host " + host + " does not resolve");
			}
		}
		m_workerHostsSet.set(workerHosts);
	}

	@Override
	public String getWorkerHostsString()
	{
		Set<InetAddress> workerHostsSet = m_workerHostsSet.get();

		if (workerHostsSet.isEmpty())
			return "";

		return COMMA_JOINER.join(workerHostsSet);
	}
	
	@Override
	public boolean requestIsFromSysteminfoAllowedIP(HttpServletRequest request) throws UnknownHostException {
	    String allowedIPList = m_app.getString("wgserver.systeminfo.allow_referrer_ips");
	    if (!Strings.isNullOrEmpty(allowedIPList)) {
	        String remoteIP = getRemoteIpTrustingLinkLocal(request);
	        for (String allowedIP : stringToHostStringList(allowedIPList)) {
	            if(remoteIP.equalsIgnoreCase(allowedIP)) {
	                return true;
	            }
	        }
	    }
	    return false;
	}

	/**
	 * Primary driver that calls the requestIsFromWorker step. Gets the remoteIP and calls requestIsFromWorker.
	 * 
	 * @return True if the request originated on a Worker host.
	 */
	@Override
	public boolean requestIsFromWorker(HttpServletRequest request) throws Exception {
		String requestIP = getRemoteIpTrustingLinkLocal(request);
		return requestIsFromWorker(requestIP);
	}

	@Override
	public boolean requestIsFromWorker(String remoteAddr, String xforwarded) throws Exception {
		String requestIP = getRemoteIpTrustingLinkLocal(remoteAddr, xforwarded);
		return requestIsFromWorker(requestIP);
	}

	/**
	 * Attempts to determine if the request came from a Worker host or not. The algorithm resolves the given address and compares
	 * each resulting IP Address with the known set of Worker hosts. A link local address is also considered to be a Worker host.
	 * 
	 * @return True if the request originated on a Worker host.
	 */
	@Override
	public boolean requestIsFromWorker(String remoteIp){

		Set<InetAddress> workerHostsSet = m_workerHostsSet.get();

		InetAddress[] requestAddresses;
		try {
			requestAddresses = InetAddress.getAllByName(remoteIp);
			if (s_logger.isDebugEnabled()) {
				StringBuilder workerHostSetSb = new StringBuilder();
				for (InetAddress i : workerHostsSet) {
					workerHostSetSb.append(i.toString()).append(", ");

				}
				s_logger.debug("workerhostSet is : " + workerHostSetSb.toString());
			}

			for (InetAddress requestAddress : requestAddresses) {
				if (workerHostsSet.contains(requestAddress)) {
					s_logger.debug("Requested IP Address " + requestAddress + " was found in workerHostSet");
					return true;
				} else if(requestAddress.isLinkLocalAddress()) {
				    s_logger.debug("Requested IP Address " + requestAddress + " was link local address");
				    return true;
				}
			}
			s_logger.debug("Requested IP Address was not from a worker");
			return false;
		} catch (UnknownHostException e) {
			// The address could not be resolved, so it cannot be a Worker host.
			s_logger.debug("InetAddress.getAllByName(" + remoteIp + ") could not return any InetAddress");
		}

		return false;
	}

	/**
	 * Get the first untrusted gateway address from the x-forwarded-for header.
	 * If the request does not come from a trusted gateway, then just use the
	 * direct remoteIP
	 * 
	 * @param request
	 * @return
	 */
	@Override
	public String getRemoteIp(HttpServletRequest request) {
		String remoteAddr = request.getRemoteAddr();
		String xforwarded = request.getHeader( "x-forwarded-for" );
		return getRemoteIp(remoteAddr, xforwarded);
	}

	@Override
	public String getRemoteIp(String remoteAddr, String xforwarded) {

		Set<InetAddress> trustedGatewaysSet = m_trustedGatewaysSet.get();
		if ( xforwarded != null && addressStringIsInHashSet( remoteAddr, trustedGatewaysSet ) )
			{
			List<String> list = getTrimmedList( xforwarded );

			// This goes *backwards* in order to find the first non-trusted
			// gateway request that is in the list
			// The list should be ordered first in the sequence that
			// the request passes through the listed gateways.
			for ( int curIdx = list.size() - 1; curIdx > 0; curIdx-- )
				{
				String current = list.get( curIdx );
				if ( !addressStringIsInHashSet( current, trustedGatewaysSet ) )
					return current;
				}
			return list.isEmpty() ? remoteAddr : list.get( 0 );
			}
		
		return remoteAddr;
	}

	/**
	 * Get the first untrusted gateway address from the x-forwarded-for header.
	 * If the request does not come from a trusted gateway, then just use the
	 * direct remoteIP
	 * 
	 * The Logic for determining this is:
	 * 
	 * All remote IPs from remoteAddr -> x-forwarded-for are walked. The farthest
	 * remote IP that is not a trusted Gateway and is not a Link-local address is
	 * used as the result
	 * 
	 * @param request
	 * @return
	 * @throws UnknownHostException 
	 */
	String getRemoteIpTrustingLinkLocal(HttpServletRequest request) throws UnknownHostException {
		String remoteAddr = request.getRemoteAddr();
		String xforwarded = request.getHeader( "x-forwarded-for" );
		return getRemoteIpTrustingLinkLocal(remoteAddr, xforwarded);
	}
	
	String getRemoteIpTrustingLinkLocal(String remoteAddr, String xforwarded) throws UnknownHostException {
		Set<InetAddress> trustedGatewaysSet = m_trustedGatewaysSet.get();
		
		// if there is no x-forwarded-for header, return immediately
		if (xforwarded == null || xforwarded.trim().isEmpty()) {
			s_logger.debug("No x-forwarded-for found, returning remoteAddr for the request " + remoteAddr);
			return remoteAddr;
		}
		
		if (!addressStringIsInHashSet(remoteAddr, trustedGatewaysSet)) {
			s_logger.debug("Remote address " + remoteAddr + " was not in trusted gatewayset " + trustedGatewaysSet);
			if (!InetAddress.getByName(remoteAddr).isLinkLocalAddress()) {
				s_logger.debug("Non link local address found, returning" + remoteAddr);
				return remoteAddr;
			}
		}
		
		List<String> list = getTrimmedList(xforwarded);
		if (list.isEmpty()) {
			s_logger.debug("Empty x-forwarded-for list, returning remoteAddr for the request " + remoteAddr);
			return remoteAddr;
		}
		
		// walk all remote addresses backwards until we find one that is neither link local nor a trusted gateway
		for ( int curIdx = list.size() - 1; curIdx > 0; curIdx-- )
			{
			String current = list.get( curIdx );
			if ( !InetAddress.getByName(current).isLinkLocalAddress() && !addressStringIsInHashSet( current, trustedGatewaysSet ))
			{
				s_logger.debug("Non gateway remote address " + current + " was found in x-forwarded list " + list);
				return current;
			}
			}
		s_logger.debug("Returning first remote address " + list.get( 0 ) + " from x-forwarded list " + list);
		
		return list.get( 0 );
		}

	/**
	 * @see com.elverel.core.util.IRemoteIP#getHostAndPort(javax.servlet.http.HttpServletRequest)
	 */
    @Override
	public String getHostAndPort(HttpServletRequest request)
	{
		String remoteAddr = request.getRemoteAddr();
		String xForwardedFor = request.getHeader("x-forwarded-for");
		List<String> xForwardedForList = getTrimmedList("");
		String xForwardedHost = request.getHeader("x-forwarded-host");
		List<String> xForwardedHostList = getTrimmedList("");

		// take snapshots of the sets so the whole method uses the same ones.
		Set<InetAddress> trustedHostsSet = m_trustedHostsSet.get();
		Set<String> trustedHostNamesSet = m_trustedHostNamesSet.get();
		
		if (s_logger.isDebugEnabled())
		{
			s_logger.debug("remoteAddr:{}, remoteHost:{}, x-forwarded-host:{}, HTTP_HOST:{}, SERVER_HOST:{}, SERVER_ADDR:{}, SERVER_PORT:{}",
					remoteAddr,
					request.getRemoteHost(),
					xForwardedHost,
					request.getHeader("HTTP_HOST"),
					request.getHeader("SERVER_HOST"),
					request.getHeader("SERVER_ADDR"),
					request.getHeader("SERVER_PORT"));			
			s_logger.debug("trusted host set: " + trustedHostsSet);
			s_logger.debug("trusted hostname set: " + trustedHostNamesSet);
		}

		//try to determine external url using x-forwarded-host,
		//otherwise fallback to default getHostAndPortSecure
		if(xForwardedFor != null)
		{
			s_logger.debug("x-forwarded-for: " + xForwardedFor);
			xForwardedForList = getTrimmedList(xForwardedFor);
		}
		if(xForwardedHost != null)
		{
			s_logger.debug("x-forwarded-host: " + xForwardedHost);
			xForwardedHostList = getTrimmedList(xForwardedHost);
		}

		if (remoteAddr != null && (addressStringIsInHashSet(remoteAddr, trustedHostsSet) || isLinkLocalAddress( remoteAddr )) && xForwardedHostList.size() != 0) {
			String hostAndPort = xForwardedHostList.get(xForwardedHostList.size()-1);
			int hostIdx = xForwardedHostList.size()-2;
			int forIdx = xForwardedForList.size()-1;

			// check each of the x-forwarded-for hosts if they are
			// trusted hosts, and take the LAST x-forwarded-host that matches
			// A match tells us that the session is going through the gateway, and
			// that the user is on the host that starts with where x-forwarded-for starts
			while (forIdx >= 0 && addressStringIsInHashSet(xForwardedForList.get(forIdx), trustedHostsSet) &&
					hostIdx >= 0 && isTrustedHost(xForwardedHostList.get(hostIdx))) {
				hostAndPort = xForwardedHostList.get(hostIdx--);
				forIdx--;
			}
			s_logger.debug("returned hostAndPort: " + hostAndPort);
			return hostAndPort;
		}

		return getHostAndPortSecure(request);
	}
	
	/**
	 * This variant of getHostAndPort ignores the x-forwarded headers and only uses the host headers
	 * of the request, falling back to the configured public host and port.*/
	@Override
	public String getHostAndPortSecure(HttpServletRequest request)
	{
		String httpHostHeader = request.getHeader("HTTP_HOST");
		if (httpHostHeader != null) {
			// should contain the hostname and port
			s_logger.debug("HTTP_HOST: " + httpHostHeader);
			return httpHostHeader;
		} else {
			String serverHostHeader = request.getHeader("SERVER_HOST");
			if (serverHostHeader != null) {
				s_logger.debug("SERVER_HOST: " + serverHostHeader);
				return serverHostHeader;
			} else {
				String serverAddr = request.getHeader("SERVER_ADDR");
				if (serverAddr != null) {
					String hostAndPort = String.format("%s:%s", serverAddr, request.getHeader("SERVER_PORT"));
					s_logger.debug("SERVER_ADDR and SERVER_PORT: " + hostAndPort);
					return hostAndPort;
				} else {
					return String.format("%s:%s", this.m_app.getString("gateway.public.host"), this.m_app.getString("gateway.public.port"));
				}
			}
		}
	}

	/**
	 * Determines if the given IP or hostname is invalid or trusted
	 *
	 * @param input
	 * @return
	 */
	private boolean isTrustedHost(String input) {
		Set<String> trustedHostNamesSet = m_trustedHostNamesSet.get();
		String host = IpAddressUtils.getHostFromHostAndPort(input).toLowerCase();
		if (trustedHostNamesSet.contains(host)) {
			s_logger.debug("Host " + host + " is part of trusted host set " + trustedHostNamesSet);
			return true;
		} else {
			s_logger.debug(String.format("Remote Ip %s is not in list of trusted hosts %s" , input , trustedHostNamesSet));
			return isResolvedToTrustedHost(host);
		}
	}

	// If the ip is trusted but the host wasn't put in the set of hosts then add that host
	boolean isResolvedToTrustedHost(String hostNameString) {
		// does this host name resolve to a trusted IP address?
		Set<InetAddress> trustedHostsSet = m_trustedHostsSet.get();
		if (addressStringIsInHashSet(hostNameString, trustedHostsSet)) {
			Set<String> trustedHostNamesSet = m_trustedHostNamesSet.get();
			trustedHostNamesSet.add(hostNameString);
			return true;
		}

		return false;
	}

	/**
	 * Check that an IP Address String exists in a HashSet of InetAddresses; used for checking if the gateway of incoming request resolves to a
	 * valid gateway or internal address.
	 *
	 * @param addressString
	 * @param hs
	 * @return
	 */
	static boolean addressStringIsInHashSet(String addressString, Set<InetAddress> hs) {
		if ((addressString != null) && (hs != null) && (!hs.isEmpty())) {
			// only bother to process this if the hashset has something in it
			try {
				InetAddress addressStringAsInetAddress = InetAddress.getByName(addressString);
				return hs.contains(addressStringAsInetAddress);
			} catch (UnknownHostException e) {
				s_logger.debug("InetAddress.getByName(" + addressString + ") could not return an InetAddress");
			}
		}
		return false;
	}


	/*
	 * @see com.elverel.core.util.IRemoteIP#getServerUrl(javax.servlet.http.HttpServletRequest)
	 */
	@Override
	public String getServerUrl(HttpServletRequest request) {
		String xForwardProto = getForwardedProtoHeader(request);
		String scheme = xForwardProto == null ? request.getScheme() : xForwardProto;

		return scheme + "://" + getHostAndPort(request);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.elverel.core.util.IRemoteIP#getAllInternalGatewayURLs()
	 */
	@Override
	public List<String> getAllInternalGatewayURLs() {
		return this.m_allInternalGatewayURLs.get();
	}

  /**
   * Utilizes the the HTTP_X_FORWARDED_PROTO header and the configuration file to determine if we need to redirect to HTTPS or not.
   *
   * @return true if the request was determined to need SSL
   */
  @Override
  public boolean determineSSL(HttpServletRequest request) {
    boolean isSsl = false;
    String scheme = request.getScheme();
    String xForwardProto = getForwardedProtoHeader(request);
    String httpsHeader = request.getHeader("HTTPS");
    if ("https".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(xForwardProto) || "on".equalsIgnoreCase(httpsHeader)) {
      isSsl = true;
    }
    else {
      isSsl = this.m_app.getBool(CONFIG_PARAMETER_SSL_ENABLED) && this.m_app.getBool(CONFIG_PARAMETER_SSL_REDIRECT);
    }

    return isSsl;
  }

	@Override
	public RemoteIPChain createRemoteIPChain( HttpServletRequest request )
	{
		return new RemoteIPChain( getRemoteIp( request ) ,
				getTrimmedList( Strings.nullToEmpty( request.getHeader( "x-forwarded-for" ) ) ) ,
				getServerUrl( request ) );
	}
	
	static String getForwardedProtoHeader( HttpServletRequest request ) {
		String header = request.getHeader( "HTTP_X_FORWARDED_PROTO" );
		if ( header != null )
		{
			RemoteIP.s_logger.debug( "Found header " + header + " in HTTP_X_FORWARDED_PROTO" );
			return header;
		}
		
		header = request.getHeader( "X_FORWARDED_PROTO" );
		if ( header != null )
		{
			RemoteIP.s_logger.debug( "Found header " + header + " in X_FORWARDED_PROTO" );
			return header;
		}
		
		header = request.getHeader( "X-FORWARDED-PROTO" );
		RemoteIP.s_logger.debug( "Found header " + header + " in X-FORWARDED-PROTO" );
		
		return header;
	}
	
	private boolean isLinkLocalAddress( String remoteAddr ) {
		Matcher matcher = AbstractRemoteIP.IP_LINK_LOCAL_PATTERN.matcher( remoteAddr );
		if ( matcher.lookingAt() )
			return true;
		return false;
	}

    static private final Splitter COMMA_SPLITTER = Splitter.on(",").omitEmptyStrings().trimResults();
    static private final Joiner  COMMA_JOINER = Joiner.on(",").skipNulls();

    static private List<String> getTrimmedList(String input) {
        return Lists.newArrayList(COMMA_SPLITTER.split(input));
    }

    List<String> stringToHostStringList(String input) {
        ArrayList<String> accumulator = new ArrayList<String>();
        if (Strings.isNullOrEmpty(input))
            return accumulator;
        List<String> stringList = getTrimmedList(input);
        for (String addressString : stringList) {
            accumulator.add(IpAddressUtils.getHostFromHostAndPort(addressString));
        }

        return accumulator;
    }
}
