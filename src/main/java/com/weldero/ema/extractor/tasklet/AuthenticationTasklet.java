/*
 * Decrypts the configured JDBC password and publishes the plain value under the key "jdbcPassword"
 * in the job execution context, where later steps of the same job can read it. The encrypted value
 * and the job id arrive through setters before the step runs, and execute reads only those two
 * fields. When no password was set, the context is left without that key. Any failure is written
 * to the extract job status, the job status and the shared status object, then rethrown so Spring
 * Batch marks the step failed.
 */
package com.weldero.ema.extractor.tasklet;

import com.weldero.ema.extractor.ExtractManager;
import com.weldero.monorail.api.status.StatusSingleton;
import com.weldero.monorail.api.util.EncryptionUtils;
import com.weldero.monorail.commons.EMAUIConstants;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.StepContribution;
import org.springframework.batch.core.scope.context.ChunkContext;
import org.springframework.batch.core.step.tasklet.Tasklet;
import org.springframework.batch.item.ExecutionContext;
import org.springframework.batch.repeat.RepeatStatus;
import org.springframework.data.mongodb.core.MongoTemplate;

/*
-- Decrypts the JDBC password and stores it in the job execution context
 */
public class AuthenticationTasklet implements Tasklet {

	private static final Logger LOGGER = LoggerFactory.getLogger(AuthenticationTasklet.class);
	private MongoTemplate mongoTemplate;
	/**
	 * Encrypted form as configured; execute decrypts a copy into the context and leaves this field
	 * as it was.
	 */
	private String jdbcPassword;
	/**
	 * Job whose status records are set to failed when this step throws.
	 */
	private Integer jobId;
	private String mongoUser;
	private String mongoPassword;

	public RepeatStatus execute(StepContribution stepContribution, ChunkContext chunkContext) throws Exception {
		try {
			// The job-level context, not the step context, so the value outlives this step.
			ExecutionContext jobContext = chunkContext.getStepContext().getStepExecution().getJobExecution().getExecutionContext();
			if (jdbcPassword != null) {
				// If decryption throws, nothing is stored and the catch below reports and
				// rethrows.
				jobContext.put("jdbcPassword", EncryptionUtils.decryptPassword(jdbcPassword));
			}

		} catch (Exception e) {
			// Failures are reported to the job status and then rethrown, so the step fails.
			ExtractManager.updateExtJobStatus("Error:ExtractManager " + e.getMessage(),0,jobId);
			ExtractManager.updateJobStatus("failed",jobId);
			StatusSingleton.getStatusSingletonObject().updateStatus(EMAUIConstants.STATUS_ERROR,e.getMessage());
			e.printStackTrace();
			throw e;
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

	public String getMongoUser() {
		return mongoUser;
	}

	public void setMongoUser(String mongoUser) {
		this.mongoUser = mongoUser;
	}

	public String getMongoPassword() {
		return mongoPassword;
	}

	public void setMongoPassword(String mongoPassword) {
		this.mongoPassword = mongoPassword;
	}
}
