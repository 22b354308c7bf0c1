/*
 * Drives a StatusSingleton for component StatusTest through one finished type and the start of the
 * next, then reads the stored record back. The expected messages show that clearExtractMessage for
 * dm_document drops its current-type and count lines but keeps its completion line and the error,
 * and that an error update leaves the record status at Error.
 */
package com.weldero.ema.extractor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.weldero.monorail.api.status.StatusSingleton;
import com.weldero.monorail.commons.EMAUIConstants;

import java.util.Arrays;

import org.bson.Document;
import org.junit.jupiter.api.Test;

/** The status record that the UI reads: what ends with a type, and what stays. */
class StatusRecordTest {

	@Test
	void anEndedTypeClearsItsProgressButNotItsErrors() throws Exception {
		StandIns.start();
		StatusSingleton status = StatusSingleton.getStatusSingletonObject(StandIns.client.getDB("EMAUI"), "ExStatus",
				"StatusTest");
		status.updateStatus("Current type is:dm_document");
		status.updateStatus("dm_document_sp count extracted: 20000");
		status.updateStatus("Extraction completed for dm_document");
		status.updateStatus(EMAUIConstants.STATUS_ERROR, "dm_document_sp: unreadable row");
		status.updateStatus("Current type is:dm_folder");
		status.clearExtractMessage("dm_document", false);

		// The record is looked up by the component name passed as the third argument above.
		Document record = StandIns.db("EMAUI").getCollection("status").find(new Document("component", "StatusTest")).first();
		assertEquals(Arrays.asList("Extraction completed for dm_document", "Error: dm_document_sp: unreadable row",
				"Current type is:dm_folder"), record.get("messages"));
		assertEquals("Error", record.get("status"));
		assertEquals("ExStatus", record.get("extractorDB"));
	}
}
