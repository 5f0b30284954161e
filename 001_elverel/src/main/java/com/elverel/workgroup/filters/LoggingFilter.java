/*
 * Servlet filter that tags every request with a "DoNotLog" attribute of "t" and then passes it on
 * unchanged, writing an info log entry per request and when the container initializes or removes
 * the filter.
 */
package com.elverel.workgroup.filters;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.apache.log4j.Logger;

public final class LoggingFilter implements Filter
{
    /**
     * One logger shared by all instances and requests of this filter.
     */
    private static Logger s_logger = Logger.getLogger(LoggingFilter.class.getName());

    /*
    * (non-Javadoc)
    *
    * @see javax.servlet.Filter#doFilter(javax.servlet.ServletRequest,
    * javax.servlet.ServletResponse, javax.servlet.FilterChain)
    */
    @Override
    public void doFilter(final ServletRequest request, final ServletResponse response,
                         final FilterChain filterChain) throws IOException, ServletException
    {
        s_logger.info("Attribute DoNotLog added");
        // Set before the chain call so later filters and the target servlet can read it.
        request.setAttribute("DoNotLog", "t");
        // The request always continues; this filter never blocks or wraps anything.
        filterChain.doFilter(request, response);
    }

    /*
    * (non-Javadoc)
    *
    * @see javax.servlet.Filter#init(javax.servlet.FilterConfig)
    */
    @Override
    public void init(final FilterConfig filterConfig)
    {
        // The filter configuration is ignored.
        s_logger.info("LoggingFilter started");
    }

    /*
    * (non-Javadoc)
    *
    * @see javax.servlet.Filter#destroy()
    */
    @Override
    public void destroy()
    {
        s_logger.info("LoggingFilter stopped");
    }
}
