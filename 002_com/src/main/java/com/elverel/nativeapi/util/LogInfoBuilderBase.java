package com.elverel.nativeapi.util;

import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.nativeapi.error.ErrorCode;
import com.elverel.nativeapi.error.IErrorInfo;
import com.elverel.nativeapi.error.IErrorInfoProvider;
import com.elverel.nativeapi.session.VqlSessionId;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Builder class for formatting info logging strings as key=value entries
 *
 * Sample usage:
 *
 * LogInfoBuilder builder = new LogInfoBuilder<>("hello_world")
 *   .add("a_bool_field", false)
 *   .add(user)
 *   .add(untypedError);
 *
 *   m_logger.log(builder.build());
 *
 *   produces:
 *   activity=hello_world a_bool_field=0 user=Administrator site=Default site_id=-1 guest=0
 *   wg_session_id=session excp_msg="An error happened"
 *   excp_type=com.elverel.common.tasks.error.FactoryException excp_has_error_info=0
 *   excp_cause_msg_0="Field[foobar] is not known."
 *   excp_cause_type_0=com.elverel.common.tasks.error.VlcFieldsUnknownException
 *   excp_cause_has_error_info_0=0
 *
 * @param <T> Type of the class to use for fluent chaining
 */
public class LogInfoBuilderBase<T extends LogInfoBuilderBase<T>> {

    /**
     * Entries keep insertion order, and activity is always first. build joins them with single
     * spaces.
     */
    private final List<String> m_entries = new ArrayList<>();

    /**
     * activityName must be non-null, because escapeString calls indexOf on it.
     */
    public LogInfoBuilderBase(String activityName) {
        m_entries.add(String.format("activity=%s", escapeString(activityName)));
    }


    /**
     * Adds a log entry as either a new entry or replacing existing value.
     * @param fieldName formatted field name
     * @param entry formatted entry
     */
    private void addOrReplaceEntry(String fieldName, String entry) {
        // Matching on "name=" rather than "name" means replacing "site" does not touch "site_id".
        String prefix = fieldName + "=";

        // A repeated field keeps its original position but takes the new value. Each add scans all
        // entries so far.
        for (int i = 0; i < m_entries.size(); ++ i) {
            if (m_entries.get(i).startsWith(prefix)) {
                m_entries.set(i, entry);
                return;
            }
        }
        m_entries.add(entry);
    }


    /**
     * Returns an escaped string in double-quotes if it contains any spaces or double-quotes,
     * otherwise return the string as-is.
     *
     * @param s string to escape
     * @return escaped string
     */
    private String escapeString(String s) {
        // The quote check runs first, so a value with both quotes and spaces is escaped and
        // wrapped once. For example, a "b becomes "a \"b".
        if (s.indexOf("\"") != -1) {
            // first escape quotes and then wrap in quotes
            s = s.replace("\"", "\\\""); // quote

            return String.format("\"%s\"", s);
        } else if (s.indexOf(" ") != -1) {
            // just wrap in quotes
            return String.format("\"%s\"", s);
        }

        // Simple enough to not need escaping
        return s;
    }

    /**
     * The cast holds only while every subclass declares itself as T, as in class X extends
     * LogInfoBuilderBase<X>.
     */
    @SuppressWarnings("unchecked")
    private T returnSelf() {
        // Upcast to T for subclass fluent chaining
        return (T)this;
    }

    /**
     * A null value is written as the bare word null, for example site=null, and replaces any
     * earlier value for that field.
     */
    private T addNull(String fieldName) {
        addOrReplaceEntry(fieldName, String.format("%s=null", fieldName));
        return returnSelf();
    }

    /**
     * Appends a boolean field to the log info entry.
     * <p>
     * For boolean fields, true is emitted as 1 and false is emitted as 0.
     *
     * @param fieldName name for the entry
     * @param b boolean value to emit
     * @return the builder
     */
    public T add(String fieldName, boolean b) {
        // For example, add("guest", true) gives guest=1.
        addOrReplaceEntry(fieldName, String.format("%s=%d", fieldName, b ? 1 : 0));
        return returnSelf();
    }

    /**
     * Appends a nullable boolean field to the log info entry.
     *
     * @param fieldName name for the entry
     * @param b boolean value to bemitted
     * @return the builder
     */
    public T add(String fieldName, Boolean b) {
        if (b != null) {
            return add(fieldName, (boolean) b);
        }

        return addNull(fieldName);
    }

    /**
     * Appends a short integer field to the log info entry.
     *
     * @param fieldName name for the entry
     * @param n short value to bemitted
     * @return the builder
     */
    public T add(String fieldName, short n) {
        addOrReplaceEntry(fieldName, String.format("%s=%d", fieldName, n));
        return returnSelf();
    }

    /**
     * Appends a nullable Short field to the log info entry.
     * Values are emitted without modification.
     * <p>
     * For nulls, the string "null" is emitted.
     *
     * @param fieldName name for the entry
     * @param n value to bemitted
     * @return the builder
     */
    public T add(String fieldName, Short n) {
        if (n != null) {
            return add(fieldName, (short) n);
        }

        return addNull(fieldName);
    }

