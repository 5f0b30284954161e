/*
 * Implements a single-suite HPKE base-mode context over P-521 ECDH, HKDF with HmacSHA512 and
 * AES-256-GCM, and the instance works as either sender or receiver as set at construction.
 * initSender or initReceiver first clears the session state and records the recipient public key.
 * The sender then makes an ephemeral key and runs ECDH, while the receiver decodes enc and runs
 * ECDH. The raw secret is turned into a 64-byte KEM secret by labeled extract and expand, and a
 * key schedule then fills the AEAD key, base nonce and exporter secret. seal and open must follow
 * that setup: each call builds a new GCM cipher with a nonce taken from the base nonce and a
 * counter that moves only after a successful operation.
 */
package com.elverel.domain.content.migrations;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidParameterException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECFieldFp;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPrivateKeySpec;
import java.security.spec.ECPublicKeySpec;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.Mac;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * One instance serves one role; calling an init method again resets the session through clearState
 * and restarts the sequence counter at zero.
 */
class BasicHPKE
{
    // mode related constants
    public static final int MODE_BASE = 0x00;

    // kem related constants
    public static final int KEM_DHKEM_P521 = 0x0012;
    // kdf related constants
    public static final int KDF_HKDF_SHA512 = 0x0003;
    // aead related constants
    public static final int AEAD_AES256_GCM = 0x0002;
    
    // general constants
    private final byte[] m_hpkeString = {0x48, 0x50, 0x4b, 0x45}; // 'HPKE'
    /**
     * Prefix of the KEM suite id; the constructor appends the two-byte KEM id to it, giving five
     * bytes in all.
     */
    public static final byte[] KEM_STR = {0x4b, 0x45, 0x4d}; // 'KEM'
    /**
     * Seven bytes prepended to the input of every labeled extract and labeled expand call below.
     */
    private final byte[] m_hpkeVersionString = {0x48, 0x50, 0x4b, 0x45, 0x2d, 0x76, 0x31}; // 'HPKE-v1'

    // kem related constants
    public static final int DHKEM_P521_NSECRET = 64;
    /**
     * The encapsulated key is the serialized ephemeral public key, so its length equals the public
     * key length.
     */
    public static final int DHKEM_P521_NENC = 133;
    /**
     * 1 marker byte + 66 bytes of X + 66 bytes of Y = 133, matching what serializePublicKey
     * builds.
     */
    public static final int DHKEM_P521_NPK = 133; // uncompressed format
    /**
     * Byte length of a P-521 scalar or coordinate: 521 bits round up to 66 bytes (66*8 = 528).
     */
    public static final int DHKEM_P521_NSK = 66;
    public static final int DHKEM_P521_SIZE = 521;
    /**
     * Drives the KEM's own extract and expand in deriveKemSecretFromDH, while HKDF_SHA512_MAC
     * drives the key schedule; both name the same MAC here.
     */
    public static final String DHKEM_P521_KDF_MAC = "HmacSHA512";
    public static final String DHKEM_P521_PARAMSPEC = "secp521r1";

    // kdf related constants 
    public static final int HKDF_SHA512_NH = 64;
    public static final String HKDF_SHA512_MAC = "HmacSHA512";

    // aead related constants
    public static final int AES256_GCM_NK = 32;
    /**
     * Nonce and tag lengths are in bytes; seal and open multiply the tag length by 8 because
     * GCMParameterSpec takes bits (16*8 = 128).
     */
    public static final int AES256_GCM_NN = 12;
    public static final int AES256_GCM_NT = 16;
    public static final String AESGCM_KEY_STRING = "AES";
    /**
     * With GCM the cipher output carries the 16-byte tag after the ciphertext, and no padding is
     * applied.
     */
    public static final String AESGCM_CIPHER_STRING = "AES/GCM/NoPadding";

    // kem parameters
    private int m_nSecret = 0;
    private int m_nPk = 0;
    private int m_nEnc = 0;
    private int m_nSk = 0;
    /**
     * Coordinate length used to slice X and Y out of a serialized key; the constructor sets it to
     * m_nSk because both are 66 bytes.
     */
    private int m_nPt = 0;
    private String m_kemKdfMac = "";
    private String m_kemParamSpec = "";
    /**
     * Filled by the constructor with KEM_STR followed by the KEM id as two big-endian bytes.
     */
    private byte[] m_kemSuiteId = {};

    // kdf parameters
    private int m_nh = 0;
    private String m_kdfHkdfMac = "";

    // hpke suite id
    private byte[] m_hpkeSuiteId = {};

    // aead parameters
    private int m_nk = 0;
    private int m_nn = 0;
    private int m_nt = 0;
    private String m_maeadKeyString = "";
    private String m_maeadCipherString = "";

    // who I am and what crypto algs I'm using
    private boolean m_sender = true;
    private int m_kem = 0;
    private int m_kdf = 0;
    private int m_aead = 0;
    /**
     * Written as the first byte of the key schedule context.
     */
    private int m_mode = 0;
    
