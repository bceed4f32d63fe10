/*
 * Checks the settings read from the class path and the password encryption. In child JVMs with a
 * rewritten NETSConfig.xml, Encryptor encrypts a password, creating umapikey.dat under configPath
 * on first use, and decrypts its hex form. With encryption on, NETSConfig then gives the plain
 * password for both encrypted settings.
 */
package com.lormeza.enets2.transaction.umapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lormeza.enets2.transaction.util.Encryptor;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class NETSConfigTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void readsTheNETSConfigOfTheClassPath() {
		assertEquals("false", NETSConfig.get("usePGP"));
		assertEquals("config/", NETSConfig.get("configPath"));
	}

	@Test
	public void readsPasswordsThatEncryptorEncrypted() throws Exception {
		File dir = tmp.getRoot();
		ChildJvm.config(dir, "configPath", dir + "/");
		String out = ChildJvm.run(dir, Encryptor.class.getName(), "encrypt", "S3cret!");
		assertTrue("key file made on first use", new File(dir, "umapikey.dat").exists());
		// Keeps only the hex digits between the brackets after "Encrypted : " in the output.
		String hex = out.replaceAll("(?s).*Encrypted : \\[([0-9a-f]+)\\].*", "$1");
		assertTrue(out, ChildJvm.run(dir, Encryptor.class.getName(), "decrypt", hex).endsWith("S3cret!\n"));

		// configPath stays the same folder, so the key file made during encryption is the one used
		// for decryption.
		ChildJvm.config(dir, "configPath", dir + "/", "encryption", "true", "merchKeyPass", hex, "proxyPassword", hex);
		out = ChildJvm.run(dir, ChildJvm.class.getName(), "merchKeyPass", "proxyPassword");
		assertTrue(out, out.contains("merchKeyPass=S3cret!\nproxyPassword=S3cret!"));
	}

	@Test
	public void encryptorTellsItsUsage() {
		// A missing text argument and an unknown mode each print a message instead of throwing.
		String out = ChildJvm.stdout(() -> {
			Encryptor.main(new String[] { "encrypt" });
			Encryptor.main(new String[] { "rot13", "text" });
		});
		assertTrue(out, out.startsWith("Error! Usage : Encrypt MODE TEXT")
				&& out.contains("Unknown mode. Supported modes: encrypt / decrypt"));
	}
}
