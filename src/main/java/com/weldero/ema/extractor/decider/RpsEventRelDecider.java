package com.weldero.ema.extractor.decider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.job.flow.FlowExecutionStatus;
import org.springframework.batch.core.job.flow.JobExecutionDecider;
import org.springframework.batch.item.ExecutionContext;

/**
 * This is to decide if the table dmc_rps_retainer_event_rel exists in source or not.
 * If this table does not exist, then the step associated with this should not
 * be executed.
 * 
 *
 */
public class RpsEventRelDecider implements JobExecutionDecider {
	private static final Logger LOGGER = LoggerFactory.getLogger(RpsEventRelDecider.class);

	@Override
	public FlowExecutionStatus decide(JobExecution jobExecution, StepExecution stepExecution) {
		ExecutionContext jobContext = jobExecution.getExecutionContext();
		if (jobContext.containsKey("dmc_rps_retainer_event_rel")
				&& !(boolean) jobContext.get("dmc_rps_retainer_event_rel")) {
			return FlowExecutionStatus.COMPLETED;
		}
		return FlowExecutionStatus.UNKNOWN;
	}

}
