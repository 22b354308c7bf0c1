package com.weldero.ema.extractor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.ExitStatus;
import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.annotation.BeforeStep;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;

/**
 * This class listens to the extract job steps and writes them to the Mongo database.
 * 
 */
public abstract class ExtractStepProgListener {
	
	/** The Constant LOGGER. */
	private static final Logger LOGGER = LoggerFactory.getLogger(ExtractStepProgListener.class);
	
	/** The mongo template. */
	protected MongoTemplate mongoTemplate;
	
	/** The collection name. */
	protected String collectionName;
	
	/** The job id. */
	protected Integer jobId;
	
	/**
	 * This counter is static, so all listener instances in the JVM share one value.
	 */
	public static int progressCounter=0;
	
	/**
	 * Before step.
	 *
	 * @param execution the execution
	 */
	@BeforeStep
	public void beforeStep(StepExecution execution) {
		// mongoTemplate, collectionName and jobId must be set before the step starts, because this
		// method uses all three.
		Update update = new Update();
		LOGGER.info(execution.getStepName() + " has begun!");
		
		update.set("extStatus", execution.getStepName() + " has begun!");
		
		// updateFirst changes only the first document whose jid equals jobId. If none matches,
		// nothing is written. Each step overwrites extStatus, so it holds the latest step to
		// begin.
		mongoTemplate.updateFirst(new Query(Criteria.where("jid").is(jobId)),
				update, collectionName);
	}
	
	/**
	 * Abstract-After step.
	 *
	 * @param execution the execution
	 */
	public abstract ExitStatus afterStep(StepExecution execution);
	
	/**
	 * Gets the mongo template.
	 *
	 * @return the mongo template
	 */
	public MongoTemplate getMongoTemplate() {
		return mongoTemplate;
	}

	/**
	 * Sets the mongo template.
	 *
	 * @param mongoTemplate the new mongo template
	 */
	public void setMongoTemplate(MongoTemplate mongoTemplate) {
		this.mongoTemplate = mongoTemplate;
	}

	/**
	 * Gets the collection name.
	 *
	 * @return the collection name
	 */
	public String getCollectionName() {
		return collectionName;
	}

	/**
	 * Sets the collection name.
	 *
	 * @param collectionName the new collection name
	 */
	public void setCollectionName(String collectionName) {
		this.collectionName = collectionName;
	}

	/**
	 * Gets the job id.
	 *
	 * @return the job id
	 */
	public Integer getJobId() {
		return jobId;
	}

	/**
	 * Sets the job id.
	 *
	 * @param jobId the new job id
	 */
	public void setJobId(Integer jobId) {
		this.jobId = jobId;
	}

}
