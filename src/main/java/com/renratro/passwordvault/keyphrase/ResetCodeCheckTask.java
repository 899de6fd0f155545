package com.renratro.passwordvault.keyphrase;

import android.content.Context;

import com.renratro.passwordvault.StandardException;
import com.renratro.passwordvault.provisioning.ProvisioningTask;
import com.renratro.passwordvault.sync.PasswordManagerApi;

/**
 * Sends the emailed reset code with the username to the server before a new keyphrase is set up.
 * Hands the prepared keyphrase, salt and key back with the answer.
 */
class ResetCodeCheckTask extends ProvisioningTask<byte[], Void, Void> {
    final ResetKeyphraseFragment fragment;
    private final KeyPhraseResetPayload payload = new KeyPhraseResetPayload();
    private final char[] keyphraseChars;
    private final String salt;
    private final byte[] key;
    private boolean valid;

    ResetCodeCheckTask(ResetKeyphraseFragment fragment, Context context, String code, String user,
                       char[] keyphraseChars, String salt, byte[] key) {
        super(context);
        this.fragment = fragment;
        this.payload.code = code;
        this.payload.user = user;
        this.keyphraseChars = keyphraseChars;
        this.salt = salt;
        this.key = key;
    }

    @Override
    protected void onPreExecute() {
        fragment.showLoading();
    }

    @Override
    protected byte[] doInBackground(Void... params) {
        try {
            PasswordManagerApi.getInstance().verifyKeyPhraseReset(payload);
            valid = true;
        } catch (StandardException e) {
            valid = false;
        }
        return key;
    }

    @Override
    protected void onPostExecute(byte[] key) {
        fragment.onResetCodeChecked(valid, keyphraseChars, salt, key);
    }
}
