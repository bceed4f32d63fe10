/*
 * Encrypts strings with Triple-DES (DESede) and carries the ciphertext as lowercase hex, using one
 * static key shared by every instance. Constructing an Encryptor runs initCipher, which loads a
 * serialized SecretKey from umapikey.dat under configPath, or generates and saves a new key if
 * that file is missing. The static encryptMessage and decryptMessage read skey, so an instance
 * must be constructed first. Otherwise cipher init fails on the null key, the errors are printed
 * and null is returned. encryptMessage passes its result through bytesToHex, and decryptMessage
 * reverses this with hexToBytes.
 */
package com.lormeza.enets2.transaction.util;

import com.lormeza.enets2.transaction.umapi.NETSConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

public class Encryptor {
    /**
     * Lowercase hex digits indexed by nibble value 0 to 15.
     */
    private static final char kDigits[] = { '0', '1', '2', '3', '4', '5', '6',
            '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
    /**
     * Static, so each new instance reloads it and the static methods use whichever key was set
     * last.
     */
    private static Key skey = null;

    public Encryptor() {
        initCipher();
    }

    public void initCipher() {
        // configPath is joined directly to the file name and so must end with a separator.
        String keyFile = NETSConfig.get("configPath") + "umapikey.dat";
        try {
            File keyF = new File(keyFile);

            ObjectInputStream ois = new ObjectInputStream(new FileInputStream(
                    keyF));
            // The file holds a Java-serialized SecretKey; a corrupt file or a wrong type falls to
            // the generic catch and leaves skey unchanged.
            skey = (SecretKey) ois.readObject();
            ois.close();
        } catch (FileNotFoundException e) {
            KeyGenerator kgen;
            try {
                // generating key
                System.out.println("Generating new secret key to " + keyFile);
                kgen = KeyGenerator.getInstance("DESede");
                skey = kgen.generateKey();

                // writing key to file
                File fos = new File(keyFile);
                ObjectOutputStream oos = new ObjectOutputStream(
                        new FileOutputStream(fos));
                oos.writeObject(skey);
                oos.close();
            } catch (NoSuchAlgorithmException e1) {
                e1.printStackTrace();
            } catch (IOException e2) {
                e2.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects the hex text produced by encryptMessage; any failure, such as a wrong key or bad
     * padding, is printed and null is returned.
     */
    public static String decryptMessage(String encrypted) {
        Cipher decodeCipher = null;
        String decrypted = null;

        try {
            decodeCipher = Cipher.getInstance("DESede");
            decodeCipher.init(Cipher.DECRYPT_MODE, skey);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // decoding
            byte[] plainTextEncrypted = decodeCipher
                    .doFinal(hexToBytes(encrypted));
            // Plaintext bytes are turned back into text with the platform default charset,
            // matching the getBytes call in encryptMessage.
            decrypted = new String(plainTextEncrypted);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return decrypted;
    }

    public static String encryptMessage(String message) {
        Cipher encodeCipher = null;
        String encrypted = null;
        try {
            // obtain cipher object for desede algo
            encodeCipher = Cipher.getInstance("DESede");

            // initiate cipher to encryption mode
            // i.e Cipher.ENCRYPT_MODE
            // using skey
            encodeCipher.init(Cipher.ENCRYPT_MODE, skey);

        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // encoding
            byte[] plainTextEncrypted = encodeCipher.doFinal(message.getBytes());
            encrypted = new String(bytesToHex(plainTextEncrypted));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encrypted;
    }

    /**
     * Each byte becomes two hex characters, so the output is twice the input length. For example,
     * byte -1 becomes (-1+256)%256 = 255, giving high 15 and low 15, so "ff"; byte 10 becomes
     * "0a".
     */
    public static char[] bytesToHex(byte bytes[]) {
        int length = bytes.length;
        char hex[] = new char[length * 2];
        for (int j = 0; j < length; j++) {
            // Adding 256 and taking the remainder maps signed bytes -128..127 onto 0..255 before
            // the nibbles are split.
            int value = (bytes[j] + 256) % 256;
            int highIndex = value >> 4;
            int lowIndex = value & 0xf;
            hex[j * 2 + 0] = kDigits[highIndex];
            hex[j * 2 + 1] = kDigits[lowIndex];
        }

        return hex;
    }

    /**
     * Reads pairs of characters; with an odd count the last character is dropped because length is
     * hex.length/2.
     */
    public static byte[] hexToBytes(char[] hex) {
        int length = hex.length / 2;
        byte raw[] = new byte[length];
        for (int j = 0; j < length; j++) {
            int high = Character.digit(hex[j * 2], 16);
            int low = Character.digit(hex[j * 2 + 1], 16);
            int value = (high << 4) | low;
            // Folds 128..255 back into signed byte range, e.g. "ff" gives 255 and so -1, mirroring
            // bytesToHex.
            if (value > 127)
                value -= 256;
            raw[j] = (byte) value;
        }

        return raw;
    }

    public static byte[] hexToBytes(String hexStr) {
        return hexToBytes(hexStr.toCharArray());
    }

    /**
     * Command-line tool taking a mode and a text; it builds an Encryptor first so the key is
     * loaded or generated before use.
     */
    public static void main(String[] arg) {
        String test = "";

        if (arg.length == 0) {
            System.out
                    .println("Error! Usage : Encrypt MODE TEXT. Example Encrypt encrypt \"this is a test\"");
        } else if (arg.length < 2) {
            System.out
                    .println("Error! Usage : Encrypt MODE TEXT. Example Encrypt encrypt \"this is a test\"");
        } else {
            test = arg[1];
            new Encryptor();

            if (arg[0].equalsIgnoreCase("encrypt")) {
                System.out.println("Plain text: [" + test + "]");
                System.out.println("Encrypted : ["
                        + Encryptor.encryptMessage(test) + "]");
            } else if (arg[0].equalsIgnoreCase("decrypt")) {
                System.out.println(Encryptor.decryptMessage(test));
            } else {
                System.out
                        .println("Unknown mode. Supported modes: encrypt / decrypt");
            }
        }
    }
}
