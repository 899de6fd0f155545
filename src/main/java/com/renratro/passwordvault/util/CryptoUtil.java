package com.renratro.passwordvault.util;

import android.content.Context;
import android.os.Build;
import android.security.KeyChain;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyInfo;
import android.security.keystore.KeyProperties;
import android.text.TextUtils;

import com.renratro.android.lib.common.configuration.AppConfiguration;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.passwordvault.csid.BreachRecord;
import com.renratro.passwordvault.VaultSettings;
import com.renratro.pwm.android.sprint.R;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;
import org.spongycastle.crypto.digests.SHA256Digest;
import org.spongycastle.crypto.generators.PKCS5S2ParametersGenerator;
import org.spongycastle.crypto.params.KeyParameter;

public class CryptoUtil
{
	private static final Logger LOG = LoggerFactory.getLogger(CryptoUtil.class);

	private static final char[] HEX_CHARS = "0123456789abcdef".toCharArray();

	/**
	 * Returns the value for iteration count based on the version of the app
	 * at the time when the data was locked in.
	 * 
	 * @param version version of the app
	 * @return iteration count
	 */
	public static int getIterationCount(String version)
	{
		// Only the exact string "1.0" gets 6000; null and every other value get 10000. A key can
		// only be reproduced with the count used when the data was locked, so changing either
		// number affects existing data.
		return "1.0".equals(version) ? 6000 : 10000;
	}

	public static String stripSaltPrefix(String salt)
	{
		// Only a value longer than "v2-" that starts with it yields its own suffix, e.g. "v2-abc"
		// gives "abc". A bare "v2-", null or an unprefixed value falls back to the stored
		// hashDerivationValue.
		return salt != null && salt.length() > 3 && salt.startsWith("v2-") ? salt.substring(3) : VaultSettings.hashDerivationValue.getValue();
	}

	private static byte[] toUtf8Bytes(char[] chars)
	{
		CharBuffer charBuffer = CharBuffer.wrap(chars);
		ByteBuffer byteBuffer = StandardCharsets.UTF_8.encode(charBuffer);
		// The encoder's backing array can be longer than the encoded text, so only position to
		// limit is copied. After this, the temporary array is zeroed so the password bytes remain
		// only in the returned copy; the caller's char array is left as is.
		byte[] bytes = Arrays.copyOfRange(byteBuffer.array(), byteBuffer.position(), byteBuffer.limit());

		// wipe out buffer
		Arrays.fill(byteBuffer.array(), (byte) 0);

		return bytes;
	}

	/**
	 * Generate a random salt using java's UUID class
	 * 
	 * @return random salt
	 */
	public static String generateSalt()
	{
		// When the UseRandomSalt resource is true, the salt carries the "v2-" prefix that
		// stripSaltPrefix looks for.
		boolean addV2Prefix = ((Context) AppConfiguration.getInstance().get("AppContext")).getResources().getBoolean(R.bool.UseRandomSalt);
		return addV2Prefix ? "v2-" + UUID.randomUUID().toString() : UUID.randomUUID().toString();
	}

	/**
	 * Given a plaintext string and a key, generate a string format of the base64 string encryption using AES
	 * 
	 * @param plain string to encrypt
	 * @param secretKey key to use for encryption
	 * @return base64 string of the IV followed by the encrypted input
	 */
	public static String encryptString(String plain, byte[] secretKey)
	{
		if (plain == null || secretKey == null)
		{
			return null;
		}
		byte[] input = plain.getBytes(StandardCharsets.UTF_8);

		// generate initialization vector and prepend it to the output
		byte[] iv = new byte[16];
		// A fresh random 16-byte IV per call makes the same text and key give different output
		// each time. decryptString reads these first 16 bytes back.
		new SecureRandom().nextBytes(iv);

		byte[] encrypted = aesCrypt(input, secretKey, iv, Cipher.ENCRYPT_MODE);

		// Null comes from aesCrypt when the cipher rejects its input, e.g. a key length AES does
		// not accept.
		if (encrypted == null)
		{
			return null;
		}

		// Layout: the 16-byte IV, then the ciphertext. Example: a 5-byte plaintext pads to one
		// 16-byte block, giving 32 bytes before Base64.
		byte[] output = new byte[iv.length + encrypted.length];
		System.arraycopy(iv, 0, output, 0, iv.length);
		System.arraycopy(encrypted, 0, output, iv.length, encrypted.length);

		return StringUtils.toBase64String(output);
	}

