package com.elverel.api.clientxml.impl;

import com.elverel.api.util.ClientAppUtils;
import com.elverel.domain.exception.NativeException;
import com.elverel.domain.exception.PublishingException;
import com.elverel.domain.exceptions.DomainException;
import com.elverel.domain.exceptions.IErrorCode;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;

public final class ClientXmlAppUtils {

    private ClientXmlAppUtils() {
    }

    /**
     * Initializes a user role entity from the systemAdmin and siteRole params.
     * Throws if both params specified.
     * @param siteRoleString  - string containing external site role name
     * @param systemAdmin - true if user is sys admin, false or null otherwise
     * @return user role built from the given params
     */
    public static UserRole getUserRoleFromParams(String siteRoleString, Boolean systemAdmin) {
        UserRole userRole = new UserRole();
        // Boolean.FALSE also counts as specified, so passing a siteRole together with
        // systemAdmin=false still throws.
        if (siteRoleString != null && systemAdmin != null) {
            throw new InvalidParameterException(CommonErrorCode.MUTUALLY_EXCLUSIVE_PARAMETERS_SPECIFIED,
                "Cannot specify non-null siteRole and systemAdmin");
        }
        if (siteRoleString != null) {
            userRole.siteRole = ClientAppUtils.fromSiteRoleName(siteRoleString);
        } else if (Boolean.TRUE.equals(systemAdmin)) {
            userRole.systemAdmin = true;
        }
        return userRole;
    }

    /**
     * Get the bottom-most exception in the cause chain.
     * @param exc Any exception
     * @return The root exception message
     */
    public static String getThrowableRootMessage(Throwable exc) {
        Throwable rootExc = exc;
        while (rootExc.getCause() != null) {
            rootExc = rootExc.getCause();
        }
        // This may be null even when outer exceptions in the chain carry messages.
        return rootExc.getMessage();
    }

    public static void throwProvidedDomainException(String exceptionType, String errorCode) throws Exception {
        ClassLoader classloader = ClientXmlAppUtils.class.getClassLoader();

        // false defers static initialization until the constructor runs. asSubclass throws
        // ClassCastException for a class that is not a DomainException.
        final Class<? extends DomainException> exceptionClass = Class.forName(exceptionType, false, classloader).asSubclass(DomainException.class);

        // A non-numeric code throws NumberFormatException before any exception class is
        // instantiated.
        final int code = Integer.parseInt(errorCode);
        final IErrorCode ec = () -> (code);
        // The class needs a public (IErrorCode, String) constructor, or NoSuchMethodException is
        // thrown instead. The message is always empty.
        DomainException toThrow = exceptionClass.getConstructor(IErrorCode.class, String.class).newInstance(ec, "");

        throw toThrow;
    }

    /**
     * Returns defaultCode when exc is none of the three types or the code it yields is null.
     */
    public static Integer getErrorCode(Exception exc, Integer defaultCode) {
        Integer result = null;
        if (exc instanceof DomainException) {
            result = ((DomainException)exc).getErrorCode().getErrorCode();
        } else if (exc instanceof PublishingException) {
            result = ((PublishingException)exc).getErrorCode();
        } else if (exc instanceof NativeException) {
            result = ((NativeException)exc).getErrorCode();
        }
        if (result == null) {
            return defaultCode;
        }
        return result;
    }

}
