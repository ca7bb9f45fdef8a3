/*
 * Stand-in for the maker's task engine scheduler: a ServletContextListener that runs each task
 * listed in server.home/conf/tasks.properties (task class = period in seconds), first at start.
 */
package com.adventnet.taskengine;

import java.io.FileReader;
import java.io.Reader;
import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

public class TaskScheduler implements ServletContextListener {

    private static final Logger LOGGER = Logger.getLogger("ADSLogger");
    private ScheduledExecutorService executor;

    @Override
    public void contextInitialized(ServletContextEvent event) {
        executor = Executors.newSingleThreadScheduledExecutor();
        Properties tasks = new Properties();
        try (Reader in = new FileReader(System.getProperty("server.home") + "/conf/tasks.properties")) { // NO I18N
            tasks.load(in);
            for (String name : tasks.stringPropertyNames()) {
                Task task = (Task) Class.forName(name).getDeclaredConstructor().newInstance();
                executor.scheduleAtFixedRate(() -> {
                    try {
                        task.executeTask(new TaskContext());
                    } catch (Exception e) {
                        LOGGER.log(Level.WARNING, "Task " + name + " failed", e); // NO I18N
                    }
                }, 0, Long.parseLong(tasks.getProperty(name).trim()), TimeUnit.SECONDS);
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Tasks not scheduled", e); // NO I18N
        }
    }

    @Override
    public void contextDestroyed(ServletContextEvent event) {
        executor.shutdownNow();
    }
}
