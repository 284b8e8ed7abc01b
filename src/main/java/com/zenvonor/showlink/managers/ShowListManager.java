/*
 * Keeps three in-memory show lists (upcoming, recent and search results), which requestShowList
 * fills from the server and getListShow, getShowByIndex and setShowByIndex read or patch by index.
 * requestShowDetail fetches one show's full record. Once that record has a badge key, or the user
 * picks one, it stores the show as current in SettingsManager and saves its ID through Global.
 * reloadCurrentShowFromDB later reads that ID back to load the show from DataAccess together with
 * its leads. The other methods write show and item data through DataAccess under the account from
 * User.getInstance(), and callers share the same list objects that later calls clear or replace.
 */
package com.zenvonor.showlink.managers;

import android.content.Context;
import android.content.Intent;

import com.zenvonor.showlink.R;
import com.zenvonor.showlink.database.DataAccess;
import com.zenvonor.showlink.entities.BasicShow;
import com.zenvonor.showlink.entities.Item;
import com.zenvonor.showlink.entities.User;
import com.zenvonor.showlink.ui.BadgeSetupActivity;
import com.zenvonor.showlink.ui.BaseActivity;
import com.zenvonor.showlink.utils.AlertHelper;
import com.zenvonor.showlink.utils.Global;
import com.zenvonor.showlink.webservices.ApiManager;
import com.zenvonor.showlink.webservices.AppCallback;
import com.zenvonor.showlink.webservices.requests.ShowInformationRequest;
import com.zenvonor.showlink.webservices.requests.ShowListRequest;
import com.zenvonor.showlink.webservices.responses.ShowListResponse;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Response;

public class ShowListManager {

    /**
     * Starts empty and is replaced wholesale by each upcoming-list response; getOfflineListShow
     * clears it in place instead.
     */
    private ArrayList<BasicShow> mListShowCurrent = new ArrayList<>();
    /**
     * Stays null until a recent-list response arrives or getOfflineListShow creates it, so
     * getListShow(RECENT_LIST) can return null.
     */
    private ArrayList<BasicShow> mListShowRecent = null;
    /**
     * Created lazily by getListShow and replaced by each search response.
     */
    private ArrayList<BasicShow> mListSearchResults;


    /**
     * requestShowList receives the list type as an int and matches it against these ordinals
     * (UPCOMING_LIST 0, RECENT_LIST 1, NONE 2, SEARCH_LIST 3), so reordering the constants changes
     * which list a request fills.
     */
    public enum ListType {
        UPCOMING_LIST,
        RECENT_LIST,
        NONE,
        SEARCH_LIST
    }

    public interface ShowListCallback {
        void setListType(ListType listType);
        void onShowListServiceProgress(boolean mode);
        void onShowListConnectionError();
    }

    public interface ShowInformationCallback {
        void onShowInfoServiceProgress(boolean mode);
        void onShowInfoServiceExecuted(BasicShow basicShow);
    }

    /**
     * Turns progress on at once and off again on success or on either error; connection errors
     * also call onShowListConnectionError. All of these callbacks run later, when the response
     * arrives.
     */
    public void requestShowList(String keyword, int listType, final ShowListCallback callback, final BaseActivity activity) {
        callback.onShowListServiceProgress(true);
        Call<ShowListResponse> call = ApiManager.getInstanceService().getShowList(new ShowListRequest(keyword, listType));
        call.enqueue(new AppCallback<ShowListResponse>(activity) {
            // Example: listType 3 stores the shows in mListSearchResults and reports SEARCH_LIST;
            // listType 2 stores nothing but still reports NONE.
            @Override
            public void onSuccess(Call<ShowListResponse> request, Response<ShowListResponse> response) {
                ShowListResponse result = response.body();
                ArrayList<BasicShow> list = result.getShows();
                if (listType == ListType.UPCOMING_LIST.ordinal()) {
                    mListShowCurrent = list;
                    // The scan entry is appended after the list is replaced, so it always sits
                    // last in the upcoming list.
                    addScanShow();
                } else if (listType == ListType.RECENT_LIST.ordinal()) {
                    mListShowRecent = list;
                } else if (listType == ListType.SEARCH_LIST.ordinal()) {
                    mListSearchResults = list;
                }
                callback.setListType(ListType.values()[listType]);
                callback.onShowListServiceProgress(false);
            }

            @Override
            public void onConnectionError(Call<ShowListResponse> request, Throwable t) {
                super.onConnectionError(request, t);
                callback.onShowListConnectionError();
                callback.onShowListServiceProgress(false);
            }

            @Override
            public void onServiceError(Call<ShowListResponse> request, Response<ShowListResponse> response) {
                super.onServiceError(request, response);
                callback.onShowListServiceProgress(false);
            }
        });
    }

