/*
 * Writes a NETSConfig.xml that turns PGP on, points both URLs at localhost port 8090 where
 * MerchantPgpCases starts its gateway, and puts the key paths in the temporary folder. It then
 * runs those cases through JUnitCore in a child JVM that reads this config, and passes only when
 * all four succeed.
 */
package com.lormeza.enets2.transaction.umapi;

import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Runs MerchantPgpCases in a JVM whose NETSConfig.xml sets usePGP, with keys in a new folder. */
public class MerchantPgpModeTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void merchantSignsAndEncryptsWithTheGateway() throws Exception {
		File dir = tmp.getRoot();
		ChildJvm.config(dir, "usePGP", "true", "payURL", "http://localhost:8090/pay", "queryURL", "http://localhost:8090/query",
				"merchPrivKey", dir + "/merchant-priv.pgp.asc", "netsPubKey", dir + "/nets-pub.pgp.asc",
				"merchKeyPass", MerchantPgpCases.MERCHANT_PASS);
		String out = ChildJvm.run(dir, "org.junit.runner.JUnitCore", MerchantPgpCases.class.getName());
		assertTrue(out, out.contains("OK (4 tests)"));
	}
}
