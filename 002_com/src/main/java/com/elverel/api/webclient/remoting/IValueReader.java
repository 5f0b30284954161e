/*
 * Converts one JSON parameter node into the Java value a call target receives.
 */
package com.elverel.api.webclient.remoting;

import com.fasterxml.jackson.databind.JsonNode;

interface IValueReader {
	Object readValue(final JsonNode node);
}
