package com.weldero.ema.extractor.decider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.job.flow.FlowExecutionStatus;
import org.springframework.batch.core.job.flow.JobExecutionDecider;
import org.springframework.batch.item.ExecutionContext;

/**
 * This is to decide if format table exists in source or not.
 * If this table does not exist, then the step associated with this should not
 * be executed.
 *
 */
public class FormatExistDecider implements JobExecutionDecider {

	private static final Logger LOGGER = LoggerFactory.getLogger(FormatExistDecider.class);
	
	/**
	 * This method returns FlowExecutionStatus "UNKNOWN" if there are format table exists.
	 * This returns COMPLETED if format table not exists.
	 */
	@Override
	public FlowExecutionStatus decide(JobExecution jobExecution, StepExecution stepExecution) {
        ExecutionContext jobContext = jobExecution.getExecutionContext();
        if(jobContext.containsKey("dm_format") && !(boolean)jobContext.get("dm_format")) {
			return FlowExecutionStatus.COMPLETED;
		}
		return FlowExecutionStatus.UNKNOWN;
	}

}
