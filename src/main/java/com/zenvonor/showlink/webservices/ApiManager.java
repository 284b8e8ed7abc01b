/*
 * Resolves the server address and builds one Retrofit service that converts JSON with the app's
 * shared Gson. Each ApiService method POSTs its request object to that one address, and the
 * method's return type decides which class Gson reads the reply into. The service is made on first
 * use and cached, so a changed API_BASE_URL preference takes effect only for a service not yet
 * built, while NetworkHelper reads getBaseUrl again on each of its checks.
 */
package com.zenvonor.showlink.webservices;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.zenvonor.showlink.R;
import com.zenvonor.showlink.entities.BasicShow;
import com.zenvonor.showlink.entities.Lead;
import com.zenvonor.showlink.scannerUtils.ScannerSettingsApplication;
import com.zenvonor.showlink.utils.Global;
import com.zenvonor.showlink.webservices.requests.BadgeDelimiterListRequest;
import com.zenvonor.showlink.webservices.requests.BadgeSetupFormRequest;
import com.zenvonor.showlink.webservices.requests.EmailLeadsRequest;
import com.zenvonor.showlink.webservices.requests.LeadDownloadRequest;
import com.zenvonor.showlink.webservices.requests.LeadUploadRequest;
import com.zenvonor.showlink.webservices.requests.LogToServerRequest;
import com.zenvonor.showlink.webservices.requests.LoginPageRequest;
import com.zenvonor.showlink.webservices.requests.LoginRequest;
import com.zenvonor.showlink.webservices.requests.ProcessBizCardRequest;
import com.zenvonor.showlink.webservices.requests.ShowInformationRequest;
import com.zenvonor.showlink.webservices.requests.ShowListRequest;
import com.zenvonor.showlink.webservices.responses.BadgeDelimiterListResponse;
import com.zenvonor.showlink.webservices.responses.BadgeSetupFormResponse;
import com.zenvonor.showlink.webservices.responses.BaseResponse;
import com.zenvonor.showlink.webservices.responses.LeadDownloadResponse;
import com.zenvonor.showlink.webservices.responses.LoginPageResponse;
import com.zenvonor.showlink.webservices.responses.LoginResponse;
import com.zenvonor.showlink.webservices.responses.ShowListResponse;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Builds the web service once. Every request is POSTed as JSON to the base URL itself (which must
 * end with "/"); the body's "Request" names the call.
 */
public class ApiManager {

    /**
     * Built lazily under the class lock by getInstanceService and never reset, so all callers
     * share one service for the life of the process.
     */
    private static ApiService sService;

    /** The api_base_url setting, unless the API_BASE_URL preference points elsewhere. */
    public static String getBaseUrl(Context context) {
        return Global.getPreference(context, "API_BASE_URL", context.getString(R.string.api_base_url));
    }

    public static synchronized ApiService getInstanceService() {
        // The check runs inside the synchronized method, so concurrent first calls still build
        // only one service.
        if (sService == null) {
            Context context = ScannerSettingsApplication.getAppContext();
            // Retrofit throws IllegalArgumentException here, on the first call, if the address's
            // path does not end in "/".
            sService = new Retrofit.Builder()
                    .baseUrl(getBaseUrl(context))
                    .addConverterFactory(GsonConverterFactory.create(GsonHelper.getGson()))
                    // Callbacks touch the UI, so they run on the main thread. Retrofit picks that
                    // executor by itself only on Dalvik.
                    .callbackExecutor(ContextCompat.getMainExecutor(context))
                    .build()
                    .create(ApiService.class);
        }
        return sService;
    }

    /**
     * The relative URL "." resolves to the base URL itself, so the methods differ only in their
     * body and reply types; the returned Call does nothing until it is executed or enqueued.
     */
    public interface ApiService {
        @POST(".")
        Call<LoginPageResponse> loginPage(@Body LoginPageRequest request);

        @POST(".")
        Call<LoginResponse> login(@Body LoginRequest request);

        @POST(".")
        Call<ShowListResponse> getShowList(@Body ShowListRequest request);

        /**
         * This call and processBizCard read their reply straight into an entity class rather than
         * a response class.
         */
        @POST(".")
        Call<BasicShow> getShowInformation(@Body ShowInformationRequest request);

        @POST(".")
        Call<BadgeDelimiterListResponse> getBadgeDelimiterList(@Body BadgeDelimiterListRequest request);

        /**
         * Upload, logging and email replies are read only as BaseResponse, that is, success and
         * error fields.
         */
        @POST(".")
        Call<BaseResponse> uploadLeads(@Body LeadUploadRequest request);

        @POST(".")
        Call<LeadDownloadResponse> downloadLeads(@Body LeadDownloadRequest request);

        @POST(".")
        Call<BaseResponse> logToServer(@Body LogToServerRequest request);

        @POST(".")
        Call<Lead> processBizCard(@Body ProcessBizCardRequest request);

        @POST(".")
        Call<BaseResponse> emailLeadList(@Body EmailLeadsRequest request);

        @POST(".")
        Call<BadgeSetupFormResponse> requestBadgeSetup(@Body BadgeSetupFormRequest request);
    }
}
