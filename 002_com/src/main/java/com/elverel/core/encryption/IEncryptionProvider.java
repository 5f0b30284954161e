package com.elverel.core.encryption;

import java.util.List;

/**
 * What the server's cryptography offers to clients that encrypt data for it.
 */
public interface IEncryptionProvider
{
    /** The symmetric ciphers this server can use, by their JCA names (for example "AES"). */
    List<String> getSupportedSymmetricAlgorithms();
}
