/*
 * Reads the pipe-separated "excludeTypes" job parameter and stores false in the job execution
 * context under each listed name. This is the same job-level context in which the other tasklets
 * store their table flags. The entry "all", in any letter case, also sets false on a fixed set of
 * twelve type keys. Without the parameter nothing is stored. Failures are reported to the job
 * status but not rethrown, so the step still returns FINISHED.
 */
package com.weldero.ema.extractor.tasklet;

import com.weldero.ema.extractor.ExtractManager;
import com.weldero.monorail.api.status.StatusSingleton;
import com.weldero.monorail.commons.EMAUIConstants;

import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.StepContribution;
import org.springframework.batch.core.scope.context.ChunkContext;
import org.springframework.batch.core.step.tasklet.Tasklet;
import org.springframework.batch.item.ExecutionContext;
import org.springframework.batch.repeat.RepeatStatus;
import org.springframework.data.mongodb.core.MongoTemplate;

/*
-- Exclude object types
*/
public class ExcludeTypeTasklet implements Tasklet {

	private static final Logger LOGGER = LoggerFactory.getLogger(ExcludeTypeTasklet.class);
	private MongoTemplate mongoTemplate;
	private String jdbcPassword;
	private Integer jobId;

	public RepeatStatus execute(StepContribution stepContribution, ChunkContext chunkContext) throws Exception {
		try {
			LOGGER.info("Processing excludeTypes object types");
			ExecutionContext execContext = chunkContext.getStepContext().getStepExecution().getJobExecution().getExecutionContext();
			String excludeTypes = chunkContext.getStepContext().getStepExecution().getJobParameters().getString("excludeTypes");
			if(excludeTypes != null) {
				LOGGER.info("Exclude object type list is:" + excludeTypes);
				List<String> excludeList = Arrays.asList(excludeTypes.split("\\|"));
				for (String type : excludeList) {
					// The key is the entry exactly as written, with no trimming or case change, so
					// an "ALL" entry also stores the key "ALL" itself.
					execContext.put(type, false);
					// The fixed keys are stored in lower case, whatever case "all" was written in.
					if(type.equalsIgnoreCase("all") ) {
						execContext.put("dm_acl", false);
						execContext.put("dm_alias_set", false);
						execContext.put("dm_assembly", false);
						execContext.put("dmr_containment", false);
						execContext.put("dmr_content", false);
						execContext.put("dm_format", false);
						execContext.put("dm_policy", false);
						execContext.put("dm_relation", false);
						execContext.put("dm_filestore", false);
						execContext.put("rps", false);
						execContext.put("dmc_aspect_type", false);
						execContext.put("dm_user", false);
					}
				}
			}
		} catch (Exception e) {
			// A failure part-way through the list leaves the flags already stored in the context.
			ExtractManager.updateExtJobStatus("Error:ExtractManager " + e.getMessage(),0,jobId);
			ExtractManager.updateJobStatus("failed",jobId);
			StatusSingleton.getStatusSingletonObject().updateStatus(EMAUIConstants.STATUS_ERROR,e.getMessage());
			e.printStackTrace();
		}
		return RepeatStatus.FINISHED;
	}
	public MongoTemplate getMongoTemplate() {
		return mongoTemplate;
	}

	public void setMongoTemplate(MongoTemplate mongoTemplate) {
		this.mongoTemplate = mongoTemplate;
	}

	public String getJdbcPassword() {
		return jdbcPassword;
	}

	public void setJdbcPassword(String jdbcPassword) {
		this.jdbcPassword = jdbcPassword;
	}

	public Integer getJobId() {
		return jobId;
	}

	public void setJobId(Integer jobId) {
		this.jobId = jobId;
	}

}
