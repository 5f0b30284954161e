package com.elverel.domain.online.services;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;
import com.elverel.domain.exceptions.AuthenticationException;
import com.elverel.domain.online.exceptions.ZeusException;
import com.elverel.domain.online.notifications.ResourceChangeNotification;
import com.elverel.domain.online.user.ICreationContext;
import com.elverel.domain.online.user.IFindOrCreateResult;
import com.elverel.sitesaml.webutils.client.RestTemplateFactory;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.impl.client.HttpClients;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.ClientHttpRequestFactory;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * This client is used to connect with the SaaS Fulfillment backend, Zeus
 */
public class SaaSFulfillmentClient
{
	/**
	 * Each ErrorCode carries one of these levels, so that input problems reported by Zeus can be
	 * logged more quietly than system errors. See log().
	 */
	private enum LogLevel
	{
		LEVEL_TRACE, LEVEL_DEBUG, LEVEL_INFO, LEVEL_WARN, LEVEL_ERROR, LEVEL_FATAL
	};

	// Possible error codes returned by Zeus
	private enum ErrorCode
	{
		/**
		 * Each code pairs the code string Zeus sends with the status returned to callers and the
		 * level its failure is logged at. Any code not listed here is treated as SYSTEM_ERROR.
		 */
		SYSTEM_ERROR("000", IFindOrCreateResult.Status.UNKNOWN, LogLevel.LEVEL_ERROR)
		,

		// input data errors
		INPUT_DATA_ERROR("111", IFindOrCreateResult.Status.UNKNOWN, LogLevel.LEVEL_ERROR)
		,
		SITE_ID("112", IFindOrCreateResult.Status.UNKNOWN, LogLevel.LEVEL_INFO)
		,
		SITE_NAME("113", IFindOrCreateResult.Status.UNKNOWN, LogLevel.LEVEL_INFO)
		,
		SITE_LOGIN_URL("114", IFindOrCreateResult.Status.UNKNOWN, LogLevel.LEVEL_INFO)
		,
		INVITEE_EMAIL("115", IFindOrCreateResult.Status.INVALID_USER_NAME, LogLevel.LEVEL_INFO)
		,
		INVITER_EMAIL("116", IFindOrCreateResult.Status.UNKNOWN, LogLevel.LEVEL_INFO)
		,
		INVITER_NAME("117", IFindOrCreateResult.Status.UNKNOWN, LogLevel.LEVEL_INFO)
		,

		// may be an email or something incorrectly formatted
		INVITER_NAME_INVALID("InvalidName", IFindOrCreateResult.Status.INVALID_INVITER_NAME, LogLevel.LEVEL_INFO)
		,

		// model errors
		MODEL_ERROR("ModelError", IFindOrCreateResult.Status.UNKNOWN, LogLevel.LEVEL_ERROR)
		;
		/**
		 * This is the key in s_errorsByCode. It must be unique across constants, or a later
		 * constant replaces an earlier one in the lookup.
		 */
		private final String m_code;
		private final IFindOrCreateResult.Status m_status;
		private final LogLevel m_logLevel;

		private ErrorCode(String code, IFindOrCreateResult.Status status, LogLevel logLevel)
		{
			m_code = code;
			m_status = status;
			m_logLevel = logLevel;
		}
	}

	/**
	 * The lookbehind matches only the value after "password=", up to the next '&', in any letter
	 * case. For "user=a&Password=x1&b=2" it matches "x1". It is handed to the request logging set
	 * up in configureRestTemplate.
	 */
	private final static Pattern PASSWORD_PATTERN = Pattern.compile("(?<=password=)[^&]*", Pattern.CASE_INSENSITIVE);

	// default values for the timeouts
	private final static int DEFAULT_CONNECTION_REQUEST_TIMEOUT_MS = 2000;
	/**
	 * These defaults are used only when the constructor's connectTimeout is zero or negative.
	 */
	private final static int DEFAULT_CONNECT_TIMEOUT_MS = 2000;
	/**
	 * Unlike the two timeouts above, this one cannot be set through the constructor.
	 */
	private final static int SOCKET_TIMEOUT_MS = 10000; // used for any calls to Zeus and time waited between each packet

