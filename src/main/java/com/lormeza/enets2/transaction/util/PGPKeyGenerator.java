package com.lormeza.enets2.transaction.util;

import com.lormeza.enets2.transaction.umapi.exceptions.TransactionError;
import com.lormeza.enets2.transaction.umapi.exceptions.TransactionException;
import com.lormeza.enets2.transaction.umapi.logging.logger;

import cryptix.jce.provider.CryptixCrypto;
import cryptix.message.MessageException;
import cryptix.openpgp.PGPArmouredMessage;
import cryptix.openpgp.PGPCertificate;
import cryptix.openpgp.PGPCertificateParameterBuilder;
import cryptix.openpgp.PGPKeyBundle;
import cryptix.openpgp.PGPPrincipal;
import cryptix.openpgp.provider.CryptixOpenPGP;
import cryptix.pki.CertificateBuilder;
import cryptix.pki.KeyBundleException;
import cryptix.pki.KeyBundleFactory;
import cryptix.pki.PrincipalBuilder;
import cryptix.pki.PrincipalException;

import java.io.FileOutputStream;
import java.io.IOException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.Calendar;
import java.util.Date;

public class PGPKeyGenerator
{
	public static void main(String[] args) {

		// register the Cryptix PGP provider as a standard JCE provider
		Security.addProvider(new CryptixCrypto());
		Security.addProvider(new CryptixOpenPGP());

		
		String userId = "Sample Admin"; // user ID name
		String keyPass = "password1"; // password
		String fileName = "./cert/sample-full"; // output file name
		Date expirationDate = null;       // expiry date
		
		if (args.length == 3) {
			userId = args[0];
			keyPass = args[1];
			fileName = args[2];
		}
		
		// generating key with expiration date
		if (args.length == 6 ) {
			userId = args[0];
			keyPass = args[1];
			fileName = args[2];
			try {
				Calendar cal = Calendar.getInstance();
				int expirationDateYear = Integer.parseInt(args[3]); 
				int expirationDateMonth = Integer.parseInt(args[4]);
				int expirationDateDate = Integer.parseInt(args[5]);
				
				cal.set(expirationDateYear, expirationDateMonth, expirationDateDate);
				expirationDate = cal.getTime();
			} catch (NumberFormatException e) {
				logger.error("Invalid input.", PGPKeyGenerator.class);
				logger.error("usage: java PGPKeyGenerator [userId | String] [keyPass | String] [fileName | String] [expirationYear | Integer] [expirationMonth | Integer] [expirationDate | Integer]");
				
				logger.error(e, PGPKeyGenerator.class);
			}
		}
		
		
		try {			
			PGPKeyGenerator.generateKey(
				userId,
				keyPass,
				expirationDate,
				fileName
			);
			logger.info("Key generated successfully.", PGPImpl.class);
		} catch (TransactionException te) {
			logger.error(te.getErrorMessage());
			logger.error(te.getErrorDetail());
			logger.error(te, PGPImpl.class);
		}
	}
	
