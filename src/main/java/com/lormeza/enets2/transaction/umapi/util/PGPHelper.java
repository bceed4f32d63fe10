/*
 * Signs and encrypts text with PGP and carries the result as Base64, and reverses that on receipt,
 * with the PGP work itself done by PGPImpl. On the way out, the string PGPImpl returns is
 * Base64-encoded; on the way in, decode strips the Base64 before PGPImpl decrypts and verifies.
 * Two overloads take caller-opened key streams. The other two open the merchant private key and
 * NETS public key from the NETSConfig entries merchPrivKey and netsPubKey, and take the passphrase
 * from the argument or from merchKeyPass. Failures reach callers as TransactionException.
 */
package com.lormeza.enets2.transaction.umapi.util;

import com.lormeza.enets2.transaction.umapi.NETSConfig;
import com.lormeza.enets2.transaction.umapi.exceptions.TransactionError;
import com.lormeza.enets2.transaction.umapi.exceptions.TransactionException;
import com.lormeza.enets2.transaction.umapi.logging.logger;
import com.lormeza.enets2.transaction.util.PGPImpl;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.apache.xerces.impl.dv.util.Base64;

public class PGPHelper {
	private final static String NETS_PUBLICKEY1 = "netsPubKey1";
	private final static String NETS_PUBLICKEY2 = "netsPubKey2";

