package com.elverel.allegro.api.v1.model;

/**
 * The JSON body of a successful reply; empty for handlers with nothing to return.
 */
public class AllegroApiResponse {
    private final String jsonPayload;

    public AllegroApiResponse() {
        this("");
    }

    public AllegroApiResponse(String jsonPayload) {
        this.jsonPayload = jsonPayload;
    }

    public String getJsonPayload() {
        return jsonPayload;
    }
}
