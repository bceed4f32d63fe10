/*
 * Signs and encrypts text with OpenPGP, and decrypts and checks such messages, using the Cryptix
 * providers through the JCA Security registry. Each public method first registers the providers if
 * they are absent. It then loads key bundles from the caller's streams and runs the message
 * builders or parsers in a fixed order: the literal message is signed and then encrypted, and on
 * the way back it is decrypted and then verified. Each checked library exception is logged and
 * turned into a TransactionException with a PGP error code. decrypt and verify split
 * decryptAndVerify in two, so a caller can hold the decrypted message before checking its
 * signature.
 */
package com.lormeza.enets2.transaction.util;

import com.lormeza.enets2.transaction.umapi.exceptions.TransactionError;
import com.lormeza.enets2.transaction.umapi.exceptions.TransactionException;
import com.lormeza.enets2.transaction.umapi.logging.logger;

import cryptix.jce.provider.CryptixCrypto;
import cryptix.message.EncryptedMessage;
import cryptix.message.EncryptedMessageBuilder;
import cryptix.message.KeyBundleMessage;
import cryptix.message.LiteralMessage;
import cryptix.message.LiteralMessageBuilder;
import cryptix.message.Message;
import cryptix.message.MessageException;
import cryptix.message.MessageFactory;
import cryptix.message.NotEncryptedToParameterException;
import cryptix.message.SignedMessage;
import cryptix.message.SignedMessageBuilder;
import cryptix.openpgp.PGPArmouredMessage;
import cryptix.openpgp.PGPCertificate;
import cryptix.openpgp.provider.CryptixOpenPGP;
import cryptix.pki.KeyBundle;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.Provider;
import java.security.Security;
import java.util.Iterator;
import java.util.Set;

/**
 * Holds only static methods. The single shared state is the clazz field that every log call
 * passes, plus the provider list in the JVM-wide Security registry.
 */
public class PGPImpl
{
  
