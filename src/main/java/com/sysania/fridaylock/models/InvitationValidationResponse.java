/*
 * Holds the server's answer to an invitation code check for Gson: the inviter's first name, the
 * codes, an access description, lock identifiers and the number of tries left. Success is judged
 * only by whether any uuids came back, and the error text is built from the remaining tries.
 */
package com.sysania.fridaylock.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class InvitationValidationResponse extends BaseModel {
  @Expose
  @SerializedName("first_name")
  private String firstName;

  @Expose
  @SerializedName("codes")
  private List<String> codes = new ArrayList<>();

  @Expose
  @SerializedName("access_str")
  private String accessStr;

  @Expose
  @SerializedName("lock-uuid")
  private String lockUuid;

  @Expose
  @SerializedName("uuids")
  private List<String> uuids = new ArrayList<>();

  @SerializedName("tries_remaining")
  private int triesRemaining;

  public String getFirstName() {
    return firstName;
  }

  public void setFirstName(String firstName) {
    this.firstName = firstName;
  }

  public List<String> getCodes() {
    return codes;
  }

  public void setCodes(List<String> codes) {
    this.codes = codes;
  }

  public String getAccessStr() {
    return accessStr;
  }

  public void setAccessStr(String accessStr) {
    this.accessStr = accessStr;
  }

  public String getLockUuid() {
    return lockUuid;
  }

  public void setLockUuid(String lockUuid) {
    this.lockUuid = lockUuid;
  }

  public List<String> getUuids() {
    return uuids;
  }

  public void setUuids(List<String> uuids) {
    this.uuids = uuids;
  }

  public int getTriesRemaining() {
    return triesRemaining;
  }

  public void setTriesRemaining(int triesRemaining) {
    this.triesRemaining = triesRemaining;
  }

  @Override
  public boolean noErrors() {
    return uuids.size() != 0;
  }

  @Override
  public String getError() {
    return triesRemaining != 0
        ? String.valueOf(triesRemaining).concat(" more tries remaining")
        : "Too many invalid codes have entered.\n Please order a new code";
  }
}