	/**
	 * Generates Public and Private PGP keys with a particular user ID and private key password.
	 * <p>
	 * @param		userId				user ID.
	 * @param		keyPass				password.
	 * @param		expirationDate		expiration date.
	 * @param		fileName			name of the output file.
	 * @throws		TransactionException		For all errors during the key generation.
	 */
	public static void generateKey(
		String userId,
		String keyPass,
		Date expirationDate,
		String fileName
	) throws TransactionException {
		SecureRandom rand = new SecureRandom();
		try {
			// Create a KeyBundleFactory
			KeyBundleFactory factory = KeyBundleFactory.getInstance("OpenPGP");
			// Create an empty publick bundle and an empty private one
			// Both pub and priv have to be created. We are going to add the
			// private key to priv later
			PGPKeyBundle pub = (PGPKeyBundle) factory.generateEmptyKeyBundle();
			PGPKeyBundle priv = (PGPKeyBundle) factory.generateEmptyKeyBundle();
			// Create a keypairgenerator for DSA and initialize it
			KeyPairGenerator kpg = KeyPairGenerator
				.getInstance("OpenPGP/Signing/DSA");
			kpg.initialize(1024, rand);
			// Generate a DSA keypair
			KeyPair kp = kpg.generateKeyPair();
			// The public DSA signing key
			PublicKey pubDSASigKey = kp.getPublic();
			// The private DSA signing key
			PrivateKey privDSASigKey = kp.getPrivate();
			// Create a principal based on an OpenPGP fully qualified userID
			Principal princ = PrincipalBuilder.getInstance("OpenPGP/UserID")
				.build(userId);
			// Get a CertificateBuilder for self signatures
			CertificateBuilder certb = CertificateBuilder
				.getInstance("OpenPGP/Self");
			
			// We build a baseCert which the normal selfCert will be based on
			Certificate baseCert = certb.build(pubDSASigKey, princ,
				privDSASigKey, rand);
			// Get the CertificateParameterBuilder from the baseCert
			PGPCertificateParameterBuilder builder = new PGPCertificateParameterBuilder(
				((PGPCertificate) baseCert).getIssuerKeyID());
			// Set the IssuerUserID
			builder.setIssuerUserID((PGPPrincipal) princ);

			// if the expirationDate is specified, set it.
			if (expirationDate != null) {
				// only set if an expiration date was given, since null can't be set
				builder.setExpirationDate(expirationDate);
			}
			 
			// Build the selfCert with builder
			Certificate selfCert = certb.build(pubDSASigKey, princ,
				privDSASigKey, rand, builder.build());
			// Pass it to the publick bundle
			pub.addCertificate(selfCert);
			// Pass it to the private bundle
			priv.addCertificate(selfCert);
			// Pass the privDSASigKey to the private bundle
			priv.addPrivateKey(privDSASigKey, pubDSASigKey, keyPass.toCharArray(), rand);
			
			// Create a keypairgenerator for ElGamal and initialize it
			kpg = KeyPairGenerator.getInstance("OpenPGP/Encryption/ElGamal");
			kpg.initialize(1024, rand);
			// Generate a ElGamal keypair
			kp = kpg.generateKeyPair();
			// The public ElGamal encryption subkey
			PublicKey pubElGSubKey = kp.getPublic();
			// The private ElGamal encryption subkey
			PrivateKey privElGSubKey = kp.getPrivate();
			// Add the public encryption subkey to the public bundle
			pub.addPublicSubKey(pubElGSubKey, priv.getPrivateKey(
				(PublicKey) priv.getPublicKeys().next(), keyPass
					.toCharArray()));
			// Add the public encryption subkey to the private bundle
			priv.addPublicSubKey(pubElGSubKey, pub);
			// Add the private encryption subkey to the private bundle
			priv.addPrivateSubKey(privElGSubKey, pubElGSubKey, keyPass
				.toCharArray(), rand);
			
			// Write the keys to files based on fileName
			writeKeys(pub,fileName + "-pub");
			writeKeys(priv,fileName + "-priv");
		} catch (TransactionException e) {
			throw e;
		} catch (NoSuchAlgorithmException e) {
			throw new TransactionException(
				TransactionError.PGP_ERROR,
				"Cannot find one of the OpenPGP builders. This usually means that the Cryptix OpenPGP provider is not installed correctly."
			);
		} catch (PrincipalException e) {
			throw new TransactionException(
				TransactionError.PGP_ERROR,
				"Generating the user id failed."
			);
		} catch (CertificateException e) {
			throw new TransactionException(
				TransactionError.PGP_ERROR,
				"Generating the self certification sig failed."
			);
		} catch (KeyBundleException e) {
			throw new TransactionException(
				TransactionError.PGP_ERROR,
				"Adding the UserID failed."
			);
		} catch (UnrecoverableKeyException e) {
			throw new TransactionException(TransactionError.PGP_ERROR, "Incorrect passphrase.");
		} catch (Exception e) {
			throw new TransactionException(TransactionError.PGP_ERROR, "Unknown exception.");
		}
	}

	public static void writeKeys(PGPKeyBundle bundle, String fileName)
		throws TransactionException
	{
		try {
			// Create an armoured message from the key bundle
			PGPArmouredMessage msg = new PGPArmouredMessage(bundle);
			// Save it to a file named after fileName
			FileOutputStream fos = new FileOutputStream(fileName + ".pgp.asc");
			fos.write(msg.getEncoded());
			fos.close();
		} catch (MessageException e) {
			throw new TransactionException(
				TransactionError.PGP_ERROR,
				"Writing the keybundles failed."
			);
		} catch (IOException e) {
			throw new TransactionException(
				TransactionError.PGP_ERROR,
				"Writing the keybundles failed."
			);
		} catch (Exception e) {
			throw new TransactionException(TransactionError.PGP_ERROR, "Unknown exception.");
		}
	}
}
