/*
 * Wraps the compat fingerprint manager so a screen can start a scan with an optional Cipher,
 * cancel it, and receive help, failure, error and success events through a FingerprintListener.
 * authenticate() creates the CryptoObject and CancellationSignal that cancel() later clears. The
 * shared ignoreCallbacks flag drops any callback that arrives after a cancel. Once views are bound
 * with bindViews(), results also tint the icon and set the status text, and runnables posted on
 * those views after a delay carry the flow on.
 */
package com.renratro.passwordvault.fingerprint;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.core.os.CancellationSignal;

import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.pwm.android.sprint.R;

import javax.crypto.Cipher;

@TargetApi(Build.VERSION_CODES.M)
public class FingerprintAuthenticator extends FingerprintManagerCompat.AuthenticationCallback {
    private final Logger log = LoggerFactory.getLogger(FingerprintAuthenticator.class);
    ImageView icon;
    TextView statusText;
    /**
     * Set by cancel() just before the signal is cancelled and cleared by authenticate(), so
     * callbacks produced by the cancellation itself reach neither the listener nor the views.
     */
    boolean ignoreCallbacks;
    /**
     * Kept as one instance so showWarning() and onAuthenticationSucceeded() can remove the exact
     * pending task before posting again or showing success.
     */
    private Runnable resetStatusTask = new HintResetRunnable(this);
    final FingerprintListener listener;
    private final FingerprintManagerCompat fingerprintManager;
    private FingerprintManagerCompat.CryptoObject cryptoObject;
    private CancellationSignal cancellationSignal;

    public FingerprintAuthenticator(Context context, FingerprintListener listener) {
        fingerprintManager = FingerprintManagerCompat.from(context.getApplicationContext());
        this.listener = listener;
    }

    public void bindViews(ImageView icon, TextView statusText) {
        this.icon = icon;
        this.statusText = statusText;
    }

    /**
     * Returns null before any authenticate() with a cipher, after authenticate(null), and after
     * cancel().
     */
    public Cipher getCipher() {
        return cryptoObject == null ? null : cryptoObject.getCipher();
    }

    public boolean isFingerprintReady() {
        return fingerprintManager.isHardwareDetected() && fingerprintManager.hasEnrolledFingerprints();
    }

    /**
     * cryptoObject is cleared even when no scan is running; while it is null,
     * onAuthenticationError() ignores every error until the next authenticate() with a cipher.
     */
    public void cancel() {
        cryptoObject = null;
        if (cancellationSignal != null) {
            ignoreCallbacks = true;
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
    }

    public void authenticate(Cipher cipher) {
        // Without hardware or an enrolled finger nothing starts: cryptoObject, the signal and the
        // icon are left as they were.
        if (!isFingerprintReady()) {
            return;
        }
        if (cipher == null) {
            cryptoObject = null;
        } else {
            cryptoObject = new FingerprintManagerCompat.CryptoObject(cipher);
        }
        // Cleared before the new signal is made, so this scan's callbacks are handled again after
        // an earlier cancel().
        ignoreCallbacks = false;
        cancellationSignal = new CancellationSignal();
        try {
            fingerprintManager.authenticate(cryptoObject, 0, cancellationSignal, this, null);
        } catch (Exception e) {
            // A failure to start is only logged; the icon below is still set and no listener
            // method is called.
            log.error("Error authenticating fingerprint", e);
        }

        if (icon != null) {
            icon.setImageResource(R.drawable.ic_fingerprint);
        }
    }

    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        // Help is forwarded only while the listener, asked with false, still wants callbacks.
        if (listener.isListening(false) && !ignoreCallbacks) {
            listener.onError(errorName(helpMsgId), helpString);
            showWarning(helpString);
        }
    }

