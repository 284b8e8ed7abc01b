/*
 * Keeps one shared ORMLite-backed store of shows, items, salespersons, custom fields, leads and
 * badge key delimiters, and offers show, lead and item operations on top of generic helpers.
 * Domain methods pass parallel arrays of column names and values, which the private builder
 * methods turn into an AND of equality tests through where(). The generic count, select, update
 * and delete helpers catch exceptions, print them and return 0, an empty list, null or false
 * instead, so callers never see a database error from them. init must run before getInstance, and
 * the lock flag written by lockLead decides whether createOrUpdateLead may overwrite a stored
 * lead.
 */
package com.zenvonor.showlink.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.StatementBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.zenvonor.showlink.entities.BadgeKeyDelimiter;
import com.zenvonor.showlink.entities.BasicShow;
import com.zenvonor.showlink.entities.CustomFieldRec;
import com.zenvonor.showlink.entities.Item;
import com.zenvonor.showlink.entities.Lead;
import com.zenvonor.showlink.entities.LeadItem;
import com.zenvonor.showlink.entities.Salesperson;
import com.zenvonor.showlink.entities.User;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

public class DataAccess {
    /**
     * Set once by init and never replaced afterwards.
     */
    private static DataAccess mInstance;
    private DatabaseHelper mHelper;

    public static void init(Context context){
        // Only the first call creates the instance; later calls are ignored, whatever context they
        // pass.
        if (mInstance == null){
            mInstance = new DataAccess(context.getApplicationContext());
        }
    }

    /**
     * Returns null until init has been called.
     */
    public static DataAccess getInstance(){
        return mInstance;
    }

    private DataAccess(Context context){
        mHelper = new DatabaseHelper(context);
    }

    /**
     * Counts every stored lead of the show, including deleted ones and those of other accounts;
     * failures count as 0.
     */
    public long getLeadCount(BasicShow show) {
        String[] columnNames = {"AcctShowID"};
        return countOf(Lead.class, columnNames, new Object[]{show.getAcctShowID()});
    }

    /** Create or update a show in database. */
    public boolean createOrUpdateShow(int acctId, BasicShow show) {
        String[] columnNames = {"AcctShowID"};
        Object[] values = {show.getAcctShowID()};
        // Salespersons of the show are removed first, so ones missing from the new list do not
        // remain after the upsert below.
        delete(Salesperson.class, columnNames, values);
        show.setAcctId(acctId);

        // Each &= still runs its write even after an earlier one failed, so all parts are
        // attempted and a single failure makes the result false.
        boolean result = createOrUpdate(BasicShow.class, show);
        result &= createOrUpdate(Salesperson.class, show.getSalespersonList());
        result &= createOrUpdate(CustomFieldRec.class, show.getCustomFieldRecList());
        result &= insertShowItems(acctId, show);
        // The helpers catch their own failures; false when any of these writes failed.
        return result;
    }

    /** Create or update a lead in database. Locked leads are left untouched. */
    public boolean createOrUpdateLead(Lead lead, boolean insertLeadItems) {
        boolean result = true;
        // Looks up the stored lead by its primary key using the GUID.
        Lead currentLead = select(Lead.class, lead.getGuid());
        // A locked stored lead is never overwritten; nothing is written and false is returned.
        if (currentLead != null && currentLead.isLock()) {
            result = false;
        } else {
            if (insertLeadItems) {
                // Lead items are replaced wholesale: all rows with this GUID are removed before
                // the new list is inserted.
                delete(LeadItem.class, new String[] { "GUID" }, new Object[] { lead.getGuid() });
                result = createOrUpdate(LeadItem.class, lead.getItemList());
            }
            // Carries over the stored sync timestamp so the incoming object does not overwrite it.
            if (currentLead != null)
                lead.setLastSyncTimeStamp(currentLead.getLastSyncTimeStamp());
            result &= createOrUpdate(Lead.class, lead);
        }

        return result;
    }

    /** Get information of a show with its AcctId and AcctShowId. */
    public BasicShow getShowInformation(int acctId, int acctShowId) {
        // With acctShowId 0 or below only the account is matched, so (5, 0) returns the first show
        // stored for account 5.
        String[] columnNames = (acctShowId > 0)
                ? new String[]{"AcctID", "AcctShowID"}
                : new String[]{"AcctID"};
        Object[] values =  (acctShowId > 0)
                ? new Object[]{acctId, acctShowId}
                : new Object[]{acctId};
        return selectFirst(BasicShow.class, columnNames, values);
    }

