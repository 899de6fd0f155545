/*
 * Stores preferences in a private SharedPreferences file with both key names and values encrypted
 * and Base64-encoded, behind the plain SharedPreferences API. Key names are encrypted with an IV
 * from getIv(null), and values with an IV from getIv of their plain key name, so a value must be
 * decrypted under the same name it was written with. Every typed value is stored as a string and
 * parsed back by the typed getters. An unbounded name map and two LruCaches of 50 entries avoid
 * repeated cipher work, and cipher failures surface as IllegalStateException.
 */
package com.renratro.android.lib.common.persistence;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.LruCache;

import com.renratro.android.lib.common.util.CipherStreams;

import java.lang.ref.WeakReference;
import java.security.Key;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;

public class SecureSharedPreferences implements SharedPreferences {

  private static final int CACHE_SIZE = 50;

  private final SharedPreferences delegate;
  private final Key key;
  /**
   * Maps plain key names to their encrypted form; guarded by lock, never evicted, and scanned by
   * value in decryptKey.
   */
  private final Map<String, String> cache = new HashMap<String, String>();
  /**
   * Each Cipher is shared across threads, so every use locks on the instance and re-inits it with
   * the IV for that call.
   */
  private final Cipher encryptCipher;
  private final Cipher decryptCipher;
  private final Object lock = new Object();
  /**
   * Maps each caller's listener to the wrapper registered on the delegate; weak keys let an entry
   * go once its listener is unreachable, while the value keeps the wrapper alive until then.
   */
  private final Map<OnSharedPreferenceChangeListener, OnSharedPreferenceChangeListener> listeners =
      new WeakHashMap<OnSharedPreferenceChangeListener, OnSharedPreferenceChangeListener>();

  private LruCache<String, String> encryptCache = new LruCache<String, String>(CACHE_SIZE);
  private LruCache<String, String> decryptCache = new LruCache<String, String>(CACHE_SIZE);

  public SecureSharedPreferences(Context context, String name) {
    delegate = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    try {
      key = CipherStreams.getKey(context);
      encryptCipher = CipherStreams.createCipher();
      decryptCipher = CipherStreams.createCipher();
    } catch (Exception ex) {
      // A failure to set up the key or ciphers aborts construction instead of leaving a half-built
      // instance.
      throw new IllegalStateException(ex);
    }
  }

  private String encryptKey(String keyName) {
    synchronized (lock) {
      String cached = cache.get(keyName);
      if (cached != null) {
        return cached;
      }
    }
    // Delegate lookups depend on the same name encrypting to the same string every time; the
    // cipher work runs outside lock so cache readers are not blocked.
    String encryptedKey = encryptValue(keyName, null);
    synchronized (lock) {
      cache.put(keyName, encryptedKey);
    }
    return encryptedKey;
  }

  @Override
  public boolean contains(String key) {
    String ekey = encryptKey(key);
    return delegate.contains(ekey);
  }

  @Override
  public Editor edit() {
    return new SecureEditor(this, delegate);
  }

  @Override
  public Map<String, String> getAll() {
    Map<String, ?> map = delegate.getAll();
    Map<String, String> values = new HashMap<String, String>(map.size());
    for (Map.Entry<String, ?> entry : map.entrySet()) {
      String keyName = entry.getKey();
      Object value = entry.getValue();
      // SecureEditor writes every value as a string, so toString yields the stored Base64 text.
      String encryptedValue = value.toString();
      String key = decryptKey(keyName);
      // The value is decrypted with its plain name as the IV source, mirroring putString, which
      // encrypts it under that name.
      String plainValue = decryptValue(encryptedValue, key);
      values.put(key, plainValue);
    }
    return values;
  }

  @Override
  public boolean getBoolean(String keyName, boolean defaultValue) {
    // Any stored text other than "true" (ignoring case) reads back as false.
    return Boolean.parseBoolean(getString(keyName, Boolean.toString(defaultValue)));
  }

  @Override
  public float getFloat(String keyName, float defaultValue) {
    return Float.parseFloat(getString(keyName, Float.toString(defaultValue)));
  }

  @Override
  public int getInt(String keyName, int defaultValue) {
    // A missing key falls back to the formatted default, which parses back to the same number;
    // stored text that is not a number throws NumberFormatException.
    return Integer.parseInt(getString(keyName, Integer.toString(defaultValue)));
  }

  @Override
  public long getLong(String keyName, long defaultValue) {
    return Long.parseLong(getString(keyName, Long.toString(defaultValue)));
  }

  @Override
  public Set<String> getStringSet(String keyName, Set<String> defaultValues) {
    return null;
  }

  @Override
  public String getString(String keyName, String defaultValue) {
    String ekey = encryptKey(keyName);
    // Passing null tells a missing entry apart from a stored one, so only a present value is
    // decrypted.
    String evalue = delegate.getString(ekey, null);
    if (evalue == null) {
      return defaultValue;
    } else {
      return decryptValue(evalue, keyName);
    }
  }

