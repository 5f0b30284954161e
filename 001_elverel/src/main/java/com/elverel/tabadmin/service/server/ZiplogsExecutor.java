/*
 * Runs the tabadmin "ziplogs" command in the background and manages the archive it leaves in the
 * temp files directory, from a single shared instance. ziplogs() sets the in-progress flag and
 * starts a ZiplogsRunnerThread. The thread builds the command arguments, writes to the temporary
 * file name, renames it to the final name on success, and clears the flag when done.
 * getZiplogFileInfo() reports progress from that flag and the final file. deleteZiplogFile()
 * removes the final file, which is what lets a new run start.
 */
package com.elverel.tabadmin.service.server;

import com.elverel.core.tabadmin.ExitCode;
import com.elverel.tabadmin.service.data.ServerResponse;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.json.simple.JSONObject;

/**
 * Singleton class for calling Zip logs command.
 */
public final class ZiplogsExecutor {

    /**
     * Name of the finished archive; while it exists, ziplogs() will not start another run.
     */
    public static final String ZIPLOG_FILE_NAME = "remote_logs.zip";
    /**
     * Name the command writes to; it gets the final name only after the command returns SUCCESS.
     */
    public static final String TEMP_ZIPLOG_FILE_NAME = "inprogress_remote_logs.zip";

    private static final ZiplogsExecutor ZIPLOGS_EXECUTOR = new ZiplogsExecutor();
    private static final Log LOGGER = LogFactory.getLog(ZiplogsExecutor.class);

    /**
     * Indicates if a ziplogs process is in progress
     */
    final AtomicBoolean m_isZiplogInProgress = new AtomicBoolean(false);

    /**
     * Indicates if a deletion of the ziplogs file is in progress
     */
    final AtomicBoolean m_isZiplogFileOperationInProgress = new AtomicBoolean(false);

    /**
     * Singleton; use getInstance()
     */
    private ZiplogsExecutor() {
    }

    public static ZiplogsExecutor getInstance() {
        return ZIPLOGS_EXECUTOR;
    }

    /**
     * Calls that overlap get OPERATION_IN_PROGRESS instead of waiting; the finally block clears
     * the guard even if the delete throws.
     */
    public ServerResponse deleteZiplogFile() {
        if (m_isZiplogFileOperationInProgress.compareAndSet(false, true)) {
            try {
                File zipLogFile = new File(FileLocations.TEMP_FILES_DIRECTORY, ZIPLOG_FILE_NAME);
                if (zipLogFile.exists()) {
                    zipLogFile.delete();
                }
                return new ServerResponse(ExitCode.SUCCESS);
            } finally {
                m_isZiplogFileOperationInProgress.set(false);
            }
        } else {
            LOGGER.info("zip log file operation in progress cannot delete the file now");
            return new ServerResponse(ExitCode.OPERATION_IN_PROGRESS);
        }
    }

    public ServerResponse getZiplogFileInfo() {

        ServerResponse response = new ServerResponse(ExitCode.SUCCESS);
        JSONObject fileInfo = new JSONObject();

        File ziplogFile = new File(FileLocations.TEMP_FILES_DIRECTORY, ZIPLOG_FILE_NAME);

        // The flag is checked before the file, so a running job reports "50" whether or not a
        // finished file is present.
        if (m_isZiplogInProgress.get()) {
            //Ziplog is not completed yet
            fileInfo.put("status", "50");
        } else if (ziplogFile.exists()) {
            fileInfo.put("status", "100");
            // Size, name and modified time are set only in the "100" case, so callers should read
            // them only when that status is returned.
            fileInfo.put("size", ziplogFile.length());
            fileInfo.put("name", ziplogFile.getName());
            fileInfo.put("date", ziplogFile.lastModified());
        } else {
            fileInfo.put("status", "0");
        }

        response.setData(fileInfo.toString());
        LOGGER.info("File info to be returned is : \n" + fileInfo.toString());
        return response;
    }

