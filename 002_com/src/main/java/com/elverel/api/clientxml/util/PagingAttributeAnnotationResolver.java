package com.elverel.api.clientxml.util;

import com.vallalor.core.config.IAppConfig;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.MethodParameter;
import org.springframework.web.bind.support.WebDataBinderFactory;
import org.springframework.web.context.request.NativeWebRequest;
import org.springframework.web.method.support.HandlerMethodArgumentResolver;
import org.springframework.web.method.support.ModelAndViewContainer;

/**
 * Custom argument resolver that reads parameters from MethodParameter WebRequest.
 */
public class PagingAttributeAnnotationResolver implements HandlerMethodArgumentResolver
{
    /**
     * Path variable name for forward paging
     */
    private static final String FORWARD_PAGING_PARAM_NAME = "startIndex";

    /**
     * Name for backward paging
     */
    private static final String BACKWARD_PAGING_PARAM_NAME = "endIndex";

    /**
     * Configuration keys for the page size used with explicit paging, and for the default page size
     * used when no paging parameter is given
     */
    private static final String VIZPORTAL_CLIENTXML_PAGE_SIZE = "vizportal.clientxml.page_size";
    /**
     * Explicit startIndex or endIndex paging uses page_size. Requests with neither parameter use
     * this key instead.
     */
    private static final String VIZPORTAL_CLIENTXML_DOWNVERSION_PAGE_SIZE = "vizportal.clientxml.downversion_page_size";

    /**
     * This is set by Spring injection, so the resolver must be created as a Spring bean for page
     * sizes to be read.
     */
    @Autowired
    private IAppConfig m_app;

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean supportsParameter(MethodParameter parameter)
    {
        return parameter.hasParameterAnnotation(PagingParam.class);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object resolveArgument(MethodParameter parameter, ModelAndViewContainer mavContainer, NativeWebRequest webRequest, WebDataBinderFactory binderFactory) throws Exception
    {
        Class<?> parameterClazz = parameter.getParameterType();
        // The declared type must be ClientXmlPagingParams or one of its supertypes, because that
        // is the object returned.
        if (!parameterClazz.isAssignableFrom(ClientXmlPagingParams.class)) {
            throw new IllegalArgumentException("Annotation @PagingParam must only be used to annotate PagingParams parameter");
        }

        HttpServletRequest httpRequest = (HttpServletRequest)webRequest.getNativeRequest();
        String forwardPagingParam = httpRequest.getParameter(FORWARD_PAGING_PARAM_NAME);
        // startIndex is checked first, so when both startIndex and endIndex are sent, endIndex is
        // ignored.
        if (forwardPagingParam != null) {
            return forwardPaging(forwardPagingParam);
        }

        String backwardPagingParam = httpRequest.getParameter(BACKWARD_PAGING_PARAM_NAME);
        if (backwardPagingParam != null) {
            return backwardPaging(backwardPagingParam);
        }

        // In case that nothing is specified we use default paging - which is 0 + page size specified in Vizportal configuration
        return new ClientXmlPagingParams(0, m_app.getInt(VIZPORTAL_CLIENTXML_DOWNVERSION_PAGE_SIZE));
    }

    /**
     * Forward paging starting at the given index <br/>
     */
    private ClientXmlPagingParams forwardPaging(String forwardPagingParam)
    {
        // A non-numeric value makes Integer.parseInt throw NumberFormatException, which propagates
        // out of resolveArgument.
        int index = Integer.parseInt(forwardPagingParam);
        return new ClientXmlPagingParams(index, m_app.getInt(VIZPORTAL_CLIENTXML_PAGE_SIZE));
    }

    private ClientXmlPagingParams backwardPaging(String backwardPagingParam)
    {
        int index = Integer.parseInt(backwardPagingParam);
        // endIndex is stored as the start index with BACKWARD direction. mapPagingParams later
        // turns it into the page ending just before that index.
        return new ClientXmlPagingParams(index, m_app.getInt(VIZPORTAL_CLIENTXML_PAGE_SIZE), ClientXmlPagingParams.Direction.BACKWARD);
    }
}
