package com.elverel.auth;

import com.google.common.base.Preconditions;
import com.elverel.domain.user.auth.ApiTokenKey;

/**
 * Parses or serializes {@link ApiTokenKey} instances using their two-part token
 * string representations.
 */

public final class ApiTokenKeySerializer
{
	// Deserializes an API token string into an ApiTokenKey instance with an
	// unsalted hashed secret.
	public static ApiTokenKey deserialize(String twoPartApiTokenString) {
		// Deserialize api token to separate guid and secret.
		TwoPartSecurityTokenSerializer tokenParts =
				new TwoPartSecurityTokenSerializer(twoPartApiTokenString, true);
		String unhashedSecret = tokenParts.getUnhashedSecret();

		// Generate the unsalted, hashed secret.
		String hashedSecret = Hashes.generateFastSaltedHash(unhashedSecret, "");
		// The stored hash is SHA-256 of the secret with an empty salt. serialize checks against
		// the same empty salt, so both must change together.
		return new ApiTokenKey(tokenParts.getTokenGuid(), hashedSecret, unhashedSecret);
	}

    /**
     * Serializes the given api token.
     * This will fail if the given api token doesn't have a secret
     */
    public static String serialize(ApiTokenKey apiToken) {
        // A token can only be written from the plaintext secret, so a key that holds just the hash
        // is rejected here.
        final String secret = apiToken.secret().orElseThrow(() -> new IllegalArgumentException(
                String.format("ApiTokenKey %s must have a (unhashed) secret to be serialized.", apiToken)));
        // Rejects a key whose secret does not hash to its hashedSecret.
        Preconditions.checkArgument(Hashes.isValidFastSaltedHash(secret, apiToken.hashedSecret(), ""));

        TwoPartSecurityTokenSerializer tokenParts =
                new TwoPartSecurityTokenSerializer(apiToken.id(), secret, true);
        return tokenParts.getTokenString();
    }

	// Checks whether the given string can be parsed as a valid two-part API token.
	public static boolean isApiToken(String possibleTwoPartApiTokenString) {
		try
		{
			deserialize(possibleTwoPartApiTokenString);
			return true;
		}
		catch (IllegalArgumentException e)
		{
			return false;
		}
	}

	private ApiTokenKeySerializer() {}
}
