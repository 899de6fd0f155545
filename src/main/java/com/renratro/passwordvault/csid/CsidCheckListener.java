/*
 * Callbacks that CsidCheckManager uses to report a check's start, progress, finish and error.
 */
package com.renratro.passwordvault.csid;

import com.renratro.passwordvault.StatusCode;

public interface CsidCheckListener {

  void onStarted();

  void onFinished(boolean success);

  void onProgress(int progress, int total);

  void onError(StatusCode statusCode);
}
