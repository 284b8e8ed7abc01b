/*
 * Shows lists of shows in two tabs plus a search mode, and lets the user choose one by tapping a
 * row or scanning a QR code. ShowListManager holds the lists, sends the requests and reports back
 * through the callback methods this fragment implements: progress, list type, connection error and
 * show details. A tapped row with a nonzero account show ID fetches details first, then
 * onShowInfoServiceExecuted calls setShow; ID 0 goes straight to setShow. setShow stores the show,
 * broadcasts "updateShow" and finishes the host activity. Typing in search is throttled by a Timer
 * that checks the query once per second.
 */
package com.zenvonor.showlink.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenvonor.showlink.R;
import com.zenvonor.showlink.adapters.ShowListAdapter;
import com.zenvonor.showlink.entities.BasicShow;
import com.zenvonor.showlink.entities.User;
import com.zenvonor.showlink.managers.DialogConstantsManager;
import com.zenvonor.showlink.managers.LeadManager;
import com.zenvonor.showlink.managers.SettingsManager;
import com.zenvonor.showlink.managers.ShowListManager;
import com.zenvonor.showlink.managers.ShowListManager.ListType;
import com.zenvonor.showlink.scannerUtils.BadgeKeyCodeListener;
import com.zenvonor.showlink.scannerUtils.BadgeKeyCodeUtils;
import com.zenvonor.showlink.scannerUtils.BadgeKeyInfo;
import com.zenvonor.showlink.ui.BaseActivity;
import com.zenvonor.showlink.ui.SettingsActivity;
import com.zenvonor.showlink.utils.ActivityHelper;
import com.zenvonor.showlink.utils.ActivityLoader;
import com.zenvonor.showlink.utils.AlertHelper;
import com.zenvonor.showlink.utils.Global;
import com.zenvonor.showlink.webservices.GsonHelper;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class ShowListFragment extends Fragment implements ShowListManager.ShowListCallback, AdapterView.OnItemClickListener, BadgeKeyCodeListener, ShowListManager.ShowInformationCallback {

    private String TAG = "ShowListFragment";

    @BindView(android.R.id.list) ListView mListView;
    @BindView(R.id.tabs) TabLayout mTabLayout;
    private ShowListManager mManager;
    /**
     * Set by onPause and cleared by onResume; doBadgeKeyDecode ignores badge scans while it is
     * true.
     */
    private boolean onBackground = false;
    private BroadcastReceiver mScannerReceiver;
    /**
     * Row position of the last tap, used by onShowInfoServiceExecuted to write the detailed show
     * back into the same slot.
     */
    private int mCurrentId;

    private SearchView searchView;
    /**
     * Set on every query change and cleared once a request goes out or the timer is cancelled; the
     * timer task does nothing while it is false.
     */
    private boolean mShouldSearch = false;
    /**
     * True from a search request until setListType or cancelSearchTimer, so timer ticks send no
     * second request in the meantime.
     */
    private boolean mIsSearching = false;
    /**
     * Last query sent; a tick whose text equals it, ignoring case, sends nothing.
     */
    private String mSearchText;
    private Timer mTimer;
    private SearchTimerTask mSearchTimerTask;
    /**
     * The tab list to return to when the search view collapses.
     */
    private ListType mLastList = ListType.UPCOMING_LIST;
    private ListType mCurrentList = ListType.UPCOMING_LIST;
    /**
     * Delay before the first timer tick and period between ticks, in milliseconds.
     */
    protected static final long SEARCH_TIMEOUT = 1000L;

    public static ShowListFragment newInstance() {
        return new ShowListFragment();
    }

    private void registerLocalNotifications() {
        IntentFilter scannerFilter = new IntentFilter();
        scannerFilter.addAction("scannerResults");

        // A "scanner_cancel" extra means the scan was abandoned; any other "scannerResults" intent
        // carries the scanned data.
        mScannerReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();

                if ("scannerResults".equals(action)) {
                    if (intent.hasExtra("scanner_cancel")) {
                        cancelScanner();
                    } else {
                        processScannerResult(intent);
                    }
                }
            }
        };
        // Registered here and unregistered in onDestroyView, so each view has exactly one
        // registration.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mScannerReceiver, scannerFilter);
    }


    /**
     * The host activity must be a BaseActivity; this restores screen rotation.
     */
    private void cancelScanner() {
        ((BaseActivity) getActivity()).unlockScreenOrientation();
    }

    private void processScannerResult(Intent data) {
        BadgeKeyInfo bki = BadgeKeyCodeUtils.getStringContentFromScannedData(data);

        // A scan that decodes to null does nothing, so the progress bar is never turned on;
        // otherwise ScanShowTask turns it off when it ends or is cancelled.
        if (bki != null) {
            toggleProgressBar(true);
            new ScanShowTask(bki.content).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        onBackground = false; // We are back in the app
    }

    @Override
    public void onPause() {
        super.onPause();
        onBackground = true; // We are in the background
    }

    /***
     * The system calls this to obtain the layout of a new Fragment. In this method you can
     * construct and return the UI for the fragment. If you don't provide a layout, you can return null.
     * Here you inflate the show_list layout and return it as a view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.show_list, container, false);
        // Fills mListView and mTabLayout; both stay null until this runs, so code touching them
        // must come after onCreateView.
        ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is never called and the search item does not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.search, menu);

        MenuItem searchItem = menu.findItem(R.id.action_search);
        // getSearchQuery reads this field, so search-mode code depends on the menu having been
        // created.
        searchView = (SearchView) searchItem.getActionView();

        MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                // Expanding search hides the tabs and shows the search list; collapsing restores
                // the tab list saved in mLastList.
                setListType(ListType.SEARCH_LIST);
                mTabLayout.setVisibility(View.GONE);
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                setListType(mLastList);
                mTabLayout.setVisibility(View.VISIBLE);
                return true;
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to the SearchView's default handling; requests are
                // sent only by the timer.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // An empty query drops the search results and the last query, shows the current
                // list again and stops the timer, so no request goes out for an empty string.
                if (newText.isEmpty()) {
                    mSearchText = null;
                    mManager.resetSearchResults();
                    populateListView(mManager.getListShow(mCurrentList));
                    if (mTimer != null) {
                        cancelSearchTimer();
                    }
                }
                // The search request is delayed and repeated by a timer instead of running on every keystroke
                mShouldSearch = true;
                // Only one timer exists at a time; later keystrokes just set mShouldSearch, and
                // the next tick sends the newest text. Example: "ab" at 0 ms and "abc" at 500 ms
                // give one request, for "abc", at 1000 ms.
                if (!newText.isEmpty() && mTimer == null) {
                    mTimer = new Timer();
                    mSearchTimerTask = new SearchTimerTask();
                    mTimer.schedule(mSearchTimerTask, SEARCH_TIMEOUT, SEARCH_TIMEOUT);
                }
                return true;
            }
        });
    }

    /***
     * Sets up the tabs and the list, requests the upcoming show list and registers
     * for scanner results.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Created here, so the menu and list listeners that use mManager rely on onActivityCreated
        // having run.
        mManager = new ShowListManager();

        mTabLayout.addTab(mTabLayout.newTab().setText(R.string.current_shows));
        mTabLayout.addTab(mTabLayout.newTab().setText(R.string.recent_shows));

        mTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab position is used as the ListType ordinal, so the tab order must match the
                // declaration order of the first ListType constants.
                ListType type = ListType.values()[tab.getPosition()];
                setListType(type);
                // Recorded after switching, so collapsing search returns to this tab.
                mLastList = mCurrentList;
                // The recent list is fetched only the first time its tab is chosen while no list
                // is stored yet; the upcoming list is requested at setup.
                if (mCurrentList == ListType.RECENT_LIST && mManager.getListShow(ListType.RECENT_LIST) == null) {
                    mManager.requestShowList(null, mCurrentList.ordinal(), ShowListFragment.this, (BaseActivity) getActivity());
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        mListView.setOnItemClickListener(this);
        mCurrentList = ListType.UPCOMING_LIST;
        // A null query requests the plain list for the given type, unlike the search tick, which
        // passes the typed text.
        mManager.requestShowList(null, mCurrentList.ordinal(), this, (BaseActivity) getActivity());
        registerLocalNotifications();
    }

    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mScannerReceiver);
        // Stopping the timer here keeps a tick from posting UI work after the view is gone.
        if (mTimer != null) {
            cancelSearchTimer();
        }

        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the scanner's request code is handled here; results for other codes are ignored.
        if (requestCode == Global.CAMERA_SCAN_RESULT) {
            if (resultCode == Activity.RESULT_OK) {
                processScannerResult(data);
            } else if (resultCode == Activity.RESULT_CANCELED) {
                cancelScanner();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
        // Any pending search is stopped before acting on the tap.
        if (mTimer != null) {
            cancelSearchTimer();
        }

        mCurrentId = position;
        BasicShow show = mManager.getShowByIndex(position, mCurrentList);

        DialogConstantsManager dialogManager = DialogConstantsManager.getInstance();
        dialogManager.showShowMessage = true;

        // Evaluates to lite version and not enabled, so only lite users are blocked from disabled
        // shows; "|" evaluates both sides. Example: lite true, enabled false gives !(false |
        // false), which is true, so the prompt shows.
        if (!(!User.isLiteVersion() | show.isEnabled())) {
            AlertHelper.showPrompt(getActivity(), null, R.string.error_title, getString(R.string.show_not_enabled_message), null, getString(R.string.okButton));
            return;
        }

        // In the upcoming list an account show ID of -1 marks the scan entry, which opens the QR
        // scanner instead of selecting a show.
        if (mCurrentList == ListType.UPCOMING_LIST && show.getAcctShowID() == -1) {
            Log.d(TAG, "Selected Scan Show");
            // Tablets start the scanner through runOnUiThread with the activity cast to
            // BaseActivity; phones call it directly.
            if (ActivityHelper.isTablet(getActivity())) {
                getActivity().runOnUiThread(() ->
                    ActivityLoader.startScannerQRActivity((BaseActivity) getActivity())
                );
            } else {
                ActivityLoader.startScannerQRActivity(getActivity());
            }
        } else {
            // Any nonzero ID, including -1 outside the upcoming list, fetches details first; the
            // result reaches onShowInfoServiceExecuted, which calls setShow. The show ID is saved
            // in both branches.
            if (show.getAcctShowID() != 0) {
                mManager.requestShowDetail(this, (BaseActivity) getActivity(), show);
                Global.saveUserShowID(getActivity(), show.getAcctShowID());
            } else {
                setShow(show);
                Global.saveUserShowID(getActivity(), show.getAcctShowID());
            }
        }
    }

    /**
     * Reached from a direct tap, from the detail callback and from ScanShowTask. It resets the
     * scanned show ID to -1, saves the show, attaches its leads by account show ID and makes it
     * the current show before notifying and closing the host.
     */
    protected void setShow(BasicShow show) {
        User.getInstance().setScannedShowID(-1);
        BaseActivity activity = (BaseActivity) getActivity();
        SettingsManager settings = SettingsManager.getInstance(activity);
        mManager.saveShowInformation(show);
        show.setLeadList(LeadManager.getInstance().getLeadsByShow(activity, show.getAcctShowID()));
        settings.setCurrentShow(show);

        // Notify listeners that the current show changed
        notifyChangeShow();

        if (activity != null) {
            // Unlock the screen when closing the activity
            activity.unlockScreenOrientation();
            // The caller gets SETTINGS_RESULT_FINISH when a show was chosen.
            activity.setResult(SettingsActivity.SETTINGS_RESULT_FINISH);
            activity.finish();
        }
    }

    private void notifyChangeShow() {
        SettingsManager settings = SettingsManager.getInstance(getActivity());

        // The default salesperson is loaded before "updateShow" goes out, so receivers see it
        // already set.
        settings.loadDefaultSalesperson(getActivity());
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(getActivity());
        manager.sendBroadcast(new Intent("updateShow"));
        if (ActivityHelper.isTablet(getActivity())) {
            // Only tablets also receive "leadList".
            manager.sendBroadcast(new Intent("leadList"));
        }
    }

    @Override
    public void doBadgeKeyDecode(BadgeKeyInfo bki) {
        Log.d(TAG, "Scanner arrival");
        // Uses the default serial executor and does not turn the progress bar on first, unlike
        // processScannerResult.
        if (!onBackground) {
            new ScanShowTask(bki.content).execute("");
        }
    }

    protected void toggleProgressBar(boolean visible) {
        // getActivity and getString need the fragment to be attached; when it is not, the call
        // does nothing.
        if (this.isAdded()) {
            ((BaseActivity)getActivity()).setVisibleProgressBar(visible, getString(R.string.loading));
        }
    }

    @Override
    public void onShowListServiceProgress(boolean isWorking) {
        onServiceProgress(isWorking);
        // In search mode the progress bar stays hidden while requests run.
        if (mCurrentList != ListType.SEARCH_LIST) {
            toggleProgressBar(isWorking);
        }
    }

    /**
     * Empty hook called by both progress callbacks; subclasses may override it.
     */
    public void onServiceProgress(boolean isRunning) {

    }

    @Override
    public void setListType(ListType type) {
        // Leaving search stops the timer. Every switch clears mIsSearching and shows the stored
        // list for the type, which stays unchanged if that list is null.
        if (type != ListType.SEARCH_LIST && mTimer != null) {
            cancelSearchTimer();
        }

        mCurrentList = type;

        mIsSearching = false;

        populateListView(mManager.getListShow(type));
    }

    @Override
    public void onShowListConnectionError() {
        // Shows the offline alert, then displays the offline list for the current type.
        if (getActivity() != null && this.isAdded()) {
            AlertHelper.showAlert(getActivity(), getString(R.string.show_list_offline));
            mManager.getOfflineListShow(ListType.RECENT_LIST);
            populateListView(mManager.getOfflineListShow(mCurrentList));
        }
    }

    private void populateListView(ArrayList<BasicShow> shows) {
        // A null list leaves the current adapter in place.
        if (shows != null) {
            if (mCurrentList == ListType.SEARCH_LIST && getSearchQuery().isEmpty()) {
                // An empty search query clears the passed list in place, so the list object held
                // by the caller is emptied too and no rows are shown.
                shows.clear();
            }

            mListView.setAdapter(new ShowListAdapter(getActivity(), shows));
        }
    }

    @Override
    public void onShowInfoServiceExecuted(BasicShow show) {
        // Replaces the tapped row's entry, at mCurrentId, with the detailed show before selecting
        // it.
        mManager.setShowByIndex(mCurrentId, mCurrentList, show);

        setShow(show);
    }

    @Override
    public void onShowInfoServiceProgress(boolean isRunning) {
        onServiceProgress(isRunning);
        toggleProgressBar(isRunning);
    }

    /**
     * Runs on the timer thread and posts to the UI thread because it reads the SearchView and
     * changes fragment state. The timer keeps firing until cancelSearchTimer.
     */
    class SearchTimerTask extends TimerTask {
        @Override
        public void run() {
            if (mShouldSearch) {
                getActivity().runOnUiThread(() -> {
                    // mShouldSearch is checked again because it may have changed before the post
                    // ran. Example: with mSearchText "Expo" and query "expo", nothing is sent and
                    // mShouldSearch stays true.
                    if (mShouldSearch && !mIsSearching && !getSearchQuery().equalsIgnoreCase(mSearchText)) {
                        mIsSearching = true;
                        mSearchText = getSearchQuery();
                        mManager.requestShowList(getSearchQuery(), mCurrentList.ordinal(), ShowListFragment.this, (BaseActivity) getActivity());
                        mShouldSearch = false;
                    }
                });
            }
        }
    }

    /**
     * A cancelled Timer cannot be reused, so the field is nulled and onQueryTextChange creates a
     * new one. Callers check mTimer for null first because cancel on null would throw.
     */
    private void cancelSearchTimer() {
        mTimer.cancel();
        mTimer = null;
        mShouldSearch = false;
        mIsSearching = false;
    }

    private String getSearchQuery() {
        return searchView.getQuery().toString();
    }

    /**
     * Parses the scanned text as JSON into a BasicShow. A non-null name selects it through
     * setShow; otherwise, or on any exception, an error alert is shown afterwards.
     */
    private class ScanShowTask extends AsyncTask<String, Void, String> {
        String results;
        boolean performService;
        private boolean displayError;

        public ScanShowTask(String results) {
            super();
            this.results = results;

            performService = false;
            displayError = false;
        }

        @Override
        protected void onPreExecute() {
            // When cancelled here, onCancelled runs instead of onPostExecute, so the progress bar
            // is still hidden.
            if (!ShowListFragment.this.isVisible()) {
                this.cancel(true);
            }
        }

        @Override
        protected String doInBackground(String... arg0) {
            try {
                // Only the show name is checked to decide whether the scanned show is valid
                JsonObject rootObj = (new JsonParser()).parse(results).getAsJsonObject();
                BasicShow singleShow = GsonHelper.getGson().fromJson(rootObj, BasicShow.class);

                if (singleShow.getName() != null) {
                    Global.saveUserShowID(getActivity(), singleShow.getAcctShowID());
                    setShow(singleShow);
                    performService = true;
                    displayError = false;
                } else {
                    displayError = true;
                }
            } catch(Exception ex) {
                ex.printStackTrace();
                displayError = true;
            }

            // The return value is not used; onPostExecute reads only displayError.
            return "";
        }

        @Override
        protected void onCancelled() {
            toggleProgressBar(false);
        }

        @Override
        protected void onPostExecute(String result) {
            toggleProgressBar(false);
            if (displayError) {
                AlertHelper.showAlert(getActivity(), getString(R.string.bad_show_scan));
            }
        }
    }
}