    /** Check if a show is in database with its AcctId. */
    public boolean hasShow(int acctId, boolean hasInternet) {
        // When online this returns false without reading the database.
        if (hasInternet)
            return false;

        String[] columnNames = {"AcctID"};
        Object[] values = {acctId};
        return countOf(BasicShow.class, columnNames, values) > 0;
    }

    /** Store the items of a show, removing stored items that are no longer in it. */
    public boolean insertShowItems(int acctId, BasicShow show) {
        // With no stored show, the new items are simply upserted without any removal.
        BasicShow currentShow = getShowInformation(acctId, show.getAcctShowID());
        if (currentShow != null) {
            // Remove old items that are not found in new items
            ArrayList<Item> oldItems = currentShow.getItemList();
            // Links each new item to the show before it is stored.
            for (Item item : show.getItemList()) {
                item.setShow(show);
            }
            for (Item item : oldItems) {
                // Matching uses Item.equals through indexOf, and the removal matches only ItemID,
                // not AcctShowID.
                if (show.getItemList().indexOf(item) == -1)
                    delete(Item.class, new String[]{"ItemID"}, new Object[]{item.getItemId()});
            }
        }

        return createOrUpdate(Item.class, show.getItemList());
    }

    /** Get current items of a show. */
    public List<Item> getCurrentItems(int acctShowId) {
        return select(Item.class, new String[]{"AcctShowID"}, new Object[]{acctShowId});
    }

    public List<Lead> getAllLeads() {
        return selectAll(Lead.class);
    }

    /** Get a non-deleted lead of the current account with its showId and hashed raw scan data. */
    public Lead getLead(int acctShowId, String hashRawScan) {
        // The account comes from the User singleton, and leads marked deleted are excluded.
        String[] columnNames = {"AcctID", "AcctShowID", "RawScanDataHashed", "Deleted"};
        return selectFirst(Lead.class, columnNames, new Object[]{ User.getInstance().getAccountID(), acctShowId, hashRawScan, false});
    }

    /** Get a lead object with its guid */
    public Lead getLead(String guid, String... selectedColumns) {
        // When selectedColumns are given, only those fields are loaded into the returned lead.
        return selectFirst(Lead.class, new String[]{"GUID"}, new Object[]{guid}, selectedColumns);
    }

    public boolean setLeadDeleted(Lead lead) {
        // Only an unlocked lead is matched, so a locked lead stays unchanged; true is returned
        // even when no row matched.
        return update(Lead.class, new String[] {"GUID", "IsLock"}, new Object[] {lead.getGuid(), false},
                new String[]{"IsLoad", "Deleted"},
                new Object[]{false, true});
    }

    public boolean updateLeadListToUnload(int showId) {
        return update(Lead.class, new String[]{"AcctShowID"}, new Object[]{showId},
                new String[]{"IsLoad"},
                new Object[]{false});
    }

    public boolean updateItemFrequency(int showId, Item item) {
        // Only the row matching both the show and the item ID is changed.
        return update(Item.class, new String[]{"AcctShowID", "ItemID"}, new Object[]{showId, item.getItemId()},
                new String[]{"Frequency"},
                new Object[]{item.getFrequency()});
    }

    public void lockLead(Lead lead) {
        // The lock flag and refreshed timestamp are saved through an upsert whose result is
        // discarded.
        lead.setLock(true);
        lead.updateLastSyncTimeStamp();
        createOrUpdate(Lead.class, lead);
    }

    /** Unlock a lead in database and set its upload state and badge key */
    public boolean unlockLead(String guid, boolean isLoad, String badgeKey) {
        return update(Lead.class,
                new String[]{"GUID"},
                new Object[]{guid},
                new String[]{"IsLock", "IsLoad", "BadgeKey"},
                new Object[] {false, isLoad, badgeKey});
    }

    public boolean unlockAllLead() {
        // Clears the lock on every locked lead at once.
        return update(Lead.class,
                new String[]{"IsLock"},
                new Object[] {true},
                new String[]{"IsLock"},
                new Object[] {false});
    }

    public List<Lead> getLeadsNoUpload() {
        return select(Lead.class, new String[]{"IsLoad"}, new Object[]{false});
    }

    public synchronized long numberLeadsNoUpload() {
        // A query failure yields 0, which looks the same as having nothing left to upload.
        return countOf(Lead.class, new String[]{"IsLoad"}, new Object[]{false});
    }

