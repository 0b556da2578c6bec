/*
 * A Gson deserializer that turns a JSON object of arrays into an insertion-ordered map from each
 * key to a list of parsed cursor objects. Each array element is parsed by a fresh Gson reading the
 * element tree, and the result is null-checked before it is added. The returned map's form depends
 * on the key count.
 */
package cursor.map;

import com.renvivik.screachtv.injectables.messaging.payloads.RenvivikCursor;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import com.google.gson.internal.Primitives;

import com.google.gson.internal.bind.JsonTreeReader;

import kotlin.collections.MapsKt;

import kotlin.jvm.internal.Intrinsics;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Converts a JSON object of cursor arrays into a map from each key to its list of {@link RenvivikCursor}. */
public final class CursorMapDeserializer implements JsonDeserializer {

  @Override
  public Object deserialize(
    JsonElement json,
    Type typeOfT,
    JsonDeserializationContext context) {
    Intrinsics.checkNotNullParameter(json, "json");
    Map< String, Object > cursorsByKey = new LinkedHashMap<>();
    JsonObject jsonObject = json.getAsJsonObject();
    for (String key : jsonObject.keySet()) {
      // A value that is not a JSON array, including JSON null, makes this cast throw
      // ClassCastException and aborts the whole call.
      JsonArray array = (JsonArray) jsonObject.get(key);
      List< Object > list = new ArrayList<>();
      for (JsonElement element : array) {
        Gson mapper = new Gson();
        Object parsed = element == null ? null : mapper.fromJson(new JsonTreeReader(element), RenvivikCursor.class);
        RenvivikCursor cursor = Primitives.wrap(RenvivikCursor.class).cast(parsed);
        // A JSON null element parses to null, so this check throws and no partial map is returned.
        Intrinsics.checkNotNullExpressionValue(cursor, "channel");
        list.add(cursor);
      }
      Intrinsics.checkNotNullExpressionValue(key, "key");
      cursorsByKey.put(key, list);
    }
    int size = cursorsByKey.size();
    // For example, {} gives the empty map, {"a":[...]} a singleton map, and {"a":[...],"b":[...]}
    // a mutable copy of the two entries.
    return size != 0 ? size != 1 ? MapsKt.toMutableMap(cursorsByKey) : MapsKt.toSingletonMap(cursorsByKey) : MapsKt.emptyMap();
  }
}
