/*
 * Reports database reachability as a named service check: ping takes a connection from the
 * injected data source, runs a trivial query and then closes the statement and the connection, so
 * any connection or query failure reaches the caller as an exception. getName supplies the fixed
 * label this check is reported under.
 */
package com.elverel.api.status;

import com.vallalor.voltron.health.IServiceCheck;

import java.sql.Connection;
import java.sql.Statement;

import javax.sql.DataSource;

public class DatabaseCheck implements IServiceCheck
{
    private static final String SERVICE_NAME = "Postgres";

    private final DataSource m_dataSource;

    public DatabaseCheck( final DataSource dataSource )
    {
        m_dataSource = dataSource;
    }

    @Override
    public void ping() throws Exception
    {
        Connection connection = null;
        Statement validateStatement = null;

        try
        {
            // get a db connection to check connectivity
            connection = m_dataSource.getConnection();

            // run validation query
            validateStatement = connection.createStatement();
            // This query reads no table, so success depends only on the database accepting a
            // connection and running a statement.
            validateStatement.execute( "SELECT 1" );
        }
        finally
        {
            // Null here means that step never ran, because getConnection or createStatement threw
            // first.
            if ( validateStatement != null )
            {
                validateStatement.close();
            }

            if ( connection != null )
            {
                connection.close();
            }
        }
    }

    @Override
    public String getName()
    {
        return SERVICE_NAME;
    }
}
