package com.weldero.ema.extractor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.mongodb.client.MongoClients;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.bson.Document;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.dao.DuplicateKeyException;
import org.springframework.data.mongodb.core.MongoTemplate;

/** The modes in which MongoDBItemWriter stores rows and their load records. */
class MongoDBItemWriterTest {
	private MongoTemplate template;
	private MongoDBItemWriter writer;

	@BeforeEach
	void writer() throws Exception {
		StandIns.start();
		template = new MongoTemplate(MongoClients.create("mongodb://admin:secret@127.0.0.1:" + StandIns.port), "ExWriter");
		template.getDb().drop();
		writer = new MongoDBItemWriter();
		writer.setMongoTemplate(template);
		writer.setLoadCollectionName("load");
		writer.setIsOwnerLoad(false);
		writer.setIsMongoCollection(false);
		writer.setIsMongoLoadCollection(false);
		writer.setIsLoadCollection(false);
	}

	private static HashMap<String, Object> row(Object... pairs) {
		HashMap<String, Object> row = new HashMap<>();
		for (int i = 0; i < pairs.length; i += 2) {
			row.put((String) pairs[i], pairs[i + 1]);
		}
		return row;
	}

	private Document load(String field, Object value) {
		return template.getCollection("load").find(new Document(field, value)).first();
	}

	@Test
	void ownerRecordsForRowsWithAnOwner() throws Exception {
		writer.setIsOwnerLoad(true);
		writer.write(Arrays.asList(row("owner_name", "dmadmin"), row("owner_name", null)));
		assertEquals(1, template.getCollection("load").countDocuments());
		assertEquals("*dm_dbo", load("objId", "dmadmin").get("type"));
	}

	@Test
	void rowsWithLoadRecordsNamedByTheirType() throws Exception {
		writer.setIsMongoLoadCollection(true);
		writer.setCollectionName("dm_acl_sp");
		writer.write(List.of(row("r_object_id", "4500000180000002", "object_name", "plan_acl", "owner_name", "jdoe")));
		assertEquals(1, template.getCollection("dm_acl_sp").countDocuments());
		Document record = load("objId", "4500000180000002");
		assertEquals("dm_acl", record.get("type"));
		assertEquals("plan_acl", record.get("acl_name"));
		assertEquals("jdoe", record.get("acl_domain"));
		assertEquals("unassigned", record.get("newObjId"));
	}

	@Test
	void loadRecordsOnlyUnderTheirPrefix() throws Exception {
		writer.setIsLoadCollection(true);
		writer.setTypePrefix("*dmc_rps_phase_rel");
		writer.write(List.of(row("id", "37001", "name", "active", "policy_name", "keep", "rp_name", "ret")));
		assertEquals(0, template.getCollection("dmc_rps_phase_rel_sp").countDocuments());
		Document record = load("objId", "37001");
		assertEquals("*dmc_rps_phase_rel", record.get("type"));
		assertEquals("active", record.get("phase_name"));
		assertEquals("ret", record.get("rp_name"));
	}

	@Test
	void folderPathFromTheFirstPosition() throws Exception {
		for (String id : new String[] { "0b01", "0b02" }) {
			template.getCollection("load").insertOne(new Document("objId", id).append("type", "dm_folder"));
		}
		writer.setIsMongoCollection(true);
		writer.setCollectionName("dm_folder_rp");
		writer.write(Arrays.asList(row("r_object_id", "0b01", "i_position", "-1", "r_folder_path", "/Projects"),
				row("r_object_id", "0b01", "i_position", "-2", "r_folder_path", "/Archive"),
				row("r_object_id", "0b02", "i_position", "-1", "r_folder_path", "NULL")));
		writer.execute(null, null);
		assertEquals("/Projects", load("objId", "0b01").get("folderPath"));
		assertNull(load("objId", "0b02").get("folderPath"));
	}

	@Test
	void aFailedInsertFailsTheChunk() {
		ExtractorConfig.emaJobColl = StandIns.client.getDB("EMAdb").getCollection("job");
		writer.setIsMongoCollection(true);
		writer.setCollectionName("project_codes");
		assertThrows(DuplicateKeyException.class,
				() -> writer.write(Arrays.asList(row("_id", "P-100"), row("_id", "P-100"))));
	}

	@Test
	void plainRowsWithoutLoadRecords() throws Exception {
		writer.setCollectionName("dm_user_rp");
		writer.write(List.of(row("r_object_id", "11001", "i_position", "-1")));
		assertEquals(1, template.getCollection("dm_user_rp").countDocuments());
		assertEquals(0, template.getCollection("load").countDocuments());
	}
}
