/*
 * Guava TypeToken subclass that keeps the full generic type
 * ArrayList<VersionedSharedPreferences.Entry<String>> available at runtime; this$0 holds the
 * enclosing VersionedSharedPreferences.
 */
package com.renratro.android.lib.common.persistence;

import com.google.common.reflect.TypeToken;

import java.util.ArrayList;

class VersionedSharedPreferences$2 extends TypeToken
    <ArrayList<VersionedSharedPreferences.Entry<String>>> {
  final VersionedSharedPreferences this$0;

  VersionedSharedPreferences$2(VersionedSharedPreferences
      versionedsharedpreferences) {
    super();
    this.this$0 = versionedsharedpreferences;
  }
}
