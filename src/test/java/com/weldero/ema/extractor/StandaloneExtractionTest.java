package com.weldero.ema.extractor;

import static com.weldero.ema.extractor.StandIns.count;
import static com.weldero.ema.extractor.StandIns.messages;
import static com.weldero.ema.extractor.StandIns.runStandalone;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mongodb.client.model.Filters;
import com.weldero.ema.extractor.documentum.DocumentumExtractor;
import com.weldero.monorail.api.util.TimeZoneShifter;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bson.Document;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Standalone runs through ExtractManager.main on the stand-ins, one a job. */
class StandaloneExtractionTest {

	@BeforeAll
	static void startStandIns() throws Exception {
		StandIns.start();
	}

	private static long load(String db, String field, Object value) {
		return count(db, "load", new Document(field, value));
	}

	private static String stderrOf(String... args) throws Exception {
		PrintStream err = System.err;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setErr(new PrintStream(out, true));
		try {
			ExtractManager.main(args);
		} finally {
			System.setErr(err);
		}
		return out.toString();
	}

	@Test
	void usageAndMissingMandatoryParameter() throws Exception {
		assertTrue(stderrOf("-h").contains("-sd (--source-driver)"));
		String missing = stderrOf("-mh", "127.0.0.1", "-mp", String.valueOf(StandIns.port), "-mu", "admin", "-mpa",
				"secret", "-md", "NoSource", "-c", "Projects");
		assertTrue(missing.contains("Source JDBC driver name must be provided!"));
		assertTrue(missing.contains("-sd (--source-driver)"));
	}

	@Test
	void sqlServerSourceIsTypedSql() {
		String params = new DocumentumExtractor(null, null).configJobParams("com.microsoft.sqlserver.jdbc.SQLServerDriver",
				"jdbc:sqlserver://127.0.0.1:1433;databaseName=repo", "dmadmin", "dmadmin", null, false, null, "ExSql", 10,
				"dm_group", false, false, null, "127.0.0.1", "27017", "admin", "secret", null, null, null, false, 100);
		assertTrue(params.contains("dbType=sql\n"));
	}

	@Test
	void cabinetWithItsReferences() throws Exception {
		assertTrue(runStandalone("ExCab", "-c", "Projects"));
		assertEquals(1, count("ExCab", "dm_cabinet_sp", new Document()));
		assertEquals(2, count("ExCab", "dm_folder_sp", new Document()));
		assertEquals(2, count("ExCab", "dm_document_sp", new Document()));
		assertEquals(1, count("ExCab", "proj_document_sp", new Document("project_code", "P-100")));
		assertEquals(3, count("ExCab", "dm_document_rp", new Document()));
		assertEquals(1, load("ExCab", "acl_name", "plan_acl"));
		assertEquals(0, load("ExCab", "acl_name", "unused_acl"));
		assertEquals(3, count("ExCab", "load", new Document("type", "dm_user")));
		assertEquals(1, load("ExCab", "user_name", "asmith"));
		assertEquals(2, count("ExCab", "load", new Document("type", "dm_format")));
		assertEquals(1, load("ExCab", "objId", "dmadmin"));
		assertEquals(1, count("ExCab", "load", new Document("type", "*dm_filestore").append("name", "filestore_01")));
		assertEquals(1, load("ExCab", "folderPath", "/Projects/Plans/2024"));
		assertEquals(1, load("ExCab", "folderPath", "/Projects"));
		assertEquals(2, count("ExCab", "dmi_approval_rp", new Document()));
		assertEquals(1, count("ExCab", "load", new Document("type", "*dmc_rps_phase_rel").append("rp_name", "ret_plan_a")));
		// the content with a full size of 0 takes its content size
		assertEquals(1, count("ExCab", "dmr_content_sp", new Document("full_content_size", "4096")));

		assertTrue(runStandalone("ExCabs", "-c", "Projects|Archive"));
		assertEquals(3, count("ExCabs", "dm_document_sp", new Document()));
		assertEquals(1, count("ExCabs", "load", new Document("type", "*dm_filestore").append("name", "atmos_01")));
	}

	@Test
	void folderPath() throws Exception {
		assertTrue(runStandalone("ExFolder", "-c", "/Projects/Plans/2024"));
		assertEquals(2, count("ExFolder", "dm_document_sp", new Document()));
		assertEquals(0, count("ExFolder", "proj_document_sp", new Document()));
		assertEquals(1, load("ExFolder", "folderPath", "/Projects/Plans/2024"));

		assertTrue(runStandalone("ExNotFolder", "-c", "/Projects/Plans", "-x"));
		for (String id : new String[] { "0c00000180000102", "0c00000180000103", "0c00000180000104",
				"0900000180000304", "0900000180000305", "0900000180000306" }) {
			assertEquals(1, load("ExNotFolder", "objId", id), id);
		}
		for (String id : new String[] { "0c00000180000101", "0b00000180000201", "0b00000180000202",
				"0900000180000301", "0900000180000302", "0900000180000303" }) {
			assertEquals(0, load("ExNotFolder", "objId", id), id);
		}
	}

