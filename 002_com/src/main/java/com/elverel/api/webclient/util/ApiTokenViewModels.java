/*
 * Converts an ApiToken into its view model, carrying the key id, the client name (null when
 * absent) and the scope.
 */
package com.elverel.api.webclient.util;

import com.elverel.api.webclient.viewmodels.ApiTokenViewModel;
import com.elverel.auth.ApiTokenKeySerializer;
import com.elverel.domain.user.auth.ApiToken;

public final class ApiTokenViewModels {
    public static ApiTokenViewModel fromApiToken(ApiToken apiToken) {
        String secret = null;
        // The serialized key goes into the view model only when the key still holds a secret;
        // otherwise the secret field is null.
        if (apiToken.key().secret().isPresent()) {
            secret = ApiTokenKeySerializer.serialize(apiToken.key());
        }

        return new ApiTokenViewModel(apiToken.key().id(),
            apiToken.clientName().orElse(null),
            apiToken.scope(),
            secret);
    }

    private ApiTokenViewModels() {
        /* Static utilities class. */
    }
}
