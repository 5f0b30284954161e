/*
 * Reads a JSON array parameter with Jackson into a list of one fixed element type, capped at 1000
 * elements. The mapper is told to build a LimitedSizeArrayList, whose add and capacity methods
 * refuse to grow past the cap. An oversized array therefore fails while it is being read, not
 * after the whole list is built.
 */
package com.elverel.api.webclient.remoting;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

class ListValueReader implements IValueReader {

    private final Class<?> m_valueType;
    private final ObjectMapper m_objectMapper;

    ListValueReader(Class<?> clazz, ObjectMapper objectMapper) {
        m_valueType = clazz;
        m_objectMapper = objectMapper;
    }

    @Override
    public Object readValue(final JsonNode node) {
        try {
            // A size-limit error that reaches here as the IOException's cause is rethrown as
            // itself, keeping its own message. Any other read failure becomes a generic
            // bad-parameter error that quotes the node.
            return m_objectMapper.readValue(node.traverse(), m_objectMapper.getTypeFactory().constructCollectionType(LimitedSizeArrayList.class, m_valueType));
        } catch (IOException e) {
            if (e.getCause() instanceof BadWebClientParameterException) {
                throw (BadWebClientParameterException) e.getCause();
            }
            throw new BadWebClientParameterException(CommonErrorCode.UNEXPECTED_PARAMETER_VALUE, "Cannot read value " + node.toString(), e);
        }
    }

    static class LimitedSizeArrayList<E> extends ArrayList<E> {
        private static final int MAX_SIZE = 1000;

        public boolean add(E e) {
            // Each method checks the size the list would reach. For example, add on a 1000-element
            // list fails because 1001 > 1000, and addAll of 5 elements onto 996 fails at 1001.
            verifySize(size() + 1);
            return super.add(e);
        }

        public void add(int index, E element) {
            verifySize(size() + 1);
            super.add(index, element);
        }

        public boolean addAll(Collection<? extends E> c) {
            verifySize(size() + c.size());
            return super.addAll(c);
        }

        public boolean addAll(int index, Collection<? extends E> c) {
            verifySize(size() + c.size());
            return super.addAll(index, c);
        }

        /**
         * Capacity requests are checked too, so pre-sizing above 1000 is refused before the
         * backing array grows.
         */
        public void ensureCapacity(int minCapacity) {
            if(minCapacity > MAX_SIZE) {
                throw new BadWebClientParameterException(CommonErrorCode.UNEXPECTED_PARAMETER_VALUE, "Capacity bigger than supported is requested.");
            }
            super.ensureCapacity(minCapacity);
        }

        private void verifySize(final int sizeToBe) {
            if (sizeToBe > MAX_SIZE) {
                throw new BadWebClientParameterException(CommonErrorCode.UNEXPECTED_PARAMETER_VALUE, "Too many elements in list");
            }
        }
    }
}
