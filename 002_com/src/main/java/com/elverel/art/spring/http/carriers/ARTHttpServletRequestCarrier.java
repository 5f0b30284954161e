/*
 * Presents an incoming servlet request's headers as an ICarrier for reading only: each
 * getAttributes call copies every header name, with all its values, into a new map, and put does
 * nothing.
 */
package com.elverel.art.spring.http.carriers;

import com.elverel.art.ICarrier;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class ARTHttpServletRequestCarrier implements ICarrier
{
    HttpServletRequest m_request;

    public ARTHttpServletRequestCarrier(HttpServletRequest request)
    {
        m_request = request;
    }

    public Map<String, List<String>> getAttributes()
    {
        Map<String, List<String>> headers = new HashMap<>();

        Enumeration<String> headerNames = m_request.getHeaderNames();
        while (headerNames.hasMoreElements())
        {
            String headerName = headerNames.nextElement();
            // Collections.list keeps repeated values, so a header sent twice maps to a two-element
            // list.
            ArrayList<String> headerVals = Collections.list(m_request.getHeaders(headerName));
            headers.put(headerName, headerVals);
        }
        return headers;
    }

    @Override
    public void put(String key, String val) {
        // Writing into an incoming request is not supported; this is a no-op.
    }
}
