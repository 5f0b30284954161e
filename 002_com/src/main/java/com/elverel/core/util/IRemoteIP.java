package com.elverel.core.util;

import com.elverel.domain.user.auth.RemoteIPChain;

import java.net.UnknownHostException;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * Determines, using the configured IP whitelist, if the
 * origin of a HttpServletRequest is a Tableau Worker.
 */
public interface IRemoteIP {

    /**
     * Utility method which will return the comma-separated string of the
     * worker hosts (if there are no worker hosts, return an empty string).
     * 
     * @return
     */
	public String getWorkerHostsString();

	/**
	 * Does this request come from an IP specifically allowed for information leakage.
	 * This is used by the systeminfo endpoint.
	 * @return True if the request originated from an allowed IP address.
	 */
	public boolean requestIsFromSysteminfoAllowedIP(HttpServletRequest request) throws UnknownHostException;
	
	/**
	 * Primary driver that calls the requestIsFromWorker step. Gets the remoteIP
	 * and calls requestIsFromWorker.
	 * 
	 * @return True if the request originated on a Worker host.
	 */
	public boolean requestIsFromWorker(HttpServletRequest request)
			throws Exception;

	public boolean requestIsFromWorker(String remoteAddr, String xforwarded) throws Exception;

	/**
	 * Attempts to determine if the request came from a Worker host or not. The
	 * algorithm resolves the given address and compares each resulting IP
	 * Address with the known set of Worker hosts. A link local address is also
	 * considered to be a Worker host.
	 * 
	 * @return True if the request originated on a Worker host.
	 */
	public boolean requestIsFromWorker(String remoteIp);

	/**
	 * Get the first untrusted gateway address from the x-forwarded-for header.
	 * If the request does not come from a trusted gateway, then just use the
	 * direct remoteIP
	 * 
	 * @param request
	 * @return
	 */
	public String getRemoteIp(HttpServletRequest request);

	/**
	 * Get the first untrusted gateway address from the x-forwarded-for header.
	 * If the request does not come from a trusted gateway, then just use the
	 * direct remoteIP
	 *
	 * @param remoteAddr remote address for http request as obtained from
	 *                   request.getRemoteAddr()
	 * @param xforwarded x-forwarded-for header as obtained from
	 *                   request.getHeader()
	 * @return
	 */
	public String getRemoteIp(String remoteAddr, String xforwarded);
	
    /**
     * <p>
     * Returns the host (and port) that the client used as the destination in their connection. This is determined in the following
     * way.
     * </p>
     * <ol>
     * <li>
     * remoteAddr - the remote address that connected to the server</li>
     * <li>
     * If remoteAddress is within the trusted host set or is a linklocal address and an x-forwarded-host header is present in the
     * request, the x-forwarded headers are inspected.</li>
     * <li>
     * We walk backwards by value on both the list of x-forwarded-for and the corresponding list
     * of x-forwarded-host until we find a value in x-forwarded-for that does not match a trusted-host</li>
     * <li>
     * The last matching value in the x-forwarded-host list is returned
     * </li>
     * <li>
     * Otherwise the value returned by getHostAndPortSecure() is returned</li>
     * </ol>
     * <p>
     * getHostAndPortSecure() returns a value based on the following, in order
     * </p>
     * <ol>
     * <li>
     * HTTP_HOST value in the request header.</li>
     * <li>
     * SERVER_HOST value in the request header.</li>
     * <li>
     * SERVER_ADDR + SERVER_PORT values in the request header.</li>
     * <li>
     * Values from the config file</li>
     * </ol>
     * 
     * @param request
     *            The incoming request
     * @return The hostname:port or ip-address:port the client used for the connection
     */
	public String getHostAndPort(HttpServletRequest request);

    /**
     * <p>
     * Returns the host (and port) that the client used as the destination in their connection. This value is inspected in the
     * following order.
     * </p>
     * <ol>
     * <li>
     * HTTP_HOST</li>
     * <li>
     * SERVER_HOST</li>
     * <li>
     * SERVER_ADDR and SERVER_PORT concatenated</li>
     * </ol>
     * <p>
     * If none of these headers exist, it falls back to inspecting the
     * gateway's public host and port in the config file.
     * </p>
     * 
     * @param request
     *            The incoming request
     * @return The hostname:port or ip-address:port the client used for the
     *         connection
     */
	public String getHostAndPortSecure(HttpServletRequest request);

    /**
     * Helper to wrap getHostAndPort, just prepends the HTTP scheme (http or
     * https based on the first hop from the client)
     * 
     * @see com.elverel.core.util.RemoteIP#getHostAndPort
     */
	public String getServerUrl(HttpServletRequest request);

    /**
     * Accumulate the complete list of gateway urls the Tableau service
     * believes to be valid.
     */
	public List<String> getAllInternalGatewayURLs();

    /**
     * Utilizes the the HTTP_X_FORWARDED_PROTO header and the configuration file to determine if we need to redirect to HTTPS or not.
     * 
     * @return true if the request was determined to need SSL
     */
	public boolean determineSSL(HttpServletRequest request);

    /**
     * Create a RemoteIPChain object that captures the REMOTE_ADDR, the chain of X-FORWARDED-FORs (if there is one), and the serverURL.
     * 
     * @param request
     *            the HTTPServleRequest being processed in the calling method
     * @return a RemoteIPChain object encapsulating all the IP address information
     */
	public RemoteIPChain createRemoteIPChain(HttpServletRequest request);

}
