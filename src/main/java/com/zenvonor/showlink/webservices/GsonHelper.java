/*
 * Builds one shared Gson lazily and copies state between objects reflectively. getGson sets up
 * gson-fire hooks for BasicShow and Lead, exposure of method results and a Lead post-processor,
 * then turns them into a plain GsonBuilder that takes custom adapters for dates, booleans, items,
 * badge key delimiters and login responses. The method is synchronized, so callers racing on the
 * first call get the same instance. populate copies every non-static field, null or not, from one
 * object to another, walking up the class chain.
 */
package com.zenvonor.showlink.webservices;

import com.google.gson.Gson;
import com.zenvonor.showlink.entities.BadgeKeyDelimiter;
import com.zenvonor.showlink.entities.BasicShow;
import com.zenvonor.showlink.entities.Item;
import com.zenvonor.showlink.entities.Lead;
import com.zenvonor.showlink.webservices.responses.LoginResponse;
import com.zenvonor.showlink.webservices.serializers.BadgeKeyDeserializer;
import com.zenvonor.showlink.webservices.serializers.BooleanSerializer;
import com.zenvonor.showlink.webservices.serializers.DateDeserializer;
import com.zenvonor.showlink.webservices.serializers.ItemDeserializer;
import com.zenvonor.showlink.webservices.serializers.LeadPostProcessor;
import com.zenvonor.showlink.webservices.serializers.LoginResponseDeserializer;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Date;

import io.gsonfire.GsonFireBuilder;

public class GsonHelper {

    /**
     * Written only inside the synchronized getGson; once set, it is returned unchanged on every
     * later call.
     */
    private static Gson sGson;

    /**
     * Fields need no Expose annotation: only Java transient fields are left out.
     */
    public static synchronized Gson getGson() {
        // The check sits inside the synchronized method, so only the first caller builds the
        // instance.
        if (sGson == null) {
            // One serializer instance serves both the boxed and the primitive boolean type, so
            // both map the same way.
            BooleanSerializer booleanSerializer = new BooleanSerializer();
            // The gson-fire options must all come before createGsonBuilder, because only the
            // GsonBuilder it returns takes the type adapters that follow.
            sGson = new GsonFireBuilder()
                    .enableHooks(BasicShow.class)
                    .enableHooks(Lead.class)
                    .enableExposeMethodResult()
                    .registerPostProcessor(Lead.class, new LeadPostProcessor())
                    .createGsonBuilder()
                    .registerTypeAdapter(Date.class, new DateDeserializer())
                    .registerTypeAdapter(Boolean.class, booleanSerializer)
                    .registerTypeAdapter(boolean.class, booleanSerializer)
                    .registerTypeAdapter(Item.class, new ItemDeserializer())
                    .registerTypeAdapter(BadgeKeyDelimiter.class, new BadgeKeyDeserializer())
                    .registerTypeAdapter(LoginResponse.class, new LoginResponseDeserializer())
                    .create();
        }
        return sGson;
    }

    /**
     * Copies every instance field of clazz and its superclasses, nulls included, from one object
     * onto the other.
     */
    public static <T> void populate(Class<T> clazz, T from, T to) {
        // Subclass fields are copied first, then each superclass's in turn; the walk stops at
        // Object, whose state is not copied, or at null. For B extends A, B's declared fields are
        // copied, then A's.
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                // Static fields belong to the class rather than to either object, so they are left
                // alone.
                if (Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                try {
                    // Needed so that private fields can be read and written.
                    field.setAccessible(true);
                    field.set(to, field.get(from));
                } catch (IllegalAccessException e) {
                    // Rethrown unchecked, so callers need no throws clause.
                    throw new IllegalStateException(e);
                }
            }
        }
    }
}
