/*
 * Guava TypeToken subclass that keeps the full generic type
 * ArrayList<VersionedSharedPreferences.Entry<Object>> available at runtime; this$0 holds the
 * enclosing VersionedSharedPreferences.VersionedEditor.
 */
package com.renratro.android.lib.common.persistence;

import com.google.common.reflect.TypeToken;

import java.util.ArrayList;

class VersionedSharedPreferences$VersionedEditor$7 extends TypeToken
    <ArrayList<VersionedSharedPreferences.Entry<Object>>> {
  final VersionedSharedPreferences.VersionedEditor this$0;

  VersionedSharedPreferences$VersionedEditor$7(
      VersionedSharedPreferences.VersionedEditor versionedEditor) {
    super();
    this.this$0 = versionedEditor;
  }
}
