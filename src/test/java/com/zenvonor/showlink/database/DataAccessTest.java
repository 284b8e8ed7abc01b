/*
 * Stores a new lead with one item through DataAccess, reads it back by GUID and checks that its
 * first name and its item's number and quantity survive the round trip.
 */
package com.zenvonor.showlink.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zenvonor.showlink.AppTest;
import com.zenvonor.showlink.entities.Lead;
import com.zenvonor.showlink.entities.LeadItem;

import org.junit.Test;

public class DataAccessTest extends AppTest {
    @Test
    public void aLeadIsStoredWithItsItems() {
        Lead lead = new Lead();
        lead.setFirstName("Jane");
        LeadItem item = new LeadItem(null, "TYPED-1", "Catalog", 3);
        // The link is set both ways, the lead on the item and the item in the lead's list, before
        // anything is stored.
        item.setLead(lead);
        lead.getItemList().add(item);

        // The second argument is passed as true; the assertion expects the call to report success.
        assertTrue(DataAccess.getInstance().createOrUpdateLead(lead, true));

        // The lead is read back by the GUID of the object that was stored, so the test checks what
        // the database holds, not the object in memory.
        Lead stored = DataAccess.getInstance().getLead(lead.getGuid());
        assertEquals("Jane", stored.getFirstName());
        assertEquals(1, stored.getItemList().size());
        assertEquals("TYPED-1", stored.getItemList().get(0).getItemNumber());
        assertEquals(3, stored.getItemList().get(0).getQuantity());
    }
}
