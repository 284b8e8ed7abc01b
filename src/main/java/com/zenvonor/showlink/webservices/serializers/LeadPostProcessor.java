/*
 * After Gson builds a Lead, fills in its raw scan data from the source JSON when the lead has id 0
 * and no scan data yet.
 */
package com.zenvonor.showlink.webservices.serializers;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.zenvonor.showlink.entities.Lead;
import com.zenvonor.showlink.utils.Util;

import io.gsonfire.PostProcessor;

public class LeadPostProcessor implements PostProcessor<Lead> {
    @Override
    public void postDeserialize(Lead lead, JsonElement element, Gson gsonInstance) {

        // Only a lead with id 0 and null or empty raw data is touched. It gets the whole element's
        // JSON text plus that text's Util.md5 hash, so leads that already carry scan data keep
        // theirs.
        if(lead.getLeadId() == 0 && (lead.getRawScanData() == null || lead.getRawScanData().isEmpty())) {
            String rawScanData = element.toString();
            lead.setRawScanData(rawScanData);
            lead.setRawScanDataHash(Util.md5(rawScanData));
        }
    }

    @Override
    public void postSerialize(JsonElement jsonElement, Lead lead, Gson gsonInstance) {

    }
}
