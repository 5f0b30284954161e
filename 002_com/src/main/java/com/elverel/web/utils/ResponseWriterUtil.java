package com.elverel.web.utils;

import com.google.common.base.Strings;
import com.google.common.primitives.Chars;
import com.elverel.utils.EncodingUtils;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.HashSet;
import java.util.Set;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FilenameUtils;

/**
 * Static helpers only; no instances.
 */
public final class ResponseWriterUtil {
    private ResponseWriterUtil() {
    }

    /**
     * Writes text to an HttpServletResponse.
     * It sets the content length of the response
     * as well as the cache control. Be sure
     * not to write to the response before
     * calling this method or it will fail.
     * @param text the text to write
     * @param charSet the charset for the response
     * @param contentType the content type for this text.
     * @param statusCode the status code to send as response.
     * @param response the response to write to.
     */
    public static void writeTextToResponse(String text, String charSet,
                                           String contentType, int statusCode,
                                           HttpServletResponse response)
    throws IOException {
        // The status is set before anything is written, since the headers are fixed once the body
        // starts.
        response.setStatus(statusCode);
        writeTextToResponse(text, charSet, contentType, response);
    }

    /**
     * Calculates the number of bytes necessary to hold the string in a HTTP
     * response and returns that number.
     * @param text - the text for the string
     * @param charSet - the character set to be used when writing the string
     * @return the number of bytes required
     * @throws UnsupportedEncodingException if the encoding is not supported
     */
    private static int computeStringLengthInBytes(String text, String charSet)
    throws IOException {
        // Measures the length by encoding into a counting stream with the same charset the body
        // uses, so Content-Length matches the bytes sent. "é" in UTF-8 counts 2. "ab" in
        // UnicodeLittle counts 6, because it includes the byte-order mark.
        LengthComputingOutputStream lengthStream = new LengthComputingOutputStream();
        Writer lengthWriter = new BufferedWriter(new OutputStreamWriter(
                                                     lengthStream,  charSet));
        lengthWriter.write(text);
        // close() flushes the buffer and encoder. Reading the length before this would undercount.
        lengthWriter.close();
        return lengthStream.lengthWritten();
    }

    /**
     * Writes text to an HttpServletResponse.
     * It sets the content length of the response
     * as well as the cache control. Be sure
     * not to write to the response before
     * calling this method or it will fail.
     * @param text the text to write
     * @param charSet the charset for the response
     * @param contentType the content type for this text
     * @param response the response to write to.
     */
    public static void writeTextToResponse(String text, String charSet,
                                           String contentType,
                                           HttpServletResponse response)
    throws IOException {
        // UTF-16 does not say which byte order to use, so the text is
        // written as little-endian Unicode instead.
        String charSetToUse = charSet.equalsIgnoreCase("utf-16")  ?
                              "UnicodeLittle" : charSet;

        response.setHeader("Pragma", "");
        response.setHeader("Cache-Control", "private, max-age=0, must-revalidate");
        // The length is computed with charSetToUse, while the header below names the charset the
        // caller asked for.
        response.setContentLength(computeStringLengthInBytes(text, charSetToUse));
        response.setContentType(String.format("%s; charset=%s", contentType, charSet));

        Writer writer = new BufferedWriter(new OutputStreamWriter(
                                               response.getOutputStream(), charSetToUse));
        writer.write(text);
        // Only flushes; the servlet output stream stays open for the container.
        writer.flush();
    }

    /**
     * Writes raw data (i.e. byte array) to an <code>HttpServletResponse</code>.
     *
     * Sets the data header for a binary file.
     *
     * @param data The data to write out.
     * @param statusCode the status code to send as response.
     * @param response The response to write to.
     * @throws IOException
     */
    public static void writeDataToResponse(byte[] data, int statusCode, HttpServletResponse response) throws IOException {
        response.setStatus(statusCode);
        // Tell the browser not to cache this output
        response.setHeader("Cache-Control", "private, max-age=0, must-revalidate");

        response.setContentLength(data.length);
        // Relies on the MimeType constant having been set by its static block.
        response.setContentType(MimeType.APPLICATION_OCTET_STREAM.toString());
        ServletOutputStream output = response.getOutputStream();
        output.write(data);
        output.flush();
    }
    /**
     * Writes xml text to an HttpServletResponse.
     * It sets the content length of the response
     * as well as the cache control. Be sure
     * not to write to the response before
     * calling this method or it will fail.
     * @param xmlString the xml string to write
     * @param statusCode the status code to send as response.
     * @param response the response to write to.
     */
    public static void writeXMLToResponse(String xmlString, int statusCode,
                                          HttpServletResponse response) throws IOException {

        // XML is always sent as UTF-8 with type text/xml.
        writeTextToResponse(xmlString, "UTF-8", MimeType.TEXT_XML.toString(),
                                   statusCode, response);
    }

