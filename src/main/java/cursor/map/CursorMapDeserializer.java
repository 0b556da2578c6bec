package cursor.map;

import com.renvivik.screachtv.injectables.messaging.payloads.RenvivikCursor;

import json.JsonArray;
import json.JsonDeserializationContext;
import json.JsonDeserializer;
import json.JsonElement;
import json.JsonMapper;
import json.JsonObject;

import jsonutil.LinkedTreeMap;

import jsontree.JsonTreeReader;

import collections.EmptyMap;
import collections.MapUtil;

import common.CoroutineBuilders;

import runtime.CalendarConverter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Converts a JSON object of cursor arrays into a map from each key to its list of {@link RenvivikCursor}. */
public final class CursorMapDeserializer implements JsonDeserializer {

  /**
   * Every member of the object must hold an array of cursors, and each key maps to the cursors
   * from its array.
   */
  @Override
  public Object deserialize(
    JsonElement json,
    Type typeOfT,
    JsonDeserializationContext context) {
    CalendarConverter.checkNotNullParameter(json, "json");
    // A LinkedHashMap keeps the keys in the order the JSON object lists them.
    Map< String, Object > temp = new LinkedHashMap<>();
    JsonObject jsonObject = json.getAsJsonObject();
    for (String key : jsonObject.members.keySet()) {
      LinkedTreeMap.Node< String, JsonElement > node = jsonObject.members.findByObject(key);
      JsonArray value = ((JsonArray) (node != null ? node.value : null)).getAsJsonArray();
      List< Object > list = new ArrayList<>();
      for (JsonElement element : value) {
        // A new mapper is built for each element.
        JsonMapper mapper = new JsonMapper();
        Object parsed = element == null ? null : mapper.fromJson(new JsonTreeReader(element), RenvivikCursor.class);
        RenvivikCursor cursor = (RenvivikCursor) CoroutineBuilders.wrap(RenvivikCursor.class).cast(parsed);
        CalendarConverter.checkNotNullExpressionValue(cursor, "channel");
        list.add(cursor);
      }
      CalendarConverter.checkNotNullExpressionValue(key, "key");
      temp.put(key, list);
    }
    int size = temp.size();
    // No keys gives the shared empty map, one key gives a singleton map, and more keys give a
    // mutable copy. For example, {"a":[..],"b":[..]} gives a two-entry mutable map.
    return size != 0 ? size != 1 ? MapUtil.toMutableMap(temp) : CoroutineBuilders.toSingletonMap(temp) : EmptyMap.INSTANCE;
  }
}
