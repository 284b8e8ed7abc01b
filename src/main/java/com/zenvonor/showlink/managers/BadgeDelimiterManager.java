/*
 * Keeps one in-memory list of badge key delimiters, filled either from the local database or from
 * the web service. A web fetch replaces the list, saves it to the database and then tells the
 * calling ScanLeadActivity. The activity's executing flag is raised before the request and lowered
 * in each of the three callbacks. getBadgeLimiter turns the current list into a map from code to
 * delimiter.
 */
package com.zenvonor.showlink.managers;

import com.zenvonor.showlink.database.DataAccess;
import com.zenvonor.showlink.entities.BadgeKeyDelimiter;
import com.zenvonor.showlink.ui.ScanLeadActivity;
import com.zenvonor.showlink.webservices.ApiManager;
import com.zenvonor.showlink.webservices.AppCallback;
import com.zenvonor.showlink.webservices.requests.BadgeDelimiterListRequest;
import com.zenvonor.showlink.webservices.responses.BadgeDelimiterListResponse;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Response;

public class BadgeDelimiterManager {

    /**
     * Created on the first getInstance call and never cleared by this class.
     */
    private static BadgeDelimiterManager sInstance;
    /**
     * Shared by loadBadgeLimiters, the success callback and getBadgeLimiter; each refill clears it
     * first, so entries from earlier loads never pile up.
     */
    private final Collection<BadgeKeyDelimiter> mBadgeDelimiterList = new ArrayList<>();

    private BadgeDelimiterManager() {
    }

    public static BadgeDelimiterManager getInstance() {
        if(sInstance == null) {
            sInstance = new BadgeDelimiterManager();
        }
        return sInstance;
    }

    public void requestBadgeLimiter(final ScanLeadActivity activity) {
        // Raised before the call is queued; the success, connection error and service error
        // callbacks each lower it again.
        activity.setIsExecutingService(true);
        Call<BadgeDelimiterListResponse> call = ApiManager.getInstanceService().getBadgeDelimiterList(new BadgeDelimiterListRequest());
        call.enqueue(new AppCallback<BadgeDelimiterListResponse>(activity) {
            @Override
            public void onSuccess(Call<BadgeDelimiterListResponse> call, Response<BadgeDelimiterListResponse> response) {
                mBadgeDelimiterList.clear();
                mBadgeDelimiterList.addAll(response.body().getList());
                // Saved before notifying the activity, so a later loadBadgeLimiters can rebuild
                // the same list without the network.
                saveBadgeDelimiter();
                activity.onBadgeDelimiterExecuted();
                activity.setIsExecutingService(false);
            }

            @Override
            public void onConnectionError(Call<BadgeDelimiterListResponse> call, Throwable t) {
                super.onConnectionError(call, t);
                // The superclass handles the error first; only after that is the executing flag
                // lowered.
                activity.setIsExecutingService(false);
            }

            @Override
            public void onPostServiceError(Call<BadgeDelimiterListResponse> call, Response<BadgeDelimiterListResponse> response) {
                super.onPostServiceError(call, response);
                activity.setIsExecutingService(false);
            }
        });
    }

    public HashMap<String, String> getBadgeLimiter() {
        return toHashMap(mBadgeDelimiterList);
    }

    public void loadBadgeLimiters() {
        mBadgeDelimiterList.clear();
        mBadgeDelimiterList.addAll(DataAccess.getInstance().getBadgeKeyDelimiter());
    }

    public boolean saveBadgeDelimiter() {
        return DataAccess.getInstance().insertBadgeKeyDelimiter(mBadgeDelimiterList);
    }

    /**
     * A code that appears twice keeps the delimiter of its last entry in iteration order; for
     * example, entries ("A", ",") then ("A", ";") give {"A"=";"}.
     */
    public HashMap<String, String> toHashMap(Collection<BadgeKeyDelimiter> badgeKeyDelimiters) {
        HashMap<String, String> badgeLimiter = new HashMap<String, String>();
        for (BadgeKeyDelimiter badgeKeyDelimiter : badgeKeyDelimiters) {
            badgeLimiter.put(badgeKeyDelimiter.getCode(), badgeKeyDelimiter.getDelimiter());
        }
        return badgeLimiter;
    }
}
