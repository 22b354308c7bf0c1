/*
 * Routes a Spring Batch flow on whether the current customer type has a true "_sp" flag in the
 * job's ExecutionContext, trying a lower-case key before an upper-case one.
 */
package com.weldero.ema.extractor.decider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.job.flow.FlowExecutionStatus;
import org.springframework.batch.core.job.flow.JobExecutionDecider;
import org.springframework.batch.item.ExecutionContext;

public class SpExistDecider implements JobExecutionDecider {

	private static final Logger LOGGER = LoggerFactory.getLogger(SpExistDecider.class);
		
		public FlowExecutionStatus decide(JobExecution jobExecution,
				StepExecution stepExecution) {
			ExecutionContext jobContext = jobExecution.getExecutionContext();
			String currentCusType = jobContext.getString("currCusType");
			currentCusType = currentCusType+"_sp";
			currentCusType = currentCusType.toLowerCase();
			// Example: currCusType "Doc" gives "doc_sp"; if that key holds nothing, the lookup
			// switches to "DOC_SP". No other casing is tried.
			if((jobContext.get(currentCusType)) == null){
				currentCusType = currentCusType.toUpperCase();
			}
			
			
			// If neither key exists, the table is taken as missing.
			if(jobContext.get(currentCusType) != null && (boolean)jobContext.get(currentCusType)) {
				
				// A stored false also lands in COMPLETED, so only a true flag sends the flow down
				// the UNKNOWN branch.
				return FlowExecutionStatus.UNKNOWN;
			}else{
				return FlowExecutionStatus.COMPLETED;
			}
		}

	}