	public static class InviteSiteUserResult
	{
		private final IFindOrCreateResult.Status m_status;
		private final String m_userId;
		private final String m_errorMessage;

		public InviteSiteUserResult(IFindOrCreateResult.Status status, String userId, String errorMessage)
		{
			m_status = status;
			m_userId = userId;
			m_errorMessage = errorMessage;
		}

		public IFindOrCreateResult.Status getStatus()
		{
			return m_status;
		}

		public String getUserId()
		{
			return m_userId;
		}

		public String getErrorMessage()
		{
			return m_errorMessage;
		}
	}

	/**
	 * Parses an error that has been serialized into JSON in the following format:
	 * <p/>
	 * <pre>
	 * {"code":"ERROR_CODE","message":"some message text"}
	 * </pre>
	 */
	@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
	@JsonIgnoreProperties(ignoreUnknown = true)
	static class ErrorFromZeus
	{
		@JsonProperty("code")
		String m_code;

		@JsonProperty("message")
		String m_message;

		@Override
		public String toString()
		{
			return String.format("{code=%s, message=%s}", m_code, m_message);
		}
	}

	/**
	 * Represents a result the inviteSiteUser endpoint in Zeus, which returns JSON in the following form:
	 * <p/>
	 * <pre>
	 * {"errors":[
	 * 	{"code":"000","message":"Internal server error"}],
	 * "record": {
	 * 		"userUid":"user UID", 
	 * 		"userStatus":"PENDING|SUCCEEDED",
	 * 		"userCreated":true|false
	 * },
	 * "result":true|false
	 * }
	 * </pre>
	 */
	@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
	@JsonIgnoreProperties(ignoreUnknown = true)
	static class InviteSiteUserResultFromZeus
	{
		static class Record
		{
			@JsonProperty("userUid")
			String m_userUid;

			@JsonProperty("userStatus")
			String m_userStatus;

			@JsonProperty("userCreated")
			Boolean m_userCreated;

			@Override
			public String toString()
			{
				return String.format("{userUid=%s, userStatus=%s, userCreated=%s}", m_userUid, m_userStatus, m_userCreated);
			}
		}

		@JsonProperty("record")
		Record m_record;

		@JsonProperty("errors")
		List<ErrorFromZeus> m_errors;

		@JsonProperty("result")
		Boolean m_result;

		@Override
		public String toString()
		{
			return String.format("{record=%s, errors=%s, result=%s}", m_record, m_errors, m_result);
		}
	}

	/**
	 * Represents a result the onDemandSamples endpoint in Zeus, which returns JSON in the following form:
	 * <p/>
	 * <pre>
	 * {
	 * 	"result": true|false
	 * 	"errors": [
	 * 		{ "message":"Some string", "code":"String|Number" }
	 * 		],
	 * 	"record": { ... }
	 * }
	 * </pre>
	 */
	@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
	@JsonIgnoreProperties(ignoreUnknown = true)
	static class OnDemandSamplesResult
	{
		@JsonProperty("result")
		boolean m_result;

		@JsonProperty("errors")
		List<ErrorFromZeus> m_errors;

		@JsonProperty("record")
		Map<String, Integer> m_record;

		@Override
		public String toString()
		{
			return String.format("{result=%s, errors=%s}", m_result, m_errors);
		}
	}

	@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
	@JsonIgnoreProperties(ignoreUnknown = true)
	static class OnDemandSamplesRequest
	{
		@JsonProperty("serverInstanceId")
		String m_serverInstanceId;

		@JsonProperty("serverSiteId")
		String m_serverSiteId;

		@JsonProperty("serverSiteUserId")
		String m_serverSiteUserId;

		@JsonProperty("sampleType")
		String m_sampleType;

		@Override
		public String toString()
		{
			return String.format(
				"{serverInstanceId=%s, serverSiteId=%s, serverSiteUserId=%s}",
				m_serverInstanceId,
				m_serverSiteId,
				m_serverSiteUserId);
		}
	}

