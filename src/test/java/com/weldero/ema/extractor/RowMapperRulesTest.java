package com.weldero.ema.extractor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.RowMapper;

/** The content-size and i_position rules of the row mappers. */
class RowMapperRulesTest {
	private static Connection con;

	@BeforeAll
	static void open() throws Exception {
		con = DriverManager.getConnection("jdbc:h2:mem:rows", "sa", "");
	}

	@AfterAll
	static void close() throws Exception {
		con.close();
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> map(RowMapper<Object> mapper, String select) throws Exception {
		ResultSet rs = con.createStatement().executeQuery("SELECT " + select);
		rs.next();
		return (Map<String, Object>) mapper.mapRow(rs, 0);
	}

	@Test
	void singleRowsTakeTheContentSizeForAMissingFullSize() throws Exception {
		DatabaseRowMapper mapper = new DatabaseRowMapper("oracle");
		assertEquals("2048", map(mapper, "2048 AS content_size, CAST(NULL AS INT) AS full_content_size").get("full_content_size"));
		assertEquals("4096", map(mapper, "4096 AS content_size, 0 AS full_content_size").get("full_content_size"));
		assertEquals("512", map(mapper, "512 AS content_size").get("full_content_size"));
		assertEquals("100", map(mapper, "100 AS r_content_size").get("r_full_content_size"));
		assertEquals("1", map(mapper, "1 AS content_size, 1 AS full_content_size").get("full_content_size"));
	}

	@Test
	void repeatingRowsKeepANullOrZeroFullSizeAndNumberThePosition() throws Exception {
		DatabaseRowMapperRepeating mapper = new DatabaseRowMapperRepeating("oracle");
		Map<String, Object> row = map(mapper, "-2 AS i_position, 0 AS content_size, 0 AS full_content_size");
		assertEquals("0", row.get("full_content_size"));
		assertEquals(-2, row.get("__num_position"));
		assertEquals("512", map(mapper, "-1 AS i_position, 512 AS content_size, 0 AS full_content_size").get("full_content_size"));
		assertNull(map(mapper, "-1 AS i_position, 512 AS content_size, CAST(NULL AS INT) AS full_content_size")
				.get("full_content_size"));
		assertThrows(NumberFormatException.class, () -> map(mapper, "'x' AS r_object_id"));
	}
}
