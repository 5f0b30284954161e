/*
 * Contract for turning a URL-encoded view address plus optional size limits into an oEmbed
 * response model.
 */
package com.elverel.app.vizportal.oembed;

import com.elverel.domain.exception.MissingDataException;

import java.io.UnsupportedEncodingException;
import java.util.Optional;

public interface IOEmbedService {
    OEmbedViewModel getOEmbedModel(String url, Optional<Integer> maxHeight, Optional<Integer> maxWidth) throws UnsupportedEncodingException, MissingDataException;
}
