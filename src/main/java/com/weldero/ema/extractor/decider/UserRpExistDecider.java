/*
 * Routes a Spring Batch flow on the boolean "dm_user_rp" entry in the job's ExecutionContext,
 * logging the key it checks.
 */
package com.weldero.ema.extractor.decider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.job.flow.FlowExecutionStatus;
import org.springframework.batch.core.job.flow.JobExecutionDecider;
import org.springframework.batch.item.ExecutionContext;

public class UserRpExistDecider implements JobExecutionDecider {

	private static final Logger LOGGER = LoggerFactory.getLogger(UserRpExistDecider.class);
		
		public FlowExecutionStatus decide(JobExecution jobExecution,
				StepExecution stepExecution) {
			ExecutionContext jobContext = jobExecution.getExecutionContext();
			String userRpTable = "dm_user_rp";
			LOGGER.info("UserRpExistDecider checking type:" + userRpTable);
			
			// Unlike UserExistDecider, an absent key here gives COMPLETED; UNKNOWN needs the key
			// present and true, so the flow takes that branch only when the flag was explicitly
			// set.
			if(jobContext.containsKey(userRpTable)&&(boolean) jobContext.get(userRpTable)) {
				
				return FlowExecutionStatus.UNKNOWN;
			}else{
				return FlowExecutionStatus.COMPLETED;
			}
		}

	}