    @Override
    public void onAuthenticationError(int errMsgId, CharSequence errString) {
        // Errors are dropped when no cipher is attached, when a cancel is pending, or for the
        // system's own canceled code, so a cancel() never shows up as an error.
        if (cryptoObject == null || ignoreCallbacks || errMsgId == FingerprintManager.FINGERPRINT_ERROR_CANCELED) {
            return;
        }
        listener.onError(errorName(errMsgId), errString);
        showWarning(errString);

        if (icon != null) {
            // 1600 ms matches the delay showWarning() waits before its reset task.
            icon.postDelayed(new ManagerDismissRunnable(this), 1600);
        }
    }

    @Override
    public void onAuthenticationFailed() {
        if (!listener.isListening(false) || ignoreCallbacks) {
            return;
        }
        showWarning(icon.getResources().getString((R.string.fingerprint_not_recognized)));
        listener.onFailure();
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
        // Passing true lets the listener tell a success apart from the other callbacks when
        // deciding whether to handle it.
        if (!listener.isListening(true) || ignoreCallbacks) {
            return;
        }
        if (statusText != null && icon != null) {
            // Drops a pending hint reset before the success text is shown and the 1300 ms delay
            // starts.
            statusText.removeCallbacks(resetStatusTask);
            icon.setColorFilter(icon.getResources().getColor(R.color.success_color, null));
            statusText.setTextAppearance(R.style.ScanFingerPrintSuccessTextAppearance);
            statusText.setText(
                    statusText.getResources().getString(R.string.fingerprint_success));

            // Continue after a short delay
            icon.postDelayed(new ManagerHandleRunnable(this), 1300);
        }
    }

    /**
     * Does nothing unless both views are bound. Each call pushes the reset back: warnings at 0 ms
     * and 1000 ms leave a single reset at 2600 ms.
     */
    public void showWarning(CharSequence errString) {
        if (statusText != null && icon != null) {
            icon.setColorFilter(icon.getResources().getColor(R.color.warning_color, null));
            statusText.setText(errString);
            statusText.setTextAppearance(R.style.ScanFingerPrintWarningTextAppearance);
            // Cancel any outstanding task to reset the UI and schedule a new one
            statusText.removeCallbacks(resetStatusTask);
            statusText.postDelayed(resetStatusTask, 1600);
        }
    }

    /**
     * Maps a code to the name passed to onError(); both lockout codes share "OSlock" and any value
     * not listed gives "UnrecognizedError".
     */
    private String errorName(int errMsgId) {
        switch (errMsgId) {
            case FingerprintManager.FINGERPRINT_ERROR_CANCELED:
                return "Canceled";
            case FingerprintManager.FINGERPRINT_ERROR_HW_UNAVAILABLE:
                return "HardwareUnavailable";
            case FingerprintManager.FINGERPRINT_ERROR_LOCKOUT:
            case FingerprintManager.FINGERPRINT_ERROR_LOCKOUT_PERMANENT:
                return "OSlock";
            case FingerprintManager.FINGERPRINT_ERROR_NO_SPACE:
                return "NoAvailableDeviceSpace";
            case FingerprintManager.FINGERPRINT_ERROR_TIMEOUT:
                return "Timeout";
            case FingerprintManager.FINGERPRINT_ERROR_UNABLE_TO_PROCESS:
                return "UnableToProcess";
            case FingerprintManager.FINGERPRINT_ERROR_USER_CANCELED:
                return "UserCanceled";
            case FingerprintManager.FINGERPRINT_ERROR_VENDOR:
                return "ErrorVendor";
            default:
                return "UnrecognizedError";
        }
    }

    /**
     * Callbacks the host implements; isListening() gates help, failure and success events, while
     * errors are filtered only by the authenticator's own state.
     */
    public interface FingerprintListener {
        /**
         * @param isAuthenticating true when a successful authentication is being reported
         * @return true if the callback should still be handled
         */
        boolean isListening(boolean isAuthenticating);

        void onAuthenticated();

        void onFailure();

        void onError(String errorCode, CharSequence errorMessage);

        void onCancelled();
    }
}
