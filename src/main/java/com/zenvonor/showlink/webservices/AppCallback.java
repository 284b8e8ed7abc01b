package com.zenvonor.showlink.webservices;

import com.zenvonor.showlink.ui.BaseActivity;
import com.zenvonor.showlink.utils.Global;
import com.zenvonor.showlink.utils.LogHelper;
import com.zenvonor.showlink.webservices.responses.BaseResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Sorts each answer into success, service error or connection error. The activity may be null;
 * then a relogin answer shows nothing.
 */
public abstract class AppCallback<T extends BaseResponse> implements Callback<T> {

    private final BaseActivity mActivity;

    public AppCallback(BaseActivity activity) {
        mActivity = activity;
    }

    public abstract void onSuccess(Call<T> call, Response<T> response);

    /**
     * A body without "Success" is a service error.
     */
    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        if (response.isSuccessful() && response.body() != null && response.body().isSuccess()) {
            onSuccess(call, response);
        } else {
            onServiceError(call, response);
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        onConnectionError(call, t);
    }

    public void onConnectionError(Call<T> call, Throwable t) {
        LogHelper.log("Connection error: " + t);
    }

    /**
     * Error numbers 121, 122 and 124 mean the session is gone; every other failure goes to
     * onPostServiceError. The body is null after an HTTP error.
     */
    public void onServiceError(Call<T> call, Response<T> response) {
        T body = response.body();
        int errorNumber = body == null ? 0 : body.getErrorNumber();
        if (errorNumber == Global.SERVICE_ERROR_EXPIRED_TOKEN
                || errorNumber == Global.SERVICE_ERROR_CAN_NOT_LOAD_ACCOUNT
                || errorNumber == Global.SERVICE_ERROR_CREDENCIAL_CHANGED) {
            onReloginRequired(body.getErrorMessage());
        } else {
            onPostServiceError(call, response);
        }
    }

    public void onPostServiceError(Call<T> call, Response<T> response) {
        LogHelper.log("Service error: HTTP " + response.code()
                + (response.body() == null ? "" : ", " + response.body().getErrorMessage()));
    }

    public void onReloginRequired(String message) {
        if (mActivity != null) {
            mActivity.showReloginAlert(message);
        }
    }
}