	@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
	@JsonIgnoreProperties(ignoreUnknown = true)
	static class ResourceNotificationResultFromZeus
	{
		@JsonProperty("result")
		Boolean m_result;

		@JsonProperty("errors")
		List<ErrorFromZeus> m_errors;

		@Override
		public String toString()
		{
			return String.format("{errors=%s, result=%s}", m_errors, m_result);
		}

	}

	private static final String ZEUS_USERNAME_HEADER = "x-tableau-auth-username";
	private static final String ZEUS_PASSWORD_HEADER = "x-tableau-auth-password";

	// keys for url variable substitution
	public static final String SERVER_ID_KEY = "serverInstanceId";

	// underlying rest framework
	private final RestTemplate m_rest;

	/**
	 * getValue substitutes these when the inviter's email or display name is null, empty or
	 * whitespace only.
	 */
	private static final String UNKNOWN_EMAIL = "unknown@unknown.com";
	private static final String UNKNOWN_DISPLAY_NAME = "unknown";

	/**
	 * This map is static and shared by all instances. Every constructor call puts the same entries
	 * again, so its contents do not depend on how many clients exist.
	 */
	private static Map<String, ErrorCode> s_errorsByCode = Maps.newHashMap();
	private final Logger m_logger;
	private final URI m_baseUrl;
	private final String m_serviceUser;
	private final String m_servicePassword;
	private final String m_logicalServerInstanceId;

	/**
	 * @param baseUrl the scheme, authority, and optional path of the SaaS Fulfillment backend. This url should include "serverInstanceID" replacement value. For example:
	 *            http://172.16.1.2:8080/zeus/{serverInstanceId}
	 * @param serviceUser the user name to use when authenticating
	 * @param servicePassword the password to use when authenticating
	 * @param allowNonHttps allows baseUrl to not specify https
	 * @param logicalServerInstanceId the instance id unique to the server (group of site(s))
	 * @param connectTimeout the max amount of time to wait to establish the TCP connection (in milliseconds). If <= 0 a default timeout is used.
	 */
	public SaaSFulfillmentClient(String baseUrl, String serviceUser, String servicePassword, boolean allowNonHttps, String logicalServerInstanceId, int connectTimeout)
	{
		this(baseUrl, serviceUser, servicePassword, allowNonHttps, logicalServerInstanceId, connectTimeout, null);
	}

	/**
	 * A non-null restTemplate is used as is, and connectTimeout is then ignored. The timeouts,
	 * converters and password-masked logging are applied only to a template built here.
	 */
	public SaaSFulfillmentClient(
		String baseUrl, String serviceUser, String servicePassword, boolean allowNonHttps,
		String logicalServerInstanceId, int connectTimeout, RestTemplate restTemplate)
	{
		for (ErrorCode ec : ErrorCode.values())
		{
			s_errorsByCode.put(ec.m_code, ec);
		}
		m_logger = LoggerFactory.getLogger(this.getClass());

		Preconditions.checkArgument(StringUtils.isNotBlank(baseUrl), "baseUrl must be defined");
		// Only the scheme prefix is checked, case-insensitively. Parsing comes after this check,
		// so a non-https URL is rejected before any syntax error is reported.
		if (!allowNonHttps && !baseUrl.toLowerCase().startsWith("https:"))
		{
			String msg = String.format("the provided baseUrl (%s) is required to use https but does not", baseUrl);
			throw new IllegalArgumentException(msg);
		}

		try
		{
			m_baseUrl = new URI(UriComponentsBuilder.fromUriString(baseUrl)
				.buildAndExpand(Collections.singletonMap(SERVER_ID_KEY, logicalServerInstanceId))
				.toUriString());
		}
		catch (URISyntaxException e)
		{
			e.printStackTrace();
			String msg = String.format("the provided baseUrl (%s) could not be parsed properly", baseUrl);
			throw new IllegalArgumentException(msg, e);
		}

		m_serviceUser = serviceUser;
		m_servicePassword = servicePassword;
		m_logicalServerInstanceId = logicalServerInstanceId;

		m_rest = restTemplate == null ? configureRestTemplate(connectTimeout) : restTemplate;
	}

