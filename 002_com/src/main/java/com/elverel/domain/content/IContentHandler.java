package com.elverel.domain.content;

import java.util.List;

/**
 * A service that handles some of the content types.
 */
public interface IContentHandler {
    List<ContentType> handledContentTypes();
}