    /** Delete all old BadgeKey Delimiter and insert Collection of new Objects in table */
    public boolean insertBadgeKeyDelimiter(Collection<BadgeKeyDelimiter> badgeKeyDelimiters) {
        // The table is cleared before inserting, so if the insert fails the table is left empty.
        clearTable(BadgeKeyDelimiter.class);
        return createOrUpdate(BadgeKeyDelimiter.class, badgeKeyDelimiters);
    }

    public Collection<BadgeKeyDelimiter> getBadgeKeyDelimiter() {
        return selectAll(BadgeKeyDelimiter.class);
    }

    private <T> QueryBuilder<T, ?> queryBuilder(Class<T> clazz, String[] columnNames, Object[] values) throws SQLException {
        // A DAO is fetched from the helper on each call.
        QueryBuilder<T, ?> queryBuilder = mHelper.getDao(clazz).queryBuilder();
        where(queryBuilder, columnNames, values);
        return queryBuilder;
    }

    private <T> DeleteBuilder<T, ?> deleteBuilder(Class<T> clazz, String[] columnNames, Object[] values) throws SQLException {
        DeleteBuilder<T, ?> deleteBuilder = mHelper.getDao(clazz).deleteBuilder();
        where(deleteBuilder, columnNames, values);
        return deleteBuilder;
    }

    private <T> UpdateBuilder<T, ?> updateBuilder(Class<T> clazz, String[] columnNames, Object[] values) throws SQLException {
        UpdateBuilder<T, ?> updateBuilder = mHelper.getDao(clazz).updateBuilder();
        where(updateBuilder, columnNames, values);
        return updateBuilder;
    }

    private <T> Where<T, ?> where(StatementBuilder<T, ?> builder, String[] columnNames, Object[] values) throws SQLException {
        // All callers run this inside a try, so a mismatch ends in their default result rather
        // than escaping.
        if (columnNames.length != values.length) {
            throw new IllegalArgumentException("columnNames and values must have the same number of items.");
        }

        Where<T, ?> where = builder.where();
        if (columnNames.length > 0) {
            where.eq(columnNames[0], values[0]);
        }
        for (int i = 1; i < columnNames.length; i++) {
            where.and().eq(columnNames[i], values[i]);
        }

        return where;
    }

