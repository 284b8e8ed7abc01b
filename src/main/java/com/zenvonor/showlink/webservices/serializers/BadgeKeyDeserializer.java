/*
 * Turns a JSON object with "Code" and "Delimiter" fields into a BadgeKeyDelimiter whose delimiter
 * string is a run of backslash-escaped characters. The "Delimiter" value is a comma-separated list
 * of numeric character codes, and each code becomes one escaped character. Input that is not a
 * JSON object yields an empty BadgeKeyDelimiter.
 */
package com.zenvonor.showlink.webservices.serializers;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.zenvonor.showlink.entities.BadgeKeyDelimiter;

import java.lang.reflect.Type;

public class BadgeKeyDeserializer implements JsonDeserializer<BadgeKeyDelimiter> {

    @Override
    public BadgeKeyDelimiter deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

        if (json.isJsonObject()) {

            JsonObject jsonObject = (JsonObject) json;

            // Both keys must be present: get returns null for a missing key, and calling
            // getAsString on that null throws.
            String code = jsonObject.get("Code").getAsString();
            String delimChars = jsonObject.get("Delimiter").getAsString();
            String[] delimiters = delimChars.split(",");
            StringBuilder sb = new StringBuilder();

            // Each delimiter is a comma-separated character code, escaped for use in a pattern
            for (String delim : delimiters) {
                try {
                    // For "44,59" the loop appends a backslash and a comma, then a backslash and a
                    // semicolon. Only the first char from toChars is kept.
                    char delimChar = Character.toChars(Integer.parseInt(delim))[0];
                    sb.append("\\").append(delimChar);
                } catch (Exception e) {
                    // A code that is not an integer or not a valid code point, such as "x" or
                    // "-1", becomes an escaped space instead.
                    sb.append("\\ ");
                }
            }

            return new BadgeKeyDelimiter(code, sb.toString());
        }

        return new BadgeKeyDelimiter();
    }
}
