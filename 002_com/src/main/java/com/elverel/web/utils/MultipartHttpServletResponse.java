package com.elverel.web.utils;

import java.io.IOException;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

import org.apache.commons.lang.RandomStringUtils;

/**
 * MultipartHttpServletResponse is a wrapper HttpSerlvetReponse for the
 * purposes of adding a mechanism to convert the regular HttpServletResponse
 * object into a MultiPartResponse Objec. The multipart body of the
 * HTTP Response takes the following form:
 * 
 * <BOUNDARY>
 * <Headers>
 * [<empty line>]
 * pay load
 * [<empty line>]
 * <BOUNDARY>
 * <Headers>
 * [<empty line>]
 * pay load
 * [<empty line>]
 * <BOUNDARY>-- <-- last boundary.
 */
public class MultipartHttpServletResponse extends HttpServletResponseWrapper
{
    private MultipartPart m_currentPart;
    /**
     * Picked once per response: "----=Part_" plus 20 random letters and digits, 30 characters in
     * all; every part of this response shares it.
     */
    private String m_boundary = generateBoundary();
    /**
     * Relies on m_boundary being declared above; a forward reference here would not compile.
     */
    private String m_endBoundary = m_boundary + "--";
    
    private boolean m_complete = false;
    
    public MultipartHttpServletResponse(HttpServletResponse response)
    {   
        super(response);
    }
    
    /**
     * Method finishes up multipart response by writing end boundary.
     * @throws IOException
     *    An error occured while writting boundary.
     */
    public void finish() throws IOException
    {
        // The newline ends the last payload line, so the end boundary starts on its own line.
        sendNewLine();
        sendBoundary(true);
        m_complete = true;
    }
    
    /**
     * Retrieves flag whether the multipart response has been finished.
     * @return boolean
     *    Flag completion status
     */
    public boolean isComplete()
    {
        return m_complete;
    }
    
    /**
     * Method will create a part and send it to the client.
     * @param data
     *    The binary data of the part.
     * @param headers
     *    The headers for the part.
     * @return boolean
     *    Flag for whether or not part was sent correctly.
     * @throws IOException
     *    Exception is throw if error occured with request. 
     */
    public boolean createAndSendPart(byte[] data, Map<String, String> headers) throws IOException
    {   
        String bound = m_boundary;
        // Each call replaces m_currentPart, so the previous part is dropped whether or not it was
        // finished; headers never carry over between parts.
        m_currentPart = new MultipartPart(getOutputStream(), bound);
        
        // Wire order is boundary, headers, blank line, payload, newline, matching the layout in
        // the class comment.
        sendBoundary(false);
        
        // Add headers to current part.
        for (Map.Entry<String, String> header : headers.entrySet())
        {   
            m_currentPart.addHeader(header.getKey(), header.getValue());
        }
        
        // Send the headers for the part.
        m_currentPart.sendHeaders();
        
        // Send a new line between headers and payload.
        sendNewLine();
        
        // Send the data.
        m_currentPart.sendData(data);
        
        // Send a new line between payload and boundary.
        sendNewLine();
        
        // Mark part as completed.
        m_currentPart.finish();
        
        // Always true here, since finish() was just called; write failures surface as IOException
        // instead.
        return m_currentPart.isComplete();
    }
    
    /**
     * Method will create a text part and send it to the client.
     * @param data
     *    The text of the part.
     * @param charSet
     *    The character set to send the data in.
     * @param headers
     *    The headers for the part.
     * @return boolean
     *    Flag for whether or not part was sent correctly.
     * @throws IOException
     *    Exception is throw if error occured with request. 
     */
    public boolean createAndSendTextPart(String data, String charSet, Map<String, String> headers) throws IOException
    {   
        String bound = m_boundary;
        // Same sequence as createAndSendPart, except the payload is encoded with charSet.
        m_currentPart = new MultipartPart(getOutputStream(), bound);
        sendBoundary(false);
        
        // Add headers to current part.
        for (Map.Entry<String, String> header : headers.entrySet())
        {   
            m_currentPart.addHeader(header.getKey(), header.getValue());
        }
        
        // Send the headers for the part.
        m_currentPart.sendHeaders();
        
        // Send a new line between headers and payload.
        sendNewLine();
        
        // Send the data.
        m_currentPart.sendText(data, charSet);
        
        // Send a new line between payload and boundary.
        sendNewLine();
        
        // Mark part as completed.
        m_currentPart.finish();
        
        return m_currentPart.isComplete();
    }

