/*
 * Drives a multipart query response in three steps: it starts the response with a text/XML
 * metadata part, then opens a base64 query-results part, and on failure it closes that part and
 * appends an error part. The MultipartHttpServletResponse returned by
 * executeQueryResponseSetupAndStart carries the boundary and the current part between these calls.
 * The other two methods therefore need that same object.
 */
package com.elverel.web.utils;

import java.util.Map;
import java.util.TreeMap;

import javax.servlet.http.HttpServletResponse;

/**
 * Helper class for constructing the multipart response objects from HTTP Response objects.
 */
public final class MultipartResponseWriterUtil
{
    public static MultipartHttpServletResponse executeQueryResponseSetupAndStart(
            String text, String charSet, int statusCode, HttpServletResponse response) throws Exception
    {   
        MultipartHttpServletResponse mpResponse = new MultipartHttpServletResponse(response);
        
        // "utf-16" is written as little endian, using the "UnicodeLittle" charset.
        String cs = charSet.equalsIgnoreCase("utf-16") ? "UnicodeLittle" : charSet;

        mpResponse.setContentType(MimeType.MULTIPART_FORM_DATA.toString());
        mpResponse.setStatus(statusCode);
        mpResponse.setHeader("Pragma", "");
        mpResponse.setHeader("Cache-Control", "private, max-age=0, must-revalidate");

        Map<String, String> headers = new TreeMap<String, String>();
        headers.put("Content-Disposition", "form-data; name=\"metadata-records\"");
        // The header names the charset as the caller gave it, for example "utf-16", while the text
        // itself is encoded with cs.
        headers.put("Content-Type", String.format("%s; charset=%s", MimeType.TEXT_XML.toString(), charSet));
        mpResponse.createAndSendTextPart(text, cs, headers);
        
        return mpResponse;
    }
    
    public static void createAndSendQueryStreamHeaders(MultipartHttpServletResponse mpResponse) throws Exception
    {
        mpResponse.createPart();
        mpResponse.addPartHeader("Content-Disposition", "form-data; name=\"query-results\"");
        mpResponse.addPartHeader("Content-Transfer-Encoding", "base64");
        mpResponse.addPartHeader("Content-Type", MimeType.APPLICATION_OCTET_STREAM.toString());
        // Writes the headers and the blank separator line but no payload; the caller streams the
        // data through this same response afterwards.
        mpResponse.sendPartHeaders();
    }
    
    public static void handleException(MultipartHttpServletResponse mpResponse,
            String charSet, String xmlizedException) throws Exception
    {
        // Flags the open query part as complete, and ends its payload with a newline, so the
        // boundary below starts on its own line.
        mpResponse.finishPart();
        mpResponse.sendNewLine();
        boolean isLastBoundary = false;
        mpResponse.sendBoundary(isLastBoundary);
        Map<String, String> headers = new TreeMap<String, String>();
        headers.put("Content-Disposition", "error-msg");
        headers.put("Content-Type", String.format("%s; charset=%s", MimeType.TEXT_XML.toString(), charSet));
        // Unlike the metadata part, the error text is encoded with charSet as given, without the
        // utf-16 mapping.
        mpResponse.createAndSendTextPart(xmlizedException, charSet, headers);
    }
}
