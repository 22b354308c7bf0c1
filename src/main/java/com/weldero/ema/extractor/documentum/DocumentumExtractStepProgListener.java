/*
 * After each Spring Batch step, records extraction progress in the shared StatusSingleton and in
 * MongoDB, applying one Update to the first document in the inherited collectionName whose "jid"
 * equals the inherited jobId, through the inherited mongoTemplate.
 */
package com.weldero.ema.extractor.documentum;

import com.weldero.ema.extractor.ExtractStepProgListener;
import com.weldero.monorail.api.status.StatusSingleton;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.ExitStatus;
import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.annotation.AfterStep;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;

public class DocumentumExtractStepProgListener extends ExtractStepProgListener {
	
	private static final Logger LOGGER = LoggerFactory
			.getLogger(DocumentumExtractStepProgListener.class);
	
	@Override
	@AfterStep
	public ExitStatus afterStep(StepExecution execution) {
		Update update = new Update();
		
		LOGGER.info(execution.getStepName() + " has ended!");
		
		update.set("extStatus", execution.getStepName() + " has ended!");
		StatusSingleton.getStatusSingletonObject().clearExtractMessage(execution.getStepName(),true);
		LOGGER.info("Job name is:"+execution.getJobExecution().getJobInstance().getJobName());
		
		// Step names compare case-insensitively; any step outside these six and postProcessing
		// only gets the "has ended" status, with no percentage change.
		if(execution.getStepName().equalsIgnoreCase("extractOwner")
				|| execution.getStepName().equalsIgnoreCase("getObjectTypeList")
				|| execution.getStepName().equalsIgnoreCase("extractRelation")
				|| execution.getStepName().equalsIgnoreCase("extractFilestore")
				|| execution.getStepName().equalsIgnoreCase("extractFormat")
				|| execution.getStepName().equalsIgnoreCase("extractPolicy")){
			
			// Example: starting from 0, finishing all six listed steps leaves extPercent at 60
			// before postProcessing sets it to 100.
			progressCounter += 10;
			update.set("extPercent", progressCounter);
		} else if(execution.getStepName().equalsIgnoreCase("postProcessing")){
			update.set("extStatus", "Extraction completed successfully");
			update.set("extPercent", 100);
			update.set("progressPercent", 50);
			// Resetting here lets a later run through this listener count up from zero again.
			progressCounter = 0;
			StatusSingleton.getStatusSingletonObject().updateStatus("Extraction complete");
		}
		
		mongoTemplate.updateFirst(new Query(Criteria.where("jid").is(jobId)),
				update, collectionName);

		// The step's exit status is passed back as it was, so the listener leaves the flow's
		// routing unchanged.
		return execution.getExitStatus();
	}

}
