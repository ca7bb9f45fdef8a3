/*
 * Lazily created single executor for webhook tasks. It holds a fixed thread pool and a table of
 * registered tasks keyed by audit id. addTask registers and submits a WebhookExecuteAction, and
 * the task calls removeTask for itself when its run ends. A rejected submission is unregistered at
 * once.
 */
package com.calvodex.ads.fw.webhook;

import com.calvodex.ads.fw.util.CommonUtil;

import java.util.Hashtable;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.logging.Level;
import java.util.logging.Logger;

public class WebhookExecutionHandler {
    protected static final Logger LOGGER = Logger.getLogger("ADSLogger");
    private static volatile WebhookExecutionHandler instance = null;
    private ThreadPoolExecutor webhookThreadpoolExec=null;
    /**
     * Defaults to 10 unless the MAX_THREADPOOL_SIZE product parameter is set. A non-numeric value
     * makes parseInt throw out of the constructor and getInstance.
     */
    private static int maxPoolSize = 10;

    /**
     * Static, but created in the constructor. Hashtable synchronizes each call, so pool threads
     * and callers can update it concurrently.
     */
    private static Hashtable<Long,WebhookExecuteAction> auditIdExecutionHash=null;

    /**
     * Double-checked locking: the volatile field lets threads past the first null check see a
     * fully built instance, and the lock lets only one constructor run.
     */
    public static WebhookExecutionHandler getInstance(){
        if(instance == null){
            synchronized (WebhookExecutionHandler.class) {
                if(instance == null){
                    instance = new WebhookExecutionHandler();
                }
            }
        }
        return instance;
    }

    private WebhookExecutionHandler(){
        if(CommonUtil.getProductParamValue("MAX_THREADPOOL_SIZE")!=null){
            maxPoolSize = Integer.parseInt(CommonUtil.getProductParamValue("MAX_THREADPOOL_SIZE"));
        }

        LOGGER.log(Level.INFO,"Webhook Executor initializing, max size :: {0}",maxPoolSize);
        // Fixed Thread pool of max size - maxPoolSize
        webhookThreadpoolExec = (ThreadPoolExecutor) Executors.newFixedThreadPool(maxPoolSize);
        auditIdExecutionHash = new Hashtable<>();
    }
    public boolean addTask(WebhookExecuteAction task, Long auditId){
        // Registers before submitting, so a task that finishes quickly still finds its entry when
        // it calls removeTask.
        auditIdExecutionHash.put(auditId,task);
        Boolean taskAdded = addToPool(task);
        if(!taskAdded){
            auditIdExecutionHash.remove(auditId);
            LOGGER.log(Level.INFO,"Failed to add task :: {0}",auditId);
        }
        return taskAdded;
    }
    public void removeTask(Long auditId){
        if(auditIdExecutionHash.get(auditId)!=null){
            auditIdExecutionHash.remove(auditId);
        }
        else{
            LOGGER.log(Level.INFO,"No active executions found for this auditId :: {0}",auditId);
        }
    }

    /**
     * A fixed pool queues extra tasks, so execute rejects mainly after the executor is shut down.
     * The rejection is logged and reported as false.
     */
    private boolean addToPool(WebhookExecuteAction task){
        try {
            webhookThreadpoolExec.execute(task);
            return true;
        }
        catch (RejectedExecutionException e) {
            LOGGER.log(Level.INFO,"Task rejected by threadpool");
            return false;
        }
    }
}
