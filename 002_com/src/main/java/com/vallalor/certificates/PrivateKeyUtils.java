/*
 * Loads a private key from a PEM file. The first armoured block is found by regex, its Base64 body
 * is decoded, and the bytes are turned into a PKCS#8 spec by one of three routes chosen by the
 * block label. Plain PKCS#8 is used directly, encrypted PKCS#8 goes through decrypt with the
 * passphrase, and PKCS#1 RSA is wrapped into PKCS#8 by rsaPkcs1ToPkcs8 with writeLength. generate
 * then tries each supported algorithm until one yields a key, and the optional key validators run
 * last.
 */
package com.vallalor.certificates;

import com.vallalor.certificates.validation.exceptions.ValidationException;
import com.vallalor.certificates.validators.KeyValidator;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;
import java.security.KeyException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.EncryptedPrivateKeyInfo;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * Reading private keys from PEM files: PKCS#8 ("PRIVATE KEY"), password-protected PKCS#8
 * ("ENCRYPTED PRIVATE KEY") and unencrypted PKCS#1 RSA ("RSA PRIVATE KEY") keys.
 */
public final class PrivateKeyUtils {
    /**
     * Group 1 is the label and group 2 the body; the back-reference makes the END label match the
     * BEGIN one, and DOTALL with a lazy body stops at the first matching END line.
     */
    private static final Pattern PEM =
            Pattern.compile("-----BEGIN ([A-Z ]+)-----\\s*(.*?)-----END \\1-----", Pattern.DOTALL);
    /**
     * Tried in this order by generate; a spec that no factory accepts is rejected.
     */
    private static final String[] KEY_ALGORITHMS = {"RSA", "EC", "DSA"};
    /**
     * Written verbatim as the algorithm field of the PKCS#8 wrapper built for PKCS#1 RSA keys.
     */
    private static final byte[] RSA_ALGORITHM_IDENTIFIER = {
        0x30, 0x0d, 0x06, 0x09, 0x2a, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xf7, 0x0d, 0x01, 0x01, 0x01, 0x05, 0x00};

    private PrivateKeyUtils() {
    }

    /**
     * @param passphrase the password of an encrypted key; null or empty for unencrypted keys
     */
    public static PrivateKey getPrivateKeyFromFile(String path, String passphrase, List<KeyValidator> keyValidators)
            throws IOException, KeyException, ValidationException {
        final String text = new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.US_ASCII);
        final Matcher matcher = PEM.matcher(text);
        if (!matcher.find()) {
            throw new KeyException("No PEM encoded private key in " + path);
        }
        final String type = matcher.group(1);
        // A Proc-Type header marks a key encrypted at the PEM level; such keys are refused, and
        // encrypted PKCS#8 is the only form that gets decrypted.
        if (matcher.group(2).contains("Proc-Type:")) {
            throw new KeyException("Encrypted " + type + " keys are not supported; use PKCS#8");
        }
        // MIME decoding skips the line breaks inside the body.
        final byte[] der = Base64.getMimeDecoder().decode(matcher.group(2));
        final PKCS8EncodedKeySpec spec;
        switch (type) {
            case "PRIVATE KEY":
                spec = new PKCS8EncodedKeySpec(der);
                break;
            case "ENCRYPTED PRIVATE KEY":
                spec = decrypt(der, passphrase);
                break;
            case "RSA PRIVATE KEY":
                spec = new PKCS8EncodedKeySpec(rsaPkcs1ToPkcs8(der));
                break;
            default:
                throw new KeyException("Unsupported private key type " + type);
        }
        // Validators see only the finished key, so an undersized key is rejected only after
        // parsing succeeds.
        final PrivateKey key = generate(spec);
        if (keyValidators != null) {
            for (KeyValidator validator : keyValidators) {
                validator.validate(key);
            }
        }
        return key;
    }

    private static PKCS8EncodedKeySpec decrypt(byte[] der, String passphrase) throws IOException, KeyException {
        // Checked before any parsing, so an encrypted key given without a passphrase fails with a
        // clear message.
        if (passphrase == null || passphrase.isEmpty()) {
            throw new KeyException("The private key is encrypted and no passphrase was given");
        }
        try {
            final EncryptedPrivateKeyInfo info = new EncryptedPrivateKeyInfo(der);
            final AlgorithmParameters parameters = info.getAlgParameters();
            String algorithm = info.getAlgName();
            // Either form of the PBES2 name is only a generic label, so the parameters' string is
            // used to get a factory and cipher for the concrete scheme.
            if ("PBES2".equals(algorithm) || "1.2.840.113549.1.5.13".equals(algorithm)) {
                // The actual scheme, e.g. PBEWithHmacSHA256AndAES_256.
                algorithm = parameters.toString();
            }
            final SecretKeyFactory factory = SecretKeyFactory.getInstance(algorithm);
            final Cipher cipher = Cipher.getInstance(algorithm);
            // A wrong passphrase or unsupported scheme shows up as a GeneralSecurityException here
            // or in getKeySpec and is reported as a KeyException below.
            cipher.init(Cipher.DECRYPT_MODE, factory.generateSecret(new PBEKeySpec(passphrase.toCharArray())), parameters);
            return info.getKeySpec(cipher);
        } catch (GeneralSecurityException e) {
            throw new KeyException("Cannot decrypt the private key", e);
        }
    }

    private static PrivateKey generate(PKCS8EncodedKeySpec spec) throws KeyException {
        for (String algorithm : KEY_ALGORITHMS) {
            try {
                // The first factory that parses the spec wins; for example an EC key fails as RSA
                // and then succeeds as EC.
                return KeyFactory.getInstance(algorithm).generatePrivate(spec);
            } catch (GeneralSecurityException e) {
                // Not a key of this algorithm; try the next.
            }
        }
        throw new KeyException("Unreadable private key");
    }

    /** Wraps a PKCS#1 RSAPrivateKey in a PKCS#8 PrivateKeyInfo. */
    private static byte[] rsaPkcs1ToPkcs8(byte[] pkcs1) {
        // Builds the PrivateKeyInfo body: version 0 as a one-byte INTEGER, the algorithm field,
        // then the PKCS#1 bytes as an OCTET STRING.
        final ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(0x02);
        body.write(0x01);
        body.write(0x00);
        body.writeBytes(RSA_ALGORITHM_IDENTIFIER);
        body.write(0x04);
        writeLength(body, pkcs1.length);
        body.writeBytes(pkcs1);
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The outer SEQUENCE needs the body's total length, which is known only after the body is
        // complete, hence the second buffer.
        out.write(0x30);
        writeLength(out, body.size());
        out.writeBytes(body.toByteArray());
        return out.toByteArray();
    }

    private static void writeLength(ByteArrayOutputStream out, int length) {
        // DER short form: a length below 128 takes one byte, so 100 is written as 0x64.
        if (length < 0x80) {
            out.write(length);
            return;
        }
        // Long form: count the bytes the length needs, write 0x80 plus that count, then the length
        // big-endian; 1190 needs 2 bytes and is written 0x82 0x04 0xA6.
        int bytes = 0;
        for (int l = length; l > 0; l >>= 8) {
            bytes++;
        }
        out.write(0x80 | bytes);
        for (int i = bytes - 1; i >= 0; i--) {
            out.write((length >> (8 * i)) & 0xff);
        }
    }
}
