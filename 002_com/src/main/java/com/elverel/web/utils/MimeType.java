package com.elverel.web.utils;

/**
 * The MimeType class represents an Internet Media Type as defined by RFC 2046.
 *
 */
public final class MimeType extends javax.activation.MimeType {
    public static class MimeTypeParameterList extends javax.activation.MimeTypeParameterList {

    }

    /**
     * Callers see this type instead of the javax.activation one. getMimeType keeps only the
     * message of the wrapped exception, not its cause.
     */
    public static class MimeTypeParseException extends javax.activation.MimeTypeParseException {
        public MimeTypeParseException(String message) {
            super(message);
        }
    }

    /**
     * Each constant is assigned in the static block, in the order listed there. If one string
     * fails to parse, that constant and every one assigned after it keep null.
     */
    public static MimeType TEXT_HTML = null;
    public static MimeType TEXT_PLAIN = null;
    public static MimeType APPLICATION_X_WWW_FORM_URLENCODED = null;
    public static MimeType APPLICATION_OCTET_STREAM = null;
    public static MimeType MULTIPART_FORM_DATA = null;
    public static MimeType TEXT_CSS = null;
    public static MimeType TEXT_XML = null;
    public static MimeType TEXT = null;
    public static MimeType APPLICATION_JSON = null;
    public static MimeType APPLICATION_XML = null;
    public static MimeType APPLICATION_XHTML_XML = null;
    public static MimeType APPLICATION_PDF = null;
    public static MimeType IMAGE_PNG = null;

    static {
        try {
            TEXT_HTML = MimeType.getMimeType("text/html");
            TEXT_PLAIN = MimeType.getMimeType("text/plain");
            APPLICATION_X_WWW_FORM_URLENCODED = getMimeType("application/x-www-form-urlencoded");
            APPLICATION_OCTET_STREAM = getMimeType("application/octet-stream");
            MULTIPART_FORM_DATA = getMimeType("multipart/form-data");
            TEXT_CSS = getMimeType("text/css");
            TEXT_XML = getMimeType("text/xml");
            // A wildcard subtype is accepted by the parser and stored as "*".
            TEXT = getMimeType("text/*");
            APPLICATION_JSON = MimeType.getMimeType("application/json");
            APPLICATION_XHTML_XML = getMimeType("application/xhtml+xml");
            APPLICATION_XML = getMimeType("application/xml");
            APPLICATION_PDF = getMimeType("application/pdf");
            IMAGE_PNG = getMimeType("image/png");
        } catch (MimeTypeParseException mtpe) {
        }
    }

    // Same values as the inherited getParameters(), but typed; the returned list is a copy.
    @Override
    public MimeTypeParameterList getParameters() {
        MimeTypeParameterList ret = new MimeTypeParameterList();
        javax.activation.MimeTypeParameterList params = super.getParameters();
        java.util.Enumeration names = params.getNames();
        while (names.hasMoreElements()) {
            String name = (String) names.nextElement();
            ret.set(name, params.get(name));
        }
        return ret;
    }

    /**
     * Both constructors are private, so instances come only from the getMimeType factories, which
     * convert the exception type.
     */
    private MimeType(String mimestring) throws javax.activation.MimeTypeParseException {
        super(mimestring);
    }

    private MimeType(String primary, String sub) throws javax.activation.MimeTypeParseException {
        super(primary, sub);
    }

    /**
     * Creates a mime type from the specified string.
     * @param mimeString the string to create a mime type from.
     * @return the mime type object
     * @throws MimeTypeParseException if the mimeString is invalid.
     */
    public static MimeType getMimeType(String mimeString) throws MimeTypeParseException {
        try {
            return new MimeType(mimeString);
        } catch (javax.activation.MimeTypeParseException mtp) {
            throw new MimeTypeParseException(mtp.getMessage());
        }
    }

    public boolean isImage() {
        // The comparison ignores case, so "IMAGE/png" counts as an image.
        return getPrimaryType().equalsIgnoreCase("image");
    }

    /**
     * Make a canonical file extension from a MIME Type.
     *
     * @return with sub type as the file extension, for e.g.: image/png -> .png
     */
    public String getFileExtension() {
        // Uses the subtype as is, with no mapping table. "application/xhtml+xml" gives
        // ".xhtml+xml".
        return "." + getSubType();
    }

    /**
     * Creates a mime type from the specified components.
     * @param primary the primary of the MIME type.
     * @param sub the sub-type of the MIME type.
     * @return the mime type object.
     * @throws MimeTypeParseException if the sub-type or primary type is invalid.
     */
    public static MimeType getMimeType(String primary, String sub)
    throws MimeTypeParseException {
        try {
            return new MimeType(primary, sub);
        } catch (javax.activation.MimeTypeParseException mtp) {
            throw new MimeTypeParseException(mtp.getMessage());
        }
    }
}
