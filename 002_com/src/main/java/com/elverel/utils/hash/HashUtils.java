package com.elverel.utils.hash;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.codec.binary.Hex;

public final class HashUtils
{
    private HashUtils()
    {
    }

    /**
     * SHA-256 of the map's entries in the order of their keys as strings, in hexadecimal: equal maps give equal hashes
     * whatever their iteration order.
     */
    public static String getSecureHashCodeOfMap(Map<?, ?> map) throws NoSuchAlgorithmException
    {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        Map<String, Object> sorted = new TreeMap<>();
        for (Map.Entry<?, ?> entry : map.entrySet())
        {
            sorted.put(String.valueOf(entry.getKey()), entry.getValue());
        }
        for (Map.Entry<String, Object> entry : sorted.entrySet())
        {
            digest.update(entry.getKey().getBytes(StandardCharsets.UTF_8));
            digest.update((byte) 0);
            digest.update(String.valueOf(entry.getValue()).getBytes(StandardCharsets.UTF_8));
            digest.update((byte) 0);
        }
        return Hex.encodeHexString(digest.digest());
    }
}
