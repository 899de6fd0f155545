package com.renratro.passwordvault.ui.fragment;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.renratro.pwm.android.sprint.R;

/**
 * Shared by the five one-digit OTP fields: a typed digit moves the focus to the next field, and
 * the digit in the last field submits the code.
 */
class OtpDigitWatcher implements TextWatcher {
    private static final int[] DIGIT_IDS = {R.id.otp_digit_1, R.id.otp_digit_2, R.id.otp_digit_3, R.id.otp_digit_4, R.id.otp_digit_5};

    final OtpFragment fragment;

    OtpDigitWatcher(OtpFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void afterTextChanged(Editable s) {
        View root = fragment.getView();
        View focused = root == null ? null : root.findFocus();
        if (focused == null || s.length() == 0) {
            return;
        }
        for (int x = 0; x < DIGIT_IDS.length - 1; x++) {
            if (focused.getId() == DIGIT_IDS[x]) {
                root.findViewById(DIGIT_IDS[x + 1]).requestFocus();
                return;
            }
        }
        if (focused.getId() == DIGIT_IDS[DIGIT_IDS.length - 1]) {
            fragment.submitOtp();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        //nothing
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        //nothing
    }
}