    // convenience helpers for a bunch of byte arrays I read/write
    static byte[] hexStringToByteArray(String s) {
        if(s == null) {
            return null;
        }
        // An optional leading 0x is dropped and each pair of hex digits becomes one byte, e.g.
        // "0x0a1f" gives {0x0a, 0x1f}. An odd-length string makes charAt(i+1) throw an index
        // exception on the last pair.
        s = s.startsWith("0x") ? s.substring(2) : s;
        int len = s.length();
        byte[] ba = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            ba[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                    + Character.digit(s.charAt(i+1), 16));
        }
        return ba;
    }

    static String byteArrayToHex(byte[] ba) {
        if(ba == null) {
            return null;
        }
        // Each byte becomes two lowercase hex digits with the leading zero kept; with %02x a
        // negative byte prints as its unsigned value, so {0x0a, (byte)0xff} gives "0aff".
        StringBuilder s = new StringBuilder(ba.length * 2);
        for (byte b : ba) {
            s.append(String.format("%02x", b));
        }
        return s.toString();
    }

    // ossp : I2OSP, integer to octet stream conversion
    // Input : non-negative integer x, intended length xLen
    // Output : byte array of length xLen
    static byte[] intToOSP(BigInteger x, int xLen) throws javax.crypto.ShortBufferException {
        BigInteger base256 = BigInteger.valueOf(256);
        // Values of 256^xLen or more are refused, so the result always fits; for xLen 2 the
        // largest accepted value is 65535.
        if (x.compareTo(base256.pow(xLen)) >= 0) {
            throw new InvalidParameterException("Input to i2osp is too large to fit desired length");
        }
        byte[] os = new byte[xLen];
        for (int i=0; i < xLen; i++) {
            // Each byte is the quotient by 256^(xLen-1-i), of which byteValue keeps the low eight
            // bits: for x = 258 and xLen 2, i = 0 gives 1 and i = 1 gives 258, whose low byte is
            // 2, so the result is {0x01, 0x02}.
            BigInteger dr = x.divide(base256.pow(xLen-1-i));
            os[i] = dr.byteValue();
        }
        return os;
    }

    //
    // octets2int : octets to non-negative int
    // Input: byte array of length xLen
    // Output: non-negative integer  
    static BigInteger octetStreamToInt(byte[] x) {
        BigInteger o = BigInteger.ZERO;
        BigInteger base256 = BigInteger.valueOf(256);
        // The bytes are read as an unsigned big-endian number, and masking with 0xff keeps
        // high-bit bytes positive: {0x01, 0xff} gives 1*256 + 255 = 511. An empty array gives
        // zero.
        for(int i = 1; i <= x.length; i++) {
            o = o.add(BigInteger.valueOf(0xff & x[i-1]).multiply(base256.pow(x.length-i)));
        }
        return o;
    }

    //
    // Extract : HKDF extract step
    // Input: (optional) salt value (a non-secret random value),
    //        input keying material, initialized hmac
    // Output: a pseudorandom key (of HMAC_Size bytes) 
    static byte[] extract(byte[] salt, byte[] ikm, Mac hmac)
            throws java.security.InvalidKeyException {
        // A missing or empty salt is replaced by getMacLength() zero bytes, 64 for HmacSHA512. The
        // salt is the HMAC key and ikm is the message.
        byte[] skey = salt;
        if (skey == null || skey.length == 0) {
            skey = new byte[hmac.getMacLength()];
        }
        // Initializing the passed Mac here lets one instance be shared by the later extract and
        // expand calls of a derivation.
        hmac.init(new SecretKeySpec(skey, hmac.getAlgorithm()));
        return hmac.doFinal(ikm);
    }

    //
    // Expand : HKDF expand step
    // Input : fixed length pseudorandom key extracted previously, 
    //         optional context and application specific infromation, 
    //         desired length of output key material
    // Output: output key material of length l 
    static byte[] expand(byte[] prk, byte[] info, int l, Mac hmac)
            throws java.security.InvalidKeyException, javax.crypto.ShortBufferException, 
            java.lang.IllegalStateException {
        byte[] km = new byte[l];
        int maclen = hmac.getMacLength();
        // n is the number of HMAC blocks needed: with a 64-byte MAC, l = 32 or l = 64 gives 1 and
        // l = 100 gives 2.
        int n = (int)Math.ceil((double)l / (double)maclen);

        byte[] d = null;
        int koffset = 0, doffset = 0;
        if (info == null) {
            info = new byte[0];
        }
        // The key is set once before the loop; each doFinal resets the Mac to that same key for
        // the next block.
        hmac.init(new SecretKeySpec(prk, hmac.getAlgorithm()));
        for(int i = 0; i < n; i++) {
            doffset = 0;
            d = null;
            // Block i+1 is HMAC(prk, previous block | info | i+1). After the first block, the
            // previous block is read back from km, where it was written, and koffset then moves to
            // where the new block goes.
            if(i != 0) { 
                d = new byte[maclen + info.length + 1];
                System.arraycopy(km, koffset, d, doffset, maclen);
                doffset += maclen;
                koffset += maclen;
            } else {
                d = new byte[info.length + 1];
            }
            System.arraycopy(info, 0, d, doffset, info.length);
            // The counter byte starts at 1 for the first block.
            d[d.length - 1] = (byte)(i+1);
            hmac.update(d);
            int r = km.length - koffset;
            // A full block is written straight into km. A shorter last block is computed into a
            // temporary array and only the r bytes still needed are copied; for l = 12 with a
            // 64-byte MAC, 12 bytes are copied.
            if (r >= maclen) {
                hmac.doFinal(km, koffset);
            } else {
                System.arraycopy(hmac.doFinal(), 0, km, koffset, r);
            }
        }
        return km;
    }

    /**
     * Builds the uncompressed point encoding, the marker 0x04 followed by X and Y each left-padded
     * to 66 bytes. Only the P-521 KEM id is handled; any other id throws NoSuchAlgorithmException,
     * and a non-EC key fails the cast with ClassCastException.
     */
    public static byte[] serializePublicKey(PublicKey pk, int kem)
            throws javax.crypto.ShortBufferException, NoSuchAlgorithmException {
        int npt = 0, npk = 0;
        switch(kem) {
            case KEM_DHKEM_P521:
                npt = DHKEM_P521_NSK;
                npk = DHKEM_P521_NPK;
                ECPublicKey ecPK = (ECPublicKey) pk;
                ECPoint w = ecPK.getW();
                byte[] x = intToOSP(w.getAffineX(), npt);
                byte[] y = intToOSP(w.getAffineY(), npt);
                byte[] serKey = new byte[npk];
                serKey[0] = 0x04;
                System.arraycopy(x, 0, serKey, 1, npt);
                System.arraycopy(y, 0, serKey, npt+1, npt);
                return serKey;
            default:
                throw new NoSuchAlgorithmException("KEM algorithm is unsupported: " + kem);
        }
    }

    /**
     * Same encoding, using the KEM chosen at construction.
     */
    public byte[] serializePublicKey(PublicKey pk) 
            throws javax.crypto.ShortBufferException, NoSuchAlgorithmException {
        return serializePublicKey(pk, m_kem);
    }

    public PublicKey deserializePublicKey(byte[] m) 
            throws NoSuchAlgorithmException, 
            java.security.spec.InvalidParameterSpecException,
            java.security.spec.InvalidKeySpecException {
        int mlen = m.length;
        // Input must be exactly 133 bytes and begin with the uncompressed marker; compressed and
        // other point forms are refused.
        if(mlen != m_nPk) {
            throw new InvalidParameterException("Length of public key is invalid: " + mlen);
        }
        if(m[0] != 0x04) {
            throw new InvalidParameterException("Public Key Point format is unsupported");
        }

        // X is taken from bytes 1 to 66 and Y from bytes 67 to 132. This constructor reads bytes
        // as two's-complement, but for P-521 the leading byte of an in-range coordinate is 0x00 or
        // 0x01, so coordinates from a valid key come out non-negative; a negative value is refused
        // by the range check below.
        BigInteger x = new BigInteger(m, 1, m_nPt);
        BigInteger y = new BigInteger(m, m_nPt + 1, m_nPt);
        ECPoint w = new ECPoint(x, y);
        if (w.equals(ECPoint.POINT_INFINITY)) {
            throw new java.security.spec.InvalidKeySpecException("Public Key Point equals point at infinity");
        }
        // The curve parameters are looked up by name from m_kemParamSpec; p is the prime of the
        // underlying field.
        AlgorithmParameters params = AlgorithmParameters.getInstance("EC");
        params.init(new ECGenParameterSpec(m_kemParamSpec));
        ECParameterSpec ecp = params.getParameterSpec(ECParameterSpec.class);
        BigInteger p = ((ECFieldFp)ecp.getCurve().getField()).getP();
        // pm1 is p - 1, used as the exclusive upper bound in the range test that follows.
        BigInteger pm1 = p.subtract(BigInteger.ONE);

        // check for x,y range
        if (x.compareTo(pm1) >= 0 || y.compareTo(pm1) >= 0 || 
            x.compareTo(BigInteger.ZERO) < 0 || y.compareTo(BigInteger.ZERO) < 0) {
            throw new java.security.spec.InvalidKeySpecException("Public Key point is out of range");
        }
        // check if y^2=x^3+ax+b (mod p) 
        BigInteger xside = ecp.getCurve().getB().
                add(ecp.getCurve().getA().multiply(x)).
                add(x.pow(3)).mod(p);
        // Both sides are reduced mod p before comparison. On a toy curve y^2 = x^3 + 2x + 3 mod 7,
        // the point (2, 3) gives xside (3 + 4 + 8) mod 7 = 1 and yside 9 mod 7 = 2, so that point
        // would be refused.
        BigInteger yside = y.pow(2).mod(p); 
        if (xside.compareTo(yside) != 0) {
            throw new java.security.spec.InvalidKeySpecException("Public key point is not on curve");
        }
        // Since cofactor is 1, we will skip n criteria check
        // put the public key spec together and return the actual 
        // public key
        ECPublicKeySpec ps = new ECPublicKeySpec(w, ecp);
        // The checked point and the named-curve parameters go to the platform KeyFactory, which
        // returns the provider's EC public key.
        KeyFactory kf = KeyFactory.getInstance("EC");
        return kf.generatePublic(ps);
    }

    public byte[] serializePrivateKey(PrivateKey sK) 
            throws javax.crypto.ShortBufferException {
        // The scalar is written big-endian and left-padded to 66 bytes; a non-EC key fails the
        // cast.
        BigInteger s = ((ECPrivateKey)sK).getS();        
        return intToOSP(s, m_nSk);
    }

    public PrivateKey deserializePrivateKey(byte[] m) 
            throws java.security.spec.InvalidParameterSpecException, 
                   NoSuchAlgorithmException, 
                   java.security.spec.InvalidKeySpecException {
        // The whole array is read as one two's-complement big-endian number. A P-521 scalar
        // encoded in 66 bytes has a leading byte of at most 0x01, so its sign bit stays clear.
        BigInteger s = new BigInteger(m);
        AlgorithmParameters params = AlgorithmParameters.getInstance("EC");
        params.init(new ECGenParameterSpec(m_kemParamSpec));
        ECParameterSpec ecp = params.getParameterSpec(ECParameterSpec.class);
        ECPrivateKeySpec ps = new ECPrivateKeySpec(s, ecp);
        KeyFactory kf = KeyFactory.getInstance("EC");
        return kf.generatePrivate(ps);
    }
    
    //
    // labeled extract : pseudorandom key extraction
    // Input: optional salt, suiteId (kem/kdf/aead id), label (text string), 
    //        input keying material, initialized hmac
    // Output : a pseudorandom key (of HMAC_Size bytes) 
    public byte[] labeledExtract(byte[] salt, byte[] suiteId, byte[] label, byte[] ikm, Mac hmac)
        throws java.security.InvalidKeyException, java.security.NoSuchAlgorithmException {
            // A null salt becomes empty, which extract then replaces with 64 zero bytes. A null
            // ikm or info becomes empty so the concatenation below still works; the key schedule
            // relies on this for info.
            if (salt == null) {
                salt = new byte[0];
            }
            if(ikm == null) {
                ikm = new byte[0];
            }
            int offset = 0;
            // labeled_ikm = concat("HPKE-v1", suite_id, label, ikm)
            byte[] labeledIkm = new byte[m_hpkeVersionString.length + suiteId.length + label.length + ikm.length];
            System.arraycopy(m_hpkeVersionString, 0, labeledIkm, offset, m_hpkeVersionString.length);
            offset += m_hpkeVersionString.length;
            System.arraycopy(suiteId, 0, labeledIkm, offset, suiteId.length);
            offset += suiteId.length;
            System.arraycopy(label, 0, labeledIkm, offset, label.length);
            offset += label.length;
            System.arraycopy(ikm, 0, labeledIkm, offset, ikm.length);
            return extract(salt, labeledIkm, hmac); // normal extract with labeled ikm
    }

    //
    // labeled expand : key expansion
    // Input: fixed length pseudorandom key extracted previously, suiteId (kem/kdf/aead id)
    //        label (text string), info (app specific info), desired length of output key material
    // Output: output key material of length l
    public byte[] labeledExpand(byte[] prk, byte[] suiteId, byte[] label, byte[] info, int l, Mac hmac) 
        throws java.security.InvalidKeyException, 
        java.security.NoSuchAlgorithmException, 
        javax.crypto.ShortBufferException, 
        java.lang.IllegalStateException {
            int offset = 0;
            // The requested length is prefixed as two big-endian bytes, so l must be below 65536
            // or intToOSP throws; l = 32 gives {0x00, 0x20}. Unlike labeledExtract, a null info is
            // not replaced here, so callers pass a non-null array.
            byte[] lBytes = intToOSP(BigInteger.valueOf(l), 2);
            // labeled_info = concat(I2OSP(L, 2), "HPKE-v1", suite_id, label, info)
            byte[] labeledInfo = new byte[lBytes.length + m_hpkeVersionString.length + 
                                          suiteId.length + label.length + info.length];
            System.arraycopy(lBytes, 0, labeledInfo, offset, lBytes.length);
            offset += lBytes.length;
            System.arraycopy(m_hpkeVersionString, 0, labeledInfo, offset, m_hpkeVersionString.length);
            offset += m_hpkeVersionString.length;
            System.arraycopy(suiteId, 0, labeledInfo, offset, suiteId.length);
            offset += suiteId.length;
            System.arraycopy(label, 0, labeledInfo, offset, label.length);
            offset += label.length;
            System.arraycopy(info, 0, labeledInfo, offset, info.length);
            return expand(prk, labeledInfo, l, hmac); // normal expand with labeled info
    }

    public static KeyPair generateKeyPair(int kem, byte[] ikm) 
            throws java.security.InvalidAlgorithmParameterException, NoSuchAlgorithmException {
        String kemParam = "";

        // Only random generation is supported: passing ikm to derive a key throws, and only the
        // P-521 KEM id is accepted.
        switch(kem) {
            case KEM_DHKEM_P521:
                kemParam = DHKEM_P521_PARAMSPEC;
                if (ikm != null) {
                    throw 
                    new java.security.InvalidAlgorithmParameterException("Derived keys are not supported");
                }
                ECGenParameterSpec spec = new ECGenParameterSpec(kemParam);
                // Keys come from the platform EC generator on the named curve, using its default
                // source of randomness.
                KeyPairGenerator ecg = KeyPairGenerator.getInstance("EC");   
                ecg.initialize(spec);   
                KeyPair kp =  ecg.generateKeyPair();
                
                return kp; 
            default:
                throw new NoSuchAlgorithmException("KEM algorithm is unsupported: " + kem);
        }
    }

    public BasicHPKE(int mode, int kem, int kdf, int aead, boolean sender) 
            throws javax.crypto.ShortBufferException {
        // Each algorithm argument must match the one supported value, otherwise
        // InvalidParameterException is thrown before any field is set.
        if(mode != MODE_BASE) {
            throw new InvalidParameterException("Mode not supported: " + mode);
        }
        if(kem != KEM_DHKEM_P521) {
            throw new InvalidParameterException("KEM not supported: " + kem);
        }
        if(kdf != KDF_HKDF_SHA512) {
            throw new InvalidParameterException("KDF not supported: " + kdf);
        }
        if(aead != AEAD_AES256_GCM) {
            throw new InvalidParameterException("AEAD not supported: " + aead);
        }

        m_mode = mode;
        m_kem = kem;
        m_kdf = kdf;
        m_aead = aead;
        m_sender = sender; // sender or receiver

        m_nSecret = DHKEM_P521_NSECRET;
        m_nEnc = DHKEM_P521_NENC;
        m_nPk = DHKEM_P521_NPK;
        m_nSk = DHKEM_P521_NSK;
        m_kemKdfMac = DHKEM_P521_KDF_MAC;
        m_kemParamSpec = DHKEM_P521_PARAMSPEC;
        // X and Y are each as long as a scalar, so the coordinate length reuses the 66-byte
        // secret-key length.
        m_nPt = m_nSk;
        // KEM id 0x0012 becomes {0x00, 0x12}, so m_kemSuiteId is three prefix bytes plus two id
        // bytes.
        m_kemSuiteId =  ByteBuffer.allocate(KEM_STR.length + 2).
                put(KEM_STR).put(intToOSP(BigInteger.valueOf(kem), 2)).array();
                
        m_nh = HKDF_SHA512_NH;
        m_kdfHkdfMac = HKDF_SHA512_MAC;
        m_nk = AES256_GCM_NK;
        m_nn = AES256_GCM_NN;
        m_nt = AES256_GCM_NT;
        m_maeadKeyString = AESGCM_KEY_STRING;
        m_maeadCipherString = AESGCM_CIPHER_STRING;
        
        // Ten bytes: the four-byte prefix then the KEM, KDF and AEAD ids at two bytes each, e.g.
        // KDF 0x0003 becomes {0x00, 0x03}. The key schedule uses this id, while the KEM step uses
        // m_kemSuiteId.
        m_hpkeSuiteId = ByteBuffer.allocate(m_hpkeString.length + 2 + 2 + 2).
                put(m_hpkeString).
                put(intToOSP(BigInteger.valueOf(m_kem), 2)).
                put(intToOSP(BigInteger.valueOf(m_kdf), 2)).
                put(intToOSP(BigInteger.valueOf(m_aead), 2)).array();
    }

    void clearState() {
    	// Drops keys, derived secrets and ciphers, and sets the sequence back to zero, so a
    	// repeated init starts a fresh session whose nonces count from the base nonce again.
    	m_pkR = null;
        m_pkE = null;
        m_skE = null;
        m_ctxSeq = 0L;
        m_mKey = null;
        m_mBaseNonce = null;
        m_mExporterSecret = null;
        m_mSealer = null;
        m_mOpener = null;
    } 

    // initialize this for a sender
    public byte[] initSender(PublicKey pk, byte[] info) 
          throws java.security.NoSuchAlgorithmException, 
                 java.security.InvalidKeyException, 
                 javax.crypto.ShortBufferException, 
                 java.lang.IllegalStateException, 
                 java.security.spec.InvalidParameterSpecException,
                 java.security.spec.InvalidKeySpecException, 
                 java.security.InvalidAlgorithmParameterException,
                 javax.crypto.NoSuchPaddingException {
    	// State is cleared before the role check, so a receiver that calls this also loses its
    	// current session.
    	clearState();
        if(m_sender != true) {
            throw new InvalidParameterException("HPKE is configured for receiver");
        } 
        // Order matters: the recipient key must be set before kemEncap and deriveKemSecretFromDH,
        // which serializes it into the KEM context, and the ephemeral pair must exist before
        // kemEncap runs.
        kemSetRecipientPublicKey(pk);
        byte[] enc = kemInitializeEphemeralKey(null, null);
        byte[] dh = kemEncap();
        byte[] sharedSecret = deriveKemSecretFromDH(dh, enc);
        setupKeySchedule(sharedSecret, info, null, null);
        // enc is the 133-byte ephemeral public key that the receiver passes to initReceiver.
        return enc;
    }
    
    public byte[] initSender(byte[] pkb, byte[] info) 
            throws java.security.NoSuchAlgorithmException, 
                   java.security.InvalidKeyException, 
                   javax.crypto.ShortBufferException, 
                   java.lang.IllegalStateException, 
                   java.security.spec.InvalidParameterSpecException,
                   java.security.spec.InvalidKeySpecException, 
                   java.security.InvalidAlgorithmParameterException,
                   javax.crypto.NoSuchPaddingException
    {   
        // The encoded recipient key is checked and decoded first, so a bad encoding throws before
        // any session state is touched.
        PublicKey pk = deserializePublicKey(pkb);
        return initSender(pk, info);
    }

    // initialize this object for a receiver
    public void initReceiver(PrivateKey skR, PublicKey pkR, byte[] enc, byte[] info) 
            throws java.security.NoSuchAlgorithmException, 
            java.security.InvalidKeyException, 
            javax.crypto.ShortBufferException, 
            java.lang.IllegalStateException, 
            java.security.spec.InvalidParameterSpecException,
            java.security.spec.InvalidKeySpecException, 
            java.security.InvalidAlgorithmParameterException,
            javax.crypto.NoSuchPaddingException {
    	clearState();
        if(m_sender != false) {
            throw new InvalidParameterException("HPKE is configured for sender");
        }
        // enc must be exactly 133 bytes; deserializePublicKey inside kemDecap then checks its
        // format and curve membership.
        if(enc.length != m_nEnc) {
            throw new InvalidParameterException("enc length is invalid " + enc.length);
        }
        // pkR is used only for the KEM context in deriveKemSecretFromDH, so it must be the key
        // matching skR and the same key the sender used, or the two sides derive different
        // secrets.
        kemSetRecipientPublicKey(pkR);
        byte[] dh = kemDecap(enc, skR);
        byte[] sharedSecret = deriveKemSecretFromDH(dh, enc);
        setupKeySchedule(sharedSecret, info, null, null);
    }
    
    public void initReceiver(byte[] skRb, byte[] pkRb, byte[] enc, byte[] info) 
            throws java.security.NoSuchAlgorithmException, 
            java.security.InvalidKeyException, 
            javax.crypto.ShortBufferException, 
            java.lang.IllegalStateException, 
            java.security.spec.InvalidParameterSpecException,
            java.security.spec.InvalidKeySpecException, 
            java.security.InvalidAlgorithmParameterException,
            javax.crypto.NoSuchPaddingException {
        
    	// Both keys are decoded before clearState runs, so a decoding failure leaves the current
    	// session untouched.
    	PrivateKey skR = deserializePrivateKey(skRb);        
        PublicKey pkR = deserializePublicKey(pkRb);
        initReceiver(skR, pkR, enc, info);
    }
    
    /**
     * Ephemeral key pair, set by kemInitializeEphemeralKey on the sender side only.
     */
    private PublicKey m_pkE = null;
    private PrivateKey m_skE = null;
    
    /**
     * Recipient public key, set on both sides and serialized into the KEM context.
     */
    private PublicKey m_pkR = null;
    
    void kemSetRecipientPublicKey(PublicKey pk) {
        m_pkR = pk;
    }

    byte[] kemInitializeEphemeralKey(byte[] pkEb, byte[] skEb)
            throws java.security.NoSuchAlgorithmException, 
                   javax.crypto.ShortBufferException, 
                   java.security.InvalidAlgorithmParameterException,
                   java.security.spec.InvalidParameterSpecException, 
                   java.security.spec.InvalidKeySpecException {
        // With a null pkEb a new random pair is generated; otherwise the supplied encodings are
        // decoded, so a fixed ephemeral pair can be given. The return value is always the
        // serialization of m_pkE.
        if(pkEb == null) {
            KeyPair kpE = generateKeyPair(m_kem, null); 
            m_pkE = kpE.getPublic();
            m_skE = kpE.getPrivate();
        } else {
          m_pkE = deserializePublicKey(pkEb);
          m_skE = deserializePrivateKey(skEb);
        }
        return serializePublicKey(m_pkE);
    }

    byte[] kemEncap() 
            throws java.security.NoSuchAlgorithmException, 
            java.security.InvalidKeyException {
        // Sender side: ECDH of the ephemeral private key with the recipient public key. The
        // receiver gets the same raw secret in kemDecap from the opposite pair of keys.
        KeyAgreement ecdh = KeyAgreement.getInstance("ECDH");   
        ecdh.init(m_skE);   
        ecdh.doPhase(m_pkR, true);
        return ecdh.generateSecret();
    }
    
    byte[] kemDecap(byte[] enc, PrivateKey skR) 
        throws java.security.NoSuchAlgorithmException, 
        java.security.spec.InvalidParameterSpecException, 
        java.security.spec.InvalidKeySpecException, 
        java.security.InvalidKeyException, 
        java.lang.IllegalStateException {
        // Receiver side: enc is decoded and checked as a curve point before the agreement with
        // skR.
        PublicKey pkE = deserializePublicKey(enc); 
        KeyAgreement ecdh = KeyAgreement.getInstance("ECDH");   
        ecdh.init(skR);   
        ecdh.doPhase(pkE, true);
        byte[] dh = ecdh.generateSecret();
        return dh;
    }

    //
    // Derive shared secret from dh (diffe-hellman)
    byte[] deriveKemSecretFromDH(byte[] dh, byte[] enc)
            throws javax.crypto.ShortBufferException, 
                   java.security.NoSuchAlgorithmException, 
                   java.security.InvalidKeyException {
        // kem_context is enc followed by the recipient's serialized key, 133 + 133 = 266 bytes, so
        // the secret depends on both public keys.
        byte[] pkRM = serializePublicKey(m_pkR);
        byte[] kemContext = new byte[enc.length + pkRM.length];
        System.arraycopy(enc, 0, kemContext, 0, enc.length);
        System.arraycopy(pkRM, 0, kemContext, enc.length, pkRM.length);
        // One new Mac serves both the extract and the expand; the result is m_nSecret = 64 bytes.
        Mac hmac = Mac.getInstance(m_kemKdfMac);
        byte[] eaePrk = labeledExtract(null, m_kemSuiteId, "eae_prk".getBytes(), dh, hmac);
        byte[] sharedSecret = labeledExpand(eaePrk, m_kemSuiteId, "shared_secret".getBytes(), 
                kemContext, m_nSecret, hmac);
        return sharedSecret;
    }

    // schedule key, initialize context
    void setupKeySchedule(byte[] sharedSecret, byte[] info, byte[] psk, byte[] pskId) 
        throws java.security.InvalidKeyException, 
        java.security.NoSuchAlgorithmException, 
        javax.crypto.ShortBufferException, 
        java.lang.IllegalStateException {
        // Base mode: psk and pskId are replaced by empty arrays whatever the caller passes.
        psk = new byte[0];
        pskId = new byte[0];
        byte[] suiteId = m_hpkeSuiteId; 
        Mac hmac = Mac.getInstance(m_kdfHkdfMac);
        // psk_id_hash and info_hash are each 64-byte extracts, so keyScheduleContext is 1 + 64 +
        // 64 = 129 bytes, starting with the mode byte.
        byte[] pskIdHash = labeledExtract(null, suiteId, "psk_id_hash".getBytes(), pskId, hmac); 
        byte[] infoHash = labeledExtract(null, suiteId, "info_hash".getBytes(), info, hmac);
        byte[] keyScheduleContext = new byte[1 + pskIdHash.length + infoHash.length];
        keyScheduleContext[0] = (byte)m_mode;
        System.arraycopy(pskIdHash, 0, keyScheduleContext, 1, pskIdHash.length);
        System.arraycopy(infoHash, 0, keyScheduleContext, 1+pskIdHash.length, infoHash.length);
        // The KEM shared secret is the salt of this extract, and the empty psk is its ikm.
        byte[] secret = labeledExtract(sharedSecret, suiteId, "secret".getBytes(), psk, hmac);
        // The key (32 bytes), base nonce (12 bytes) and exporter secret (64 bytes) are all
        // expanded from the same secret and context and differ only in label.
        m_mKey = labeledExpand(secret, suiteId, "key".getBytes(), keyScheduleContext, m_nk, hmac);
        m_mBaseNonce = labeledExpand(secret, suiteId, "base_nonce".getBytes(), 
                   keyScheduleContext, m_nn, hmac);
        m_mExporterSecret = labeledExpand(secret, suiteId, "exp".getBytes(), 
                   keyScheduleContext, m_nh, hmac);
    }

    // context related parameters 
    private Long m_ctxSeq = 0L;
    /**
     * Filled by setupKeySchedule; seal and open treat any of these three being null as a context
     * that has not been set up.
     */
    byte[] m_mKey = null;
    byte[] m_mBaseNonce = null;
    byte[] m_mExporterSecret = null;
    /**
     * Holds the cipher of the latest seal or open call; each call replaces it.
     */
    Cipher m_mSealer = null;
    Cipher m_mOpener = null;
            
    // creates the nonce for seal/open by xoring the base nonce with the sequence number
    private byte[] computeNonce() 
        throws javax.crypto.ShortBufferException {
        byte[] nonce = new byte[m_nn];
        // The sequence number is written as 12 big-endian bytes and XORed into the base nonce;
        // sequence 1 flips only the lowest bit of the last byte.
        byte[] seqBytes = intToOSP(BigInteger.valueOf(m_ctxSeq), m_nn); 
        for(int i = 0; i < m_nn; i++) { 
            // XOR the base_nonce with each byte in seqBytes
            nonce[i] = (byte)(seqBytes[i] ^ m_mBaseNonce[i]);
        }
        return nonce;
    }
    
    // to be called by seal/open to increment sequence number (on successful completion only)
    private void incrementSequenceNumber() 
            throws java.security.spec.InvalidParameterSpecException {
        m_ctxSeq = m_ctxSeq + 1L; // java does not care about overflows
        // Adding one to Long.MAX_VALUE wraps to Long.MIN_VALUE, which this test catches. The
        // exception then takes the place of that seal or open result, which is not returned.
        if(m_ctxSeq <= 0L) {
           throw new java.security.spec.InvalidParameterSpecException("Sequence Number Wrapped!");
        }
    }

    public byte[] seal(byte[] aad, byte[] pt)
            throws java.security.NoSuchAlgorithmException, 
                   javax.crypto.NoSuchPaddingException, 
                   java.security.InvalidKeyException, 
                   java.security.InvalidAlgorithmParameterException,
                   javax.crypto.IllegalBlockSizeException,
                   javax.crypto.BadPaddingException, 
                   java.security.spec.InvalidParameterSpecException,
                   javax.crypto.ShortBufferException {
        // The role is checked first, then whether setupKeySchedule has run.
        if(m_sender == false) {
            throw new InvalidAlgorithmParameterException("This object has be initialized for decryption only");
        }
        if(m_mBaseNonce == null || m_mKey == null || m_mExporterSecret == null) {
            throw new InvalidAlgorithmParameterException("Encryption Context has not been initialized");
        }
        // The nonce comes from the current sequence number. The counter moves only after doFinal
        // succeeds, so a failed call leaves it where it was.
        byte[] nonce = computeNonce();
        SecretKeySpec sks = new SecretKeySpec(m_mKey, m_maeadKeyString);
        m_mSealer = Cipher.getInstance(m_maeadCipherString);
        GCMParameterSpec gcmps = new GCMParameterSpec(m_nt*8, nonce);
        m_mSealer.init(Cipher.ENCRYPT_MODE, sks, gcmps);
        // Associated data is authenticated but not encrypted; the receiver must pass the same aad
        // to open.
        if(aad != null) {
            m_mSealer.updateAAD(aad);
        }
        // The output is the ciphertext followed by the 16-byte tag, pt.length + 16 bytes in all.
        byte[] ct = m_mSealer.doFinal(pt);
        incrementSequenceNumber();
        return ct;
    }

    // (decryption only) open aad ct
    public byte[] open(byte[] aad, byte[] ct)
            throws javax.crypto.ShortBufferException, 
            java.security.NoSuchAlgorithmException, 
            javax.crypto.NoSuchPaddingException, 
            java.security.InvalidKeyException, 
            java.security.InvalidAlgorithmParameterException,
            javax.crypto.IllegalBlockSizeException, 
            javax.crypto.BadPaddingException, 
            java.security.spec.InvalidParameterSpecException {
        if(m_sender == true) {
            throw new InvalidAlgorithmParameterException("This object has be initialized for encryption only");
        }
        if(m_mBaseNonce == null || m_mKey == null || m_mExporterSecret == null) {
            throw new InvalidAlgorithmParameterException("Encryption Context has not been initialized");
        }
        // Uses the same nonce derivation as seal, so the n-th open matches the n-th seal only when
        // messages are opened in the order they were sealed.
        byte[] nonce = computeNonce();
        SecretKeySpec sks = new SecretKeySpec(m_mKey, m_maeadKeyString);
        m_mSealer = Cipher.getInstance(m_maeadCipherString);
        GCMParameterSpec gcmps = new GCMParameterSpec(m_nt*8, nonce);
        m_mSealer.init(Cipher.DECRYPT_MODE, sks, gcmps);
        if(aad != null) {
            m_mSealer.updateAAD(aad);
        }
        // doFinal checks the tag and throws a BadPaddingException subtype on mismatch; the
        // sequence number then stays unchanged.
        byte[] pt = m_mSealer.doFinal(ct);
        incrementSequenceNumber();
        return pt;
    }
    
    // getSuiteID(): get suite id configured/negotiated for this HPKE context 
    public byte[] getSuiteID() {
        // The ten-byte suite id built in the constructor.
        return m_hpkeSuiteId;
    }
    
    public int getEncLength() {
        // 133 for the single supported KEM.
        return m_nEnc;
    }

    /**
     * These accessors return the key schedule outputs, which stay null until an init method
     * completes.
     */
    byte[] getKey() { 
        return m_mKey; 
      }
    byte[] getBaseNonce() { 
        return m_mBaseNonce; 
      }
    byte[] getExporterSecret() { 
        return m_mExporterSecret;
    }
}
