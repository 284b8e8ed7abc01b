/*
 * Reads a login reply that may or may not be wrapped in an outer "LoginResponse" object, handing
 * either the inner object or the whole one to Gson's normal field mapping.
 */
package com.zenvonor.showlink.webservices.serializers;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.zenvonor.showlink.webservices.responses.LoginResponse;

import java.lang.reflect.Type;

public class LoginResponseDeserializer implements JsonDeserializer<LoginResponse> {

    /**
     * Targeting this subclass instead of LoginResponse means a deserializer registered for
     * LoginResponse is not re-entered, while the inherited fields are still mapped.
     */
    public class JsonLoginResponse extends LoginResponse {

    }

    @Override
    public LoginResponse deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

        // Verify that the incoming data is indeed a JSON object.
        if (json.isJsonObject()) {

            JsonObject jsonObject = (JsonObject) json;

            // The payload may be wrapped in a LoginResponse object.
            return context.deserialize(jsonObject.has(LoginResponse.LOGIN_RESPONSE) ? jsonObject.get(LoginResponse.LOGIN_RESPONSE) : json, JsonLoginResponse.class);
        }

        // Input that is not an object, such as an array or a primitive, yields null rather than an
        // exception.
        return null;
    }
}