  /**
   * Runs a round trip. It signs with one party's private key and encrypts to the other's public
   * key, then reverses the process using the other half of each key pair.
   */
  public static void main(String args[])
  {
    try
    {
      String dir = "C:/enetsconfig/";
      // The first call takes the signer's private key and the recipient's public key, in that
      // argument order.
      InputStream inPrivFile = new FileInputStream(dir+"merchant-test-priv.pgp.asc");
      InputStream inPubFile = new FileInputStream(dir+"nets-full-pub.pgp.asc");
      // The passphrase unlocks the signer's private key; it is not used for the recipient's public
      // key.
      String signedEncryptedMsg = signAndEncrypt("hello world!", inPrivFile, "password1", inPubFile);
  
      inPrivFile.close();
      inPubFile.close();
      //Process signedEncryptedMsg here and send to receiver
      
      logger.debug(signedEncryptedMsg);
      // The variables are reused for the reverse direction, so the first streams are closed first.
      // Here the recipient's private key decrypts and the signer's public key verifies.
      inPrivFile = new FileInputStream(dir+"nets-full-priv.pgp.asc");
      inPubFile = new FileInputStream(dir+"merchant-test-pub.pgp.asc");
      String msg = decryptAndVerify(signedEncryptedMsg, inPrivFile, "password1", inPubFile);
      logger.debug("original msg:\n" + msg);
    
      inPrivFile.close();
      inPubFile.close();
    }
    catch(TransactionException ex)
    {
      // TransactionException carries a short message and a detail string. Both are logged before
      // the stack trace, and this catch must come before the general Exception catch.
      logger.error(ex.getErrorMessage());
      logger.error(ex.getErrorDetail());
      ex.printStackTrace();
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }
  
  /**
   * Prints every registered provider name and then every algorithm offered for the MessageFactory
   * service. It does not register the Cryptix providers itself, so OpenPGP shows up only if
   * another method already did.
   */
  public static void testProvider()
  {
    Provider providers[] = Security.getProviders();
    for(int i=0;i < providers.length;i++)
    {
      System.out.println(providers[i].getName());
    }
    System.out.println("----------------");
    Set services = Security.getAlgorithms("MessageFactory");
    Iterator it = services.iterator();
    while(it.hasNext())
    {
      System.out.println(it.next());
    }
  }

  /**
   * Sign the literal message and then encrypt. Requires Signer's private key to sign and receipient public
   * key to encrypt
   * @param literalMsg String
   * @param inSigner InputStream
   * @param inSignerPassword String
   * @param inReceipient InputStream
   * @throws TransactionException
   * @return String
   */
  public static String signAndEncrypt(String literalMsg, InputStream inSigner, String inSignerPassword,
      InputStream inReceipient) throws TransactionException
  {
     // Registers each provider only when getProvider cannot find it by name, so repeated calls do
     // not add duplicates. Both must be present before any getInstance("OpenPGP") call below.
     if (Security.getProvider("CryptixCrypto") == null)
      Security.addProvider(new CryptixCrypto());
    if (Security.getProvider("CryptixOpenPGP") == null)
      Security.addProvider(new CryptixOpenPGP());

    // Stays empty only until the armour step succeeds; every failure path throws instead of
    // returning it.
    String result = "";
    KeyBundle keysigner = null;
    KeyBundle keyrecipient = null;
    try
    {
      MessageFactory factory = MessageFactory.getInstance("OpenPGP");

      // Construct PGP KeyBundle
      Iterator it = factory.generateMessages(inReceipient).iterator();
      // Only the first message in each stream is used. An empty stream makes next() throw
      // NoSuchElementException, and a first message that is not a key bundle causes a
      // ClassCastException. Neither is caught here.
      KeyBundleMessage keybundlem = (KeyBundleMessage)it.next();
      keyrecipient = keybundlem.getKeyBundle();
      // Both keys are checked for expiry before any message is built, so an expired or undated key
      // fails before signing starts.
      checkExpiredDate(keyrecipient);

      it = factory.generateMessages(inSigner).iterator();
      keybundlem = (KeyBundleMessage)it.next();
      keysigner = keybundlem.getKeyBundle();
      checkExpiredDate(keysigner);
      // Every logger call passes clazz as its second argument.
      logger.debug("Read key successfully.",clazz);
    }
    catch (java.io.IOException ioex)
    {
      logger.error(ioex,clazz);
      throw new TransactionException(TransactionError.PGP_ERROR,
          "IOException in PGPHelper");
    }
    catch (java.security.NoSuchAlgorithmException nsaex)
    {
      logger.error(nsaex,clazz);
      throw new TransactionException(TransactionError.PGP_ERROR,
          "Cannot find the OpenPGP MessageFactory. This usually means that "
          + "the Cryptix OpenPGP provider is not installed correctly.");
    }
    catch (MessageException mex)
    {
      logger.error(mex,clazz);
      throw new TransactionException(TransactionError.PGP_ERROR,
      "Reading keybundle failed.");
    }
    
    Message contentm = null;
    try
    {
      // Wraps the plain string as an OpenPGP literal message, which is the innermost layer that
      // decryptAndVerify unwraps last.
      LiteralMessageBuilder builder = LiteralMessageBuilder.getInstance("OpenPGP");
      builder.init(literalMsg);
      contentm = builder.build();
    }
    catch (java.security.NoSuchAlgorithmException ex)
    {
      logger.error(ex,clazz);
      throw new TransactionException(TransactionError.PGP_ERROR,
          "Cannot find the OpenPGP LiteralMessageBuilder. This usually means that "
          + "the Cryptix OpenPGP provider is not installed correctly.");
    }
    catch (MessageException mex)
    {
      logger.error(mex,clazz);
      throw new TransactionException(TransactionError.PGP_ERROR,
      "Creating the literal message failed.");
    }

    Message signedm = null;
    try
    {
      // Step 1. Sign content with signer private key. Build message
      SignedMessageBuilder builder = SignedMessageBuilder.getInstance("OpenPGP");
      builder.init(contentm);
      // The passphrase decrypts the signer's secret key inside addSigner. A wrong passphrase shows
      // up as UnrecoverableKeyException.
      char[] secretpass = inSignerPassword.toCharArray();
      builder.addSigner(keysigner, secretpass);
      signedm = builder.build();
      logger.debug("Signed message successfully.",clazz);
    }
    catch (java.security.NoSuchAlgorithmException nsaex)
    {
      logger.error(nsaex,clazz);
      throw new TransactionException(TransactionError.PGP_SIGN_ERROR,
          "Cannot find the OpenPGP SignedMessageBuilder. This usually means that "
          + "the Cryptix OpenPGP provider is not installed correctly.");
    }
    catch (java.security.UnrecoverableKeyException ukex)
    {
      logger.error(ukex,clazz);
      throw new TransactionException(TransactionError.PGP_SIGN_ERROR,
          "Incorrect passphrase.");
    }
    catch (MessageException mex)
    {
      logger.error(mex,clazz);
      throw new TransactionException(TransactionError.PGP_SIGN_ERROR,
          "Generating the message failed.");
    }

    Message encryptedm = null;
    try
    {
      // Step 2. Encrypt with receiver public key. Build message
      EncryptedMessageBuilder builder = EncryptedMessageBuilder.getInstance("OpenPGP");
      // The signed message, not the literal one, is encrypted, so the signature sits inside the
      // encryption. decryptAndVerify depends on this order.
      builder.init(signedm);
      builder.addRecipient(keyrecipient);
      encryptedm = builder.build();
      logger.debug("Encrypted message successfully.",clazz);
    }
    catch (java.security.NoSuchAlgorithmException nsaex)
    {
      logger.error(nsaex,clazz);
      throw new TransactionException(TransactionError.PGP_SIGN_ERROR,
          "Cannot find the OpenPGP EncryptedMessageBuilder. This usually means that "
          + "the Cryptix OpenPGP provider is not installed correctly.");
    }
    catch (MessageException mex)
    {
      logger.error(mex,clazz);
      throw new TransactionException(TransactionError.PGP_SIGN_ERROR,
          "Creating the encrypted message failed.");
    }

    try
    {
      // Armouring turns the binary packets into ASCII text. That lets the default-charset String
      // round trip through getBytes in decryptAndVerify and decrypt.
      PGPArmouredMessage armour = new PGPArmouredMessage(encryptedm);
      result = new String(armour.getEncoded());
    }
    catch (MessageException mex)
    {
      logger.error(mex,clazz);
      throw new TransactionException(TransactionError.PGP_ERROR,
          "Writing the encrypted message failed.");
    }

    return result;
  }

  /**
   *  Determines if the key's expiration date has been reached
   * @param kb KeyBundle
   * @throws TransactionException 
   */
  private static void checkExpiredDate(KeyBundle kb) throws TransactionException
  {
    // Only the first certificate the bundle yields is checked.
    PGPCertificate pc = (PGPCertificate)kb.getCertificates().next();
    try
    {
      // A certificate with no expiry date is rejected, not treated as never expiring.
      if(pc.getExpirationDate() == null)
        throw new TransactionException(TransactionError.PGP_ERROR,
          "Certificate without expiry date");
      // Compares milliseconds since the epoch. With an expiry of 1000 and a current time of 1001,
      // 1000 < 1001 throws; at exactly 1000 the key still passes.
      if(pc.getExpirationDate().getTime() < new java.util.Date().getTime())
        throw new TransactionException(TransactionError.PGP_ERROR,
          "Certificate has expired - " + pc.getExpirationDate().toString());
    }
    catch(java.security.cert.CertificateParsingException cpex)
    {
      logger.error(cpex,clazz);
      throw new TransactionException(TransactionError.PGP_ERROR,
          "CertificateParsingException in PGPHelper");
    }
  }

  /**
   * Decrypt and verify an encrypted signed message. Requires receiver private key to decrypt and sender's public
   * key is used to verify. This method does not check if the signer and receipient is in any
   * certificate trust chain.
   * @param contents The encrypted signed message returned by signAndEncrypt
   * @param inReceipient InputStream containing receiver's private key
   * @param inReceipientPassword String of receiver's privata key password
   * @param inSigner InputStream of sender's public key
   * @throws TransactionException If signature verification failed
   * @return String Original message string
   */
  public static String decryptAndVerify(String contents, InputStream inReceipient,
      String inReceipientPassword, InputStream inSigner) throws TransactionException
  {
    // Same conditional provider registration as in signAndEncrypt, so either method can be called
    // first.
    if (Security.getProvider("CryptixCrypto") == null)
      Security.addProvider(new CryptixCrypto());
    if (Security.getProvider("CryptixOpenPGP") == null)
      Security.addProvider(new CryptixOpenPGP());

    String result = "";
    MessageFactory factory = null;
    KeyBundle keybundle = null, keysigner = null;
    Message encryptedm = null;
    Message verifiedm = null;

    // get keybundles
    try
    {
      // The factory is kept outside the try block because it also parses the incoming message
      // below.
      factory = MessageFactory.getInstance("OpenPGP");
      Iterator it = factory.generateMessages(inReceipient).iterator();
      KeyBundleMessage keybundlem = (KeyBundleMessage)it.next();
      keybundle = keybundlem.getKeyBundle();
      // Both keys must pass the expiry check here, which decrypt and verify do not do.
      checkExpiredDate(keybundle);

      it = factory.generateMessages(inSigner).iterator();
      keybundlem = (KeyBundleMessage)it.next();
      keysigner = keybundlem.getKeyBundle();
      checkExpiredDate(keysigner);
      logger.debug("Read key successfully.",clazz);
    }
    catch (java.io.IOException ioex)
    {
      logger.error(ioex,clazz);
      throw new TransactionException(TransactionError.PGP_ERROR,
          "IOException... You did remember to run the GenerateAndWriteKey example first, right?");
    }
    catch (java.security.NoSuchAlgorithmException nsaex)
    {
      logger.error(nsaex,clazz);
      throw new TransactionException(TransactionError.PGP_ERROR,
          "Cannot find the OpenPGP MessageFactory. This usually means that "
          + "the Cryptix OpenPGP provider is not installed correctly.");
    }
    catch (MessageException mex)
    {
      logger.error(mex,clazz);
      throw new TransactionException(TransactionError.PGP_ERROR,
          "Reading keybundle failed.");
    }

    // read message
    try
    {
      // Converts the armoured text back to bytes with the default charset, which matches the
      // conversion in signAndEncrypt. Only the first message parsed from it is used.
      ByteArrayInputStream ein = new ByteArrayInputStream(contents.getBytes());
      encryptedm = (Message)factory.generateMessages(ein).iterator().next();
      ein.close();
    }
    catch (java.io.IOException ioex)
    {
      logger.error(ioex,clazz);
      throw new TransactionException(TransactionError.PGP_ERROR,
          "IOException... You did remember to run the Encrypt example first, right?");
    }
    catch (MessageException mex)
    {
      logger.error(mex,clazz);
      throw new TransactionException(TransactionError.PGP_ERROR,
          "Reading message failed.");
    }

    // Step 1. Decrypt the message
    try
    {
      // Input that is not encrypted is passed straight on to the signature step, which still
      // insists on a signature.
      if (encryptedm instanceof EncryptedMessage)
      {
        EncryptedMessage encm = (EncryptedMessage)encryptedm;
        char[] secretpassword = inReceipientPassword.toCharArray();
        // Decryption needs the recipient's private key bundle and its passphrase.
        // NotEncryptedToParameterException is raised when the message was encrypted to some other
        // key.
        verifiedm = encm.decrypt(keybundle, secretpassword);
        logger.debug("Decrypted message successfully.",clazz);
      }
      else
      {
        logger.debug("Message is not encrypted.",clazz);
        verifiedm = encryptedm; // not encrypted
      }
    }
    catch (NotEncryptedToParameterException nepex)
    {
      logger.error(nepex,clazz);
      throw new TransactionException(TransactionError.PGP_DECRYPT_ERROR,
          "Not encrypted to this key.");
    }
    catch (java.security.UnrecoverableKeyException ukex)
    {
      logger.error(ukex,clazz);
      throw new TransactionException(TransactionError.PGP_DECRYPT_ERROR,
          "Invalid passphrase.");
    }
    catch (MessageException mex)
    {
      logger.error(mex,clazz);
      throw new TransactionException(TransactionError.PGP_DECRYPT_ERROR,
          "Decrypting message failed.");
    }

    //Step2. Verify signature
    Message contentm = null;
    try
    {
      // The check can fail in two ways: an unsigned message or a false result from verify. Both
      // throw PGP_VERIFY_ERROR, so contents are never returned without a good signature.
      if (verifiedm instanceof SignedMessage)
      {
        SignedMessage symsg = (SignedMessage)verifiedm;
        boolean sig = symsg.verify(keysigner);
        if (sig)
          logger.debug("Signature OK.",clazz);
        else
        {
          logger.debug("Signature BAD!",clazz);
          throw new TransactionException(TransactionError.PGP_VERIFY_ERROR,
              "Signature verification failed.");
        }
        // The contents are taken only after the signature has passed.
        contentm = symsg.getContents();
      }
      else
      {
        logger.debug("Message is not signed.",clazz);
        throw new TransactionException(TransactionError.PGP_VERIFY_ERROR,
            "Message not signed.");
      }
    }
    catch (MessageException mex)
    {
      logger.error(mex,clazz);
      throw new TransactionException(TransactionError.PGP_VERIFY_ERROR,
          "Verifying the signature failed.");
    }
    
    // get the original message
    try
    {
      // If the signed contents are not a literal message, the problem is only logged and the
      // method returns the empty string set earlier.
      if (contentm instanceof LiteralMessage)
      {
        LiteralMessage lit = (LiteralMessage)contentm;
        result = lit.getTextData();
      }
      else
        logger.error("Original message is not a literal message",clazz);
    }
    catch (MessageException mex)
    {
      logger.error(mex,clazz);
      throw new TransactionException(TransactionError.PGP_ERROR,
          "Retrieving the original message failed.");
    }

    return result;
  }

  /**
   * Decrypt and return the message object. Requires receiver private key to decrypt.
   * @param contents The encrypted signed message returned by signAndEncrypt
   * @param inReceipient InputStream containing receiver's private key
   * @param inReceipientPassword String of receiver's privata key password
   * @throws TransactionException If reading or decrypting the message failed
   * @return Message the decrypted message
   */
  public static Message decrypt(String contents, InputStream inReceipient,
      String inReceipientPassword) throws TransactionException
  {
    // Performs the same key loading, parsing and decryption as decryptAndVerify but skips the
    // expiry check and the signature step. It returns the message object so the caller can pass it
    // to verify.
    if (Security.getProvider("CryptixCrypto") == null)
      Security.addProvider(new CryptixCrypto());
    if (Security.getProvider("CryptixOpenPGP") == null)
      Security.addProvider(new CryptixOpenPGP());

    MessageFactory factory = null;
    KeyBundle keybundle = null;
    Message encryptedm = null;
    Message verifiedm = null;

    // get keybundles
    try
    {
      factory = MessageFactory.getInstance("OpenPGP");
      Iterator it = factory.generateMessages(inReceipient).iterator();
      // The same first-message rule applies: an empty stream or a non-key-bundle first message
      // throws an unchecked exception.
      KeyBundleMessage keybundlem = (KeyBundleMessage)it.next();
      keybundle = keybundlem.getKeyBundle();
      logger.debug("Read key successfully.",clazz);
    }
    catch (java.io.IOException ioex)
    {
      logger.error(ioex,clazz);
      throw new TransactionException(TransactionError.PGP_ERROR,
          "IOException... You did remember to run the GenerateAndWriteKey example first, right?");
    }
    catch (java.security.NoSuchAlgorithmException nsaex)
    {
      logger.error(nsaex,clazz);
      throw new TransactionException(TransactionError.PGP_ERROR,
          "Cannot find the OpenPGP MessageFactory. This usually means that "
          + "the Cryptix OpenPGP provider is not installed correctly.");
    }
    catch (MessageException mex)
    {
      logger.error(mex,clazz);
      throw new TransactionException(TransactionError.PGP_ERROR,
          "Reading keybundle failed.");
    }

    // read message
    try
    {
      ByteArrayInputStream ein = new ByteArrayInputStream(contents.getBytes());
      encryptedm = (Message)factory.generateMessages(ein).iterator().next();
      ein.close();
    }
    catch (java.io.IOException ioex)
    {
      logger.error(ioex,clazz);
      throw new TransactionException(TransactionError.PGP_ERROR,
          "IOException... You did remember to run the Encrypt example first, right?");
    }
    catch (MessageException mex)
    {
      logger.error(mex,clazz);
      throw new TransactionException(TransactionError.PGP_ERROR,
          "Reading message failed.");
    }

    // Step 1. Decrypt the message
    try
    {
      if (encryptedm instanceof EncryptedMessage)
      {
        EncryptedMessage encm = (EncryptedMessage)encryptedm;
        char[] secretpassword = inReceipientPassword.toCharArray();
        verifiedm = encm.decrypt(keybundle, secretpassword);
        logger.debug("Decrypted message successfully.",clazz);
      }
      else
      {
        logger.debug("Message is not encrypted.",clazz);
        // An unencrypted input is returned unchanged, so the result may be signed, literal or
        // another message type.
        verifiedm = encryptedm; // not encrypted
      }
    }
    catch (NotEncryptedToParameterException nepex)
    {
      logger.error(nepex,clazz);
      throw new TransactionException(TransactionError.PGP_DECRYPT_ERROR,
          "Not encrypted to this key.");
    }
    catch (java.security.UnrecoverableKeyException ukex)
    {
      logger.error(ukex,clazz);
      throw new TransactionException(TransactionError.PGP_DECRYPT_ERROR,
          "Invalid passphrase.");
    }
    catch (MessageException mex)
    {
      logger.error(mex,clazz);
      throw new TransactionException(TransactionError.PGP_DECRYPT_ERROR,
          "Decrypting message failed.");
    }

    // After decryption this is usually the SignedMessage built by signAndEncrypt, which is the
    // form verify expects.
    return verifiedm;
  }

  
  /**
   * Verify a signed message
   * @param originalm cryptix.message.Message
   * @param inSigner InputStream containing Signer's public key
   * @throws TransactionException If signature verification failed
   * @return boolean true if good signature
   */
  public static boolean verify(Message originalm, InputStream inSigner) throws TransactionException
  {
    // Only the signer's public key is loaded, and its expiry date is not checked.
    if (Security.getProvider("CryptixCrypto") == null)
      Security.addProvider(new CryptixCrypto());
    if (Security.getProvider("CryptixOpenPGP") == null)
      Security.addProvider(new CryptixOpenPGP());

    MessageFactory factory = null;
    KeyBundle keysigner = null;
    boolean isGoodSig = false;

    // get keybundles
    try
    {
      factory = MessageFactory.getInstance("OpenPGP");
      Iterator it = factory.generateMessages(inSigner).iterator();
      KeyBundleMessage keybundlem = (KeyBundleMessage)it.next();
      keysigner = keybundlem.getKeyBundle();
      logger.debug("Read key successfully.",clazz);
    }
    catch (java.io.IOException ioex)
    {
      logger.error(ioex,clazz);
      throw new TransactionException(TransactionError.PGP_ERROR,
          "IOException... You did remember to run the GenerateAndWriteKey example first, right?");
    }
    catch (java.security.NoSuchAlgorithmException nsaex)
    {
      logger.error(nsaex,clazz);
      throw new TransactionException(TransactionError.PGP_ERROR,
          "Cannot find the OpenPGP MessageFactory. This usually means that "
          + "the Cryptix OpenPGP provider is not installed correctly.");
    }
    catch (MessageException mex)
    {
      logger.error(mex,clazz);
      throw new TransactionException(TransactionError.PGP_ERROR,
          "Reading keybundle failed.");
    }

    
    // Step 1. verify signature
    if(originalm instanceof SignedMessage)
    {
        SignedMessage symsg = (SignedMessage)originalm;
        try
        {
            // A bad signature returns false here instead of throwing, unlike decryptAndVerify. The
            // caller must test the returned value.
            isGoodSig = symsg.verify(keysigner);
        }
        catch(MessageException mex)
        {
            logger.error(mex,clazz);
            throw new TransactionException(TransactionError.PGP_VERIFY_ERROR,
            "Verifying the signature failed.");
        }
        logger.debug("Signaure verification result - " + isGoodSig,clazz);
    }
    else
    {
        logger.debug("Message is not signed.", clazz);
        // A message that is not signed still throws, so false only ever means the signature did
        // not match.
        throw new TransactionException(TransactionError.PGP_VERIFY_ERROR,
            "Message not signed.");
    }
    
    return isGoodSig;
  }
  
  /**
   * The class literal is passed to every logger call. As a static field, it is set during class
   * initialization, before any static method runs.
   */
  static Class clazz = PGPImpl.class;

}
