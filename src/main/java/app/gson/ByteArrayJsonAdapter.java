/*
 * Gson adapter that writes byte arrays as one Base64 string and decodes such strings back into
 * bytes.
 */
package app.gson;

import android.util.Base64;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class ByteArrayJsonAdapter implements JsonSerializer<byte[]>, JsonDeserializer<byte[]> {
	@Override
	public byte[] deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		// A string that is not valid Base64 makes Base64.decode throw IllegalArgumentException.
		return Base64.decode(json.getAsString(), Base64.NO_WRAP);
	}

	@Override
	public JsonElement serialize(byte[] src, Type typeOfSrc, JsonSerializationContext context) {
		// NO_WRAP keeps the text on one line: 3 bytes become 4 characters with no trailing
		// newline.
		return new JsonPrimitive(Base64.encodeToString(src, Base64.NO_WRAP));
	}
}
