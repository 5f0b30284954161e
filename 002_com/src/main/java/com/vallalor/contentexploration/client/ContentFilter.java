package com.vallalor.contentexploration.client;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Deque;
import java.util.stream.Collectors;

/**
 * The filter of a browse, as an expression the content exploration service evaluates: terms such
 * as {@code type = "workbook"}, {@code ownerId > 3}, {@code title contains "sales"},
 * {@code tags in ("a","b")} or {@code description is null}, joined by {@code and} and {@code or}
 * and grouped in parentheses. It is built with {@link #start()}: an {@code and} or {@code or}
 * before the first term of a group is dropped.
 */
public final class ContentFilter {

    private static final ContentFilter UNSPECIFIED = new ContentFilter("");

    private final String m_expression;

    /** A filter of the given expression, written in the syntax above. */
    public ContentFilter(String expression) {
        m_expression = expression;
    }

    /** No filter: all content. */
    public static ContentFilter unspecified() {
        return UNSPECIFIED;
    }

    /** Starts building a filter. */
    public static ITopLevelBuilder start() {
        return new Builder();
    }

    /** The expression; empty for no filter. */
    public String toExpression() {
        return m_expression;
    }

    @Override
    public String toString() {
        return m_expression;
    }

    /** A term of the expression, which writes itself. */
    @FunctionalInterface
    public interface ITerm {
        void appendTo(StringBuilder expression);
    }

    /** Terms made often. */
    public static final class CommonTerms {
        private CommonTerms() {
        }

        public static ITerm equalTo(String field, Object value) {
            return sb -> sb.append(field).append(" = ").append(literal(value));
        }

        public static ITerm typeIs(String type) {
            return equalTo("type", type);
        }

        public static ITerm idIs(String id) {
            return equalTo("id", id);
        }
    }

    /** Compares a field with values. */
    public interface IFieldBuilder {
        /** Equal to the value, or, for a collection, to one of its values. */
        IBuildable equalTo(Object value);

        IBuildable notEqualTo(Object value);

        /** One of the tokens (words) of the field contains the text. */
        IBuildable tokenContains(String text);

        /** One of the tokens (words) of the field starts with the text. */
        IBuildable tokenStartsWith(String text);

        IBuildable isNull();

        IBuildable notNull();

        IBuildable greaterThan(Object value);

        IBuildable greaterThanOrEqualTo(Object value);

        IBuildable lessThan(Object value);

        IBuildable lessThanOrEqualTo(Object value);
    }

    /** Where a term, a comparison of a field or a group may come. */
    public interface ITopLevelBuilder {
        IBuildable term(ITerm term);

        IFieldBuilder field(String field);

        IGroupLevelBuilder<IBuildable> beginGroup();
    }

    /** Inside a group. */
    public interface IGroupLevelBuilder<T> {
        IBuildable term(ITerm term);

        IFieldBuilder field(String field);

        IGroupLevelBuilder<T> beginGroup();
    }

    /** After a term inside a group, which the group may end. */
    public interface IEndable {
        IBuildable endGroup();
    }

    /** After a term: another may be joined, or the filter built. */
    public interface IBuildable extends ITopLevelBuilder, IEndable {
        IBuildable and();

        IBuildable or();

        ContentFilter build();
    }

    private static final class Builder implements IBuildable, IGroupLevelBuilder<IBuildable>, IFieldBuilder {
        private final StringBuilder m_expression = new StringBuilder();
        /** For each open group (the outermost first), whether a term was written in it yet. */
        private final Deque<boolean[]> m_groups = new ArrayDeque<>();
        private String m_pendingJoin = " and ";
        private String m_field;

        Builder() {
            m_groups.push(new boolean[] {false});
        }

        /** Writes the pending join if a term precedes in the group. */
        private void beginTerm() {
            final boolean[] group = m_groups.peek();
            if (group[0]) {
                m_expression.append(m_pendingJoin);
            }
            group[0] = true;
            m_pendingJoin = " and ";
        }

        @Override
        public IBuildable term(ITerm term) {
            beginTerm();
            term.appendTo(m_expression);
            return this;
        }

        @Override
        public IFieldBuilder field(String field) {
            m_field = field;
            return this;
        }

        @Override
        public IGroupLevelBuilder<IBuildable> beginGroup() {
            beginTerm();
            m_expression.append('(');
            m_groups.push(new boolean[] {false});
            return this;
        }

        @Override
        public IBuildable endGroup() {
            if (m_groups.size() == 1) {
                throw new IllegalStateException("No group is open");
            }
            m_groups.pop();
            m_expression.append(')');
            return this;
        }

        @Override
        public IBuildable and() {
            m_pendingJoin = " and ";
            return this;
        }

        @Override
        public IBuildable or() {
            m_pendingJoin = " or ";
            return this;
        }

        @Override
        public ContentFilter build() {
            if (m_groups.size() != 1) {
                throw new IllegalStateException(m_groups.size() - 1 + " groups are not ended");
            }
            return new ContentFilter(m_expression.toString());
        }

        private IBuildable compare(String operator, Object value) {
            final String field = m_field;
            return term(sb -> sb.append(field).append(operator).append(literal(value)));
        }

        @Override
        public IBuildable equalTo(Object value) {
            if (value instanceof Collection) {
                final String values = ((Collection<?>) value).stream().map(ContentFilter::literal)
                        .collect(Collectors.joining(","));
                final String field = m_field;
                return term(sb -> sb.append(field).append(" in (").append(values).append(')'));
            }
            return compare(" = ", value);
        }

        @Override
        public IBuildable notEqualTo(Object value) {
            return compare(" != ", value);
        }

        @Override
        public IBuildable tokenContains(String text) {
            return compare(" contains ", text);
        }

        @Override
        public IBuildable tokenStartsWith(String text) {
            return compare(" startswith ", text);
        }

        @Override
        public IBuildable isNull() {
            final String field = m_field;
            return term(sb -> sb.append(field).append(" is null"));
        }

        @Override
        public IBuildable notNull() {
            final String field = m_field;
            return term(sb -> sb.append(field).append(" is not null"));
        }

        @Override
        public IBuildable greaterThan(Object value) {
            return compare(" > ", value);
        }

        @Override
        public IBuildable greaterThanOrEqualTo(Object value) {
            return compare(" >= ", value);
        }

        @Override
        public IBuildable lessThan(Object value) {
            return compare(" < ", value);
        }

        @Override
        public IBuildable lessThanOrEqualTo(Object value) {
            return compare(" <= ", value);
        }
    }

    /** Numbers and booleans as they are; anything else as a quoted string. */
    static String literal(Object value) {
        if (value instanceof Number || value instanceof Boolean) {
            return value.toString();
        }
        final String text = String.valueOf(value).replace("\\", "\\\\").replace("\"", "\\\"");
        return "\"" + text + "\"";
    }
}
