/*
 * Gson adapter that turns Date values into text and back, using one UtcDateFormat for both
 * directions so that written dates parse back in the same format.
 */
package app.gson;

import com.renratro.android.lib.common.util.UtcDateFormat;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Date;

public class DateJsonAdapter implements JsonSerializer<Date>, JsonDeserializer<Date> {
    /**
     * Each adapter holds its own formatter. GsonFactory creates a new adapter per builder, and
     * every Gson built from that builder shares this one instance.
     */
    private final UtcDateFormat formatter = new UtcDateFormat();

    @Override
    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        String dateText = json.getAsString();
        return formatter.parse(dateText);
    }

    @Override
    public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
        String dateText = formatter.format(src);
        return new JsonPrimitive(dateText);
    }
}