    /**
     * Progress is turned off right after the badge dialog is shown, before the user picks
     * anything; onShowInfoServiceExecuted fires only once a show is actually selected.
     */
    public void requestShowDetail(final ShowInformationCallback showInformationListener, final BaseActivity activity, final BasicShow show) {
        showInformationListener.onShowInfoServiceProgress(true);
        Call<BasicShow> call = ApiManager.getInstanceService().getShowInformation(new ShowInformationRequest(show.getAcctShowID()));
        call.enqueue(new AppCallback<BasicShow>(activity) {
            @Override
            public void onSuccess(Call<BasicShow> request, Response<BasicShow> response) {
                final BasicShow showLoaded = response.body();
                // Carries the enabled flag of the show the caller passed onto the freshly loaded
                // record.
                showLoaded.setEnabled(show.isEnabled());
                // A show with an empty badge key gets a three-way dialog: open badge setup without
                // selecting, set the key below and select, or cancel, which leaves the current
                // show unchanged.
                if (showLoaded.getBadgekey().isEmpty()) {
                    AlertHelper.createBuilder(activity)
                            .setMessage(R.string.no_badge_message)
                            .setPositiveButton(R.string.no_badge_request_setup, (dialog, which) -> openRequestSetupScreen(activity, showLoaded))
                            .setNegativeButton(R.string.no_badge_business_card_mode, (dialog, which) -> {
                                showLoaded.setBadgekey("2H");
                                showSelected(showLoaded);
                            })
                            .setNeutralButton(R.string.btn_cancel, null)
                            .show();
                } else {
                    showSelected(showLoaded);
                }
                showInformationListener.onShowInfoServiceProgress(false);
            }

            // The ID saved through Global here is what reloadCurrentShowFromDB reads back later.
            private void showSelected(BasicShow showLoaded) {
                // Remember the selected show
                SettingsManager.getInstance(activity).setCurrentShow(showLoaded);
                Global.saveUserShowID(activity, showLoaded.getAcctShowID());
                showInformationListener.onShowInfoServiceExecuted(showLoaded);
            }

            @Override
            public void onConnectionError(Call<BasicShow> request, Throwable t) {
                super.onConnectionError(request, t);
                showInformationListener.onShowInfoServiceProgress(false);
            }

            @Override
            public void onServiceError(Call<BasicShow> request, Response<BasicShow> response) {
                super.onServiceError(request, response);
                showInformationListener.onShowInfoServiceProgress(false);
            }
        });
    }

    /**
     * BadgeSetupActivity receives the show ID and name under the extras "SHOW_ID" and "SHOW_NAME".
     */
    private void openRequestSetupScreen(BaseActivity activity, BasicShow showLoaded) {
        Intent intentSetup = new Intent(activity, BadgeSetupActivity.class);
        intentSetup.putExtra("SHOW_ID", showLoaded.getAcctShowID());
        intentSetup.putExtra("SHOW_NAME", showLoaded.getName());
        activity.startActivity(intentSetup);
    }

    /**
     * NONE and SEARCH_LIST both fall to the default branch and share the search list, which is
     * created on first use, so that branch never returns null; RECENT_LIST can.
     */
    public ArrayList<BasicShow> getListShow(ListType type) {
        switch (type) {
            case UPCOMING_LIST: return mListShowCurrent;
            case RECENT_LIST: return mListShowRecent;
            default: {
                if (mListSearchResults == null) {
                    mListSearchResults = new ArrayList<>();
                }
                return mListSearchResults;
            }
        }
    }

