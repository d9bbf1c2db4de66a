package ar.gob.telvizo.mobile.android.contribuyentes.monotributo.helpers;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * Helper class for converting to/from Map<String, String> using GSON
 */

public class StringMapConverter {

    /**
     * Converts Json String to Map<String, String>
     * @param mapString source Json String
     * @return Map<String, String> represented
     */
    public static Map<String, String>  fromString(String mapString) {
        // The anonymous TypeToken subclass keeps the generic type, which Gson needs to build a
        // Map<String, String> instead of a raw map.
        Type stringMapType = new TypeToken<Map<String, String>>() {}.getType();
        return new Gson()
                .fromJson(mapString, stringMapType);
    }

    /**
     * Converts Map<String, String> to Json String
     * @param stringMap source Map
     * @return String with Json representation
     */
    public static String fromStringMap(Map<String, String> stringMap) {
        // Written as JSON that fromString can read back into the same map.
        return new Gson().toJson(stringMap);
    }
}
