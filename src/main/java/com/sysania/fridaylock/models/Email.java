/*
 * Holds one email address and its verified state for Gson, which maps the exposed fields to
 * "email" and "verified"; equals and hashCode both use the address and the flag.
 */
package com.sysania.fridaylock.models;

import android.databinding.BaseObservable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Email extends BaseObservable {
  @Expose
  @SerializedName("email")
  private String mEmail;

  @Expose
  @SerializedName("verified")
  private boolean mVerified;

  public Email() {
  }

  public Email(String email, boolean verified) {
    mEmail = email;
    mVerified = verified;
  }

  public String getEmail() {
    return mEmail;
  }

  public void setEmail(String email) {
    mEmail = email;
  }

  public boolean getVerified() {
    return mVerified;
  }

  public void setVerified(boolean verified) {
    mVerified = verified;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o)
      return true;
    if (!(o instanceof Email))
      return false;

    Email email = (Email) o;

    if (mVerified != email.mVerified)
      return false;
    return mEmail != null ? mEmail.equals(email.mEmail) : email.mEmail == null;
  }

  @Override
  public int hashCode() {
    int result = mEmail != null ? mEmail.hashCode() : 0;
    // Combines the address hash with 1 or 0 for verified, e.g. a null address gives 1 when
    // verified and 0 otherwise.
    result = 31 * result + (mVerified ? 1 : 0);
    return result;
  }
}
