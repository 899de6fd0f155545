/*
 * Authenticated REST client that posts a user's email to the SaveUserInfoUrl from typed
 * configuration. The email is wrapped in a Serializable object, and its Gson type is attached to
 * the JSON body.
 */
package com.renratro.passwordvault.csid;

import android.content.Context;

import com.renratro.android.lib.common.configuration.AppConfiguration;
import com.renratro.android.lib.common.configuration.TypedConfiguration;
import com.renratro.android.lib.common.http.rest.JsonRequestBody;
import com.renratro.passwordvault.http.AuthenticatedRestClient;

import java.io.IOException;
import java.io.Serializable;

public class SaveUserRestClient extends AuthenticatedRestClient {
  /**
   * Read once for each instance; the lookup's default is null.
   */
  private String saveUserInfoUrl =
      TypedConfiguration.getInstance().get("SaveUserInfoUrl", String.class, null);

  public SaveUserRestClient() {
    super((Context) AppConfiguration.getInstance().get("AppContext"), true);
  }

  public void saveUserInfo(String email) throws IOException {
    JsonRequestBody body = new JsonRequestBody();
    body.type = (new SaveUserInfoTypeToken(this)).getType();
    SaveUserRestClient.SaveUserInfoWrapper wrapper = new SaveUserRestClient.SaveUserInfoWrapper();
    wrapper.email = email;
    // An IOException from the post propagates to the caller of saveUserInfo.
    this.post(this.saveUserInfoUrl, null, null, wrapper, body, null);
  }

  static class SaveUserInfoWrapper implements Serializable {
    /**
     * A fixed serial version keeps the serialized form tied to this class's shape.
     */
    private static final long serialVersionUID = -5708393890928379580L;
    public String email;
  }
}
