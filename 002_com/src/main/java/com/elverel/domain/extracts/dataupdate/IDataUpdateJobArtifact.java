package com.elverel.domain.extracts.dataupdate;

/**
 * A file uploaded for a data update job (the source data of its actions), kept in the file store
 * until the job no longer needs it.
 */
public interface IDataUpdateJobArtifact {
    /**
     * Stored as its value.
     */
    enum FileType {
        HYPER(0, "hyper"),
        PARQUET(1, "parquet");

        private final int m_value;
        private final String m_standardFilenameExtension;

        FileType(int value, String standardFilenameExtension) {
            m_value = value;
            m_standardFilenameExtension = standardFilenameExtension;
        }

        public int getValue() {
            return m_value;
        }

        public String getStandardFilenameExtension() {
            return m_standardFilenameExtension;
        }

        /**
         * @throws IllegalArgumentException for a value no file type has
         */
        public static FileType valueOf(int value) {
            for (FileType fileType : values()) {
                if (fileType.m_value == value) {
                    return fileType;
                }
            }
            throw new IllegalArgumentException("unknown data update artifact file type " + value);
        }
    }

    /**
     * Stored as its value.
     */
    enum State {
        ACTIVE(0),
        DELETED(1);

        private final int m_value;

        State(int value) {
            m_value = value;
        }

        public int getValue() {
            return m_value;
        }

        /**
         * @throws IllegalArgumentException for a value no state has
         */
        public static State valueOf(int value) {
            for (State state : values()) {
                if (state.m_value == value) {
                    return state;
                }
            }
            throw new IllegalArgumentException("unknown data update artifact state " + value);
        }
    }

    int getId();

    String getName();

    /**
     * The name with the file type's standard extension, such as "data.hyper".
     */
    String getFilename();
}
