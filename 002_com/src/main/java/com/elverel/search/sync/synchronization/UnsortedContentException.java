/*
 * Runtime exception for two content ids seen out of order; the nested pair sorts the ids so the
 * message always names the larger one first, whatever order the caller passes them in.
 */
package com.elverel.search.sync.synchronization;

public final class UnsortedContentException extends RuntimeException {

    private static final class Sequence {
        private final long m_oneId;
        private final long m_anotherId;

        public final long smaller() {
            return Math.min(m_oneId, m_anotherId);
        }

        public final long bigger() {
            return Math.max(m_oneId, m_anotherId);
        }

        public final String message() {
            // Order-independent: ids (7, 3) and (3, 7) both give "7 came before 3".
            return bigger() + " came before " + smaller();
        }

        public final long getOneId() {
            return m_oneId;
        }

        public final long getAnotherId() {
            return m_anotherId;
        }

        public Sequence(long oneId, long anotherId) {
            m_oneId = oneId;
            m_anotherId = anotherId;
        }

    }

    public UnsortedContentException(String message) {
        super(message);
    }

    public UnsortedContentException(long oneContentId, long anotherContentId) {
        // The pair exists only to build the message text; neither id is kept on the exception.
        this("Unsorted content detected. " + new Sequence(oneContentId, anotherContentId).message());
    }
}