	/**
	 * This builds the default template: JSON and form converters, Apache HttpClient with the
	 * timeouts below, and masked logging. It needs m_logger, which the constructor sets before
	 * calling it.
	 */
	private RestTemplate configureRestTemplate(int connectTimeout)
	{
		// write dates as text rather than timestamps
		ObjectMapper objectMapper = new ObjectMapper().configure(
			SerializationFeature.WRITE_DATES_AS_TIMESTAMPS, false);
		// These replace the template's converters. The form converter writes the MultiValueMap
		// body of inviteSiteUser as form data. The Jackson converter writes the other request
		// bodies and reads all JSON responses.
		List<HttpMessageConverter<?>> messageConverters = new ArrayList<HttpMessageConverter<?>>();
		messageConverters.add(new FormHttpMessageConverter());
		messageConverters.add(new MappingJackson2HttpMessageConverter(objectMapper));
		// A positive connectTimeout sets both the wait for a pooled connection and the TCP connect
		// timeout. For example, 500 gives 500 ms for each, while 0 gives the 2000 ms defaults.
		RequestConfig requestConfig = RequestConfig.custom()
			.setConnectionRequestTimeout(connectTimeout > 0 ? connectTimeout : DEFAULT_CONNECTION_REQUEST_TIMEOUT_MS)
			.setConnectTimeout(connectTimeout > 0 ? connectTimeout : DEFAULT_CONNECT_TIMEOUT_MS)
			.setSocketTimeout(SOCKET_TIMEOUT_MS)
			.build();
		HttpClient httpClient = HttpClients.custom().setDefaultRequestConfig(requestConfig).build();
		ClientHttpRequestFactory requestFactory = new HttpComponentsClientHttpRequestFactory(httpClient);

		RestTemplate restTemplate = new RestTemplateFactory()
			.withLogging(m_logger, null, null, new Pattern[] { PASSWORD_PATTERN })
			.withRequestFactory(requestFactory)
			.build();
		// This is set after build() so that these converters replace whatever list the template
		// was built with.
		restTemplate.setMessageConverters(messageConverters);
		return restTemplate;
	}

