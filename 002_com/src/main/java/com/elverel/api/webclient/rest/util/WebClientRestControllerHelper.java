/*
 * Static helpers shared by REST controllers: they set download and caching headers, write PNG
 * bytes to a servlet response, wrap serialized view models in an iframe template, send logo
 * uploads or removals to the web client service, and compare XSRF tokens. setContentDisposition
 * first picks a filename encoding from the browser type parsed out of the user agent.
 * getHeaderValue then picks the header form for that same type, so the two switches must list the
 * same browser types.
 */
package com.elverel.api.webclient.rest.util;

import com.google.common.base.Preconditions;
import com.elverel.api.webclient.BrowserType;
import com.elverel.api.webclient.remoting.WebClientSerializer;
import com.elverel.api.webclient.rest.IWebClientRestService;
import com.elverel.api.webclient.viewmodels.CustomLogoViewModel;
import com.elverel.domain.exceptions.InvalidSessionException;
import com.elverel.domain.site.LogoType;
import com.elverel.domain.user.IAuthenticatedUser;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.servlet.http.HttpServletResponse;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.springframework.web.multipart.MultipartFile;

@SuppressFBWarnings(value = "NP_NULL_PARAM_DEREF")
public class WebClientRestControllerHelper {

	/**
	 * Plain quoted filename form, used for IE, IE7, IE8, EDGE and UNKNOWN.
	 */
	private static final String CONTENT_DISPOSITION = "attachment; filename=\"%s\"";

	/**
	 * Extended form that carries a UTF-8 percent-encoded name, used for TABCMD, SAFARI, CHROME and
	 * FIREFOX.
	 */
	private static final String MODERN_CONTENT_DISPOSITION = "attachment; filename*=UTF-8''%s";
	public static final String PNG_CONTENT_TYPE = "image/png;charset=utf-8";
	public static final String SVG_CONTENT_TYPE = "image/svg+xml";
	public static final String TEXT_CONTENT_TYPE = "text/plain";
	private static final String CACHE_CONTROL_NAME = "Cache-Control";
	/**
	 * With TWO_HOURS_IN_SECONDS this yields "max-age=7200, private".
	 */
	private static final String CACHE_CONTROL_VALUE = "max-age=%d, private";
	private static final String IF_MODIFIED_SINCE = "If-Modified-Since";
	public static final String ETAG = "ETag";
	public static final String IF_NONE_MATCH = "If-None-Match";
	public static final String LAST_MODIFIED_NAME = "Last-Modified";
	public static final int TWO_HOURS_IN_SECONDS = 7_200;
	public static final DateTimeFormatter RFC1123_DATE_FORMAT =
			DateTimeFormat.forPattern("EEE, dd MMM yyyy HH:mm:ss z");

	public static void setContentDisposition(final HttpServletResponse response, final String userAgent,
			final String filename, final String defaultFilename) throws UnsupportedEncodingException {
		String headerValue = null;
		String encodedFilename = null;
		final BrowserType browserType = BrowserType.getBrowserTypeFromUserAgent(userAgent);
		// Any browser type outside these cases leaves encodedFilename null, which makes the
		// precondition in getHeaderValue throw.
		switch(browserType) {
		case IE:
		case IE7:
		case IE8:
		case EDGE:
			// URLEncoder writes spaces as '+', which are turned back into spaces here; "my
			// report.pdf" stays "my report.pdf" while "a&b" becomes "a%26b".
			encodedFilename = URLEncoder.encode(filename, "UTF-8").replace("+", " ");
			break;
		case TABCMD:
		case SAFARI:
		case CHROME:
		case FIREFOX:
			// Here '+' becomes %20, so "my report.pdf" is sent as my%20report.pdf, as the
			// filename* form expects percent-encoding.
			encodedFilename = URLEncoder.encode(filename, "UTF-8").replace("+", "%20");
			break;
		case UNKNOWN:
			// For an unrecognized agent the given name is dropped and defaultFilename is used
			// unencoded; a null default fails the check in getHeaderValue.
			encodedFilename = defaultFilename;
			break;
		}
		headerValue = getHeaderValue(browserType, encodedFilename);
		// A null value comes only from the default branch of getHeaderValue, and then no header is
		// set.
		if (headerValue != null) {
			response.setHeader("Content-Disposition", headerValue);
		}
	}

	private static String getHeaderValue(final BrowserType browserType, final String encodedFilename) {
		Preconditions.checkNotNull(browserType);
		Preconditions.checkNotNull(encodedFilename);
		switch(browserType) {
		case IE:
		case IE7:
		case IE8:
		case EDGE:
		case UNKNOWN:
			return String.format(CONTENT_DISPOSITION, encodedFilename);
		case TABCMD:
		case SAFARI:
		case CHROME:
		case FIREFOX:
			return String.format(MODERN_CONTENT_DISPOSITION, encodedFilename);
		// Reached only by browser types not named in either group above.
		default:
			return null;
		}
	}

	/**
	 * Set http response object to the image data, for example, a PNG image.
	 * @param response - Http servlet response object that will be updated with the data.
	 * @param imageData - Byte array of the image data.
	 * @throws Exception
	 */
	public static void writePngToResponse(final HttpServletResponse response, final byte[] imageData)
			throws Exception {
		response.setContentType(PNG_CONTENT_TYPE);
		// The length comes from the whole array, matching the single write below that sends every
		// byte; the stream is not flushed or closed here.
		response.setContentLength(imageData.length);
		final OutputStream out = response.getOutputStream();
		out.write(imageData, 0, imageData.length);
	}

	public static void setCacheControlTimeout(final HttpServletResponse response,
			final int timeoutInSeconds) {
		response.setHeader(CACHE_CONTROL_NAME, String.format(CACHE_CONTROL_VALUE, timeoutInSeconds));
	}

	public static String constructIframeResponse(
			final Object viewModel, final String iframeResponseTemplate,
			final WebClientSerializer webClientSerializer) throws Exception {
		// The same wrapping ResponseFormatter does in iframe mode, but for any view model and
		// without a formatter instance.
		final String response = webClientSerializer.createWebClientResponse(viewModel);
		return String.format(iframeResponseTemplate, response);
	}

    public static CustomLogoViewModel updateSiteLogo(IAuthenticatedUser user, MultipartFile uploadedFile,
            boolean useCustomLogo, LogoType logoType, IWebClientRestService webClientRestService) throws IOException {
        // A null logo type defaults to HEADER.
        logoType = (logoType == null) ? LogoType.HEADER : logoType;
        if (useCustomLogo) {
            // uploadedFile is read only on this branch; when useCustomLogo is false it is never
            // touched, and the logo of that type is removed.
            final byte[] logo = uploadedFile.getBytes();
            return webClientRestService.uploadSiteLogo(user, logoType, logo);
        } else {
            return webClientRestService.removeSiteLogo(user, logoType);
        }
    }

    public static void validateXSRF(String cookieToken, String authenticityToken) {
        // Tokens must match exactly; a null cookieToken throws NullPointerException, while a null
        // authenticityToken with a non-null cookie fails the comparison and is reported as an
        // invalid session.
        if(!cookieToken.equals(authenticityToken))
            throw new InvalidSessionException("Session not found.");
    }
}
