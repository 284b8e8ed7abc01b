/*
 * Offers contact e-mail addresses as suggestions while the user types. The view installs an
 * adapter whose own Filter replaces ArrayAdapter's default one. performFiltering queries the
 * contacts provider for addresses beginning with the typed text, and publishResults swaps the
 * adapter's contents for the new list.
 */
package com.zenvonor.showlink.widget;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Suggests the e-mail addresses in the device's contacts that start with the typed text. Without
 * the contacts permission it suggests nothing.
 */
public class ContactsAutoComplete extends AppCompatAutoCompleteTextView {

    public ContactsAutoComplete(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Suggestions start after the first typed character rather than the default two.
        setThreshold(1);
        setAdapter(new EmailAdapter(context));
    }

    /**
     * Holds only the latest query's results; each filter pass replaces them completely.
     */
    private static class EmailAdapter extends ArrayAdapter<String> {

        EmailAdapter(Context context) {
            super(context, android.R.layout.simple_dropdown_item_1line);
        }

        /**
         * Replaces ArrayAdapter's filter, which would narrow the adapter's existing contents
         * rather than run a fresh contacts query.
         */
        @Override
        public Filter getFilter() {
            return new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    // Android's Filter runs performFiltering on a worker thread, so the contacts
                    // query stays off the UI thread.
                    List<String> emails = findEmails(constraint);
                    FilterResults results = new FilterResults();
                    results.values = emails;
                    results.count = emails.size();
                    return results;
                }

                @Override
                @SuppressWarnings("unchecked")
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // Cleared first so that suggestions for an earlier prefix do not linger among
                    // the new ones.
                    clear();
                    if (results.values != null) {
                        addAll((List<String>) results.values);
                    }
                }
            };
        }

        private List<String> findEmails(CharSequence constraint) {
            List<String> emails = new ArrayList<>();
            // A null constraint or a missing READ_CONTACTS grant yields an empty list, so the
            // drop-down empties instead of the query throwing a SecurityException.
            if (constraint == null || ContextCompat.checkSelfPermission(getContext(),
                    Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                return emails;
            }
            // The bound argument turns typed text "an" into the pattern "an%", which matches
            // addresses starting with it. Results are sorted by address, and try-with-resources
            // closes the cursor.
            try (Cursor cursor = getContext().getContentResolver().query(Email.CONTENT_URI,
                    new String[]{Email.ADDRESS}, Email.ADDRESS + " LIKE ?",
                    new String[]{constraint + "%"}, Email.ADDRESS)) {
                // The provider may return a null cursor. Column 0 is ADDRESS, the only column in
                // the projection.
                while (cursor != null && cursor.moveToNext()) {
                    emails.add(cursor.getString(0));
                }
            }
            return emails;
        }
    }
}
