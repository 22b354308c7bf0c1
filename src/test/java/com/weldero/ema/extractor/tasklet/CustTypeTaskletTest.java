/*
 * Runs CustTypeTasklet once against an H2 in-memory database that holds only dm_group_sp, with
 * three object types given as a job parameter. It then checks the custom type list and the table
 * flags left in the job context. Plain types come first. Next come dmi_audittrail_attrs entries
 * limited to each audit trail type's attribute lists. Last is dm_audittrail, whose where clause
 * now also leaves out the subtype's rows.
 */
package com.weldero.ema.extractor.tasklet;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.JobParametersBuilder;
import org.springframework.batch.core.scope.context.ChunkContext;
import org.springframework.batch.core.scope.context.StepContext;
import org.springframework.batch.item.ExecutionContext;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

/** The list of other types that CustTypeTasklet hands to the custom type loop. */
class CustTypeTaskletTest {

	@Test
	void auditTrailEntriesAndTableFlags() throws Exception {
		// DB_CLOSE_DELAY=-1 keeps the in-memory database alive between the separate connections
		// the data source opens, so the tasklet still finds the table created here.
		DriverManagerDataSource dataSource = new DriverManagerDataSource("jdbc:h2:mem:custtype;DB_CLOSE_DELAY=-1");
		new JdbcTemplate(dataSource).execute("CREATE TABLE dm_group_sp (r_object_id VARCHAR(16))");
		JobExecution job = new JobExecution(1L, new JobParametersBuilder()
				.addString("objectTypes", "dm_audittrail(event_name = 'dm_save')|dm_audittrail_x|dm_group").toJobParameters());
		CustTypeTasklet tasklet = new CustTypeTasklet();
		tasklet.setDataSource(dataSource);
		tasklet.execute(null, new ChunkContext(new StepContext(job.createStepExecution("custType"))));

		ExecutionContext context = job.getExecutionContext();
		// dm_audittrail is extracted once, as the combined entry that leaves out its subtypes' rows
		assertEquals("dm_audittrail_x|dm_group"
				+ "|dmi_audittrail_attrs(r_object_id IN (select attribute_list_id from dm_audittrail_sp where (event_name = 'dm_save')))"
				+ "|dmi_audittrail_attrs(r_object_id IN (select attribute_list_id from dm_audittrail_x_sp ))"
				+ "|dm_audittrail((event_name = 'dm_save')AND (r_object_id NOT IN (Select r_object_id from dm_audittrail_x_sp )))",
				context.get("cusTypeListKey"));
		// An existing table is flagged true under its upper-case name, and a missing one is
		// flagged false under its lower-case name.
		assertEquals(true, context.get("DM_GROUP_SP"));
		assertEquals(false, context.get("dm_group_rp"));
		assertEquals(false, context.get("dm_audittrail_x_sp"));
	}
}
