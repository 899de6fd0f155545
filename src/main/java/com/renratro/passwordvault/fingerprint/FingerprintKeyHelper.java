/*
 * Manages one AES key kept in the Android keystore under a fixed alias, and the data it protects.
 * generateKey creates the key for CBC with PKCS7 padding. The key can be used only after user
 * authentication and, from Android N, is invalidated when new fingerprints are enrolled.
 * createCipher builds an encrypt cipher, or a decrypt cipher from the IV saved in VaultSettings.
 * encryptAndStore writes the ciphertext and its IV to VaultSettings as Base64, decryptStored
 * reverses that, and resetKeys clears both settings and deletes the key.
 */
package com.renratro.passwordvault.fingerprint;

import android.annotation.TargetApi;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.passwordvault.VaultSettings;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

@TargetApi(23)
public class FingerprintKeyHelper
{
	private static final Logger LOG = LoggerFactory.getLogger(FingerprintKeyHelper.class);


	/**
	 * Creates a symmetric key in the Android Key Store which can only be used after the user has
	 * authenticated with fingerprint.
	 */
	public static void generateKey()
	{
		try
		{
			// Obtain a reference to the Keystore using the standard Android keystore container identifier (AndroidKeystore)
			KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
			// The Android keystore must be loaded before use and takes no input stream, hence the
			// null.
			keyStore.load(null);
			// Create new key
			KeyGenerator keyGenerator;
			try
			{
				keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
			}
			catch (NoSuchAlgorithmException | NoSuchProviderException e)
			{
				// Missing AES support in the keystore provider escapes as an unchecked exception;
				// the other failures below are only logged.
				throw new RuntimeException("Failed to get an instance of KeyGenerator", e);
			}

			KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder("noirusayek",
					KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
					.setBlockModes(KeyProperties.BLOCK_MODE_CBC)
					.setUserAuthenticationRequired(true)
					.setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
			{
				builder.setInvalidatedByBiometricEnrollment(true);
			}

			keyGenerator.init(builder.build());
			keyGenerator.generateKey();

		}
		catch (NoSuchAlgorithmException | CertificateException | IOException | InvalidAlgorithmParameterException e)
		{
			LOG.error("GeneralSecurityException");
		}
		catch (KeyStoreException e)
		{
			LOG.error("KeyStoreException." + e.getMessage());
		}
	}

	/** Deletes any existing fingerprint encryption keys from the device */
	public static void deleteKey()
	{
		try
		{
			// Obtain a reference to the Keystore using the standard Android keystore container identifier (AndroidKeystore)
			KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
			keyStore.load(null);
			// Until generateKey runs again, there is no key under the alias for createCipher to
			// use.
			keyStore.deleteEntry("noirusayek");
		}
		catch (KeyStoreException | NoSuchAlgorithmException | CertificateException | IOException e)
		{
			LOG.error("Error while deleting key from keystore.", e);
		}
	}

	/** Reset all API specific keys etc */
	public static void resetKeys()
	{
		// reset all keys and settings for finger print
		//Reset used iv
		VaultSettings.fingerprintIv.set(null);
		//Throw away key
		VaultSettings.encryptedKeyphrase.set(null);
		deleteKey();
	}

	private static SecretKey getSecretKey()
	{
		try
		{
			KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
			keyStore.load(null);
			// No password is passed because keystore entries are protected by the keystore itself;
			// an absent alias yields null.
			return (SecretKey) keyStore.getKey("noirusayek", null);
		}
		catch (KeyStoreException | CertificateException | UnrecoverableKeyException | IOException | NoSuchAlgorithmException e)
		{
			LOG.error("Failed to init Cipher");
			return null;
		}
	}


	/**
	 * Any mode other than Cipher.ENCRYPT_MODE takes the decrypt path. Returns null when setup
	 * fails or, for decryption, when no IV is stored.
	 */
	public static Cipher createCipher(int i) throws InvalidKeyException
	{
		try
		{
			KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
			keyStore.load(null);
			Cipher cipher = Cipher.getInstance(
					KeyProperties.KEY_ALGORITHM_AES + "/"
							+ KeyProperties.BLOCK_MODE_CBC + "/"
							+ KeyProperties.ENCRYPTION_PADDING_PKCS7);

			if (Cipher.ENCRYPT_MODE == i)
			{
				SecretKey secretKey = getSecretKey();
				// No IV is passed for encryption, so the cipher supplies one; encryptAndStore
				// later reads it back from the cipher's parameters.
				cipher.init(i, secretKey);
				return cipher;
			}
			else
			{
				// Decryption needs the IV saved with the ciphertext. When none is stored, null is
				// returned before the key is even read.
				String fingerprintIV = VaultSettings.fingerprintIv.get();
				if (fingerprintIV == null)
				{
					return null;
				}
				SecretKey secretKey = (SecretKey) keyStore.getKey("noirusayek", null);
				byte[] iv = Base64.decode(fingerprintIV, Base64.DEFAULT);
				cipher.init(i, secretKey, new IvParameterSpec(iv));
			}

			return cipher;
		}
		catch (NoSuchAlgorithmException e)
		{
			LOG.error("NoSuchAlgorithmException");
		}
		catch (NoSuchPaddingException e)
		{
			LOG.error("NoSuchPaddingException");
		}
		catch (InvalidKeyException e)
		{
			LOG.error("InvalidKeyException");
			// Rethrown rather than swallowed so callers can tell an invalidated key from other
			// failures; FingerprintState then records the cipher as permanently invalid.
			throw e;
		}
		catch (UnrecoverableKeyException e)
		{
			LOG.error("UnrecoverableKeyException");
		}
		catch (InvalidAlgorithmParameterException e)
		{
			LOG.error("InvalidAlgorithmParameterException");
		}
		catch (KeyStoreException e)
		{
			LOG.error("KeyStoreException");
		}
		catch (CertificateException e)
		{
			LOG.error("CertificateException");
		}
		catch (IOException e)
		{
			LOG.error("IOException");
		}


		return null;
	}

	/** Encrypts the data with the cipher and stores it in the settings */
	public static boolean encryptAndStore(Cipher cipher, byte[] data)
	{
		try
		{
			// Encrypts the whole buffer in one call. With PKCS7, 32 bytes of data become 48,
			// because a full padding block is added when the length is a multiple of 16.
			byte[] encryptedKeyPhrase = cipher.doFinal(data);

			// The IV must be read from this same cipher after encryption; storing it is what lets
			// createCipher rebuild a matching decrypt cipher.
			IvParameterSpec ivSpec = cipher.getParameters().getParameterSpec(IvParameterSpec.class);
			String ivs = Base64.encodeToString(ivSpec.getIV(), Base64.DEFAULT);
			//store encrypted data and iv in the settings
			VaultSettings.encryptedKeyphrase.set(Base64.encodeToString(encryptedKeyPhrase, Base64.DEFAULT));
			VaultSettings.fingerprintIv.set(ivs);
			// Clearing the flag lets FingerprintState.refreshState try building a decrypt cipher
			// again.
			VaultSettings.fingerprintCipherInvalid.set(false);
			return true;
		}
		catch (BadPaddingException | IllegalBlockSizeException e)
		{
			LOG.error("GeneralSecurityException");
			e.printStackTrace();
		}
		catch (InvalidParameterSpecException e)
		{
			LOG.error("InvalidParameterSpecException");
		}
		// On failure nothing has been written, because every set call comes after doFinal and the
		// IV lookup succeed.
		return false;
	}

	/** Tries to decrypt the stored data with the cipher */
	public static byte[] decryptStored(Cipher cipher)
	{
		try
		{
			// Expects a decrypt cipher built from the stored IV. A wrong key or IV typically shows
			// up as BadPaddingException, which yields null.
			return cipher.doFinal(Base64.decode(VaultSettings.encryptedKeyphrase.get(), Base64.DEFAULT));
		}
		catch (BadPaddingException | IllegalBlockSizeException e)
		{
			LOG.error("GeneralSecurityException", e);
			return null;
		}
	}
}
