package com.elverel.domain.content;

/**
 * Changes asked of a content item through the generic content providers.
 */
public class UpdateContentParams {
}