    public ServerResponse ziplogs(final Map<String, String[]> parameterMap) {
        LOGGER.info("Starting zip logs command execution");

        File ziplogFile = new File(FileLocations.TEMP_FILES_DIRECTORY, ZIPLOG_FILE_NAME);
        // Locking the flag object makes the flag check, the file check and the flag set one step
        // for ziplogs() callers. Two requests cannot both pass and start two threads.
        synchronized (m_isZiplogInProgress) {
            if (!m_isZiplogInProgress.get() && !ziplogFile.exists()) {
                m_isZiplogInProgress.set(true);
            } else {
                LOGGER.warn("Zip log file already exists we will not create a new ziplog unless deleted by user");
                // A running job and an existing archive both return SUCCESS without starting a
                // thread, so the caller polls getZiplogFileInfo() for the real state.
                return new ServerResponse(ExitCode.SUCCESS);
            }
        }

        ZiplogsRunnerThread thread = this.new ZiplogsRunnerThread(parameterMap);
        thread.start();
        LOGGER.info("Thread was launched to start ziplogs async, return to caller");
        return new ServerResponse(ExitCode.SUCCESS);
    }

    class ZiplogsRunnerThread extends Thread {

        private final Map<String, String[]> m_parameterMap;

        public ZiplogsRunnerThread(Map<String, String[]> parameterMap) {
            m_parameterMap = parameterMap;
        }

        @Override
        public void run() {
            try {
                final ExitCode exitCode = runZiplogs(m_parameterMap);
                LOGGER.info("Async ziplogs job finished with exit code : " + exitCode);
            } finally {
                // Reset in finally so a failing command or rename cannot leave the executor stuck
                // reporting "50".
                m_isZiplogInProgress.set(false);
            }
        }
    }

    private ExitCode runZiplogs(final Map<String, String[]> parameterMap) {
        final List<String> args = new ArrayList<String>();
        args.add("ziplogs");

        // Optional flags and parameter passed through from the request
        addFlag(args, "-n", parameterMap);
        addFlag(args, "-p", parameterMap);
        addFlag(args, "-l", parameterMap);
        addFlag(args, "-a", parameterMap);
        // Example: {"-n":["true"], "-p":["false"], "-d":["x"]} gives ziplogs -n -d x --force -c
        // <config.name> "<temp path>"; "-p" is dropped because its value is not "true".
        addParameter(args, "-d", parameterMap);

        args.add("--force");

        args.add("-c");
        args.add(System.getProperty("config.name"));

        File file = new File(FileLocations.TEMP_FILES_DIRECTORY, TEMP_ZIPLOG_FILE_NAME);

        // The path is wrapped in literal quote characters, so the argument string itself contains
        // them.
        args.add("\"" + file.getPath() + "\"");

        try {
            ExitCode exitCode = TabadminRubyAdapter.getInstance().run(args.toArray(new String[args.size()]));
            //On success we check if the temp file exists, if it does we rename it to ZIPLOG_FILE_NAME
            if (ExitCode.SUCCESS.equals(exitCode)) {
                exitCode = markZipLogFileCompleted();
            }
            return exitCode;
        } finally {
            // On success the rename has already moved the temp file, so this only removes output
            // left by a failed or aborted run.
            cleanUpTempFile();
        }
    }

    private void cleanUpTempFile() {
        File tempFile = new File(FileLocations.TEMP_FILES_DIRECTORY, TEMP_ZIPLOG_FILE_NAME);
        if (tempFile.exists()) {
            tempFile.delete();
        }
    }

    /**
     * Returns FAILURE when the command reported success but no temp file exists; the result of the
     * rename is not checked.
     */
    ExitCode markZipLogFileCompleted() {
        File tempFile = new File(FileLocations.TEMP_FILES_DIRECTORY, TEMP_ZIPLOG_FILE_NAME);
        if (tempFile.exists()) {
            LOGGER.info("Ziplog temp file was created successfully with name: " + tempFile.getPath());
            File zipLogFile = new File(FileLocations.TEMP_FILES_DIRECTORY, ZIPLOG_FILE_NAME);
            tempFile.renameTo(zipLogFile);
            LOGGER.info("Ziplog temp file was renamed to completed file : " + zipLogFile.getPath());

        } else {
            LOGGER.warn("No temp file was found. Doing nothing");
            return ExitCode.FAILURE;
        }

        return ExitCode.SUCCESS;
    }

    /**
     * Only the first value of the parameter is passed on; a missing key adds nothing.
     */
    void addParameter(List<String> args, String parameter, Map<String, String[]> parameterMap) {
        if (parameterMap.get(parameter) != null) {
            args.add(parameter);
            args.add(parameterMap.get(parameter)[0]);
        }
    }

    void addFlag(List<String> args, String flag, Map<String, String[]> parameterMap) {
        if (parameterMap.get(flag) != null) {
            // The match is exact and case-sensitive, so "TRUE" or "1" leaves the flag out.
            if (parameterMap.get(flag)[0].equals("true")) {
                args.add(flag);
            }
        }
    }
}
