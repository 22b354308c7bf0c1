/*
 * Routes the job flow on two job-context flags, "dmc_aspect_type" and "isAspectPresent". Either
 * one present and false gives COMPLETED. UNKNOWN is returned only when each flag is missing or
 * true.
 */
package com.weldero.ema.extractor.decider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.job.flow.FlowExecutionStatus;
import org.springframework.batch.core.job.flow.JobExecutionDecider;
import org.springframework.batch.item.ExecutionContext;

public class AspectExistDecider implements JobExecutionDecider {
    /** Logger */
    private static final Logger LOGGER = LoggerFactory.getLogger(AspectExistDecider.class);
    
    @Override
    public FlowExecutionStatus decide(JobExecution jobExecution, StepExecution stepExecution) {
        ExecutionContext jobContext = jobExecution.getExecutionContext();
        // The checks are independent, so the second is still consulted when the first key is
        // absent.
        if(jobContext.containsKey("dmc_aspect_type")) {
            if(!(boolean) jobContext.get("dmc_aspect_type")) {
                return FlowExecutionStatus.COMPLETED;
            }
        }
        if(jobContext.containsKey("isAspectPresent")) {
            if(!(boolean) jobContext.get("isAspectPresent")) {
                return FlowExecutionStatus.COMPLETED;
            }
        }
        return FlowExecutionStatus.UNKNOWN;
    }
    
}
