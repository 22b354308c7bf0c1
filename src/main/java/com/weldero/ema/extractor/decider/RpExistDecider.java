package com.weldero.ema.extractor.decider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.job.flow.FlowExecutionStatus;
import org.springframework.batch.core.job.flow.JobExecutionDecider;
import org.springframework.batch.item.ExecutionContext;

/**
 * This class returns status as "UNKNOWN" if the _rp table of the current custom type exists else "COMPLETED".
 */
public class RpExistDecider implements JobExecutionDecider {

	private static final Logger LOGGER = LoggerFactory.getLogger(RpExistDecider.class);

	@Override
	public FlowExecutionStatus decide(JobExecution jobExecution, StepExecution stepExecution) {
		ExecutionContext jobContext = jobExecution.getExecutionContext();
		String currentCusType = jobContext.getString("currCusType");
		currentCusType = currentCusType+"_rp";
		currentCusType = currentCusType.toLowerCase();
		LOGGER.info("RpExistDecider checking custom type:" + currentCusType);
		
		if(jobContext.get(currentCusType) == null) {
			//The key may be stored in upper case, so fall back to the upper-case form
			currentCusType = currentCusType.toUpperCase();
		}
		if(jobContext.get(currentCusType) != null && (boolean)jobContext.get(currentCusType))
			return FlowExecutionStatus.UNKNOWN;
		return FlowExecutionStatus.COMPLETED;

	}

}
