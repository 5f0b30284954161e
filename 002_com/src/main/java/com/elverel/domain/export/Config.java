/*
 * Collects the settings of one site export or import into an object whose fields cannot be
 * reassigned. Callers fill a Builder through chained setters and then call instance(), whose
 * private constructor copies each value across. The three tool settings arrive as path strings and
 * become File objects there; the other values pass through unchanged. Nothing is checked along the
 * way, so a setter never called leaves its field null, and a missing value first shows up in
 * whatever code reads it.
 */
package com.elverel.domain.export;

import java.io.File;

/**
 * What a site export or import needs to know: where to work, the Postgres tools to run, the
 * repository database to read or write and how to connect to it. Built with {@link Builder}; the
 * values are read directly from the fields.
 */
public class Config {
    /**
     * Used as given; unlike the three tool paths below, it is already a File when set on the
     * builder.
     */
    public final File m_tempDirectory;
    /**
     * Null when setPgdump was never called or was given null; see toFile.
     */
    public final File m_pgdump;
    public final File m_psql;
    public final File m_createdb;
    public final String m_databaseName;
    public final String m_productionSchema;
    public final String m_dbHost;
    /**
     * Boxed, so an unset port stays null rather than becoming 0.
     */
    public final Integer m_dbPort;
    public final String m_dbUser;
    public final String m_dbPassword;
    public final String m_tempDbOwner;
    public final String m_tempDbOwnerPassword;
    public final String m_tempSchemaPrivilegedUser;
    /**
     * Taken as a File directly, with no path conversion.
     */
    public final File m_certificate;
    public final String m_sslmode;
    public final String m_systemName;
    public final String m_scheduleMapperOverride;

    /**
     * Only reachable through Builder.instance(). Values are read from the builder once, here, so
     * setters called on the same builder afterwards do not change this object.
     */
    private Config(Builder builder) {
        m_tempDirectory = builder.m_tempDirectory;
        // The builder keeps tool locations as strings, and this is the one place they become File
        // objects.
        m_pgdump = toFile(builder.m_pgdump);
        m_psql = toFile(builder.m_psql);
        m_createdb = toFile(builder.m_createdb);
        m_databaseName = builder.m_databaseName;
        m_productionSchema = builder.m_productionSchema;
        m_dbHost = builder.m_dbHost;
        m_dbPort = builder.m_dbPort;
        m_dbUser = builder.m_dbUser;
        m_dbPassword = builder.m_dbPassword;
        m_tempDbOwner = builder.m_tempDbOwner;
        m_tempDbOwnerPassword = builder.m_tempDbOwnerPassword;
        m_tempSchemaPrivilegedUser = builder.m_tempSchemaPrivilegedUser;
        m_certificate = builder.m_certificate;
        m_sslmode = builder.m_sslmode;
        m_systemName = builder.m_systemName;
        m_scheduleMapperOverride = builder.m_scheduleMapperOverride;
    }

    /**
     * Null passes through as null, because the File constructor throws NullPointerException on a
     * null path. For example, "/usr/bin/psql" becomes a File for that path.
     */
    private static File toFile(String path) {
        return path == null ? null : new File(path);
    }

    /**
     * Every setter stores its argument and returns this builder, so calls can be chained in any
     * order. Setting a value twice keeps the last one.
     */
    public static class Builder {
        private File m_tempDirectory;
        private String m_pgdump;
        private String m_psql;
        private String m_createdb;
        private String m_databaseName;
        private String m_productionSchema;
        private String m_dbHost;
        private Integer m_dbPort;
        private String m_dbUser;
        private String m_dbPassword;
        private String m_tempDbOwner;
        private String m_tempDbOwnerPassword;
        private String m_tempSchemaPrivilegedUser;
        private File m_certificate;
        private String m_sslmode;
        private String m_systemName;
        private String m_scheduleMapperOverride;

        public Builder setTempDirectory(File tempDirectory) {
            m_tempDirectory = tempDirectory;
            return this;
        }

        public Builder setPgdump(String pgdump) {
            m_pgdump = pgdump;
            return this;
        }

        public Builder setPsql(String psql) {
            m_psql = psql;
            return this;
        }

        public Builder setCreatedb(String createdb) {
            m_createdb = createdb;
            return this;
        }

        public Builder setDatabaseName(String databaseName) {
            m_databaseName = databaseName;
            return this;
        }

        public Builder setProductionSchema(String productionSchema) {
            m_productionSchema = productionSchema;
            return this;
        }

        public Builder setDbHost(String dbHost) {
            m_dbHost = dbHost;
            return this;
        }

        public Builder setDbPort(Integer dbPort) {
            m_dbPort = dbPort;
            return this;
        }

        public Builder setDbUser(String dbUser) {
            m_dbUser = dbUser;
            return this;
        }

        public Builder setDbPassword(String dbPassword) {
            m_dbPassword = dbPassword;
            return this;
        }

        public Builder setTempDbOwner(String tempDbOwner) {
            m_tempDbOwner = tempDbOwner;
            return this;
        }

        public Builder setTempDbOwnerPassword(String tempDbOwnerPassword) {
            m_tempDbOwnerPassword = tempDbOwnerPassword;
            return this;
        }

        public Builder setTempSchemaPrivilegedUser(String tempSchemaPrivilegedUser) {
            m_tempSchemaPrivilegedUser = tempSchemaPrivilegedUser;
            return this;
        }

        public Builder setCertificate(File certificate) {
            m_certificate = certificate;
            return this;
        }

        public Builder setSslmode(String sslmode) {
            m_sslmode = sslmode;
            return this;
        }

        public Builder setSystemName(String systemName) {
            m_systemName = systemName;
            return this;
        }

        public Builder setScheduleMapperOverride(String scheduleMapperOverride) {
            m_scheduleMapperOverride = scheduleMapperOverride;
            return this;
        }

        /**
         * Each call builds a new Config from the builder's values at that moment, so one builder
         * can produce several configs that differ by the setters called between them.
         */
        public Config instance() {
            return new Config(this);
        }
    }
}