	/**
	 * Test encrypt and decrypt
	 * 
	 * @param args
	 */
	public static void main(String[] args) {
		FileInputStream keyIn;
		FileInputStream keyIn2;
		// Directory prefix joined straight onto each key file name, so it must end with a
		// separator.
		String privKey = "C:/enetsconfig/";
		try {

			// encrypt
			String plainText = "<certId>cert012</certId>";
			// Encryption signs with the merchant private key and encrypts to the NETS public key;
			// the decrypt step below mirrors the roles, using the NETS private key and verifying
			// against the merchant public key.
			keyIn = new FileInputStream(privKey
					+ "merchant-test-priv.pgp.asc");
			keyIn2 = new FileInputStream(privKey + "nets-full-pub.pgp.asc");
			String encMsg = signAndEncrypt(plainText, keyIn, "<key-passphrase>",
					keyIn2);
			keyIn.close();
			keyIn2.close();
			logger.debug("Encrypted msg:\n" + encMsg, PGPHelper.class);

			// decrypt
			keyIn = new FileInputStream(privKey + "nets-full-priv.pgp.asc");
			keyIn2 = new FileInputStream(privKey + "merchant-test-pub.pgp.asc");
			String clearMsg = decryptAndVerify(encMsg, keyIn, "<key-passphrase>",
					keyIn2);
			logger.debug("Decrypted msg:\n" + clearMsg, PGPHelper.class);
			keyIn.close();
			keyIn2.close();

		} catch (TransactionException e) {
			logger.error(e.getErrorMessage(), PGPHelper.class);
			logger.error(e.getErrorDetail(), PGPHelper.class);
			logger.error(e, PGPHelper.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Encrypt String
	 * @param Message
	 * @param SourcePrivateKey
	 * @param SourcePrivateKeyPassword
	 * @param DestinationPublicKey
	 * @return	Encrypted Message
	 * @throws TransactionException
	 */
	public static String signAndEncrypt(String Message,
			InputStream SourcePrivateKey, String SourcePrivateKeyPassword,
			InputStream DestinationPublicKey) throws TransactionException {

		// The caller opens the key streams and is left to close them, as main does after each
		// call.
		String encMsg = PGPImpl.signAndEncrypt(Message, SourcePrivateKey,
				SourcePrivateKeyPassword, DestinationPublicKey);
		// The PGP output is converted with the platform default charset and then Base64-encoded,
		// giving plain text that the decrypt methods undo through decode.
		return new String(Base64.encode(encMsg.getBytes()));
	}

	/**
	 * Decrypt String
	 * @param encryptedMessage -	Encrypted Message
	 * @param DestinationPrivateKey
	 * @param DestinationPrivateKeyPassword
	 * @param SourcePublicKey
	 * @return	Decrypted Message
	 * @throws TransactionException
	 */
	public static String decryptAndVerify(String encryptedMessage,
			InputStream DestinationPrivateKey,
			String DestinationPrivateKeyPassword, InputStream SourcePublicKey)
			throws TransactionException {

		// Bad Base64 fails here with DATA_ERROR before any key stream is read.
		encryptedMessage = decode(encryptedMessage);

		return PGPImpl.decryptAndVerify(encryptedMessage, DestinationPrivateKey,
				DestinationPrivateKeyPassword, SourcePublicKey);
	}

	/**
	 * Using Configuration Parameters
	 * 
	 * @param message -	Message to be Encrypted
	 * @return String - Encypted Message
	 * @throws TransactionException
	 */
	public static String signAndEncrypt(String message, String merchPrivKeyPass)
			throws TransactionException {
		try {
			// Both key files are opened before the passphrase is chosen, so a missing file fails
			// before any PGP work.
			FileInputStream privKeyIn = new FileInputStream(NETSConfig
					.get("merchPrivKey"));
			FileInputStream pubKeyIn = new FileInputStream(NETSConfig
					.get("netsPubKey"));
			String pass;
			// A non-empty argument wins; null or "" falls back to the configured merchKeyPass.
			if (merchPrivKeyPass != null && !merchPrivKeyPass.equals("")) {
				pass = merchPrivKeyPass;
			} else {
				pass = NETSConfig.get("merchKeyPass");
			}

			String encMsg = PGPImpl.signAndEncrypt(message, privKeyIn, pass,
					pubKeyIn);
			privKeyIn.close();
			pubKeyIn.close();

			return new String(Base64.encode(encMsg.getBytes()));

		} catch (FileNotFoundException e) {
			logger.error(e, PGPHelper.class);
			throw new TransactionException(TransactionError.PGP_ERROR,"Certificate not found");
		} catch (IOException e) {
			logger.error(e, PGPHelper.class);
			throw new TransactionException(TransactionError.PGP_ERROR,"IOException");
		}

	}

	/**
	 * Using Configuration Paramters
	 * 
	 * @param encryptedMessage	-	Encrypted Message
	 * @return String	-	Decrypted Message
	 * @throws TransactionException
	 */
	public static String decryptAndVerify(String encryptedMessage,
			String merchPrivKeyPass) throws TransactionException {

		// Despite its name, this holds the Base64-decoded text, which is still PGP-encrypted until
		// PGPImpl processes it.
		String decryptedMsg = decode(encryptedMessage);

		FileInputStream privKeyIn = null;
		FileInputStream pubKeyIn = null;
		String clearMsg = "";

		try {

			// The inner try turns a missing key file into a TransactionException, which the outer
			// catch then logs again and rethrows.
			try {
				privKeyIn = new FileInputStream(NETSConfig.get("merchPrivKey"));
				pubKeyIn = new FileInputStream(NETSConfig.get("netsPubKey"));
			} catch (FileNotFoundException e) {
				logger.error(e, PGPHelper.class);
				throw new TransactionException(TransactionError.PGP_ERROR,"Certificate not found");
			}

			String pass;
			if (merchPrivKeyPass != null && !merchPrivKeyPass.equals("")) {
				pass = merchPrivKeyPass;
			} else {
				pass = NETSConfig.get("merchKeyPass");
			}
			clearMsg = PGPImpl.decryptAndVerify(decryptedMsg, privKeyIn, pass, pubKeyIn);
			privKeyIn.close();
			pubKeyIn.close();

		} catch (TransactionException e) {
			logger.error(e, PGPHelper.class);
			throw e;
		} catch (IOException e) {
			logger.error(e, PGPHelper.class);
			throw new TransactionException(TransactionError.PGP_ERROR,"IOException");
		}

		return clearMsg;
	}

	/**
	 * Xerces Base64.decode returns null for input it cannot decode, which is reported as
	 * DATA_ERROR; decoded bytes become a String with the platform default charset.
	 */
	private static String decode(String encryptedMessage) throws TransactionException {
		byte[] decoded = Base64.decode(encryptedMessage);
		if (decoded == null) {
			throw new TransactionException(TransactionError.DATA_ERROR,
					"Unable to Base64 decode data");
		}
		return new String(decoded);
	}

}