	@Test
	void whereClauseVersionTreeAndTempChecks() throws Exception {
		String oneVersion = "s.r_object_id = '0900000180000302'";
		assertFalse(runStandalone("ExWhere", "-wh", oneVersion));
		assertTrue(messages().contains("Error: Where clause does not include all versions of all documents!!"));
		assertTrue(runStandalone("ExWhere", "-wh", oneVersion, "-ivc"));
		assertEquals(1, count("ExWhere", "dm_document_sp", new Document()));
		assertTrue(runStandalone("ExWhere", "-wh", oneVersion, "-fm"));

		String withRootInTemp = "i_chronicle_id = '0900000180000305'";
		assertFalse(runStandalone("ExTemp", "-wh", withRootInTemp));
		assertTrue(messages().contains("******There are Root versions of deleted documents in /Temp folder*****"));
		assertTrue(runStandalone("ExTemp", "-wh", withRootInTemp, "-itc"));
		assertEquals(2, count("ExTemp", "dm_document_sp", new Document()));
	}

	@Test
	void otherTypesRegisteredTableAndAuditTrail() throws Exception {
		assertTrue(runStandalone("ExOther", "-ot",
				"dm_group|dm_user(user_name = 'jdoe')|regtable.project_codes|dm_audittrail(event_name = 'dm_save')"));
		assertEquals(2, count("ExOther", "dm_group_rp", new Document()));
		assertEquals(1, load("ExOther", "group_name", "engineering"));
		assertEquals(1, count("ExOther", "dm_user_sp", new Document()));
		assertEquals(2, count("ExOther", "project_codes", new Document()));
		assertEquals(1, count("ExOther", "dm_audittrail_sp", new Document()));
		assertEquals(1, count("ExOther", "dmi_audittrail_attrs_sp", new Document()));
		assertEquals(0, count("ExOther", "dm_document_sp", new Document()));
	}

	@Test
	void joinKeysOfTheDefaultsFile() throws Exception {
		Path defaults = Files.createTempFile("defaults", ".properties");
		Files.writeString(defaults, "join.proj_document_sp.project_code=project_codes.code\n");
		System.setProperty("options.default", defaults.toString());
		try {
			assertTrue(runStandalone("ExJoin", "-c", "Projects"));
		} finally {
			System.clearProperty("options.default");
		}
		assertEquals(1, count("ExJoin", "proj_document_sp", new Document("description", "Headquarters renovation")));
		assertEquals(2, count("ExJoin", "proj_document_rp", new Document()));
		assertEquals(1, count("ExJoin", "load", new Document("type", "proj_document")));
	}

	@Test
	void excludedTypes() throws Exception {
		assertTrue(runStandalone("ExExclude", "-c", "Projects", "-et", "dm_acl|rps|dm_document"));
		assertEquals(0, count("ExExclude", "load", new Document("type", "dm_acl")));
		assertEquals(0, count("ExExclude", "load", Filters.regex("type", "rps")));
		assertEquals(0, count("ExExclude", "dm_document_sp", new Document()));
		assertEquals(1, count("ExExclude", "proj_document_sp", new Document()));

		assertTrue(runStandalone("ExAll", "-c", "Projects", "-et", "all"));
		assertEquals(1, count("ExAll", "load", new Document()));
		assertEquals(1, load("ExAll", "type", "*dm_dbo"));
	}

	@Test
	void deletionMode() throws Exception {
		assertTrue(runStandalone("ExDeleted", "-mo", "deletion", "-wh", "time_stamp > TIMESTAMP '2024-01-01 00:00:00'"));
		assertEquals(1, count("ExDeleted", "dm_audittrail_sp", new Document("event_name", "dm_destroy")));
		assertEquals(1, count("ExDeleted", "dm_audittrail_sp", new Document()));
		assertEquals(1, count("ExDeleted", "dmi_audittrail_attrs_sp", new Document()));
	}

	@Test
	void timeZones() throws Exception {
		try {
			assertTrue(runStandalone("ExZone", "-c", "Projects", "-st", "UTC", "-tt", "America/New_York"));
		} finally {
			TimeZoneShifter.sourceTZName = null;
			TimeZoneShifter.targetTZName = null;
		}
		assertEquals(1, count("ExZone", "dm_document_sp", new Document("r_modify_date", "2024/03/01 05:00:00")));
		// the null-date placeholder is not shifted
		assertEquals(1, count("ExZone", "dm_document_sp", new Document("a_expiration_date", "0001/01/01 00:00:00")));
	}
}