	/**
	 * Finds or creates a record for this user in the SaaS Fulfillment backend. The backend performs several tasks -- create an account for this user if one doesn't exist for the provided email. Returns
	 * the result if the user was created successfully, found successfully or an error occurred that required an answer.
	 * 
	 * @return a result containing the status and userId to use in subsequent calls to the fulfillment backend. Use status.success() on the resul to determine success.
	 * @throws AuthenticationException if anything went wrong the caller should respond by invalidating the session (logging out the user)
	 */
	public InviteSiteUserResult inviteSiteUser(String email, ICreationContext context)
	{
		// A blank email or null context fails with IllegalArgumentException before any request is
		// made. context.getInviter() must also be non-null.
		Preconditions.checkArgument(!StringUtils.isBlank(email), "email is required");
		Preconditions.checkArgument(context != null, "context is required");

		// find the service in question
		URI uri = getUriForApi("inviteSiteUser");

		String inviterEmail = getValue(context.getInviter().getEmail(), UNKNOWN_EMAIL);
		String inviterName = getValue(context.getInviter().getDisplayName(), UNKNOWN_DISPLAY_NAME);

		MultiValueMap<String, String> paramsToPost = new LinkedMultiValueMap<String, String>();
		paramsToPost.add("inviteeEmail", email);
		paramsToPost.add("inviterEmail", inviterEmail);
		// an inviter name that looks like an email is not sent
		if (!inviterName.contains("@"))
		{
			paramsToPost.add("inviterName", inviterName);
		}

		paramsToPost.add("serverSiteId", context.getSiteId());
		paramsToPost.add("serverSiteName", context.getSiteName());
		paramsToPost.add("serverSiteLoginUrl", context.getSiteLoginUrl());
		paramsToPost.add(SERVER_ID_KEY, m_logicalServerInstanceId);

		// send to the fulfillment backend
		HttpEntity<MultiValueMap<String, String>> httpEntity = new HttpEntity<>(paramsToPost, getHttpHeaders());

		ResponseEntity<InviteSiteUserResultFromZeus> result;
		try
		{
			// Any RestTemplate failure becomes an AuthenticationException, which callers are
			// expected to answer by ending the session.
			result = m_rest.postForEntity(
				uri,
				httpEntity,
				InviteSiteUserResultFromZeus.class);
		}
		catch (RestClientException e)
		{
			String msg = String.format("problem communicating with SaaS Fulfillment service: %s", e.getMessage());
			throw new AuthenticationException(msg, e);
		}

		// Any status other than 200, including other 2xx codes, is treated as a failure, just like
		// a missing body.
		if (!HttpStatus.OK.equals(result.getStatusCode()) || !result.hasBody())
		{
			throw new AuthenticationException("unable to find or create user");
		}

		InviteSiteUserResultFromZeus node = result.getBody();
		// was it successful?
		if (node.m_result == null || !node.m_result.booleanValue())
		{
			// no? get the first error message
			String logString = "failed authentication of user " + email + ": " + node.m_errors;
			// Only the first error decides the returned status and message; the full list goes
			// only to the log. A response with result false and no errors maps to SYSTEM_ERROR
			// with an empty message.
			ErrorFromZeus firstError = (node.m_errors != null && !node.m_errors.isEmpty() ? node.m_errors.get(0)
				: null);
			String errorMessage = "";

			ErrorCode errorCode = ErrorCode.SYSTEM_ERROR;
			if (firstError != null)
			{
				errorMessage = firstError.m_message;
				// An unrecognised code falls back to SYSTEM_ERROR, which gives status UNKNOWN and
				// an error-level log.
				errorCode = s_errorsByCode.getOrDefault(firstError.m_code, ErrorCode.SYSTEM_ERROR);
			}

			// an INVITER_NAME error with a non-empty inviter name means the name itself was rejected
			if (errorCode == ErrorCode.INVITER_NAME && !inviterName.isEmpty())
			{
				// reported as INVALID_INVITER_NAME instead of a server error so the user is not logged out
				errorCode = ErrorCode.INVITER_NAME_INVALID;
			}

			// The log line contains the invitee email and every error Zeus returned.
			log(m_logger, errorCode.m_logLevel, logString);

			// Failures reported by Zeus are returned rather than thrown, with no user id.
			// Exceptions are kept for transport problems and malformed success responses.
			return new InviteSiteUserResult(errorCode.m_status, null, errorMessage);
		}

		// A successful result must carry a non-blank user uid, since callers look the user up by
		// it.
		if (node.m_record == null || StringUtils.isBlank(node.m_record.m_userUid))
		{
			throw new AuthenticationException("received blank record from fulfillment service: " + node);
		}

		// success -- is this a new user or found user?
		IFindOrCreateResult.Status status = (node.m_record.m_userCreated != null && node.m_record.m_userCreated)
			? IFindOrCreateResult.Status.CREATED
			: IFindOrCreateResult.Status.FOUND;
		// A missing userCreated flag is read as FOUND, not CREATED.
		return new InviteSiteUserResult(status, node.m_record.m_userUid, null);
	}

