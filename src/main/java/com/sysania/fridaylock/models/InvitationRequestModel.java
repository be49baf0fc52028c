/*
 * Builds the body of an invitation request: Gson serializes the exposed fields to their snake_case
 * names, and the model can also be passed through a Parcel. fromModel copies the send parameters
 * from an InviteTransferModel. The UI edits the access window through updateRecurring,
 * updateRestricted or updateUnlimited, which set the transient accessType and summary text that
 * the time-string getters read back. The success flag, error message and summary fields are
 * transient, so they are neither sent to the server nor parceled.
 */
package com.sysania.fridaylock.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class InvitationRequestModel extends ConvertModel implements Parcelable {
  public static final Creator<InvitationRequestModel> CREATOR =
      new Creator<InvitationRequestModel>() {
        @Override
        public InvitationRequestModel createFromParcel(Parcel in) {
          return new InvitationRequestModel(in);
        }

        @Override
        public InvitationRequestModel[] newArray(int size) {
          return new InvitationRequestModel[size];
        }
      };

  @Expose
  @SerializedName("key_type")
  private String mKeyType;

  @Expose
  @SerializedName("codes")
  private List<String> mCodes = new ArrayList<>();

  @Expose
  @SerializedName("access_type")
  private String mAccessType;

  @Expose
  @SerializedName("contacts")
  private List<Contact> mContacts = new ArrayList<>();

  @Expose
  @SerializedName("restricted_start")
  private String restrictedStart;

  @Expose
  @SerializedName("restricted_end")
  private String restrictedEnd;

  @Expose
  @SerializedName("recurring_days")
  private String recurringDays;

  @Expose
  @SerializedName("recurring_start")
  private String recurringStart;

  @Expose
  @SerializedName("recurring_end")
  private String recurringEnd;

  @Expose
  @SerializedName("notify")
  private String notify;

  @Expose
  @SerializedName("timezone")
  private String timeZone;

  /**
   * Starts false and only ever becomes true through setSuccess.
   */
  private transient Boolean isSuccess = false;
  private transient String errorMessage = "";

  private transient String accessTypeStr;
  /**
   * Tracks the chosen access window for display; distinct from mAccessType, which is what gets
   * serialized.
   */
  private transient String accessType;

  public InvitationRequestModel() {}

  /**
   * Mirrors writeToParcel field for field, including the presence byte before each list, so the
   * two methods must change together.
   */
  private InvitationRequestModel(Parcel in) {
    mKeyType = in.readString();
    // A 0x01 marker means a list follows; any other byte restores the list as null, preserving a
    // null that was written.
    if (in.readByte() == 0x01) {
      mCodes = new ArrayList<String>();
      in.readList(mCodes, String.class.getClassLoader());
    } else {
      mCodes = null;
    }
    mAccessType = in.readString();
    if (in.readByte() == 0x01) {
      mContacts = new ArrayList<Contact>();
      in.readList(mContacts, Contact.class.getClassLoader());
    } else {
      mContacts = null;
    }
    restrictedStart = in.readString();
    restrictedEnd = in.readString();
    recurringDays = in.readString();
    recurringStart = in.readString();
    recurringEnd = in.readString();
    notify = in.readString();
    timeZone = in.readString();
  }

  /**
   * Copies every serialized field from the transfer model; the transient display state is left at
   * its defaults.
   */
  public static InvitationRequestModel fromModel(InviteTransferModel model) {
    InvitationRequestModel invitationRequestModel = new InvitationRequestModel();
    invitationRequestModel.setCodes(model.getCodes());
    invitationRequestModel.setContacts(model.getContacts());
    invitationRequestModel.setAccessType(model.getAccessType());
    invitationRequestModel.setRecurringDays(model.getRecurringDays());
    invitationRequestModel.setRecurringStart(model.getRecurringStart());
    invitationRequestModel.setRecurringEnd(model.getRecurringEnd());
    invitationRequestModel.setRestrictedEnd(model.getRestrictedEnd());
    invitationRequestModel.setRestrictedStart(model.getRestrictedStart());
    invitationRequestModel.setTimeZone(model.getTimeZone());
    invitationRequestModel.setKeyType(model.getKeyType());
    invitationRequestModel.setNotify(model.getNotify());

    return invitationRequestModel;
  }

  public String getTimeZone() {
    return timeZone;
  }

  public void setTimeZone(String timeZone) {
    this.timeZone = timeZone;
  }

  public String getKeyType() {
    return mKeyType;
  }

  public void setKeyType(String keyType) {
    mKeyType = keyType;
  }

  public List<String> getCodes() {
    return mCodes;
  }

  public void setCodes(List<String> codes) {
    mCodes = codes;
  }

  public String getAccessType() {
    return mAccessType;
  }

  public void setAccessType(String accessType) {
    mAccessType = accessType;
  }

  public List<Contact> getContacts() {
    return mContacts;
  }

  public void setContacts(List<Contact> contacts) {
    mContacts = contacts;
  }

  public String getNotify() {
    return notify;
  }

  public void setNotify(String notify) {
    this.notify = notify;
  }

  public String getRecurringEnd() {
    return recurringEnd;
  }

  public void setRecurringEnd(String recurringEnd) {
    this.recurringEnd = recurringEnd;
  }

  public String getRecurringStart() {
    return recurringStart;
  }

  public void setRecurringStart(String recurringStart) {
    this.recurringStart = recurringStart;
  }

  public String getRecurringDays() {
    return recurringDays;
  }

  public void setRecurringDays(String recurringDays) {
    this.recurringDays = recurringDays;
  }

  public String getRestrictedStart() {
    return restrictedStart;
  }

  public void setRestrictedStart(String restrictedStart) {
    this.restrictedStart = restrictedStart;
  }

  public String getRestrictedEnd() {
    return restrictedEnd;
  }

  public void setRestrictedEnd(String restrictedEnd) {
    this.restrictedEnd = restrictedEnd;
  }

  public Boolean getSuccess() {
    return isSuccess;
  }

  /**
   * Followed by notifyChange so anything bound to this model re-reads the success flag.
   */
  public void setSuccess() {
    this.isSuccess = true;
    notifyChange();
  }

  public void setErrorMessage(String errorMessage) {
    this.errorMessage = errorMessage;
    notifyChange();
  }

  public String getError() {
    return errorMessage;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(mKeyType);
    // Writes 0x00 for a null list or 0x01 followed by the list, letting the reader tell null apart
    // from empty.
    if (mCodes == null) {
      dest.writeByte((byte) (0x00));
    } else {
      dest.writeByte((byte) (0x01));
      dest.writeList(mCodes);
    }
    dest.writeString(mAccessType);
    if (mContacts == null) {
      dest.writeByte((byte) (0x00));
    } else {
      dest.writeByte((byte) (0x01));
      dest.writeList(mContacts);
    }
    dest.writeString(restrictedStart);
    dest.writeString(restrictedEnd);
    dest.writeString(recurringDays);
    dest.writeString(recurringStart);
    dest.writeString(recurringEnd);
    dest.writeString(notify);
    dest.writeString(timeZone);
  }

  /**
   * Returns the summary only while the recurring window is selected, and an empty string for any
   * other access type.
   */
  public String getRecurringTimeStr() {
    return this.accessType.equals("recurring") ? accessTypeStr : "";
  }

  public String getRestrictedTimeStr() {
    return this.accessType.equals("restricted") ? accessTypeStr : "";
  }

  /**
   * Reads the transient accessType, which is set only by the three update methods.
   */
  public boolean isUnlimited() {
    return this.accessType.equals("unlimited");
  }

  /**
   * Clears the restricted window to empty strings before storing the recurring one, so only one
   * kind of window is sent; mAccessType is not changed.
   */
  public void updateRecurring(
      String start, String end, String days, String accessStr) {
    this.restrictedStart = "";
    this.restrictedEnd = "";
    this.recurringDays = days;
    this.recurringStart = start;
    this.recurringEnd = end;
    this.accessTypeStr = accessStr;
    this.accessType = "recurring";
    notifyChange();
  }

  /**
   * Clears the recurring days and times to empty strings so only the restricted window is sent.
   */
  public void updateRestricted(String start, String end, String accessStr) {
    this.recurringDays = "";
    this.recurringStart = "";
    this.recurringEnd = "";
    this.restrictedStart = start;
    this.restrictedEnd = end;
    this.accessTypeStr = accessStr;
    this.accessType = "restricted";
    notifyChange();
  }

  /**
   * Leaves any previously stored window times and the summary text in place; only the access type
   * changes.
   */
  public void updateUnlimited() {
    this.accessType = "unlimited";
    notifyChange();
  }
}
