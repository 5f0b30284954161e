package com.elverel.api.clientxml;

import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.springframework.core.MethodParameter;
import org.springframework.web.bind.support.WebDataBinderFactory;
import org.springframework.web.context.request.NativeWebRequest;
import org.springframework.web.method.support.HandlerMethodArgumentResolver;
import org.springframework.web.method.support.ModelAndViewContainer;

/**
 * Annotation resolver for {@code @ClientTypeParam} annotations.
 */
public class ClientTypeAttributeAnnotationResolver implements HandlerMethodArgumentResolver {

    /**
     * These patterns go through matches(), so the leading and trailing .* let each term appear
     * anywhere in the User-Agent. Matching is case-sensitive.
     */
    private static final Pattern[] MOBILE_PATTERNS = {
        Pattern.compile( ".*iPad.*" ),
        Pattern.compile( ".*Android.*" ),
        Pattern.compile( ".*Mobi.*" )
    };

    /**
     * Requires a character other than a slash right after "Tableau", so a User-Agent containing
     * only "Tableau/" does not match.
     */
    private static final Pattern DESKTOP_PATTERN = Pattern.compile( ".*Tableau[^\\/].*" );

    private static final Pattern TABCMD_PATTERN = Pattern.compile( ".*Tabcmd.*" );


    /*
     * (non-Javadoc)
     * 
     * @see org.springframework.web.method.support.HandlerMethodArgumentResolver
     * #resolveArgument(org.springframework.core.MethodParameter,
     * org.springframework.web.method.support.ModelAndViewContainer,
     * org.springframework.web.context.request.NativeWebRequest,
     * org.springframework.web.bind.support.WebDataBinderFactory)
     */
    @Override
    public Object resolveArgument( MethodParameter parameter,
                                   ModelAndViewContainer mavContainer,
                                   NativeWebRequest webRequest,
                                   WebDataBinderFactory binderFactory ) throws Exception {
        // The check runs from the parameter type, so ClientType or any supertype of it, such as
        // Object, is accepted.
        Class<?> parameterClazz = parameter.getParameterType();
        if ( !parameterClazz.isAssignableFrom( ClientType.class ) ) {
            throw new IllegalArgumentException( "Annotation @ClientTypeParam must only be used to annotate ClientType parameter" );
        }

        HttpServletRequest httpRequest = (HttpServletRequest) webRequest.getNativeRequest();
        // A non-empty client_type parameter overrides all User-Agent detection. How its value is
        // parsed is up to ClientType.fromString.
        String clientTypeParam = httpRequest.getParameter( "client_type" );
        if ( clientTypeParam != null && !clientTypeParam.isEmpty() ) {
            return ClientType.fromString( clientTypeParam );
        }
        String userAgent = httpRequest.getHeader( "User-Agent" );
        // Order matters: mobile is tested before TabCMD and desktop, so an agent matching several
        // patterns resolves to the first that matches.
        if ( isMobile( httpRequest, userAgent ) ) {
            return ClientType.MOBILE;
        }
        else if ( isTabCmd( userAgent ) ) {
            return ClientType.TABCMD;
        }
        else if ( isDesktop( userAgent ) ) {
            return ClientType.DESKTOP;
        }
        // A missing or unrecognised User-Agent also resolves to DESKTOP.
        return ClientType.DESKTOP;
    }

    
    /*
     * (non-Javadoc)
     * 
     * @see org.springframework.web.method.support.HandlerMethodArgumentResolver
     * #supportsParameter(org.springframework.core.MethodParameter)
     */
    @Override
    public boolean supportsParameter( MethodParameter parameter ) {
        return parameter.hasParameterAnnotation( ClientTypeParam.class );
    }


    /**
     * Indicates whether the given HTTP Request came from a mobile app.
     * 
     * @param request HTTP request instance
     * @param userAgent User-Agent string
     * @return {@code true} if the given request came from a mobile app; false
     * otherwise
     */
    private boolean isMobile( HttpServletRequest request, String userAgent ) {
        // The :mobile request parameter is checked even when the User-Agent is null.
        if ( checkBooleanRequestParameter( request, ":mobile" ) ) { // takes precedence over the User-Agent
            return true;
        }
        // check if the User-Agent field is set
        if ( userAgent == null ) {
            return false;
        }
        // check if the user agent string matches "mobile" patterns
        for ( Pattern pattern : MOBILE_PATTERNS ) {
            if ( pattern.matcher( userAgent ).matches() ) {
                return true;
            }
        }
        // none of the "mobile" patterns are matched -> not mobile
        return false;
    }


    /**
     * Indicates whether the given User-Agent belongs to Tableau Desktop.
     * 
     * @param userAgent User-Agent string
     * @return {@code true} if the User-Agent matches the desktop pattern;
     * false otherwise
     */
    private boolean isDesktop( String userAgent ) {
        // check if the User-Agent field is set
        if ( userAgent == null ) {
            return false;
        }
        return DESKTOP_PATTERN.matcher( userAgent ).matches();
    }


    /**
     * Indicates whether the given User-Agent belongs to TabCMD.
     * 
     * @param userAgent User-Agent string
     * @return {@code true} if the User-Agent matches the TabCMD pattern; false
     * otherwise
     */
    private boolean isTabCmd( String userAgent ) {
        // check if the User-Agent field is set
        if ( userAgent == null ) {
            return false;
        }
        return TABCMD_PATTERN.matcher( userAgent ).matches();
    }


    /**
     * Only a value that Boolean.parseBoolean reads as true, in any case, gives true. An absent
     * parameter or any other value gives false.
     */
    private boolean checkBooleanRequestParameter( HttpServletRequest request, String parameterName ) {
        String parameter = request.getParameter( parameterName );
        return parameter != null && Boolean.parseBoolean( parameter );
    }
}
