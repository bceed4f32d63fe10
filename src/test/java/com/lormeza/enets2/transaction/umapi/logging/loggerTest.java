/*
 * Writes a debug line and an exception through logger, each tagged with a marker made unique by
 * System.nanoTime, then reads the file that logFile names and looks for both, so entries from
 * earlier runs cannot satisfy the check.
 */
package com.lormeza.enets2.transaction.umapi.logging;

import static org.junit.Assert.assertTrue;

import com.lormeza.enets2.transaction.umapi.NETSConfig;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

public class loggerTest {

	@Test
	public void writesToTheConfiguredLogFile() throws Exception {
		String marker = "marker-" + System.nanoTime();
		logger.debug(marker, loggerTest.class);
		logger.error(new Exception(marker + "-trace"));
		String log = new String(Files.readAllBytes(Paths.get(NETSConfig.get("logFile"))));
		assertTrue(log.contains("DEBUG com.lormeza.umapi  - " + marker));
		assertTrue(log.contains("Stacktrace for " + marker + "-trace"));
	}
}
