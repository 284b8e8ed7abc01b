/*
 * Singleton that wraps DataAccess lead operations and refreshes the ScanLeadActivity lead count
 * after each write. It stores the lead list filter, either all leads or this device only, as an
 * enum ordinal under the "leads_sort" preference. saveLeadsFromDownload merges downloaded leads
 * with stored copies, and keeps a stored copy only when it was edited after its last sync. A
 * filter change reloads the current show's list through SettingsManager.
 */
package com.zenvonor.showlink.managers;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zenvonor.showlink.R;
import com.zenvonor.showlink.database.DataAccess;
import com.zenvonor.showlink.entities.BasicShow;
import com.zenvonor.showlink.entities.Lead;
import com.zenvonor.showlink.entities.User;
import com.zenvonor.showlink.ui.ScanLeadActivity;
import com.zenvonor.showlink.utils.Global;
import com.zenvonor.showlink.utils.LeadScanTimeComparator;

import java.util.Collections;
import java.util.Date;
import java.util.List;

public class LeadManager {

    private static LeadManager sInstance;

    /**
     * The ordinal is what gets saved, so reordering these constants changes the meaning of values
     * already stored.
     */
    public enum LeadFilterType {

        ALL_LEADS_FILTER(R.string.all_leads_text),
        DEVICE_ONLY_FILTER(R.string.device_leads_text);

        private int mTitleRes;

        LeadFilterType(int title) {
            this.mTitleRes = title;
        }

        public int getTitle() {
            return mTitleRes;
        }
    }

    public static LeadManager getInstance() {
        if (sInstance == null) {
            sInstance = new LeadManager();
        }
        return sInstance;
    }

    /**
     * Refreshes the count only when the context is a ScanLeadActivity, and returns the database
     * result unchanged so callers can return it directly.
     */
    private static boolean updateCountLead(Context context, boolean dbResult) {
        if (context instanceof ScanLeadActivity)
            ((ScanLeadActivity) context).updateCountLead();

        return dbResult;
    }

    public void saveLeadsFromDownload(Context context, List<Lead> leadList, BasicShow basicShow) {

        for (Lead lead : leadList) {
            // This overload returns an empty Lead instead of null when the guid is not stored, so
            // the null check below passes and the choice rests on that Lead's sync timestamp.
            Lead dbLead = LeadManager.getInstance().getLeadFromDB(lead.getGuid());

            // The downloaded lead wins unless the stored copy's last sync is before its last edit.
            // For example, synced at 10:00 and edited at 10:05 keeps the local copy; equal times
            // take the download.
            boolean needToUpdate = true;
            if (dbLead != null) {
                Date dbLastSyncDate = dbLead.getLastSyncTimeStamp();
                if (dbLastSyncDate != null)
                    needToUpdate = (dbLastSyncDate.before(dbLead.getLastEditTimeStamp()) == false);
            }

            if (needToUpdate) {
                lead.setLoad(true);
                lead.setAcctShow(basicShow);

                lead.updateEditTimeStamp();
                // The sync stamp is set equal to the fresh edit stamp, so on the next download
                // this lead counts as in sync.
                lead.setLastSyncTimeStamp(lead.getLastEditTimeStamp());

                LeadManager.getInstance().saveLead(context, lead);
            } else {
                // The load flag is cleared on the kept local copy; saveLead passes that flag
                // through unchanged.
                dbLead.setLoad(false);

                LeadManager.getInstance().saveLead(context, dbLead);
            }
        }
    }

    public boolean saveLead(Context context, Lead lead) {
        // updateLead gets synced = !isLoad and then sets load to !synced, so the lead's load flag
        // is left as it was, and an edit time update is requested.
        lead.setAcctId(User.getInstance().getAccountID());
        return updateLead(context, lead, !lead.isLoad(), true);
    }

    public boolean updateLeadToDeleted(Context context, Lead lead) {
        lead.setDeleted(true);
        lead.setLoad(false);

        boolean dbResult = DataAccess.getInstance().setLeadDeleted(lead);

        // Receivers are told to refresh the lead counter whatever the database result was.
        Intent intent = new Intent("ACTION_UPDATE_LEADS_COUNTER");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

        return updateCountLead(context, dbResult);
    }

    public void checkIfLeadIsVisible(Context context, Lead lead) {
        //When lead filter and lead taken show only leads scanned at this device, change lead list filter to all leads
        final LeadFilterType filter = getLeadFilterType(context);
        if (filter == LeadFilterType.DEVICE_ONLY_FILTER)
            if (!lead.getScanDeviceId().equals(Global.getDeviceID(context)))
                filterLeadsBy(context, LeadFilterType.ALL_LEADS_FILTER);
    }

    public void filterLeadsBy(Context context, LeadFilterType filterType) {
        // Saving first matters, because queryCurrentLeadList reads the filter back through
        // getLeadsByShow.
        LeadManager.getInstance().setLeadFilterType(context, filterType);
        SettingsManager.getInstance(context).queryCurrentLeadList();
    }

    public boolean updateLead(Context context, Lead lead, boolean synced, boolean updateTime) {
        // Passing synced=true stores the lead with load=false; updateTime is forwarded unchanged
        // to createOrUpdateLead.
        lead.setLoad(!synced);

        return updateCountLead(context, DataAccess.getInstance().createOrUpdateLead(lead, updateTime));
    }

    public boolean updateLeadListToUnload(Context context, BasicShow show) {
        return updateCountLead(context, DataAccess.getInstance().updateLeadListToUnload(show.getAcctShowID()));
    }

    public List<String[]> getLeadsByShow(Context context, int showId) {

        final LeadFilterType filterType = getLeadFilterType(context);
        // A null filter means no device restriction; otherwise only leads from this device's id
        // are requested.
        final String filter = filterType == LeadFilterType.ALL_LEADS_FILTER ? null : Global.getDeviceID(context);

        List<String[]> leadList = DataAccess.getInstance().getCurrentLeads(showId, filter);
        // The list returned by getCurrentLeads is sorted in place by LeadScanTimeComparator.
        Collections.sort(leadList, new LeadScanTimeComparator());

        return leadList;
    }

    public LeadFilterType getLeadFilterType(Context context) {
        // With nothing saved, the default ordinal 0 gives ALL_LEADS_FILTER; a stored value outside
        // 0..1 would throw ArrayIndexOutOfBoundsException.
        int leadSort = Global.getPreferenceInt(context, "leads_sort", LeadFilterType.ALL_LEADS_FILTER.ordinal());
        return LeadFilterType.values()[leadSort];
    }

    public void setLeadFilterType(Context context, LeadFilterType type) {
        Global.savePreference(context, "leads_sort", type.ordinal());
    }

    public Lead getLeadFromDB(int showId, String leadGuid) {
        return DataAccess.getInstance().getLead(showId, leadGuid);
    }

    /**
     * Never returns null: a missing lead comes back as a new empty Lead, and the field list is
     * passed straight to DataAccess.
     */
    public Lead getLeadFromDB(String guid, String... fieldsToRetrieve) {
        Lead lead = DataAccess.getInstance().getLead(guid, fieldsToRetrieve);
        return lead == null ? new Lead() : lead;
    }
}
