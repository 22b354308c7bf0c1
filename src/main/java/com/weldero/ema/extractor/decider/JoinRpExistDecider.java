/*
 * Routes the job flow on whether an _rp table exists for the join type being processed. It reads
 * the currJoinType value written by JoinTypeExistDecider, builds a flag key from it, and returns
 * UNKNOWN when that flag is true, COMPLETED otherwise.
 */
package com.weldero.ema.extractor.decider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.job.flow.FlowExecutionStatus;
import org.springframework.batch.core.job.flow.JobExecutionDecider;
import org.springframework.batch.item.ExecutionContext;

/**
 * This class returns status as "UNKNOWN" if the join type exists else "COMPLETED".
 */
public class JoinRpExistDecider implements JobExecutionDecider {

	private static final Logger LOGGER = LoggerFactory.getLogger(JoinRpExistDecider.class);

	@Override
	public FlowExecutionStatus decide(JobExecution jobExecution, StepExecution stepExecution) {
		ExecutionContext jobContext = jobExecution.getExecutionContext();
		String currentJoinType = jobContext.getString("currJoinType");
		// For example, the source table dm_document_sp leaves currJoinType as dm_document, so this
		// key becomes dm_document_rp.
		currentJoinType = currentJoinType+"_rp";
		currentJoinType = currentJoinType.toLowerCase();
		LOGGER.info("JoinRpExistDecider checking type:" + currentJoinType);
		
		// The flag must be stored as a Boolean; if the key is missing, this cast throws.
		if((boolean)jobContext.get(currentJoinType))
			return FlowExecutionStatus.UNKNOWN;
		return FlowExecutionStatus.COMPLETED;

	}

}