    public <T> long countOf(Class<T> clazz, String[] columnNames, Object[] values) {
        try {
            QueryBuilder<T, ?> queryBuilder = queryBuilder(clazz, columnNames, values);
            // On failure 0 is returned, the same as when no row matches.
            return queryBuilder.countOf();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /** Get all items of type in database */
    public <T> List<T> selectAll(Class<T> clazz) {
        try {
            return mHelper.getDao(clazz).queryForAll();
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    /** Return a list of queries with column names and values. */
    public <T> List<T> select(Class<T> clazz, String[] columnNames, Object[] values, String... selectedColumns) {
        try {
            QueryBuilder <T, ?> queryBuilder = queryBuilder(clazz, columnNames, values);
            // An empty selectedColumns loads all columns.
            if (selectedColumns.length > 0)
                queryBuilder.selectColumns(selectedColumns);

            return queryBuilder.query();
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    /** Return the first object in the query list. */
    public <T> T selectFirst(Class<T> clazz, String[] columnNames, Object[] values, String... selectedColumns) {
        try {
            QueryBuilder <T, ?> queryBuilder = queryBuilder(clazz, columnNames, values);
            if (selectedColumns.length > 0)
                queryBuilder.selectColumns(selectedColumns);
            // Null means either no matching row or a failed query.
            return queryBuilder.queryForFirst();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public <T> T select(Class<T> clazz, Object id) {
        try {
            // Looks up by primary key; null when the row is missing or the query fails.
            return mHelper.<Dao<T, Object>, T>getDao(clazz).queryForId(id);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Update the entity object if it already exists in database. Create a new one if none existed. */
    public <T> boolean createOrUpdate(Class<T> clazz, T entity) {
        try {
            Dao.CreateOrUpdateStatus status = mHelper.getDao(clazz).createOrUpdate(entity);
            // True only when a row was inserted or updated; false on an exception.
            return status.isCreated() || status.isUpdated();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /** Use batchTask to do Create or Insert multiple objects at a time using collection. */
    public <T> boolean createOrUpdate(Class<T> clazz, Collection<T> collection) {
        try {
            Dao dao = mHelper.getDao(clazz);
            // The loop runs inside callBatchTasks as one batch; the raw Dao type lets each element
            // be passed as Object.
            Callable<Void> callableTask = () -> {
                for (Object object : collection) {
                    dao.createOrUpdate(object);
                }
                return null;
            };
            dao.callBatchTasks(callableTask);
            // True even for an empty collection, since any failure surfaces only as an exception.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Delete an entity object from database */
    public <T> void delete(Class<T> clazz, T entity) {
        try {
            // Failures are printed and swallowed, so callers cannot tell whether the row was
            // deleted.
            mHelper.getDao(clazz).delete(entity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Delete all rows whose columns match the values given.*/
    public <T> void delete(Class<T> clazz, String[] columnNames, Object[] values) {
        try {
            // Every row matching all column values is removed; errors are swallowed as above.
            deleteBuilder(clazz, columnNames, values).delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Update one or more values of an item in database using its matching columnNames and values. */
    public <T> boolean update(Class<T> clazz, String[] columnNames, Object[] values, String[] upColumnNames, Object[] upValues) {
        try {
            UpdateBuilder<T, ?> updateBuilder = updateBuilder(clazz, columnNames, values);
            // This check runs after the where clause is built, and its exception is caught below,
            // giving false.
            if (upColumnNames.length != upValues.length) {
                throw new IllegalArgumentException("columnNames and newValues must have the same number of items.");
            }
            for (int i = 0; i < upColumnNames.length; i++) {
                updateBuilder.updateColumnValue(upColumnNames[i], upValues[i]);
            }
            // The number of updated rows is ignored, so true is returned even when no row matched.
            updateBuilder.update();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public void clearAllTables() {
        // Unlike the helpers above, exceptions from the helper are not caught here.
        mHelper.clearAllTables();
    }

    public void clearTable(Class clazz) {
        mHelper.clearTable(clazz);
    }

    /** Get all basic information of current Leads.*/
    public List<String[]> getCurrentLeads(int acctShowId, String scanDeviceId) {
        // Matched against the Deleted column so only non-deleted leads are returned.
        Boolean deleted = false;
        String[] columns;
        Object[] selectArgs;

        // A null device ID drops the device filter, returning the account's leads from every
        // device for the show.
        if (scanDeviceId != null) {
            columns = new String[]{"AcctID", "AcctShowID", "Deleted", "ScanDeviceID"};
            selectArgs = new Object[]{User.getInstance().getAccountID(), acctShowId, deleted, scanDeviceId};
        } else {
            columns = new String[]{"AcctID", "AcctShowID", "Deleted"};
            selectArgs = new Object[]{User.getInstance().getAccountID(), acctShowId, deleted};
        }

        try {
            // Restricting to Lead.STRING_INFO_COLUMNS and running the prepared SQL as a raw query
            // returns each row as a String array in that column order.
            QueryBuilder<Lead, ?> queryBuilder = queryBuilder(Lead.class, columns, selectArgs)
                    .selectColumns(Lead.STRING_INFO_COLUMNS);
            GenericRawResults<String[]> rawResults = mHelper.getDao(Lead.class)
                    .queryRaw(queryBuilder.prepareStatementString());
            return rawResults.getResults();
        } catch (Exception ignored) {
            return new ArrayList<>();
        }
    }


    /** Number of stored leads per show, as text */
    public String getDatabaseStats() {
        // Counts all stored leads, deleted ones and those of every account included.
        List<Lead> leads = getAllLeads();
        HashMap<Integer, Integer> leadsCount = new HashMap<>();
        for (Lead lead : leads) {
            int showId = lead.getAcctShowID();
            // For leads in shows 7, 7 and 9 this builds {7: 2, 9: 1}.
            int currentCount = 1;
            if (leadsCount.containsKey(showId))
                currentCount += leadsCount.get(showId);
            leadsCount.put(showId, currentCount);
        }

        StringBuilder builder = new StringBuilder();
        Set<Integer> showIds = leadsCount.keySet();
        // HashMap key order is not defined, so shows may appear in any order.
        for (int id : showIds) {
            // Each show adds two lines, such as "ShowID = 7" and "Number of Leads = 2".
            builder.append(String.format("ShowID = %d\nNumber of Leads = %d\n", id, leadsCount.get(id)));
        }

        return builder.toString();
    }
}