	/**
	 * Derive key from password using key generator
	 * 
	 * @param c the password to use as the basis for the key hash
	 * @return the key hash to derive
	 */
	public static byte[] deriveKey(final char[] c)
	{
		return deriveKeyWithSalt(c, VaultSettings.appVersion.getValue());
	}

	/**
	 * Derive key from password using key generator
	 * 
	 * @param c the password to use as the basis for the key hash
	 * @param version version of the app
	 * @return the key hash to derive
	 */
	public static byte[] deriveKeyWithSalt(final char[] c, String version)
	{
		// The same string selects both salt and iteration count. "v2-abc" gives salt "abc" with
		// 10000 iterations, while "1.0" gives the stored hashDerivationValue with 6000.
		String salt = stripSaltPrefix(version);
		int iterationCount = getIterationCount(version);

		return pbkdf2(c, salt, iterationCount);
	}

	/**
	 * Derive key from password using key generator
	 * 
	 * @param c the password to use as the basis for the key hash
	 * @param saltString salt to use in combination with password to derive the key
	 * @param iterations iterations to generate. Higher iterations means more time consumed to derive hash
	 * @return the key hash to derive
	 */
	static byte[] pbkdf2(final char[] c, String saltString, int iterations)
	{

		// Checks run in the order password, salt, iterations. Each failure throws
		// IllegalArgumentException rather than returning null.
		if (isEmptyPassword(c))
		{
			throw new IllegalArgumentException("Password cannot be null or empty");
		}
		if (TextUtils.isEmpty(saltString))
		{
			throw new IllegalArgumentException("Salt cannot be null or empty");
		}
		if (iterations < 1)
		{
			throw new IllegalArgumentException("Iteration cannot be less than 1");
		}
		byte[] password = toUtf8Bytes(c);

		if (password == null)
		{
			throw new RuntimeException("Failed to convert password string to UTF-8 byte array");
		}

		byte[] saltBytes = saltString.getBytes(StandardCharsets.UTF_8);
		if (saltBytes == null)
		{
			throw new RuntimeException("Failed to convert salt string to UTF-8 byte array");
		}
		PKCS5S2ParametersGenerator generator = new PKCS5S2ParametersGenerator(new SHA256Digest());
		generator.init(password, saltBytes, iterations);

		// 256-bit derived key
		KeyParameter key = (KeyParameter) generator.generateDerivedParameters(256);
		return key.getKey();
	}

	private static boolean isEmptyPassword(char[] c)
	{
		return c == null || c.length == 0;
	}

	/**
	 * Check if the KeyStore service has hardware support.
	 * 
	 * @return true if the key store has hardware support.
	 */
	public static boolean isHardwareKeystoreSupported() throws Exception
	{
		boolean isHardwareBacked = false;

		// Below Android M this only asks whether RSA keys are bound to hardware. From M on, a
		// throwaway AES key is generated and its KeyInfo inspected.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
		{
			isHardwareBacked = KeyChain.isBoundKeyAlgorithm(KeyProperties.KEY_ALGORITHM_RSA);
		}
		else
		{
			// Marshmallow and up
			String KEY_ALIAS = "hardware-support";

			// The probe key lives under the fixed alias "hardware-support" and is deleted once its
			// KeyInfo has been read.
			try
			{
				KeyGenParameterSpec params = new KeyGenParameterSpec.Builder(KEY_ALIAS, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
						.setKeySize(256)
						.setBlockModes(KeyProperties.BLOCK_MODE_CBC)
						.setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
						.setRandomizedEncryptionRequired(true)
						.build();

				KeyGenerator kg = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES,
						"AndroidKeyStore");
				kg.init(params);
				kg.generateKey();
			}
			catch (Exception e)
			{
				// Only the message of the cause is carried over, not the cause itself.
				throw new Exception("Failed to determine if keystore has hardware support: " + e.getMessage());
			}

			try
			{
				KeyStore ks = KeyStore.getInstance("AndroidKeyStore");
				// An AndroidKeyStore instance must be loaded before entries can be read; null
				// means no load parameters.
				ks.load(null);
				KeyStore.SecretKeyEntry secretKeyEntry =
						(KeyStore.SecretKeyEntry) ks.getEntry(KEY_ALIAS, null);
				SecretKey key = secretKeyEntry.getSecretKey();
				SecretKeyFactory factory = SecretKeyFactory.getInstance(key.getAlgorithm(),
						"AndroidKeyStore");
				KeyInfo keyInfo = (KeyInfo) factory.getKeySpec(key, KeyInfo.class);
				isHardwareBacked = keyInfo.isInsideSecureHardware();
				ks.deleteEntry(KEY_ALIAS);
			}
			catch (Exception e)
			{
				throw new Exception("Failed to determine if keystore has hardware support: " + e.getMessage());
			}
		}
		return isHardwareBacked;
	}

