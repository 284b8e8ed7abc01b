/*
 * Runs a repeating Timer task that uploads leads not yet sent and then downloads leads for the
 * current show. It tells the UI through LocalBroadcastManager intents or, when the app context is
 * a ScanLeadActivity, by direct calls. Each run checks reachability and isSafeToUpload, groups
 * pending leads into batches by show and account, and locks each lead in DataAccess before
 * executeUploadService sends the batch. A batch waits on this object's monitor while
 * mIsUploadingLeads is set, until unlockLeadList clears it and wakes the waiters. After the last
 * batch succeeds, or when nothing is pending, downloadLead fetches leads since the show's last
 * timestamp, guarded by the static isDownloadingLeads.
 */
package com.zenvonor.showlink.managers;

import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zenvonor.showlink.database.DataAccess;
import com.zenvonor.showlink.entities.BasicShow;
import com.zenvonor.showlink.entities.Lead;
import com.zenvonor.showlink.ui.BaseActivity;
import com.zenvonor.showlink.ui.ScanLeadActivity;
import com.zenvonor.showlink.ui.tablet.ScanLeadTabletActivity;
import com.zenvonor.showlink.utils.ActivityHelper;
import com.zenvonor.showlink.utils.AlertHelper;
import com.zenvonor.showlink.utils.IAlertHelperIds;
import com.zenvonor.showlink.utils.LogHelper;
import com.zenvonor.showlink.utils.NetworkHelper;
import com.zenvonor.showlink.webservices.ApiManager;
import com.zenvonor.showlink.webservices.AppCallback;
import com.zenvonor.showlink.webservices.requests.LeadDownloadRequest;
import com.zenvonor.showlink.webservices.requests.LeadUploadRequest;
import com.zenvonor.showlink.webservices.responses.BaseResponse;
import com.zenvonor.showlink.webservices.responses.LeadDownloadResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Response;

public final class SyncLeadManager implements IAlertHelperIds {

    /**
     * Upper bound on leads per upload batch.
     */
    private static final int MAX_UPLOAD_COUNT = 10;
    /**
     * A batch closes once the summed photo length reaches this, but its first lead is always taken
     * however large its photo is.
     */
    private static final int MAX_UPLOAD_SIZE = 300000; // Allow max of 300K photo size
    /**
     * Both delays are milliseconds for Timer: the first run comes after 5 seconds by default, then
     * one every 60 seconds.
     */
    private static final int TIME_START_TASK = 5 * 1000;
    private static final int TIME_NEXT_TASK = 60 * 1000;

    /**
     * Static, so it is shared by every SyncLeadManager; downloadLead sets it, and its callbacks
     * and a failed upload connection clear it.
     */
    public static boolean isDownloadingLeads = false;

    /**
     * Only one upload request is in flight at a time, and unlockLeadList clears this. A batch
     * reached while it is set waits for it.
     */
    private boolean mIsUploadingLeads;

    /**
     * While false, runs neither upload nor download and only refresh the icon and send
     * ACTION_SYNC_DONE; stopProcess sets it on relogin and startProcess restores it.
     */
    private boolean isSafeToUpload = true;

    private Timer mTimer;
    private UploadLeadTask mTask;
    private final BaseActivity mContext;

    /**
     * When the app-wide context is a ScanLeadActivity, that activity is used instead of the one
     * passed in, so callbacks and runOnUiThread go to it.
     */
    public SyncLeadManager(BaseActivity pContext) {
        if (ActivityHelper.getApplicationContext() instanceof ScanLeadActivity) {
            mContext = (ScanLeadActivity)ActivityHelper.getApplicationContext();
        } else {
            mContext = pContext;
        }
    }

    /**
     * Only the first run that reaches uploading uses the returnTotal value given to runService;
     * after that it is reset to false.
     */
    private final class UploadLeadTask extends TimerTask implements AlertHelper.AlertDialogListener {

        private boolean mReturnTotal;

        public UploadLeadTask(boolean returnTotal) {
            this.mReturnTotal = returnTotal;
        }