    public boolean updateFrequencyForItem(BasicShow show, Item item){
        return DataAccess.getInstance().updateItemFrequency(show.getAcctShowID(), item);
    }

    /**
     * Writes the whole show, including its last download timestamp, through createOrUpdateShow for
     * the current account, the same call saveShowInformation makes.
     */
    public boolean updateLastDownloadTimeStamp(BasicShow show) {
        int accountID = User.getInstance().getAccountID();
        return DataAccess.getInstance().createOrUpdateShow(accountID, show);
    }

    public boolean saveShowInformation(BasicShow show){
        int accountID = User.getInstance().getAccountID();
        return DataAccess.getInstance().createOrUpdateShow(accountID, show);
    }

    /**
     * Any exception from the reload is swallowed and becomes null, the same result as a missing
     * show.
     */
    public BasicShow loadCurrentShowFromDB(Context pContext){
        try {
            return reloadCurrentShowFromDB(pContext);
        }catch (Exception e) {
           return null;
        }
    }

    /**
     * Looks up the show by the ID that showSelected saved and attaches its leads from LeadManager;
     * returns null when no stored show matches.
     */
    public BasicShow reloadCurrentShowFromDB(Context context){
        int userShowID = Global.getUserShowID(context);
        int accountID = User.getInstance().getAccountID();
        BasicShow show = DataAccess.getInstance().getShowInformation(accountID, userShowID);
        if (show != null) { show.setLeadList(LeadManager.getInstance().getLeadsByShow(context, show.getAcctShowID())); }
        return show;
    }

    /**
     * Ignores the write when the list is null or empty or the index is at or past its end.
     */
    public void setShowByIndex(int index, ListType type, BasicShow show) {
        ArrayList<BasicShow> list = null;
        switch (type) {
            case UPCOMING_LIST: list = mListShowCurrent; break;
            case RECENT_LIST: list = mListShowRecent; break;
            default: list = mListSearchResults; break;
        }
        if (list != null && list.size() > 0 && index < list.size()) {
            list.set(index, show);
        }
    }

    /**
     * Returns a new empty BasicShow when the list is null or empty; otherwise the index goes to
     * get unchecked.
     */
    public BasicShow getShowByIndex(int index, ListType type) {
        ArrayList<BasicShow> list = null;
        switch (type) {
            case UPCOMING_LIST: list = mListShowCurrent; break;
            case RECENT_LIST: list = mListShowRecent; break;
            default: list = mListSearchResults; break;
        }
        if (list != null && list.size() > 0) {
            return list.get(index);
        } else{
            return new BasicShow();
        }
    }

    /**
     * Appends a marker entry with show ID -1 and a fixed name to the upcoming list unless the user
     * has the lite version.
     */
    private void addScanShow() {
        if (!User.isLiteVersion()) {
            BasicShow showScan = new BasicShow();
            showScan.setAcctShowID(-1);
            showScan.setName("Scan Target Barcode");
            mListShowCurrent.add(showScan);
        }
    }

    /**
     * For offline use the upcoming list is left holding only the scan entry (nothing for lite
     * users) and the recent list is emptied, creating it if needed. The search list comes back
     * untouched and may be null.
     */
    public ArrayList<BasicShow> getOfflineListShow(ListType type) {
        switch (type) {
            case UPCOMING_LIST: {
                mListShowCurrent.clear();
                addScanShow();
                return mListShowCurrent;
            }
            case RECENT_LIST: {
                if (mListShowRecent == null) { mListShowRecent = new ArrayList<>(); }
                mListShowRecent.clear();
                return mListShowRecent;
            }
            default: return mListSearchResults;
        }
    }

    /**
     * Clears in place, so any caller holding the list from getListShow sees it empty.
     */
    public void resetSearchResults() {
        if (mListSearchResults != null) { mListSearchResults.clear(); }
    }

}