    /**
     * Method will create a new part and send its boundary to the client.
     * @throws IOException
     *    Exception is throw if error occured with request. 
     */
    public void createPart() throws IOException
    {
        String bound = m_boundary;
        // Only the boundary is written; the caller then adds headers, calls sendPartHeaders,
        // streams with sendPartData and ends with finishPart.
        m_currentPart = new MultipartPart(getOutputStream(), bound);
        sendBoundary(false);
    }
    
    /**
     * Add a header to the current part.
     * @param name
     *    The name of the header.
     * @param value
     *    The value of the header.
     * @return
     *    boolean status of request.
     * @throws IOException
     *    An error occured while adding header.
     */
    public boolean addPartHeader(String name, String value) throws IOException
    {
        // Before the first part is created there is no current part; these methods then return
        // false (or null) and write nothing.
        if (m_currentPart == null)
        {
            return false;
        }
        
        // Only stored on the part; nothing reaches the client until sendPartHeaders.
        m_currentPart.addHeader(name, value);
        return true;
    }
    
    /**
     * Retrieve headerbased on passed in headername.
     * @param name
     *    The name of header.
     * @return
     *    The value of the header.
     */
    public String getPartHeader(String name)
    {
        if (m_currentPart == null)
        {
            return null;
        }
        
        return m_currentPart.getHeader(name);
    }
    
    /**
     * Instruct the part to send its headers.
     * @return boolean
     *    Status of request.
     * @throws IOException
     *    An error occured while sending part headers to output stream.
     */
    public boolean sendPartHeaders() throws IOException
    {
        if (m_currentPart == null)
        {
            return false;
        }
        
        m_currentPart.sendHeaders();
        // The blank line ends the header block; whatever is sent next is read as payload.
        sendNewLine();
        
        return true;
    }
    
    /**
     * Instruct the part to send its data.
     * @param data
     *    The data part contains.
     * @return boolean
     *    Status of request.
     * @throws IOException
     *    An error occured while sending part data to output stream.
     */
    public boolean sendPartData(byte[] data) throws IOException
    {
        if (m_currentPart == null)
        {
            return false;
        }
        
        // Can be called repeatedly to stream one payload in chunks.
        m_currentPart.sendData(data);
        return true;
    }
    
    /**
     * Mark part as completed.
     * @return boolean
     *    Status of request.
     * @throws IOException
     *    An error occured while seting to complete.
     */
    public boolean finishPart() throws IOException
    {
        if (m_currentPart == null)
        {
            return false;
        }
        
        // Only sets a flag; no newline or boundary is written.
        m_currentPart.finish();
        return true;
    }
    
    /**
     * Method will send boundary the client.
     * @param isLast
     *    Flag to that inicates if this is the last part of the whole response or not.
     * @throws IOException
     *    An error occured while sending boundary.
     */
    public void sendBoundary(boolean isLast) throws IOException
    {
        String bound = isLast ? m_endBoundary : m_boundary;
        // Lines end with a bare "\n", not CRLF.
        bound += "\n";
        
        // Send boundary.
        getOutputStream().write(bound.getBytes());
        // Flushing after every write pushes each piece to the client at once instead of waiting
        // for the buffer to fill.
        getOutputStream().flush();
    }
    
    /**
     * Method will send a new line.
     * @throws IOException
     *    An error occured while sending new line.
     */
    public void sendNewLine() throws IOException
    {
        getOutputStream().write("\n".getBytes());
        getOutputStream().flush();
    }
    
    /**
     * Private method to generate boundary.
     * @return String
     *    The generated boundary.
     */
    private String generateBoundary()
    {
        String newBoundary = "----=Part_" + RandomStringUtils.randomAlphanumeric(20);
        return newBoundary;
    }
}
