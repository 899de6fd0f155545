/*
 * Guava TypeToken subclass that keeps the full generic type
 * ArrayList<VersionedSharedPreferences.Entry<Float>> available at runtime; this$0 holds the
 * enclosing VersionedSharedPreferences.
 */
package com.renratro.android.lib.common.persistence;

import com.google.common.reflect.TypeToken;

import java.util.ArrayList;

class VersionedSharedPreferences$5 extends TypeToken
    <ArrayList<VersionedSharedPreferences.Entry<Float>>> {
  final VersionedSharedPreferences this$0;

  VersionedSharedPreferences$5(VersionedSharedPreferences
      versionedsharedpreferences) {
    super();
    this.this$0 = versionedsharedpreferences;
  }
}
