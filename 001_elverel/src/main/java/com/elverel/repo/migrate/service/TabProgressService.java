/*
 * Sends progress lines to a monitor on a localhost socket whose port comes from the
 * tabprogress.port system property. The socket is opened after construction and closed before
 * destruction. main, error and details add a prefix naming the kind of message and pass it to
 * write. write sends one line and then blocks until it reads a reply line. Any failure, or a reply
 * not starting with "OK", closes the socket and clears m_hasConnection, after which writes return
 * without sending. Without the property, no connection is attempted and every write is skipped.
 */
package com.elverel.repo.migrate.service;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.stereotype.Service;

@Service
public class TabProgressService
{
   protected Log m_logger = LogFactory.getLog (getClass());
   
   private Socket m_connection;
   
   /**
    * Only connect sets this to true and closeConnection clears it, so after a failure no further
    * messages are sent.
    */
   private boolean m_hasConnection = false;

   @PostConstruct
   void initialize ()
   {
      String port = System.getProperty("tabprogress.port");
      if (port != null)
      {
         // A non-numeric port makes parseInt throw here, outside connect's catch.
         connect (Integer.parseInt(port));  
      }
      else
      {
         m_logger.info ("Cannot make connection because tabprogress.port property is not defined");
      }
   }
   
   @PreDestroy
   void shutdown ()
   {
      closeConnection();
   }
   
   void connect (int port)
   {
      try
      {
         m_logger.info ("Connecting to port: " + port);
         m_connection = new Socket ("localhost", port);
         m_logger.info ("Connected to the progress monitor");
         m_hasConnection = true;
      }
      catch (Exception e)
      {
         m_logger.error ("Unable to make connection to progress monitor due to exception", e);
         closeConnection();
      }
   }
   
   void main(String msg)
   {
      // This writes a status message to the progress monitor
      write ("status: " + msg);
   }
   
   void error(String msg)
   {
      // This writes an error message to the progress monitor
      write ("error: " + msg);
   }
   
   void details(String msg)
   {
      // This writes a detail message to the progress monitor
      write ("details: " + msg);
   }
   
   void write (String msg)
   {
      if (!m_hasConnection) return;
      
      try
      {
         PrintWriter out = new PrintWriter (m_connection.getOutputStream(), true);
         out.println (msg);
         out.flush();
         
         // wait for acknowledgement of the write
         BufferedReader in = new BufferedReader(new InputStreamReader(m_connection.getInputStream()));
         String response = in.readLine();
         // If the monitor closes the stream, readLine returns null and this call throws, which the
         // catch below handles by also closing the connection.
         if (!response.startsWith ("OK"))
         {
            m_logger.info ("Invalid response from server: " + response);
            closeConnection();
         }
      }
      catch (Exception ex)
      {
         m_logger.info ("Error communicating with progress monitor", ex);
         closeConnection();
      }
   }
   
   void closeConnection()
   {
      m_logger.info ("Closing connection to tab progress monitor");
      if (m_connection != null)
      {
         try
         {
            m_connection.close();
         }
         catch (IOException e)
         {
            m_logger.error ("Error trying to close connection", e);
         }

      }
      m_hasConnection = false;
   }
}
