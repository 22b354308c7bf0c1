/*
 * Returns UNKNOWN only when the "isAtmosPresent" flag is true and no "dm_filestore" entry exists
 * yet in the job context; every other case gives COMPLETED.
 */
package com.weldero.ema.extractor.decider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.job.flow.FlowExecutionStatus;
import org.springframework.batch.core.job.flow.JobExecutionDecider;
import org.springframework.batch.item.ExecutionContext;

public class AtmosFilestoreExistDecider implements JobExecutionDecider{
    /** Logger */
    private static final Logger LOGGER = LoggerFactory.getLogger(AtmosFilestoreExistDecider.class);
    
    @Override
    public FlowExecutionStatus decide(JobExecution jobExecution, StepExecution stepExecution) {
        ExecutionContext jobContext = jobExecution.getExecutionContext();
            // "isAtmosPresent" must be present as a Boolean, since a missing entry fails on
            // unboxing. Only the presence of "dm_filestore" is checked here, not its value.
            if((boolean) jobContext.get("isAtmosPresent") && !jobContext.containsKey("dm_filestore")) {
                return FlowExecutionStatus.UNKNOWN;
            }
            return FlowExecutionStatus.COMPLETED;
    }
    
}
