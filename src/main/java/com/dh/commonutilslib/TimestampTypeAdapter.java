/*
 * Gson serializer that writes a Date as its epoch-millisecond number, for example 1000 for one
 * second after the epoch, logging it first.
 */
package com.dh.commonutilslib;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Date;

public class TimestampTypeAdapter
        implements JsonSerializer<Date> {

    @Override
    public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
        ELog.d("dh1","time:"+src.getTime());
        return new JsonPrimitive(src.getTime());
    }

}
