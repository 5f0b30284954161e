package com.elverel.web.utils;

import com.sun.net.httpserver.Headers;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletOutputStream;

/**
 * MultiPartPart provides part implementation.
 */
public class MultipartPart extends BaseMultipartPart
{
	private ServletOutputStream m_wire;
	
	/**
	 * Writes go straight to the response stream; the boundary is stored but never written by this
	 * class.
	 */
	public MultipartPart(ServletOutputStream wireStream, String boundary)
	{
		super();
		m_wire = wireStream;
		setBoundary(boundary);
		setComplete(false);
	}
	
	/**
	 * Method to send headers specifed for part to client.
	 * @throws IOException
	 *    Error occured while sending headers.
	 */
	public void sendHeaders() throws IOException
	{
		Headers headers = getAllHeaders();
		
		Iterator<Map.Entry<String, List<String>>> it = headers.entrySet().iterator();
		while (it.hasNext())
		{
			Map.Entry<String, List<String>> entry = it.next();
			
			// Only the first value of each header is sent, trimmed; a value " gzip " under
			// Content-Encoding goes out as "Content-Encoding: gzip".
			String headerLine = entry.getKey().trim() + ": " + entry.getValue().get(0).trim() + "\n";
			m_wire.write(headerLine.getBytes());
		}
		
		m_wire.flush();
	}
	
	/**
	 * Method to send data specifed for part to client.
	 * @throws IOException
	 *    Error occured while sending data.
	 */
	public void sendData(byte[] input) throws IOException
	{
		m_wire.write(input);
		m_wire.flush();
	}
	
	/**
	 * Method to send text specifed for part to client.
	 * @param charSet
	 *    The character set to encode the text in.
	 * @throws IOException
	 *    Error occured while sending data.
	 */
	public void sendText(String input, String charSet) throws IOException
	{
	    // An unknown charSet name throws before anything is written.
	    Writer writer = new BufferedWriter(new OutputStreamWriter(m_wire, charSet));
	    writer.write(input);
	    // Flushed but not closed, because closing the writer would also close the response stream.
	    writer.flush();
	}
	
	/**
	 * Method marks part as completed.
	 */
	public void finish()
	{
		// Writes nothing to the client.
		setComplete(true);
	}	
}