	/**
	 * Decrypt a string that was encrypted using the encryptString function
	 * 
	 * @param encrypted encrypted string
	 * @param secretKey the key used to encrypt the input string
	 * @return decrypted, plaintext string
	 */
	public static String decryptString(String encrypted, byte[] secretKey)
	{
		if (encrypted == null || secretKey == null)
		{
			return null;
		}

		// Any failure here, such as malformed Base64, is logged without detail and turns into
		// null.
		try
		{
			byte[] input = StringUtils.fromBase64(encrypted);
			// The first 16 bytes are the IV written by encryptString. The remainder is the
			// ciphertext.
			byte[] iv = Arrays.copyOfRange(input, 0, 16);
			byte[] ciphertext = Arrays.copyOfRange(input, 16, input.length);

			byte[] decrypted = aesCrypt(ciphertext, secretKey, iv, Cipher.DECRYPT_MODE);
			return decrypted != null ? new String(decrypted, StandardCharsets.UTF_8) : null;
		}
		catch (Exception e)
		{
			LOG.error("Unable to decrypt.");
		}

		return null;
	}

	/**
	 * Performs AES encryption/decryption with CBC mode and PKCS5Padding
	 * 
	 * @param input string to encrypt or decrypt
	 * @param secretKey the key used for encryption or decryption
	 * @param encryptMode encrypt_mode for encrypting, decrypt_mode for decrypting
	 * @return encrypted or decrypted bytes
	 */
	private static byte[] aesCrypt(byte[] input, byte[] secretKey, byte[] initializationVector, int encryptMode)
	{
		try
		{
			SecretKeySpec secretKeySpec = new SecretKeySpec(secretKey, "AES");
			IvParameterSpec initialVector = new IvParameterSpec(initializationVector);

			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(encryptMode, secretKeySpec, initialVector);

			// A wrong key or corrupt input usually fails on padding here and yields null rather
			// than an exception.
			return cipher.doFinal(input);
		}
		catch (GeneralSecurityException e)
		{
			LOG.error("GeneralSecurityException.");
			return null;
		}
	}

	// Encrypt the BreachRecord hashes and return the result as a hex string
	public static String encryptBreachRecord(BreachRecord breachRecord, byte[] publicKey)
	{
		String passwordSha256_1 = breachRecord.ps1;
		String passwordSha256_2 = breachRecord.ps2;
		String passwordSha256_3 = breachRecord.ps3;
		String passwordSha1 = breachRecord.pu1;

		// If all hashes are empty, there is nothing to encrypt.
		if (TextUtils.isEmpty(passwordSha256_1) && TextUtils.isEmpty(passwordSha256_2) &&
				TextUtils.isEmpty(passwordSha256_3) && TextUtils.isEmpty(passwordSha1))
		{
			return null;
		}

		JSONObject jsonObject = new JSONObject();
		try
		{
			jsonObject.put("user", breachRecord.user);
			jsonObject.put("id", breachRecord.id);
			// ps2 and ps3 are sent only when ps1 is non-empty. pu1 is added on its own condition.
			if (!TextUtils.isEmpty(breachRecord.ps1))
			{
				jsonObject.put("ps1", breachRecord.ps1);
				jsonObject.put("ps2", breachRecord.ps2);
				jsonObject.put("ps3", breachRecord.ps3);
			}
			if (!TextUtils.isEmpty(breachRecord.pu1))
			{
				jsonObject.put("pu1", breachRecord.pu1);
			}

			// Example: 100 bytes of JSON with a 2048-bit RSA key give 256 + 16 + 112 = 384
			// encrypted bytes, returned as 768 hex characters.
			String rawData = jsonObject.toString();

			// Use the hybrid encryption method
			byte[] encryptedBuff = hybridEncrypt(rawData.getBytes(StandardCharsets.UTF_8), publicKey);

			// Return the hex string of the encrypted data
			return toHex(encryptedBuff);
		}
		catch (Exception e)
		{
			LOG.error("Could not encrypt hashed data.", e);
			return null;
		}
	}