    /**
     * Appends an Integer field to the log info entry.
     * Values are emitted without modification.
     *
     * @param fieldName name for the entry
     * @param n integer value to bemitted
     * @return the builder
     */
    public T add(String fieldName, int n) {
        addOrReplaceEntry(fieldName, String.format("%s=%d", fieldName, n));
        return returnSelf();
    }

    /**
     * Appends a nullable Integer field to the log info entry.
     * Values are emitted without modification.
     * <p>
     * For nulls, the string "null" is emitted.
     *
     * @param fieldName name for the entry
     * @param n value to bemitted
     * @return the builder
     */
    public T add(String fieldName, Integer n) {
        if (n != null) {
            return add(fieldName, (int) n);
        }

        return addNull(fieldName);
    }


    /**
     * Appends a Long field to the log info entry.
     * Values are emitted without modification.
     *
     * @param fieldName name for the entry
     * @param n long value to bemitted
     * @return the builder
     */
    public T add(String fieldName, long n) {
        addOrReplaceEntry(fieldName, String.format("%s=%d", fieldName, n));
        return returnSelf();
    }

    /**
     * Appends a nullable Long field to the log info entry.
     * Values are emitted without modification.
     * <p>
     * For nulls, the string "null" is emitted.
     *
     * @param fieldName name for the entry
     * @param n value to bemitted
     * @return the builder
     */
    public T add(String fieldName, Long n) {
        if (n != null) {
            return add(fieldName, (long) n);
        }

        return addNull(fieldName);
    }

    /**
     * Appends a Float field to the log info entry.
     * Values are emitted using 3 decimal places of precision
     *
     * @param fieldName name for the entry
     * @param value Float value to bemitted
     * @return the builder
     */
    public T add(String fieldName, float value) {
        // %.3f rounds to three places, so 0.12345 gives x=0.123 and 2 gives x=2.000. String.format
        // uses the default locale, so the decimal separator follows that locale.
        addOrReplaceEntry(fieldName, String.format("%s=%.3f", fieldName, value));
        return returnSelf();
    }

    /**
     * Appends a Double field to the log info entry.
     * Values are emitted using 3 decimal places of precision
     *
     * @param fieldName name for the entry
     * @param value Double value to bemitted
     * @return the builder
     */
    public T add(String fieldName, double value) {
        addOrReplaceEntry(fieldName, String.format("%s=%.3f", fieldName, value));
        return returnSelf();
    }


    /**
     * Appends a nullable VqlSessionId field to the log info entry.
     * <p>
     * For nulls, the string "null" is emitted.
     *
     * @param fieldName name for the entry
     * @param sessionId value to bemitted
     * @return the builder instance
     */
    public T add(String fieldName, VqlSessionId sessionId) {
        if (sessionId == null) {
            return addNull(fieldName);
        }

        // Goes through the String overload, so the session ID text is quoted and escaped like any
        // other string.
        return add(fieldName, sessionId.toString());
    }

    /**
     * Appends a String field to the log info entry.
     * Values are escaped if necessary.
     * <p>
     * For nulls, the string "null" is emitted.
     *
     * @param fieldName name for the entry
     * @param value escaped value to bemitted
     * @return the builder
     */
    public T add(String fieldName, String value) {
        if (value == null) {
            return addNull(fieldName);
        }

        addOrReplaceEntry(fieldName, String.format("%s=%s", fieldName, escapeString(value)));
        return returnSelf();
    }

    /**
     * Adds the virtual session (VqlSessionId) identifier by tagging it with the key
     * of "sess=sessionId" The value is escaped if necessary.
     * <p>
     * Equivalent to add("sess", sessionId);
     *
     * @param sessionId Virtual session identifier to add to the log entry
     * @return the builder
     */
    public T add(VqlSessionId sessionId) {
        if (sessionId == null) {
            return addNull("sess");
        }
        return add("sess", sessionId);
    }

    /**
     * Adds the given Session User information to the log entry with keys:
     *
     * "user" -> userName
     * "site" -> siteName
     * "site_id" -> siteId
     * "guest" -> guestBool
     * "wg_session_id" -> workerGroupSessionId
     *
     * @param authUser Authenticated user
     * @return the builder
     */
    public T add(IAuthenticatedUser authUser) {
        // A null user writes only user=null. site, site_id, guest and wg_session_id are then left
        // out entirely.
        if (authUser != null) {
            add("user", authUser.getName());
            if (authUser.getSiteName() != null) {
                add("site", authUser.getSiteName());
            } else {
                addNull("site");
            }
            add("site_id", authUser.getSiteId());
            add("guest", authUser.isGuest());
            add("wg_session_id", authUser.getSessionId());
        } else {
            addNull("user");
        }
        return returnSelf();
    }

    /**
     * Interface for formatting field keys
     */
    private interface IFieldFormatter {
        String formatField(String fieldName);
    }


