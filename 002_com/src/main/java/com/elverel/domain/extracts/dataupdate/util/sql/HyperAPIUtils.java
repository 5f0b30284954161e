/*
 * Builds and runs the SQL that makes another file reachable over an open connection. A database
 * file is attached under an alias, and a Parquet file is exposed as a temporary external table
 * under a table name. Each public attach method checks its arguments, builds the statement text,
 * then executes it as a single command.
 */
package com.elverel.domain.extracts.dataupdate.util.sql;

import com.google.common.base.Preconditions;
import com.vallalor.hyperapi.Connection;
import com.vallalor.hyperapi.DatabaseName;
import com.vallalor.hyperapi.Sql;
import com.vallalor.hyperapi.TableName;

import java.nio.file.Path;

import javax.annotation.Nonnull;

public class HyperAPIUtils {

    @Nonnull
    public static  String generateAttachDatabaseSQL(@Nonnull Path path, @Nonnull DatabaseName alias, boolean readOnly) {
        // The path is quoted as an identifier with escapeName, while the alias is appended as the
        // library renders it. With readOnly set, the result reads ATTACH DATABASE <path> AS
        // <alias> WITH (access_mode = 'readonly');
        StringBuilder query = new StringBuilder("ATTACH DATABASE ");
        query.append(Sql.escapeName(path.toString()));
        query.append(" AS ");
        query.append(alias);
        if (readOnly) {
            query.append(" WITH (access_mode = 'readonly')");
        }
        query.append(';');
        return query.toString();
    }

    public static void attachHyperFile(@Nonnull Connection connection, @Nonnull Path path, @Nonnull DatabaseName alias, boolean readOnly) {
        // Both checks throw IllegalArgumentException before any SQL is built: the connection must
        // be open and the path absolute.
        Preconditions.checkArgument(connection.isOpen());
        Preconditions.checkArgument(path.isAbsolute());

        String sql = generateAttachDatabaseSQL(path, alias, readOnly);
        connection.executeCommand(sql);
    }

    @Nonnull
    private static String generateCreateExternalTableSQLForParquetFile(@Nonnull Path path, @Nonnull TableName alias) {
        StringBuilder query = new StringBuilder("CREATE TEMPORARY EXTERNAL TABLE ");
        query.append(alias);
        query.append(" FOR ");
        // Unlike in the attach form, the Parquet path goes in as a quoted string literal, not as
        // an identifier.
        query.append(Sql.escapeStringLiteral(path.toString()));
        query.append(" (WITH (format parquet));");
        return query.toString();
    }

    public static void attachParquetFile(@Nonnull Connection connection, @Nonnull Path path, @Nonnull TableName name) {
        Preconditions.checkArgument(connection.isOpen());
        Preconditions.checkArgument(path.isAbsolute());

        String sql = generateCreateExternalTableSQLForParquetFile(path, name);
        connection.executeCommand(sql);
    }

}