	/**
	 * Requests on-demand samples for the given service and user. Will return if the request was successful and an exception thrown otherwise so this call should be wrapped in a try-catch block.
	 * 
	 * @param serverSiteId the SaaS site ID
	 * @param serverSiteUserId the SaaS user ID
	 * @param sampleType the sample type
	 * @return the record map returned by Zeus
	 */
	public Map<String, Integer> requestOnDemandSamples(String serverSiteId, String serverSiteUserId, String sampleType)
	{
		// send up a request and audit log
		Preconditions.checkArgument(StringUtils.isNotBlank(serverSiteId), "serverSiteId is required");
		// Blank arguments fail with IllegalArgumentException before any request is sent.
		Preconditions.checkArgument(StringUtils.isNotBlank(serverSiteUserId), "serverSiteUserId is required");
		Preconditions.checkArgument(StringUtils.isNotBlank(sampleType), "sampleType is required");

		OnDemandSamplesRequest requestBody = new OnDemandSamplesRequest();
		requestBody.m_serverInstanceId = m_logicalServerInstanceId;
		requestBody.m_serverSiteId = serverSiteId;
		requestBody.m_serverSiteUserId = serverSiteUserId;
		requestBody.m_sampleType = sampleType;

		// initialize some default logging information that is safe to send out
		URI uri = getUriForApi("onDemandSamples");
		// Only ids go into this message, because it is logged and also carried in every
		// ZeusException thrown below.
		StringBuilder logMessage = new StringBuilder("Attempted to request on-demand samples for site ").append(
			serverSiteId).append(" on behalf of user ").append(serverSiteUserId);

		// get result from Zeus
		ResponseEntity<OnDemandSamplesResult> result;
		try
		{
			HttpEntity<OnDemandSamplesRequest> requestEntity = new HttpEntity<OnDemandSamplesRequest>(
				requestBody, getHttpHeaders());
			// Unlike inviteSiteUser, every failure here is logged at error level and then thrown
			// as ZeusException.
			result = m_rest.postForEntity(
				uri, requestEntity,
				OnDemandSamplesResult.class);
		}
		catch (RestClientException e)
		{
			logMessage.append(" but there was a problem communicating with Zeus: ").append(e.getMessage());
			m_logger.error(logMessage.toString(), e);
			throw new ZeusException(logMessage.toString(), e);
		}

		// if we've gotten this far, we've posted the request so start building our audit message
		logMessage.append(" (requestId=").append(result.getHeaders().getFirst("X-Tableau-Request-Id")).append(") ");

		// log non-200 status codes
		if (!HttpStatus.OK.equals(result.getStatusCode()))
		{
			logMessage.append(" but Zeus returned a non-200 status code: ").append(result.getStatusCode());
			m_logger.error(logMessage.toString());
			throw new ZeusException(logMessage.toString());
		}

		// missing body?
		if (!result.hasBody())
		{
			logMessage.append(" but the response had no body");
			m_logger.error(logMessage.toString());
			throw new ZeusException(logMessage.toString());
		}

		// has errors?
		OnDemandSamplesResult resultBody = result.getBody();
		// Errors take precedence: a response listing any error fails even when result is true.
		if (resultBody.m_errors != null && !resultBody.m_errors.isEmpty())
		{
			logMessage.append(" but the response contained errors: [");
			for (ErrorFromZeus error : resultBody.m_errors)
			{
				logMessage.append(error).append(',');
			}
			logMessage.append(']');
			m_logger.error(logMessage.toString());
			throw new ZeusException(logMessage.toString());
		}

		// bad result or unknown response?
		if (resultBody.m_result)
		{
			// m_result is a primitive, so a response without "result" reads as false and ends in
			// the unknown-reason failure below. The returned record may be null if Zeus sent none.
			logMessage.append(" and it succeeded.");
			m_logger.info(logMessage.toString());
			return resultBody.m_record;
		}

		logMessage.append(" but it failed for an unknown reason");
		m_logger.error(logMessage.toString());
		throw new ZeusException(logMessage.toString());
	}

	/**
	 * A simple test to call into Zeus to ensure that the server instance ID and service account credentials are correct. Useful for scripting.
	 * 
	 * @return true if the test call succeeded (200 response)
	 */
	public boolean test()
	{
		// Unlike the other calls, nothing is caught here, so transport failures reach the caller
		// as RestClientException.
		HttpEntity<Object> httpEntity = new HttpEntity<>(getHttpHeaders());
		// "test" is appended to the base URL string with no separator, so the base URL needs a
		// trailing slash. {serverInstanceId} was already expanded into m_baseUrl by the
		// constructor.
		ResponseEntity<String> result = m_rest.exchange(
			m_baseUrl + "test", HttpMethod.GET, httpEntity, String.class);
		return HttpStatus.OK.equals(result.getStatusCode());
	}

