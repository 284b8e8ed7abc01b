package com.zenvonor.showlink.entities;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.zenvonor.showlink.R;
import com.zenvonor.showlink.scannerUtils.ScannerSettingsApplication;

import java.io.Serializable;
import java.util.Collection;

/**
 * A salesperson of a show, tied to it through the AcctShowID foreign column.
 */
@DatabaseTable(tableName = Salesperson.TABLE_NAME)
public class Salesperson implements Serializable {
    public final static transient String TABLE_NAME = "SALESPERSON";
    public final static transient String ID = "ID";
    public final static transient String NAME = "Name";

    /**
     * Required for ormlite
     */
    public Salesperson() {
    }

    /**
     * A local row id: DataAccess rewrites a show's salespeople on every save.
     */
    @DatabaseField(columnName = ID, generatedId = true)
    private transient int mId;

    @SerializedName(NAME)
    @DatabaseField(columnName = NAME)
    private String mName;

    @DatabaseField(columnName = BasicShow.ACCT_SHOW_ID, foreign = true)
    private BasicShow mShow;

    public void setShow(BasicShow show) {
        mShow = show;
    }

    public static String[] toArray(Collection<Salesperson> salespeople) {
        String[] names = new String[salespeople.size()];
        int i = 0;
        for (Salesperson salesperson : salespeople) {
            names[i++] = salesperson.mName;
        }
        return names;
    }

    /**
     * The "none" entry of a show's list, named by R.string.none_salesperson.
     */
    public static Salesperson getNone(BasicShow show) {
        Salesperson none = new Salesperson();
        none.mName = ScannerSettingsApplication.getAppContext().getString(R.string.none_salesperson);
        none.mShow = show;
        return none;
    }
}
