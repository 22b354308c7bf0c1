package com.weldero.ema.extractor.decider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.job.flow.FlowExecutionStatus;
import org.springframework.batch.core.job.flow.JobExecutionDecider;
import org.springframework.batch.item.ExecutionContext;

/**
 * This is to decide if dm_policy table exists in source or not.
 * If this table does not exist, then the step associated with this should not
 * be executed.
 *
 */
public class PolicyExistDecider implements JobExecutionDecider {

	private static final Logger LOGGER = LoggerFactory.getLogger(PolicyExistDecider.class);
	
	/**
	 * This method returns FlowExecutionStatus "UNKNOWN" if the policy table exists.
	 * This returns COMPLETED if the policy table not exists.
	 */
	@Override
	public FlowExecutionStatus decide(JobExecution jobExecution, StepExecution stepExecution) {
        ExecutionContext jobContext = jobExecution.getExecutionContext();
        //If dm_policy is not found, then the associated step is skipped.
        if(jobContext.containsKey("dm_policy") && !(boolean)jobContext.get("dm_policy")) {
        	return FlowExecutionStatus.COMPLETED;
        }
		return FlowExecutionStatus.UNKNOWN;
	}

}