    /**
     * Create an "Content-Disposition" HTTP header field compatible with the given user agent.
     *
     * <p>
     * Android devices get a quoted file name whose unsafe characters are replaced,
     * legacy IE gets a plain url-encoded file name, and all other user agents get
     * an RFC 5987 UTF-8 encoded file name.
     * </p>
     *
     * @param filename A file name to be encoded into the header.
     * @param attachment If true, Content-Disposition is "attachment", otherwise "inline".
     * @param userAgent The user-agent of your target browser.
     * @return header value.
     * @throws UnsupportedEncodingException
     */
    public static String encodeContentDisposition(String filename, boolean attachment, String userAgent)
    throws UnsupportedEncodingException {
        // The Android device check comes before any browser check.
        UserAgentUtil.Device device = UserAgentUtil.determineDevice(userAgent);
        if (device == UserAgentUtil.Device.ANDROID) {
            // Replace characters Android cannot handle in the base name and upper-case the extension.
            String extension = FilenameUtils.getExtension(filename);
            // Names without an extension get character replacement only.
            // Example: "ré port.pdf" becomes "r__port.PDF", and ".pdf" becomes "downloadfile.PDF".
            if (!Strings.isNullOrEmpty(extension)) {
                String filenameNoExtension = FilenameUtils.removeExtension(filename);
                filenameNoExtension = makeAndroidSafeFileName(filenameNoExtension, '_');
                filename = filenameNoExtension + "." + extension.toUpperCase();
            } else {
                filename = makeAndroidSafeFileName(filename, '_');
            }
            // The file name is sent quoted rather than url-encoded.
            return String.format("%s; filename=\"%s\"", (attachment ? "attachment" : "inline"), filename);
        } else {
            // Both branches use the same url-encoded name. They differ only in filename versus
            // filename*=UTF-8''.
            String encodedFilename = EncodingUtils.urlEncode(filename);
            UserAgentUtil.Browser browser = UserAgentUtil.determineBrowser(userAgent);

            String cd;
            switch (browser) {
                case LEGACY_IE:
                    cd = String.format("%s; filename=%s", (attachment ? "attachment" : "inline"), encodedFilename);
                    break;
                default:
                    cd = String.format("%s; filename*=UTF-8''%s", (attachment ? "attachment" : "inline"), encodedFilename);
                    break;
            }

            return cd;
        }
    }

    /**
     * Whitelist for Android file names. Any other character, including space and non-Latin
     * letters, is replaced.
     */
    private static final String SAFE_ANDROID_CHARACTERS =
        "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ._-+,@\u00a3$\u20ac!\u00bd\u00a7~'=()[]{}0123456789";
    private static final String DEFAULT_FILENAME = "downloadfile";
    private static final Set<Character> SAFE_ANDROID_CHARACTER_SET =
        new HashSet<Character>(Chars.asList(SAFE_ANDROID_CHARACTERS.toCharArray()));

    private static String makeAndroidSafeFileName(final String filename, final char replacement) {
        final char[] newFilename = filename.toCharArray();
        int replacedCount = 0;
        for (int i = 0; i < newFilename.length; i++) {
            if (!SAFE_ANDROID_CHARACTER_SET.contains(newFilename[i])) {
                newFilename[i] = replacement;
                replacedCount++;
            }
        }
        // Also true for an empty base name (0 == 0). A name made only of replaced characters, or
        // an empty one, becomes DEFAULT_FILENAME.
        if (replacedCount == filename.length()) {
            return DEFAULT_FILENAME;
        }
        return new String(newFilename);
    }
}
