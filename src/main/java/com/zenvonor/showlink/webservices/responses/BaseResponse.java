package com.zenvonor.showlink.webservices.responses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Base response class deserializes information from the network and maps it to the model objects
 */
public class BaseResponse {

    /**
     * Key names are static, so Gson never maps them as fields.
     */
    public static final transient String SUCCESS = "Success";
    /**
     * With serialize = false these fields are read from responses but not written back, when Gson
     * honours Expose.
     */
    @Expose(serialize = false)
    @SerializedName(SUCCESS)
    private Boolean mSuccess;

    /**
     * An absent "Success" reads as false.
     */
    public boolean isSuccess() {
        return mSuccess != null && mSuccess;
    }

    public static final transient String ERROR_NUMBER = "ErrNum";
    @Expose(serialize = false)
    @SerializedName(ERROR_NUMBER)
    private Integer mErrNumber;

    /**
     * An absent "ErrNum" reads as 0.
     */
    public int getErrorNumber() {
        return mErrNumber == null ? 0 : mErrNumber;
    }

    public static final transient String ERROR_MESSAGE = "ErrMsg";
    @Expose(serialize = false)
    @SerializedName(ERROR_MESSAGE)
    private String mErrMessage;

    public String getErrorMessage() {
        return mErrMessage;
    }
}