	/**
	 * Notifies the Fulfillment server of a change to a resource on a server which it wants to get updated with the latest state. Simple fire and hope. The caller may have audit logged the call just
	 * before this one which should be enough to debug so we simply and quietly fail here.
	 */
	public void notifyResourceChange(ResourceChangeNotification resourceChangeNotification)
	{

		// This changes the caller's notification object before it is sent.
		resourceChangeNotification.setLogicalServerInstanceId(m_logicalServerInstanceId);
		URI uri = getUriForApi("resourceNotification/");

		ResponseEntity<ResourceNotificationResultFromZeus> result;
		try
		{
			HttpEntity<ResourceChangeNotification> requestEntity = new HttpEntity<ResourceChangeNotification>(
				resourceChangeNotification, getHttpHeaders());
			// Every failure below is logged and swallowed, so this method never throws for
			// communication or response errors.
			result = m_rest.postForEntity(uri, requestEntity, ResourceNotificationResultFromZeus.class);
		}
		catch (RestClientException e)
		{
			String msg = String.format("Problem communicating with SaaS Fulfillment service: %s", e.getMessage());
			m_logger.error(msg, e);
			return;
		}

		// response is ok?
		if (HttpStatus.OK != result.getStatusCode() || !result.hasBody())
		{
			// A 200 response without a body also ends up here and is logged with code 200.
			m_logger.error(String.format(
				"Unable to successfully call %s. Got HTTP code %d", uri, result.getStatusCode().value()));
			return;
		}

		// was it a successful response?
		ResourceNotificationResultFromZeus node = result.getBody();
		// A missing result flag counts as a failure.
		if (node.m_result != null && node.m_result)
		{
			return;
		}

		// failed
		ErrorFromZeus firstError = (node.m_errors != null && !node.m_errors.isEmpty() ? node.m_errors.get(0) : null);
		// The first error only picks the log level. Unknown or absent codes log at error level.
		ErrorCode errorCode = (firstError == null ? ErrorCode.SYSTEM_ERROR
			: s_errorsByCode.getOrDefault(firstError.m_code, ErrorCode.SYSTEM_ERROR));
		log(m_logger, errorCode.m_logLevel, "Failed to post notification. " + node.m_errors);
	}

	/**
	 * Builds the http headers that carry the Zeus authentication credentials.
	 */
	private HttpHeaders getHttpHeaders()
	{
		// Credentials travel as custom headers on every request. A new header set is built for
		// each call.
		HttpHeaders headers = new HttpHeaders();
		headers.set(ZEUS_USERNAME_HEADER, m_serviceUser);
		headers.set(ZEUS_PASSWORD_HEADER, m_servicePassword);
		return headers;
	}

	/**
	 * Logs the message to the proper logger at the proper level
	 * 
	 * @param logger the log to use for this message
	 * @param logLevel the log level of the message
	 * @param message the message to log
	 */
	private static void log(Logger logger, LogLevel logLevel, String message)
	{
		switch (logLevel)
		{
		case LEVEL_TRACE:
			logger.trace(message);
			break;
		case LEVEL_DEBUG:
			logger.debug(message);
			break;
		case LEVEL_INFO:
			logger.info(message);
			break;
		case LEVEL_WARN:
			logger.warn(message);
			break;
		case LEVEL_ERROR:
		// SLF4J has no fatal level, so FATAL is logged as error.
		case LEVEL_FATAL:
			logger.error(message);
			break;
		}
	}

	private String getValue(String value, String defaultValue)
	{
		// Null, empty and whitespace-only values all get the default.
		if (StringUtils.isBlank(value))
		{
			return defaultValue;
		}
		return value;
	}

	private URI getUriForApi(String apiPath)
	{
		// Each call builds a new URI from m_baseUrl, which itself is never changed.
		return UriComponentsBuilder.fromUri(m_baseUrl).path(apiPath).build().toUri();
	}

}
