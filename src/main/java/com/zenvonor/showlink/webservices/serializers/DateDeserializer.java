package com.zenvonor.showlink.webservices.serializers;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateDeserializer implements JsonDeserializer<Date>, JsonSerializer<Date> {

    /**
     * The full format must come first. "MM/dd/yy" is lenient and would accept the date part of a
     * timestamp and drop the time.
     */
    private final String DATE_FORMATS[] = {"MM/dd/yyyy HH:mm:ss","MM/dd/yy"}; // Date formats that will be tried
    // in order of mention for deserialization.

    @Override
    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

        String dateString = json.getAsString();

        for (String df : DATE_FORMATS) {

            Date date = null;

            try {
                // A new SimpleDateFormat is made per call because the class is not thread-safe. It
                // uses the default locale and time zone.
                date = new SimpleDateFormat(df).parse(dateString);
            } catch (ParseException parseException) {
                // Try the next format
            }

            // Finally, did we manage to get it?
            if (date != null) {
                return date;
            }
        }

        // An unparseable string gives a null Date, not an exception.
        return null;
    }

    @Override
    public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
        // The format will always be the first entry
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMATS[0]);
        // Always writes the first format, so milliseconds are dropped. For example, 10:15:30.250
        // is sent as "10:15:30".
        return new JsonPrimitive(sdf.format(src));
    }
}