        /**
         * Three outcomes: an unreachable network reports offline and sync done; safe and online
         * starts the upload; otherwise the current online state and sync done are reported.
         * Exceptions are logged and the Timer keeps running.
         */
        @Override
        public void run() {
            try{
                if (!NetworkHelper.isReacheable()) {
                    sendNotificationUpdateIcon(false, false);
                    sendNotificationSyncDone();
                } else if (isSafeToUpload && isOnline()) {
                    System.out.println("Checking if there are lead to be uploaded!!!!!");
                    uploadShows(mReturnTotal);
                    this.mReturnTotal = false;
                } else {
                    sendNotificationUpdateIcon(false, isOnline());
                    sendNotificationSyncDone();
                }
            } catch (Exception ex) {
                Log.d("SYNC ERROR", "CHECK LOG BELOW!!!!!!!");
                LogHelper.stackTrace(this.getClass(), ex);
                ex.printStackTrace();
            }
        }

        /**
         * With no current show there is nothing to download, so the icon is hidden and sync done
         * is sent.
         */
        private void downloadLeads(boolean returnTotal) {
            SettingsManager settings = SettingsManager.getInstance(mContext);
            BasicShow show = settings.getCurrentShow();
            if (show != null) {
                downloadLead(show, returnTotal);
                return;
            }
            sendNotificationUpdateIcon(false, isOnline());
            sendNotificationSyncDone();
        }

        /**
         * Only leads with a positive show ID are sent; other unuploaded leads stay in the database
         * untouched. When none qualify the method goes straight to downloading.
         */
        private void uploadShows(boolean returnTotal) {
            boolean isOnline = true;
            DataAccess dataAccess = DataAccess.getInstance();
            final List<Lead> leadBulkUpload = dataAccess.getLeadsNoUpload();
            List<Lead> leadSingleUpload = new ArrayList<>();
            for(Lead lead : leadBulkUpload) {
                if (lead.getAcctShowID() > 0) {
                    leadSingleUpload.add(lead);
                }
            }
            try {
                int listSize = leadSingleUpload.size();
                if (listSize > 0) {
                    sendNotificationUpdateIcon(true, isOnline());
                    ArrayList<Lead> leadList;
                    // Leads are sent in batches of the same show and account, limited by count and photo size
                    for (int i = 0, j = 0, totalPhotoSize = 0; j < listSize && isOnline();) {
                        Lead lead = leadSingleUpload.get(j);
                        final int acctShowId = lead.getAcctShowID();
                        final int acctId = lead.getAcctID();
                        leadList = new ArrayList<>();
                        totalPhotoSize = 0;
                        isOnline = isOnline();
                        // The update step reloads lead from index j, which the body has already
                        // advanced; the break when j reaches listSize keeps that get from running
                        // past the end. A lead from another show or account ends the batch, and
                        // the outer loop starts the next batch with it.
                        for (i = 0; i < MAX_UPLOAD_COUNT && (acctShowId == lead.getAcctShowID() && acctId == lead.getAcctID() && isOnline); i++, lead = leadSingleUpload.get(j)) {
                            totalPhotoSize += lead.getPhoto().length();
                            // Example: photos of length 200000 and 150000 for one show. The first
                            // is added (total 200000); the second brings the total to 350000 and
                            // breaks, so it is not added and j still points at it. The next batch
                            // starts from it with the total reset to 0.
                            if (i != 0 && totalPhotoSize >= MAX_UPLOAD_SIZE) {
                                break;
                            }
                            dataAccess.lockLead(lead);
                            leadList.add(lead);
                            isOnline = isOnline();
                            j += 1;
                            if(j == listSize){
                                break;
                            }
                        }

                        if (isOnline && !leadList.isEmpty()) {
                            // The third argument is true only for the batch that reaches the end
                            // of the list, so downloading follows just the last batch.
                            executeUploadService(acctShowId, leadList, (j >= listSize), returnTotal);
                        } else {
                            // Leads locked before the connection dropped are left for the next run.
                            for (Lead locked : leadList) {
                                unLockLead(locked, false);
                            }
                            sendNotificationUpdateIcon(false, isOnline);
                        }
                    }
                }else{
                    downloadLeads(returnTotal);
                }
            }catch(Exception ex){
                // Any failure while batching unlocks every lead in DataAccess so later runs can
                // pick them up again.
                dataAccess.unlockAllLead();
                ex.printStackTrace();
                LogHelper.stackTrace(this.getClass(), ex);
            }
        }

