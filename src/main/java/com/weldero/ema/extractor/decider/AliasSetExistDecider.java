/*
 * Routes the job flow on the "dm_alias_set" job-context entry: it returns COMPLETED only when that
 * entry is present and false. A missing or true entry yields UNKNOWN, so a missing flag takes the
 * same path as a true one.
 */
package com.weldero.ema.extractor.decider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.job.flow.FlowExecutionStatus;
import org.springframework.batch.core.job.flow.JobExecutionDecider;
import org.springframework.batch.item.ExecutionContext;

public class AliasSetExistDecider implements JobExecutionDecider {
    /** Logger */
    private static final Logger LOGGER = LoggerFactory.getLogger(AliasSetExistDecider.class);
    
    @Override
    public FlowExecutionStatus decide(JobExecution jobExecution, StepExecution stepExecution) {
        ExecutionContext jobContext = jobExecution.getExecutionContext();
        if(jobContext.containsKey("dm_alias_set")) {
            // The stored value must be a Boolean; any other type fails the cast.
            if(!(boolean) jobContext.get("dm_alias_set")) {
                return FlowExecutionStatus.COMPLETED;
            }
        }
        return FlowExecutionStatus.UNKNOWN;
    }
    
}
