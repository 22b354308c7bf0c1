package com.weldero.ema.extractor.decider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.job.flow.FlowExecutionStatus;
import org.springframework.batch.core.job.flow.JobExecutionDecider;
import org.springframework.batch.item.ExecutionContext;

/**
 * This class returns status as "UNKNOWN" if the regulatory table exists else "COMPLETED".
 *
 */
public class RegTableExistDecider implements JobExecutionDecider {

	private static final Logger LOGGER = LoggerFactory.getLogger(RegTableExistDecider.class);

	@Override
	public FlowExecutionStatus decide(JobExecution jobExecution, StepExecution stepExecution) {
		ExecutionContext jobContext = jobExecution.getExecutionContext();
		String currentCusType = jobContext.getString("currCusType");
		LOGGER.info("RegTableExistDecider checking custom type:" + currentCusType);
		if(jobContext.get(currentCusType) == null) {
			//A table found in upper case is kept under an upper-case key
			currentCusType = currentCusType.toUpperCase();
		}
		if(jobContext.get(currentCusType)!= null && (boolean)jobContext.get(currentCusType))
			return FlowExecutionStatus.UNKNOWN;
		return FlowExecutionStatus.COMPLETED;

	}

}