  @Override
  public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
    final WeakReference<OnSharedPreferenceChangeListener> ref =
        new WeakReference<OnSharedPreferenceChangeListener>(listener);
    // The wrapper holds the listener weakly and turns the delegate's encrypted key back into the
    // plain name; a null key is forwarded as null.
    OnSharedPreferenceChangeListener wrapper = new OnSharedPreferenceChangeListener() {
      @Override
      public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String ekey) {
        OnSharedPreferenceChangeListener listener = ref.get();
        if (listener != null) {
          listener.onSharedPreferenceChanged(SecureSharedPreferences.this,
              ekey == null ? null : decryptKey(ekey));
        }
      }
    };
    synchronized (lock) {
      // A second registration of the same listener is ignored, so it is not notified twice.
      if (listeners.containsKey(listener)) {
        return;
      }
      listeners.put(listener, wrapper);
    }
    delegate.registerOnSharedPreferenceChangeListener(wrapper);
  }

  @Override
  public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
    OnSharedPreferenceChangeListener wrapper;
    synchronized (lock) {
      wrapper = listeners.remove(listener);
    }
    if (wrapper != null) {
      delegate.unregisterOnSharedPreferenceChangeListener(wrapper);
    }
  }

  private String decryptKey(String ekey) {
    synchronized (lock) {
      // Linear scan of the name map by encrypted value; on a miss the name is decrypted with the
      // null-name IV and the pair is cached so the next lookup hits.
      for (Map.Entry<String, String> entry : cache.entrySet()) {
        String encrypted = entry.getValue();
        if (encrypted.equals(ekey)) {
          return entry.getKey();
        }
      }
    }
    String key = decryptValue(ekey, null);
    synchronized (lock) {
      cache.put(key, ekey);
    }
    return key;
  }

  private static String cacheKey(String keyName, String value) {
    // Prefixing the name with its length keeps pairs apart: ("ab","cx") gives "2:abcx" while
    // ("abc","x") gives "3:abcx"; a null name becomes "-" followed by the value.
    return (keyName == null ? "-" : keyName.length() + ":" + keyName) + value;
  }

  private String encryptValue(String value, String keyName) {
    // Try to lookup in cache first
    String key = cacheKey(keyName, value);
    String encrypted = encryptCache.get(key);
    if (encrypted != null) {
      return encrypted;
    }
    // Encrypt
    synchronized (encryptCipher) {
      try {
        byte[] plainText = value.getBytes("UTF-8");
        // The IV is derived from the preference key name
        byte[] ivBytes = CipherStreams.getIv(keyName);
        encryptCipher.init(Cipher.ENCRYPT_MODE, this.key, new IvParameterSpec(ivBytes));
        byte[] ciphertext = encryptCipher.doFinal(plainText);
        encrypted = Base64.encodeToString(ciphertext, Base64.NO_WRAP);
        // Both directions are cached, so reading back a value just written under the same name
        // skips decryption.
        encryptCache.put(key, encrypted);
        decryptCache.put(cacheKey(keyName, encrypted), value);
        return encrypted;
      } catch (Exception ex) {
        throw new IllegalStateException(ex);
      }
    }
  }

  private String decryptValue(String value, String keyName) {
    // Try to lookup in cache first
    String key = cacheKey(keyName, value);
    String decrypted = decryptCache.get(key);
    if (decrypted != null) {
      return decrypted;
    }
    synchronized (decryptCipher) {
      try {
        // Malformed Base64 or ciphertext that fails to decrypt throws here and reaches the getter
        // or getAll as IllegalStateException.
        byte[] cipherText = Base64.decode(value.getBytes("UTF-8"), Base64.NO_WRAP);
        byte[] ivBytes = CipherStreams.getIv(keyName);
        decryptCipher.init(Cipher.DECRYPT_MODE, this.key, new IvParameterSpec(ivBytes));
        byte[] plainText = decryptCipher.doFinal(cipherText);
        decrypted = new String(plainText, "UTF-8");
        encryptCache.put(cacheKey(keyName, decrypted), value);
        decryptCache.put(key, decrypted);
        return decrypted;
      } catch (Exception ex) {
        throw new IllegalStateException(ex);
      }
    }
  }

  /**
   * Wraps one delegate Editor created at construction; names and values are encrypted as they are
   * put, so apply and commit just pass through.
   */
  private static final class SecureEditor implements Editor {

    private final SharedPreferences.Editor delegate;
    private final SecureSharedPreferences owner;

    public SecureEditor(SecureSharedPreferences owner, SharedPreferences sharedPreferences) {
      this.owner = owner;
      delegate = sharedPreferences.edit();
    }

    @Override
    public void apply() {
      delegate.apply();
    }

    @Override
    public Editor clear() {
      delegate.clear();
      return this;
    }

    @Override
    public boolean commit() {
      return delegate.commit();
    }

    @Override
    public Editor putBoolean(String keyName, boolean value) {
      return putString(keyName, Boolean.toString(value));
    }

    @Override
    public Editor putFloat(String keyName, float value) {
      return putString(keyName, Float.toString(value));
    }

    @Override
    public Editor putInt(String keyName, int value) {
      // Numbers and booleans are stored as their toString text, which the outer typed getters
      // parse back.
      return putString(keyName, Integer.toString(value));
    }

    @Override
    public Editor putLong(String keyName, long value) {
      return putString(keyName, Long.toString(value));
    }

    @Override
    public Editor putStringSet(String keyName, Set<String> values) {
      return this;
    }

    @Override
    public Editor putString(String keyName, String value) {
      String ekey = owner.encryptKey(keyName);
      String evalue = owner.encryptValue(value, keyName);
      delegate.putString(ekey, evalue);
      return this;
    }

    @Override
    public Editor remove(String key) {
      // The name is encrypted the same way as in putString, so the matching stored entry is found.
      String ekey = owner.encryptKey(key);
      delegate.remove(ekey);
      return this;
    }
  }
}
