package com.elverel.api.webclient.viewmodels;

import com.elverel.domain.user.auth.PublicKey;

/**
 * The public key the client encrypts a password with, and the id of the key to send back.
 */
public class PublicKeyViewModel
{
    public final String keyId;
    public final String modulus;
    public final String exponent;

    public PublicKeyViewModel(PublicKey publicKey)
    {
        this.keyId = publicKey.getSessionToken();
        this.modulus = publicKey.getPublicKeyMod();
        this.exponent = publicKey.getPublicKeyExp();
    }
}
