package net.cynefen.ares.framework.util;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Flat views of JSON objects: each value becomes its text, so a nested object comes back as its
 * JSON and can be parsed again with parseKeyAndValueToMap. A null value stays null.
 */
public class JSONUtils {

    public static Map<String, String> parseKeyAndValueToMap(String json) {
        return toMap(JSONObject.parseObject(json));
    }

    public static List<Map<String, String>> parseKeyAndValueToMapList(String json) {
        JSONArray array = JSONArray.parseArray(json);
        List<Map<String, String>> list = new ArrayList<>();
        for (int i = 0; i < array.size(); i++) {
            list.add(toMap(array.getJSONObject(i)));
        }
        return list;
    }

    private static Map<String, String> toMap(JSONObject object) {
        Map<String, String> map = new HashMap<>();
        for (Map.Entry<String, Object> entry : object.entrySet()) {
            Object value = entry.getValue();
            map.put(entry.getKey(), value == null ? null : value.toString());
        }
        return map;
    }
}
