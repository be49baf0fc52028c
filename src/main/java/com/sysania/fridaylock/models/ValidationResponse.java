/*
 * Parses a generic validation reply with a result string, an optional errors object and an error
 * description. noErrors and getError turn these into the pass/fail checks and the message that
 * callers expect from BaseModel, and the inner Error holds the per-field phone number messages.
 */
package com.sysania.fridaylock.models;

import com.sysania.fridaylock.utils.AppUtils;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ValidationResponse extends BaseModel {

    @SerializedName(value = "result")
    private String result;

    @SerializedName(value = "errors")
    private Error error;

    @SerializedName(value = "error_description")
    private String errorDescription;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    @Override
    public boolean noErrors() {
        // The check passes for any result other than exactly "error". result must be non-null, so
        // a reply without a result key makes this call throw.
        return !result.equals("error");
    }

    @Override
    public String getError() {
        // When an errors object is present, the message is the description passed through
        // AppUtils.capitalize, followed by Error.getText (a newline plus the first phone message,
        // or nothing). Otherwise the raw result string is returned.
        return error != null ? AppUtils.capitalize(errorDescription).concat(error.getText()) : result;
    }

    public void setError(Error error) {
        this.error = error;
    }

    public String getErrorDescription() {
        return errorDescription;
    }

    public void setErrorDescription(String errorDescription) {
        this.errorDescription = errorDescription;
    }

    public class Error {
        @SerializedName(value = "phone_number")
        private List<String> phoneNumber;

        public String getText() {
            // Only the first phone number message is used; any later entries are ignored. A null
            // or empty list gives "", so the description is shown alone.
            return phoneNumber != null && !phoneNumber.isEmpty() ? "\n" + phoneNumber.get(0) : "";
        }

        public List<String> getPhoneNumberError() {
            return phoneNumber;
        }
    }
}
