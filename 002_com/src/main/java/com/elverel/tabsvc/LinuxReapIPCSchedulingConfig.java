/*
 * Runs the service directory's reap_ipc script in the background, on Linux hosts only. At startup,
 * scheduleTask takes the scheduler from the reapIPCScheduler bean method and registers one
 * repeating task. Each run launches the script with "-v" and "-n", streams its output to this
 * class's logger and waits up to 30 seconds. Runs never overlap, because the 30-minute delay
 * counts from the end of the previous run.
 */
package com.elverel.tabsvc;

import com.elverel.exec.LoggerSinkProcessor;
import com.elverel.exec.TabProcessRunner;
import com.elverel.service.ServiceEnvironment;
import com.elverel.service.StartupHelpers;
import com.elverel.tabadmin.util.LinuxCondition;

import java.nio.file.Path;
import java.time.Duration;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Conditional;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.TaskScheduler;
import org.springframework.scheduling.concurrent.ThreadPoolTaskScheduler;

// Config-based task-scheduler executes reap_ipc script every 30 minutes.
@Configuration
@Conditional(LinuxCondition.class)
public class LinuxReapIPCSchedulingConfig {

    /**
     * Also used as the output sink for each run, so script output and run errors go to the same
     * log.
     */
    private static Logger s_logger = LoggerFactory.getLogger(LinuxReapIPCSchedulingConfig.class);

    /**
     * This scheduledTask is only scheduled on Linux.
     */
     @PostConstruct
    public void scheduleTask() {
        // Read once here and captured by the task, so every run uses the same service directory.
        final ServiceEnvironment serviceEnvironment = StartupHelpers.inferTabServiceEnvironment();

        TaskScheduler reapIPCScheduler = reapIPCScheduler();

        // Executes with a 30 minute delay between the completion of one run and the start of the next.
        // Command's timeout is configured to 30 seconds.
        reapIPCScheduler.scheduleWithFixedDelay(new Runnable() {
            public void run() {
                // Resolves to <service dir>/tabsvc/reap_ipc and is rebuilt on each run.
                final Path reapIPCPath = serviceEnvironment.getServiceDir().resolve("tabsvc").resolve("reap_ipc");
                final TabProcessRunner reapIPC = TabProcessRunner.newInstance()
                        .withCommands(new String[] { reapIPCPath.toString(), "-v", "-n" })
                        .withLineProcessor(new LoggerSinkProcessor(s_logger, true));

                try {
                    reapIPC.execute(Duration.ofSeconds(30));
                } catch (Exception exc) {
                    // The exception is caught so it never reaches the scheduler; only its message
                    // is logged, without a stack trace.
                    s_logger.warn("reap_ipc error: " + exc.getMessage());
                }
            }
        }, Duration.ofMinutes(30).toMillis());
    }

    @Bean
    public ThreadPoolTaskScheduler reapIPCScheduler() {
        ThreadPoolTaskScheduler scheduler = new ThreadPoolTaskScheduler();
        scheduler.setThreadNamePrefix("scheduled-reap-ipc-");
        // Daemon threads do not keep the JVM alive at shutdown.
        scheduler.setDaemon(true);
        return scheduler;
    }
}
