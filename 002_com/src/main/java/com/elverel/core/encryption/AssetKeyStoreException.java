package com.elverel.core.encryption;

/**
 * An asset key that is missing, or whose key material cannot be stored or read with the master
 * key of the service's keystore.
 */
public class AssetKeyStoreException extends Exception
{
    private static final long serialVersionUID = 1L;

    public AssetKeyStoreException(String message)
    {
        super(message);
    }

    public AssetKeyStoreException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
