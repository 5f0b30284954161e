/*
 * Encodes and decodes SAML messages for the HTTP bindings. The methods are static, hold no state
 * and wrap I/O failures in Saml2Exception.
 */
package com.elverel.samlauthentication.springsecurity;

import com.elverel.samlauthentication.springsecurity.saml2.Saml2Exception;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterOutputStream;

/**
 * The encodings of SAML 2.0 bindings: Base64 for HTTP-POST, raw DEFLATE then Base64 for
 * HTTP-Redirect.
 */
public final class Saml2Utils {

    private Saml2Utils() {
    }

    public static String samlEncode(byte[] b) {
        // Basic Base64 without line breaks.
        return Base64.getEncoder().encodeToString(b);
    }

    /**
     * Decodes Base64, also when it is split over lines.
     */
    public static byte[] samlDecode(String s) {
        // The MIME decoder also ignores any other characters outside the Base64 alphabet.
        return Base64.getMimeDecoder().decode(s);
    }

    public static byte[] samlDeflate(String s) {
        try {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            // nowrap true writes raw DEFLATE without the zlib header and checksum, which is the
            // form HTTP-Redirect uses.
            DeflaterOutputStream deflater = new DeflaterOutputStream(b, new Deflater(Deflater.DEFLATED, true));
            deflater.write(s.getBytes(StandardCharsets.UTF_8));
            // finish writes the last compressed block; without it the returned bytes would be
            // incomplete.
            deflater.finish();
            return b.toByteArray();
        } catch (IOException e) {
            throw new Saml2Exception("Unable to deflate string", e);
        }
    }

    public static String samlInflate(byte[] b) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // nowrap true expects raw DEFLATE, matching samlDeflate. Corrupt input raises an
            // IOException, which becomes a Saml2Exception.
            InflaterOutputStream inflater = new InflaterOutputStream(out, new Inflater(true));
            inflater.write(b);
            inflater.finish();
            // The inflated bytes are read as UTF-8, the encoding samlDeflate writes.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new Saml2Exception("Unable to inflate string", e);
        }
    }
}