	// Generate a 128-bit AES key and a 128-bit IV.  Encrypt the input buffer using this information.
	// Concatenate the RSA-encrypted key, the IV, then the encrypted data into one buffer.
	private static byte[] hybridEncrypt(byte[] content, byte[] keyBlob) throws GeneralSecurityException
	{
		// generate symmetric key
		byte[] symKeyBytes = new byte[128 / 8];
		// A new AES-128 key per call, so each record carries its own key.
		new SecureRandom().nextBytes(symKeyBytes);

		// generate IV
		byte[] initializationVector = new byte[128 / 8];
		new SecureRandom().nextBytes(initializationVector);

		// encrypt data with symmetric key
		byte[] encryptedContent = aesEncrypt(content, symKeyBytes, initializationVector);

		// encrypt symmetric key with asymmetric key
		byte[] encryptedSymKey = rsaEncrypt(symKeyBytes, keyBlob);

		// result buffer: encryptedSymKey + initializationVector + encryptedContent
		byte[] result = new byte[encryptedSymKey.length + initializationVector.length + encryptedContent.length];
		// The RSA part is as long as the key's modulus, e.g. 256 bytes for 2048 bits. A reader
		// needs the key size to find where the IV starts.
		System.arraycopy(encryptedSymKey, 0, result, 0, encryptedSymKey.length);
		System.arraycopy(initializationVector, 0, result, encryptedSymKey.length, initializationVector.length);
		System.arraycopy(encryptedContent, 0, result, encryptedSymKey.length + initializationVector.length, encryptedContent.length);

		return result;
	}

	/**
	 * RSA encrypt a fixed size block
	 *
	 * @param content the content to encrypt
	 * @param keyBlob key to use
	 * @return encrypted data
	 * @throws GeneralSecurityException in the event of a failure to encrypt
	 */
	public static byte[] rsaEncrypt(byte[] content, byte[] keyBlob) throws GeneralSecurityException
	{
		// keyBlob must be an X.509 SubjectPublicKeyInfo encoding. PKCS#1 v1.5 padding limits
		// content to the modulus size minus 11 bytes, which the 16-byte key fits.
		X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBlob);
		KeyFactory keyFactory = KeyFactory.getInstance("RSA");
		PublicKey pubKey = keyFactory.generatePublic(keySpec);
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, pubKey);

		return cipher.doFinal(content);
	}

	// encrypt the given source buffer using AES in CBC mode
	private static byte[] aesEncrypt(byte[] source, byte[] key, byte[] iv) throws GeneralSecurityException
	{
		SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
		IvParameterSpec ivSpec = new IvParameterSpec(iv);
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);

		return cipher.doFinal(source);
	}

	// Convert a buffer to a hex string.
	private static String toHex(byte[] b)
	{
		char[] chars = new char[b.length * 2];
		int index;
		for (int i = 0; i < b.length; i++)
		{
			// Masking stops sign extension: byte 0xAB is -85 in Java, becomes 171 and prints as
			// "ab".
			index = b[i] & 0xFF;
			chars[i * 2] = HEX_CHARS[index >>> 4];
			chars[i * 2 + 1] = HEX_CHARS[index & 0x0F];
		}
		return new String(chars);
	}
}
