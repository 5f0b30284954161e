/*
 * Accepts loopback connections and turns each text line a client sends into an update of the
 * shared progress Dialog, answering every line with OK. start never returns: it loops on accept
 * and gives every client its own thread running run. That thread reads lines and passes them to
 * process until bye, error or end of stream. A separate thread exits the program if no client has
 * connected within 30 seconds, and the connected flag it checks is shared under the Server class
 * lock.
 */
package com.elverel.progress;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * A simple server that reads line commands from each client
 * and applies them to the progress dialog.
 */
public class Server implements Runnable  {
    /**
     * Set once on the first accept and never cleared; only the timeout thread reads it.
     */
    private static boolean connected;
    private Socket socket;
    private Dialog dialog;
    
    public static void start(int port, Dialog dialog) throws IOException {
        // Binding to loopback only means just local processes can connect; 50 is the backlog of
        // pending connections.
        ServerSocket socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        startTimeoutThread();
        
        while (true) {
            Socket client = socket.accept(); //accept is a "blocking" function
            
            // The flag is set before the client thread starts, so a client accepted just before
            // the 30 seconds run out still keeps the program alive.
            synchronized (Server.class) {
                connected = true;
            }
            Server s = new Server(dialog, client);
            Thread t = new Thread(s);
            t.start();
        }
    }
    
    private static void startTimeoutThread() {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(30000); // 30 seconds
                } catch (InterruptedException e) {
                    // if this thread is interrupted, just silently exit!
                    return;
                }
                
                synchronized (Server.class) {
                    if (!connected) {
                        System.out.println("No connection made. Terminating dialog.");
                        System.exit(0);
                    }
                }
              
            }
        });
        t.start();
    }

    public Server(Dialog dialog, Socket socket) {
        this.socket = socket;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            boolean exit;
            // Every line gets an OK reply, including the one that ends the loop, so a client
            // waiting for a reply to bye or error is not left hanging.
            do {
                PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
                String cmd = in.readLine();
                // end of stream ends the connection
                exit = cmd == null || process(cmd);
                /* Send a response */
                out.print("OK\r\n");
                out.flush();
            }
            while (!exit);
            in.close();
            socket.close();
        }
        catch (IOException e) {
            e.printStackTrace();
            System.exit(1);
        }
    }
    
    /**
     * Returns true when the connection should close (bye or error). exit ends the whole process,
     * and unknown commands are ignored.
     */
    public boolean process(String cmd) {
        System.out.println(cmd);
        if (cmd.startsWith("bye")) {
            return true;
        }
        if (cmd.startsWith("exit")) {
            System.exit(0);
        }
        // an error message ends the connection
        try {
            // Each prefix is followed by one separator character that is skipped: "status:
            // Copying" is 7 plus 1 characters in, giving "Copying". A new status also clears the
            // details line.
            if (cmd.startsWith("status:")) {
                String msg = cmd.substring(8);
                dialog.setStatus(msg);
                dialog.setDetails("");
            }
            else if (cmd.startsWith("details:")) {
                String msg = cmd.substring(9);
                dialog.setDetails(msg);
            }
            else if (cmd.startsWith("error:")) {
                String msg = cmd.substring(7);
                System.out.println("Java error msg: " + msg);
                dialog.setStatus("Installation Error");
                dialog.setDetails(msg);

                // Also force the progress bar to 1/1
                dialog.setStepCount(1);
                dialog.incrementStep();
                return true;
            }
            else if (cmd.startsWith("add-steps:")) {
                // "add-steps:" is 10 characters, so "add-steps: 5" parses 5 and raises the maximum
                // by 5.
                String stepStr = cmd.substring(11);
                int count = Integer.parseInt(stepStr);
                dialog.addStepCount(count);
            }
            else if (cmd.startsWith("steps:")) {
                String stepStr = cmd.substring(7);
                int steps = Integer.parseInt(stepStr);
                dialog.setStepCount(steps);
            }
            else if (cmd.startsWith("step-increment")) {
                dialog.incrementStep();
            }
        }
        catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return false;
    }
}
