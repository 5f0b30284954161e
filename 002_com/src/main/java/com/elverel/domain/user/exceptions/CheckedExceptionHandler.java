package com.elverel.domain.user.exceptions;

import com.elverel.domain.exceptions.UserCannotSeeException;
import com.elverel.domain.user.exceptions.errorcodes.UserErrorCode;

/**
 * Runs code that throws checked exceptions where only unchecked ones may pass.
 */
public final class CheckedExceptionHandler {

    /**
     * A supplier whose body may throw the checked exception E.
     */
    @FunctionalInterface
    public interface ThrowingSupplier<T, E extends Exception> {
        T get() throws E;
    }

    private CheckedExceptionHandler() {
    }

    /**
     * Returns the supplier's result. A QueryUserDeniedBecauseOfLimitedUserVisibilityException is
     * rethrown as UserCannotSeeException (a NotFoundException), keeping it as the cause; other
     * checked exceptions are wrapped in an IllegalStateException; unchecked ones pass unchanged.
     */
    public static <T, E extends Exception> T wrapUserVisibilityException(ThrowingSupplier<T, E> supplier) {
        try {
            return supplier.get();
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            if (e instanceof QueryUserDeniedBecauseOfLimitedUserVisibilityException) {
                throw new UserCannotSeeException(UserErrorCode.QUERY_USER_DENIED_BECAUSE_OF_LIMITED_USER_VISIBILITY,
                    e.getMessage(), e);
            }
            throw new IllegalStateException(e);
        }
    }

    /**
     * Returns the supplier's result. An exception of one of the given classes (or any other checked
     * exception) is rethrown wrapped in an IllegalStateException; other unchecked ones pass
     * unchanged.
     */
    @SafeVarargs
    public static <T> T wrapExceptions(ThrowingSupplier<T, ? extends Exception> supplier,
                                       Class<? extends Throwable>... exceptionClasses) {
        try {
            return supplier.get();
        } catch (Exception e) {
            for (Class<? extends Throwable> exceptionClass : exceptionClasses) {
                if (exceptionClass.isInstance(e)) {
                    throw new IllegalStateException(e);
                }
            }
            if (e instanceof RuntimeException) {
                throw (RuntimeException) e;
            }
            throw new IllegalStateException(e);
        }
    }
}
