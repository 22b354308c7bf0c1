package com.weldero.ema.extractor.decider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.job.flow.FlowExecutionStatus;
import org.springframework.batch.core.job.flow.JobExecutionDecider;
import org.springframework.batch.item.ExecutionContext;

/**
 * This class returns status as "UNKNOWN" if RPS is present and the "rps" key is not
 * yet in the execution context, else "COMPLETED".
 *
 */
public class RpsExistDecider implements JobExecutionDecider {

	private static final Logger LOGGER = LoggerFactory.getLogger(RpsExistDecider.class);

	@Override
	public FlowExecutionStatus decide(JobExecution jobExecution, StepExecution stepExecution) {
		ExecutionContext jobContext = jobExecution.getExecutionContext();
		if((boolean)jobContext.get("isRpsPresent") && !jobContext.containsKey("rps"))
			return FlowExecutionStatus.UNKNOWN;
		else
			return FlowExecutionStatus.COMPLETED;

	}

}
