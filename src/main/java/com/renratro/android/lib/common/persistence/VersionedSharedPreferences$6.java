/*
 * Guava TypeToken subclass that keeps the full generic type
 * ArrayList<VersionedSharedPreferences.Entry<Boolean>> available at runtime; this$0 holds the
 * enclosing VersionedSharedPreferences.
 */
package com.renratro.android.lib.common.persistence;

import com.google.common.reflect.TypeToken;

import java.util.ArrayList;

class VersionedSharedPreferences$6 extends TypeToken
    <ArrayList<VersionedSharedPreferences.Entry<Boolean>>> {
  final VersionedSharedPreferences this$0;

  VersionedSharedPreferences$6(VersionedSharedPreferences
      versionedsharedpreferences) {
    super();
    this.this$0 = versionedsharedpreferences;
  }
}
