/*
 * Serializes an object to UTF-8 JSON with Gson, describing it by either a Class or a generic Type.
 * A Gson set on the public field is reused; otherwise a new one is built for each write.
 */
package com.renratro.android.lib.common.http.rest;

import app.gson.GsonFactory;
import com.renratro.android.lib.common.util.IoUtils;
import com.google.gson.Gson;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.Type;

public class JsonRequestBody<T> implements RequestBodyWriter<T>
{
	public Gson gson;
	public Class<T> clazz;
	public Type type;
	
	public JsonRequestBody()
	{
	}
	
	public JsonRequestBody(Class<T> clazz)
	{
		this.clazz = clazz;
	}
	
	public JsonRequestBody(Type type)
	{
		this.type = type;
	}
	
	@Override
	public String getContentType()
	{
		return "application/json";
	}

	@Override
	public void write(T body, OutputStream os) throws IOException
	{
		JsonWriter jsonWriter = new JsonWriter(new OutputStreamWriter(os, "UTF-8"));
		Gson gson = this.gson;
		if(gson == null)
		{
			gson = GsonFactory.createGsonBuilder().create();
		}
		
		// A non-null clazz wins over type, whichever constructor was used.
		if(clazz != null)
		{
			gson.toJson(body, clazz, jsonWriter);
		}
		else
		{
			gson.toJson(body, type, jsonWriter);
		}
		
		// The writer is flushed but not closed: OutputStreamWriter may still hold encoded bytes,
		// and the stream stays open for the caller.
		IoUtils.flush(jsonWriter);
	}
}
