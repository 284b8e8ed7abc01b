/*
 * Writes Booleans as 1 or 0 and reads them back from either numeric or true/false JSON values.
 */
package com.zenvonor.showlink.webservices.serializers;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class BooleanSerializer implements JsonSerializer<Boolean>, JsonDeserializer<Boolean> {

    @Override
    public JsonElement serialize(Boolean src, Type typeOfSrc, JsonSerializationContext context) {
        return new JsonPrimitive(src ? 1 : 0);
    }

    @Override
    public Boolean deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

        try {
            // Numbers are tried first: 1 gives true, and any other integer such as 0 or 2 gives
            // false. A value like true or "true" makes getAsInt throw and falls through to
            // getAsBoolean.
            return json.getAsInt() == 1;
        } catch (Exception e) {
            // A non-numeric string other than "true" in any letter case reads as false.
            return json.getAsBoolean();
        }
    }
}
