package com.elverel.vqlweb;

import com.elverel.controller.vizql.VizqlController;
import com.elverel.nativeapi.error.IErrorInfoProvider;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.servlet.HandlerExceptionResolver;
import org.springframework.web.servlet.ModelAndView;

/**
 * This class intercepts exceptions from controllers and attempts to
 * grab error info from the exception and set it in the response headers
 */
public class ErrorInfoHeaderExceptionResolver
    implements HandlerExceptionResolver
{
    private final IErrorInfoProvider m_errorInfoProvider;

    @Autowired
    public ErrorInfoHeaderExceptionResolver(IErrorInfoProvider provider)
    {
        m_errorInfoProvider = provider;
    }

    @Override
    public ModelAndView resolveException(HttpServletRequest request, HttpServletResponse response, Object handler,
        Exception ex)
    {
        VizqlController.addErrorInfoToResponse(m_errorInfoProvider, response, ex);
        return null;
    }

}