        /**
         * If interrupted while waiting, the method returns without sending the batch.
         */
        private void executeUploadService(final int acctShowId, final ArrayList<Lead> leadList, final boolean executeDownload, boolean returnTotal) {
            // Runs on the Timer thread: while another upload is in flight, this batch waits for
            // unlockLeadList to end it.
            synchronized (SyncLeadManager.this) {
                while (mIsUploadingLeads) {
                    try {
                        SyncLeadManager.this.wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
            if (!mIsUploadingLeads) {
                mIsUploadingLeads = true;

                System.out.println("ServiceProgress Uploading AcctShowId = " + acctShowId);

                final LeadUploadRequest request = new LeadUploadRequest(acctShowId, leadList);
                Call<BaseResponse> call = ApiManager.getInstanceService().uploadLeads(request);
                // Success unlocks the leads as loaded and refreshes the counter; both error
                // callbacks unlock them as not loaded so a later run resends them. Each of these
                // three also clears mIsUploadingLeads through unlockLeadList, which releases the
                // waiting batches.
                call.enqueue(new AppCallback<BaseResponse>(mContext) {
                    @Override
                    public void onSuccess(Call<BaseResponse> request, Response<BaseResponse> response) {
                        unlockLeadList(leadList, true);
                        System.out.println("Finish Uploading AcctShowId = " + acctShowId);
                        sendNotificationUpdateCounter();
                        if (executeDownload) {
                            downloadLeads(returnTotal);
                        }
                    }

                    @Override
                    public void onConnectionError(Call<BaseResponse> request, Throwable t) {
                        super.onConnectionError(request, t);
                        isDownloadingLeads = false;
                        // Marking the network as connected but without internet also stops
                        // downloadLead from showing the sync icon.
                        NetworkHelper.connectedButNoInternet = true;
                        sendNotificationUpdateIcon(false, false);
                        unlockLeadList(leadList, false);
                    }

                    @Override
                    public void onServiceError(Call<BaseResponse> request, Response<BaseResponse> response) {
                        super.onServiceError(request, response);
                        unlockLeadList(leadList, false);
                    }

                    @Override
                    public void onReloginRequired(String errorMessage) {
                        super.onReloginRequired(errorMessage);
                        // Stops later runs from uploading until startProcess is called.
                        stopProcess();
                    }
                });
            }
        }

        private void sendNotificationSyncDone() {
            Intent intent = new Intent("ACTION_SYNC_DONE");
            LocalBroadcastManager.getInstance(ActivityHelper.getApplicationContext()).sendBroadcast(intent);
        }

        /**
         * visible shows or hides the sync icon; isOnline tells the receiver whether a connection
         * is present.
         */
        private void sendNotificationUpdateIcon(boolean visible, boolean isOnline) {
            if (ActivityHelper.getApplicationContext() instanceof ScanLeadActivity) {
                ((ScanLeadActivity)ActivityHelper.getApplicationContext()).setVisibleSynIcon(visible, isOnline);
            } else {
                System.out.println("Update icon " + visible);
                Intent intent = new Intent("ACTION_UPDATE_SYNC_ICON");
                intent.putExtra("SYNC_ICON_VISIBLE", visible);
                intent.putExtra("HAS_CONNECTION", isOnline);
                LocalBroadcastManager.getInstance(ActivityHelper.getApplicationContext()).sendBroadcast(intent);
            }
        }

        private void sendNotificationUpdateInfo() {
            if (ActivityHelper.getApplicationContext() instanceof ScanLeadActivity) {
                ((ScanLeadActivity)ActivityHelper.getApplicationContext()).updateCurrentLead();
            } else {
                Intent intent = new Intent("ACTION_UPDATE_INFO");
                LocalBroadcastManager.getInstance(ActivityHelper.getApplicationContext()).sendBroadcast(intent);
            }
        }

        private void sendNotificationRefreshShow() {
            if (ActivityHelper.getApplicationContext() instanceof ScanLeadActivity) {
                ((ScanLeadActivity) ActivityHelper.getApplicationContext()).refreshCurrentShow();
            } else {
                Intent intent = new Intent("ACTION_REFRESH_SHOW");
                LocalBroadcastManager.getInstance(ActivityHelper.getApplicationContext()).sendBroadcast(intent);
            }
        }

        private void sendNotificationUpdateCounter() {
            if (ActivityHelper.getApplicationContext() instanceof ScanLeadActivity) {
                ((ScanLeadActivity)ActivityHelper.getApplicationContext()).updateCountLead();
            } else {
                Intent intent = new Intent("ACTION_UPDATE_COUNTER");
                LocalBroadcastManager.getInstance(ActivityHelper.getApplicationContext()).sendBroadcast(intent);
            }
        }

        private void sendNotificationLeadsCounter() {
            Intent intent = new Intent("ACTION_UPDATE_LEADS_COUNTER");
            LocalBroadcastManager.getInstance(ActivityHelper.getApplicationContext()).sendBroadcast(intent);
        }

        private boolean isOnline() {
            return NetworkHelper.isOnline();
        }

        /**
         * Does nothing while a download is in flight. The flag is set before the request is
         * queued, so a reply that comes at once clears it.
         */
        private void downloadLead(final BasicShow show, final boolean returnTotal) {
            if (!isDownloadingLeads) {
                isDownloadingLeads = true;
                final int acctShowId = show.getAcctShowID();
                final String lastDownloadTimestamp = show.getLastDownloadTimestamp();
                System.out.println("ServiceProgress Downloading Leads Show: " + acctShowId);
                ApiManager.getInstanceService()
                        .downloadLeads(new LeadDownloadRequest(acctShowId, lastDownloadTimestamp, returnTotal))
                        .enqueue(new AppCallback<LeadDownloadResponse>(mContext) {
                    @Override
                    public void onSuccess(Call<LeadDownloadResponse> request, Response<LeadDownloadResponse> response) {
                        LeadDownloadResponse result = response.body();
                        System.out.println("Downloading: parseJSONData1");
                        String newTimestamp = result.getNewLastDownloadTimestamp();
                        // The timestamp is stored only for shows with a positive ID, and only when
                        // the server sent a non-empty value that differs from the stored one.
                        boolean updatedTimestamp = show.getAcctShowID() > 0 && newTimestamp != null && !newTimestamp.isEmpty() && !newTimestamp.equals(show.getLastDownloadTimestamp());
                        if (updatedTimestamp) {
                            show.setLastDownloadTimestamp(newTimestamp);
                            new ShowListManager().updateLastDownloadTimeStamp(show);
                        }
                        System.out.println("Downloading: parseJSONData2");
                        ArrayList<Lead> leadList = result.getLeads();
                        if (!leadList.isEmpty()) {
                            // Saves the downloaded leads and reloads the show's lead list, then
                            // refreshes the list on the UI thread if the app context is a tablet
                            // scan screen.
                            LeadManager.getInstance().saveLeadsFromDownload(ActivityHelper.getApplicationContext(), leadList, show);
                            show.setLeadList(LeadManager.getInstance().getLeadsByShow(ActivityHelper.getApplicationContext(), acctShowId));
                            mContext.runOnUiThread(() -> {
                                if (ActivityHelper.getApplicationContext() instanceof ScanLeadTabletActivity) {
                                    System.out.println("Downloading: notifyDataset");
                                    ((ScanLeadTabletActivity)ActivityHelper.getApplicationContext()).notifyDataSet();

                                    System.out.println("Downloading: updateList");
                                    ((ScanLeadTabletActivity)ActivityHelper.getApplicationContext()).updateLeadList();
                                }
                            });
                        }

                        BasicShow currentShow = SettingsManager.getInstance(mContext).getCurrentShow();
                        // Cleared before the follow-up calls below, because downloadLead does
                        // nothing while it is set.
                        isDownloadingLeads = false;
                        long totalLead = DataAccess.getInstance().getLeadCount(show);
                        final int totalServer = result.getTotalCount();
                        // The retry passes false so the total check is not repeated, which limits
                        // the full reload to one pass.
                        if (returnTotal && totalServer > totalLead) {
                            // Local copy is incomplete: download the whole show again
                            show.setLastDownloadTimestamp("");
                            new ShowListManager().updateLastDownloadTimeStamp(show);
                            downloadLead(show, false);
                        } else if (currentShow != null && show.getAcctShowID() != currentShow.getAcctShowID()) {
                            downloadLead(currentShow, returnTotal);
                        } else {
                            sendNotificationUpdateInfo();
                            sendNotificationUpdateCounter();
                            sendNotificationLeadsCounter();
                            System.out.println("Downloading: sendNotificationUpdateInfo");
                            sendNotificationUpdateIcon(false, NetworkHelper.isOnline());
                            String timeStamp = result.getShowInfoLastUpdateTimestamp();
                            if (!timeStamp.isEmpty() && currentShow != null && !timeStamp.equals(currentShow.getLastUpdateTimestamp())) { // show information changed on the server
                                sendNotificationRefreshShow();
                            }

                            sendNotificationSyncDone();
                        }
                        System.out.println("Finish Downloading Lead Shows: " + acctShowId);
                    }

                    @Override
                    public void onReloginRequired(String errorMessage) {
                        super.onReloginRequired(errorMessage);
                        stopProcess();
                    }

                    @Override
                    public void onConnectionError(Call<LeadDownloadResponse> request, Throwable t) {
                        super.onConnectionError(request, t);
                        // Clearing the flag lets the next run download again.
                        isDownloadingLeads = false;
                        NetworkHelper.connectedButNoInternet = true;
                        sendNotificationUpdateIcon(false, false);
                    }

                    @Override
                    public void onServiceError(Call<LeadDownloadResponse> request, Response<LeadDownloadResponse> response) {
                        super.onServiceError(request, response);
                        isDownloadingLeads = false;
                        // A service error still reports the connection as present for the icon.
                        sendNotificationUpdateIcon(false, true);
                    }
                });
                // The sync icon appears only after the request is queued and only while the
                // network is not marked as lacking internet.
                if (!NetworkHelper.connectedButNoInternet) {
                    sendNotificationUpdateIcon(true, isOnline());
                }
            }
        }

        /**
         * Unlocks every lead in the batch, then clears mIsUploadingLeads under the monitor and
         * wakes all waiting batches so one of them can send next.
         */
        private void unlockLeadList(ArrayList<Lead> leadList, boolean fullLoaded) {
            for(final Lead lead : leadList) {
                unLockLead(lead, fullLoaded);
            }
            synchronized (SyncLeadManager.this) {
                mIsUploadingLeads = false;
                SyncLeadManager.this.notifyAll();
            }
        }

        /**
         * fullLoaded is set on the lead object and passed to DataAccess with the lead's GUID and
         * badge key.
         */
        private void unLockLead(Lead entity, final boolean fullLoaded){
            entity.setLoad(fullLoaded);
            DataAccess.getInstance().unlockLead(entity.getGuid(), fullLoaded, entity.getBadgeKey());
        }

        @Override
        public void onDialogClosed(int dialogId, int which) {
            // Only dialog ID 6 leads to the login screen.
            if (dialogId == 6) {
                mContext.goLogin(false, NetworkHelper.isOnline());
            }
        }

    }

    public void startProcess() {isSafeToUpload = true; }

    public void stopProcess() {isSafeToUpload = false; }

    /**
     * Makes a fresh Timer and task on every call and keeps only the newest in the fields, which
     * shutDownService cancels; forceService calls shutDownService first.
     */
    public void runService(int initialDelay, boolean returnTotal) {
        mTask = new UploadLeadTask(returnTotal);
        mTimer = new Timer();
        mTimer.scheduleAtFixedRate(mTask, initialDelay, TIME_NEXT_TASK);
    }

    public void runService() { runService(TIME_START_TASK, false); }

    /**
     * Cancels the Timer and the current task; requests already queued still deliver their
     * callbacks.
     */
    public void shutDownService() {
        LogHelper.log("shutDownService");
        if (mTimer != null) { mTimer.cancel(); }
        if (mTask != null) { mTask.cancel(); }
    }

    public void forceService() { forceService(false); }

    /**
     * Restarts with no initial delay, so a run begins at once.
     */
    public void forceService(boolean returnTotal) { shutDownService(); runService(0, returnTotal); }

}
