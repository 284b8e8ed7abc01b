package com.zenvonor.showlink.webservices.serializers;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.zenvonor.showlink.entities.Item;

import java.lang.reflect.Type;

public class ItemDeserializer implements JsonDeserializer<Item> {

    /**
     * An empty subclass, so context.deserialize uses Gson's reflective handling rather than
     * calling back into this adapter for Item.
     */
    public class JsonItem extends Item {

    }

    @Override
    public Item deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

        // An item can come in as either a primitive or an object in the payload.
        if (json.isJsonPrimitive()) {
            JsonPrimitive primitive = json.getAsJsonPrimitive();

            // A bare number such as 42 goes to Item's int constructor, and the other fields keep
            // their defaults.
            return new Item(primitive.getAsInt());

        } else {
            // Item id is json object. Leverage default deserializer to pull out other values.
            return context.deserialize(json, JsonItem.class);
        }
    }
}