    /**
     * Adds entries for the cause of an exception if present, using a field formatter
     * to disambiguate for the cause level, e.g. excp_cause_<field>_1.
     * Throwable#getCause can be null, and this is base-case condition for recursing down
     * the cause tree; no values are emitted for null.
     *
     * @param level Level of causal nesting (0: Throwable#getCause, 1: Throwable#getCause#getCause, etc)
     * @param errorInfoProvider Error info provider used to retrieve structured error information
     * @param ex Current throwable in the cause tree
     * @return the builder
     */
    private T addExceptionCause(int level,
                             IErrorInfoProvider errorInfoProvider, Throwable ex) {
        // Recursion stops at the first null cause, and each level of the cause chain adds one
        // stack frame.
        if (ex == null) {
            return returnSelf();
        }

        // level is captured per call, so the first cause gets excp_cause_msg_0 and its own cause
        // gets excp_cause_msg_1.
        IFieldFormatter formatter = (fieldName) ->
                String.format("excp_cause_%s_%d", fieldName, level);

        addException(formatter, errorInfoProvider, ex);

        return addExceptionCause(level + 1, errorInfoProvider, ex.getCause());
    }


    /**
     * Emits error info entries (error_source, status_code, error_code, error_code_name) if
     * present using the given fieldFormatter to disambiguate keys.
     *
     * @param fieldFormatter Field formatter for the entry keys
     * @param errorInfo Status information
     * @return the builder
     */
    private T addErrorInfo(IFieldFormatter fieldFormatter, IErrorInfo errorInfo) {

        // getErrorSource and getStatusCode are used without a null check, so a present error info
        // must supply both.
        add(fieldFormatter.formatField("error_source"),
                errorInfo.getErrorSource().name());

        add(fieldFormatter.formatField("status_code"),
                errorInfo.getStatusCode().name());

        Optional<ErrorCode> errorCode = errorInfo.getErrorCode();
        if (errorCode.isPresent()) {
            // Written as uppercase hex with a 0x prefix, so code 255 gives error_code=0xFF.
            add(fieldFormatter.formatField("error_code"),
                    String.format("0x%X", errorCode.get().getCode()));
            add(fieldFormatter.formatField("error_code_name"), errorCode.get().getName());
        }

        return returnSelf();
    }


    /**
     * Adds message and type for an exception and keyed using the given
     * fieldFormatter. The exception message is fetched using Throwable#getMessage.
     * The exception type name is fetched using Throwable#getClass#getName
     * If an error info provider is supplied, the information is retrieved from that if the
     * error info is present.
     *
     * @param fieldFormatter Field formatter for the entry keys
     * @param errorInfoProvider Error info provider used to retrieve structured error information
     * @param ex Throwable on which to get information
     */
    private void addException(IFieldFormatter fieldFormatter,
                             IErrorInfoProvider errorInfoProvider, Throwable ex) {

        // A null message goes through the String overload and is written as msg=null under the
        // formatted key.
        add(fieldFormatter.formatField("msg"), ex.getMessage());
        add(fieldFormatter.formatField("type"), ex.getClass().getName());

        // Without a provider, has_error_info is 0 and no error-info fields are written.
        Optional<IErrorInfo> errorInfo = ((errorInfoProvider == null) ?
                Optional.<IErrorInfo>empty() :
                errorInfoProvider.getErrorInfo(ex));

        add(fieldFormatter.formatField("has_error_info"), errorInfo.isPresent());

        if (errorInfo.isPresent()) {
            addErrorInfo(fieldFormatter, errorInfo.get());
        }
    }


    /**
     * Adds an exception as excp_<field> and recurses the cause chain
     * as excp_cause_<field>_<level>, if present.
     * <p>
     * If present, the following entries are emitted:
     *
     *  - msg
     *  - type
     *  - has_error_info
     *  + if has_error_info:
     *      + error_source
     *      + status_code
     *      + error_code
     *      + error_code_name
     *
     * @param ex Exception to add fields for and recurse the causal chain
     * @return the builder
     */
    public T add(Throwable ex) {
        return add(ex, null);
    }


    /**
     * Adds an exception as excp_<field> and recurses the cause chain
     * as excp_cause_<field>_<level>, if present.
     * <p>
     * If present, the following entries are emitted:
     *
     *  - msg
     *  - type
     *  - has_error_info
     *  + if has_error_info:
     *      + error_source
     *      + status_code
     *      + error_code
     *      + error_code_name
     *
     * @param ex Exception to add fields for and recurse the causal chain
     * @param errorInfoProvider provider used to retrieve structured error info for the exception and its causes
     * @return the builder
     */
    public T add(Throwable ex, IErrorInfoProvider errorInfoProvider) {

        // A null exception writes only excp_msg=null, with no type or cause fields.
        if (ex == null) {
            return add("excp_msg", (String)null);
        }

        IFieldFormatter fieldFormatter = (fieldName) -> String.format("excp_%s", fieldName);

        addException(fieldFormatter, errorInfoProvider, ex);
        // The top exception keys have no level suffix, and numbering starts at 0 with its direct
        // cause.
        return addExceptionCause(0, errorInfoProvider, ex.getCause());
    }


    /**
     * Build and return the log info entry as a string
     *
     * @return the log info entry
     */
    public String build() {
        // The builder is not reset, so a later build after more adds includes the earlier entries
        // too.
        return String.join(" " , m_entries);
    }
}
