/*
 * Scheduled task that creates a new InstaNotificationHandler on each run and sends a notification
 * only when the handler reports one is available. It logs the start and end of each run.
 * Exceptions are logged at INFO and not rethrown to the task engine.
 */
package com.calvodex.ads.fw.instanotification;

import com.adventnet.taskengine.Task;
import com.adventnet.taskengine.TaskContext;
import com.adventnet.taskengine.TaskExecutionException;

import java.util.logging.Level;
import java.util.logging.Logger;

public class InstaNotificationTask implements Task{


	@Override
	public void executeTask(TaskContext tc) throws TaskExecutionException {
		Logger logger=Logger.getLogger("ADSLogger");
		try{
			logger.log(Level.INFO, "Insta Mail Notification task started");
			InstaNotificationHandler notifyHandle = new InstaNotificationHandler();
			if(notifyHandle.isNotificationAvailable()){
				logger.log(Level.INFO, "Insta Mail Notification is available");
				notifyHandle.sendNotification();
			}else{
				logger.log(Level.INFO, "Insta Mail Notification is not available");
			}
			logger.log(Level.INFO, "Insta Mail Notification task ended");
		}catch(Exception e){
			logger.log(Level.INFO, "Exception during Insta Mail Notification executeTask ",e);		
		}
	}
	/**
	 * Empty, so a stop request has no effect on a run in progress.
	 */
	@Override
	public void stopTask() throws TaskExecutionException {
		
	}
}
