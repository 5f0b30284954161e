/*
 * Checks a URL-encoded view address and builds an oEmbed model whose HTML loads an API script from
 * the same scheme and host, then creates a viz inside a placeholder div. getOEmbedModel decodes
 * and parses the URL and throws a 404 exception when that fails or the path does not fit the views
 * pattern. It then applies default sizes and hands the markup to buildHtmlContent, which fills the
 * format templates below using a fresh random element id.
 */
package com.elverel.app.vizportal.oembed.impl;

import com.elverel.app.vizportal.exceptions.Return404Exception;
import com.elverel.app.vizportal.oembed.IOEmbedService;
import com.elverel.app.vizportal.oembed.OEmbedViewModel;
import com.elverel.domain.exception.MissingDataException;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Optional;
import java.util.regex.Pattern;

import org.apache.commons.lang.RandomStringUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class OEmbedService implements IOEmbedService {

    private static final String SCRIPT_LOAD = "<script type='text/javascript' src='%s'></script>";
    private static final String WIDTH_JS = "placeholderDiv.style.width = '%dpx';";
    private static final String HEIGHT_JS = "placeholderDiv.style.height = '%dpx';";
    private static final String VIZ_LOAD_JS = "var viz = new tableau.Viz(placeholderDiv, '%s', options);";
    private static final String GET_DIV_JS = "var placeholderDiv = document.getElementById('%s');";
    private static final String DIV_DEFINITION = "<div class='tableauPlaceholder' id='%s'>%s</div>";
    private static final String DIV_BODY =
        "<script type='text/javascript'>%s var options = {}; %s %s %s </script>";
    private static final Logger LOGGER = LoggerFactory.getLogger(OEmbedService.class);
    private static final String ALPHANUMERIC_CHARACTERS =
        "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    /**
     * matches() needs the whole path, so /views/Book/Sheet passes while /views/Book,
     * /views/Book/Sheet/ and /x/views/Book/Sheet are all rejected.
     */
    private static final Pattern VIEW_REGEX =
        Pattern.compile("/views/([^/]+)/([^?/]+)");
    private static final int RANDOM_STRING_LENGTH = 9;

    @Override
    public OEmbedViewModel getOEmbedModel(
        String encodedUrl,
        Optional<Integer> maxHeight,
        Optional<Integer> maxWidth) throws UnsupportedEncodingException, MissingDataException {
        URL decodedUrl;
        try {
            String decodedUrlString = URLDecoder.decode(encodedUrl, "UTF-8");
            decodedUrl = new URL(decodedUrlString);
        }
        catch (UnsupportedEncodingException | MalformedURLException | IllegalArgumentException e) {
            LOGGER.info("Couldn't decode oembed url", e);
            throw new Return404Exception("Unknown encoding");
        }

        if (!VIEW_REGEX.matcher(decodedUrl.getPath()).matches()) {
            throw new Return404Exception("Unknown URL");
        }

        int height = maxHeight.orElse(OEmbedViewModel.DEFAULT_HEIGHT);
        int width = maxWidth.orElse(OEmbedViewModel.DEFAULT_WIDTH);
        String urlBase = decodedUrl.getProtocol() + "://" + decodedUrl.getHost();
        String htmlContent = buildHtmlContent(decodedUrl.toString(), urlBase, height, width);
        return new OEmbedViewModel.OEmbedViewModelBuilder()
            .height(height)
            .width(width)
            .htmlContent(htmlContent)
            .instance();
    }

    private String buildHtmlContent(String url, String urlBase, int height, int width) {
        // The same id names the div and is looked up by the inline script, which ties the two
        // together.
        String randomId = RandomStringUtils.random(RANDOM_STRING_LENGTH, ALPHANUMERIC_CHARACTERS);
        String scriptLoad = String.format(
            SCRIPT_LOAD,
            escapeHtmlAttribute(urlBase + "/javascripts/api/tableau-2.min.js"));
        String widthJs = String.format(WIDTH_JS, width);
        String heightJs = String.format(HEIGHT_JS, height);
        // The url comes from the request, so it is escaped before going into the script literal
        String vizLoadJs = String.format(VIZ_LOAD_JS, StringEscapeUtils.escapeJavaScript(url));
        String getDivJs = String.format(GET_DIV_JS, randomId);
        // placeholderDiv is declared first because the size lines and the viz creation all
        // reference it.
        String divBody = String.format(DIV_BODY, getDivJs, widthJs, heightJs, vizLoadJs);
        String divDefinitionJs = String.format(DIV_DEFINITION, randomId, divBody);
        return scriptLoad + divDefinitionJs;
    }

    /**
     * escapeHtml leaves single quotes as they are, so they are replaced with &#39;, since the
     * templates delimit attributes with single quotes.
     */
    private static String escapeHtmlAttribute(String value) {
        return StringEscapeUtils.escapeHtml(value).replace("'", "&#39;");
    }
}
