package com.weldero.ema.extractor;

import static org.junit.jupiter.api.Assertions.assertThrows;

import com.weldero.ema.extractor.tasklet.TypeDataTasklet;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.JobParameters;
import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.scope.context.ChunkContext;
import org.springframework.batch.core.scope.context.StepContext;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

/** A step whose query or chunk fails ends as failed, so the job stops there. */
class FailedStepTest {

	@Test
	void aFailureFailsTheStep() throws Exception {
		StandIns.start();
		ExtractorConfig.emaJobColl = StandIns.client.getDB("EMAdb").getCollection("job");
		// a source database without the repository's tables
		DriverManagerDataSource dataSource = new DriverManagerDataSource("jdbc:h2:mem:empty;DB_CLOSE_DELAY=-1");
		StepExecution step = new JobExecution(1L, new JobParameters()).createStepExecution("typeData");

		TypeDataTasklet typeData = new TypeDataTasklet();
		typeData.setDataSource(dataSource);
		assertThrows(Exception.class, () -> typeData.execute(null, new ChunkContext(new StepContext(step))));

		AspectTypeItemWriter aspects = new AspectTypeItemWriter();
		aspects.setDataSource(dataSource);
		aspects.saveStepExecution(step);
		assertThrows(ClassCastException.class, () -> aspects.write(List.of("approval")));
	}
}
