package com.elverel.core.encryption;

import java.security.Security;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.stereotype.Component;

/**
 * Reads the supported algorithms from the JDK's installed security providers.
 */
@Component
public class EncryptionProvider implements IEncryptionProvider
{
    /**
     * The cipher algorithms for which a secret-key generator is also installed, sorted: for
     * example AES, CHACHA20, DESEDE. Asymmetric ciphers (RSA) have no secret-key generator.
     */
    @Override
    public List<String> getSupportedSymmetricAlgorithms()
    {
        final Set<String> keyGenerators = Security.getAlgorithms("KeyGenerator");
        return Security.getAlgorithms("Cipher").stream()
                       .filter(keyGenerators::contains)
                       .sorted()
                       .collect(Collectors.toList());
    }
}
