/*
 * Picks the next Spring Batch flow branch from the boolean "dmc_rps_retainer" entry in the job's
 * ExecutionContext; the returned status name is what the flow's transitions match.
 */
package com.weldero.ema.extractor.decider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.job.flow.FlowExecutionStatus;
import org.springframework.batch.core.job.flow.JobExecutionDecider;
import org.springframework.batch.item.ExecutionContext;

public class RpsRetainerDecider implements JobExecutionDecider {
	private static final Logger LOGGER = LoggerFactory.getLogger(RpsRetainerDecider.class);
	
	
	public FlowExecutionStatus decide(JobExecution jobExecution,
			StepExecution stepExecution) {
		ExecutionContext jobContext = jobExecution.getExecutionContext();	
		
		// Example: a stored false returns COMPLETED, while a stored true or no entry at all
		// returns UNKNOWN, so only an explicit false diverts the flow.
		if(jobContext.containsKey("dmc_rps_retainer") && !(boolean) jobContext.get("dmc_rps_retainer")) {
			return FlowExecutionStatus.COMPLETED;
		} else {
			return FlowExecutionStatus.UNKNOWN;
		}
	}

}
