/*
 * Wraps the list of envelope routes returned by the server and always reports success, with an
 * empty error string.
 */
package com.sysania.fridaylock.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class EnvelopeMessagesResponse extends BaseModel {
  @SerializedName("list")
  private ArrayList<EnvelopeRouteResponse> list;

  public ArrayList<EnvelopeRouteResponse> getList() {
    return list;
  }

  public void setList(ArrayList<EnvelopeRouteResponse> list) {
    this.list = list;
  }

  @Override
  public String getError() {
    return "";
  }

  @Override
  public boolean noErrors() {
    return true;
  }

  /**
   * Scans each route in order and returns true on the first whose code equals the given code.
   */
  public boolean hasMessagesFor(String code) {
    for (EnvelopeRouteResponse response : list) {
      if (response.getCode().equals(code)) return true;
    }
    return false;
  }
}
