/*
 * Runs each flow decider against one shared JobExecution whose execution context is filled by
 * hand, as the tasklets would fill it. UNKNOWN lets the flow run the branch, and COMPLETED skips
 * it or ends a loop. The list deciders take one entry per call and write the current entry and its
 * derived values back into the same context, so the calls in each test must stay in order.
 */
package com.weldero.ema.extractor.decider;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.JobParametersBuilder;
import org.springframework.batch.core.job.flow.FlowExecutionStatus;
import org.springframework.batch.core.job.flow.JobExecutionDecider;

/** The deciders that steer the extraction flow, on a job context as the tasklets leave it. */
class DeciderRulesTest {
	private final JobExecution job = new JobExecution(1L,
			new JobParametersBuilder().addString("dbSchema", "repo.").addString("where_clause", "1!=1").toJobParameters());

	/**
	 * Passes no step execution, so the results depend only on the job's context and parameters.
	 */
	private FlowExecutionStatus decide(JobExecutionDecider decider) {
		return decider.decide(job, null);
	}

	private Object context(String key) {
		return job.getExecutionContext().get(key);
	}

	private void put(Map<String, Object> entries) {
		entries.forEach(job.getExecutionContext()::put);
	}

	@Test
	void typeLoopPopsEachTypeOnce() {
		// Entries end with a semicolon, and each call moves the first one into currentType. The
		// third call finds the list empty and returns COMPLETED.
		put(Map.of("typeListKey", "dm_cabinet;dm_document;"));
		TypeExistDecider decider = new TypeExistDecider();
		assertEquals(FlowExecutionStatus.UNKNOWN, decide(decider));
		assertEquals("dm_cabinet", context("currentType"));
		assertEquals(FlowExecutionStatus.UNKNOWN, decide(decider));
		assertEquals("dm_document", context("currentType"));
		assertEquals(FlowExecutionStatus.COMPLETED, decide(decider));
	}

	@Test
	void referenceTypesRunUnlessExcluded() {
		// With an empty context the defaults differ: dm_acl runs unless it is flagged false, while
		// dm_user_rp is skipped unless it is flagged true.
		assertEquals(FlowExecutionStatus.UNKNOWN, decide(new AclExistDecider()));
		// dm_user_rp runs only where TypeDataTasklet found the table
		assertEquals(FlowExecutionStatus.COMPLETED, decide(new UserRpExistDecider()));
		put(Map.of("dm_acl", false, "dm_user_rp", true, "isAtmosPresent", true, "isRpsPresent", true, "rps", false));
		assertEquals(FlowExecutionStatus.COMPLETED, decide(new AclExistDecider()));
		assertEquals(FlowExecutionStatus.UNKNOWN, decide(new UserRpExistDecider()));
		// The Atmos filestore branch runs while isAtmosPresent is true and dm_filestore is not
		// flagged false. The rps flag set to false skips RPS even though isRpsPresent is true.
		assertEquals(FlowExecutionStatus.UNKNOWN, decide(new AtmosFilestoreExistDecider()));
		assertEquals(FlowExecutionStatus.COMPLETED, decide(new RpsExistDecider()));
		put(Map.of("dm_filestore", false));
		assertEquals(FlowExecutionStatus.COMPLETED, decide(new AtmosFilestoreExistDecider()));
	}

	@Test
	void customTypesWithWhereClauseAndRegisteredTables() {
		// Custom types are separated by a bar. The regtable. prefix is dropped from the name, and
		// a bracketed suffix becomes that type's where clause.
		put(Map.of("cusTypeListKey", "regtable.project_codes|dm_group(group_name = 'x')", "PROJECT_CODES", true,
				"project_codes_sp", false, "DM_GROUP_SP", true, "dm_group_rp", false));
		CustomTypeExistDecider decider = new CustomTypeExistDecider();
		assertEquals(FlowExecutionStatus.UNKNOWN, decide(decider));
		assertEquals("project_codes", context("currCusType"));
		// a table found in upper case is kept under an upper-case key
		assertEquals(FlowExecutionStatus.UNKNOWN, decide(new RegTableExistDecider()));
		assertEquals(FlowExecutionStatus.UNKNOWN, decide(decider));
		assertEquals("dm_group", context("currCusType"));
		assertEquals("where group_name = 'x'", context("curr_where_clause"));
		// dm_group has no registered-table flag, so this branch is skipped. Its _sp table is still
		// found, under the upper-case key DM_GROUP_SP.
		assertEquals(FlowExecutionStatus.COMPLETED, decide(new RegTableExistDecider()));
		assertEquals(FlowExecutionStatus.UNKNOWN, decide(new SpExistDecider()));
		assertEquals(FlowExecutionStatus.COMPLETED, decide(new RpExistDecider()));
		assertEquals(FlowExecutionStatus.COMPLETED, decide(decider));
		// a type that no table check flagged has no tables to extract
		put(Map.of("currCusType", "dm_user"));
		assertEquals(FlowExecutionStatus.COMPLETED, decide(new SpExistDecider()));
		assertEquals(FlowExecutionStatus.COMPLETED, decide(new RpExistDecider()));
	}

	@Test
	void joinQueries() {
		// In proj_document_sp.project_code=project_codes.code, the type is the left table without
		// _sp. The right table project_codes has no schema, so it gets repo., and the part after
		// its last dot is the join column. ext.links already names a schema and is kept as it is.
		// The trailing bar adds no third entry.
		put(Map.of("joinTypeListKey", "proj_document_sp.project_code=project_codes.code|dm_document_sp.r_object_id=ext.links.doc_id|"));
		JoinTypeExistDecider decider = new JoinTypeExistDecider();
		assertEquals(FlowExecutionStatus.UNKNOWN, decide(decider));
		assertEquals("proj_document", context("currJoinType"));
		assertEquals("select s.*,repo.project_codes.* FROM repo.proj_document_sp s LEFT JOIN repo.project_codes ON "
				+ "s.project_code=repo.project_codes.code", context("currJoinQuery"));
		assertEquals(FlowExecutionStatus.UNKNOWN, decide(decider));
		assertEquals("select s.*,ext.links.* FROM repo.dm_document_sp s LEFT JOIN ext.links ON "
				+ "s.r_object_id=ext.links.doc_id", context("currJoinQuery"));
		assertEquals(FlowExecutionStatus.COMPLETED, decide(decider));
	}

	@Test
	void aspectLoopPopsAspectAndAttribute() {
		put(Map.of("aspectListKey", "approval;", "attrListKey", "dmi_approval;", "dmi_approval_sp", true,
				"dmi_approval_rp", false));
		AspectListExistDecider decider = new AspectListExistDecider();
		// One call takes the first entry of both lists. Its attribute type dmi_approval then
		// steers the two table deciders through its _sp and _rp flags.
		assertEquals(FlowExecutionStatus.UNKNOWN, decide(decider));
		assertEquals("dmi_approval", context("currentAttr"));
		assertEquals(FlowExecutionStatus.UNKNOWN, decide(new AspectSpExistDecider()));
		assertEquals(FlowExecutionStatus.COMPLETED, decide(new AspectRpExistDecider()));
		assertEquals(FlowExecutionStatus.COMPLETED, decide(decider));
	}
}
