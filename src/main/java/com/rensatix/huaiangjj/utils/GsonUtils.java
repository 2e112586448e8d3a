/*
 * Converts between JSON text and Java objects, lists and string maps with Gson. Every method
 * builds a fresh Gson that writes nulls and leaves HTML characters unescaped, and the methods
 * share no state. objectToString also rewrites null members to empty strings through nullsToEmpty,
 * and jsonToMap flattens each value to a string.
 */
package com.rensatix.huaiangjj.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GsonUtils {

    /**
     * 将json字符串转成对象
     * @param string json字符串
     * @param object 对象类型
     * @param <T> 返回要转成的类型
     * @return 返回转换后的对象
     */
    public static <T> T stringToObject(String string,T object) {
        // The target type comes from object's runtime class, so object must be a non-null
        // instance; its field values are not used.
        Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
        T t = gson.fromJson(string, (Type) object.getClass());
        return t;
    }

    /**
     * 将json字符串转成对象
     * @param string json字符串
     * @param clazz 要转成的类型clazz
     * @param <T>
     * @return 返回转换后的对象
     */
    public static <T> T stringToObject(String string,Class clazz) {
        Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
        T t= (T) gson.fromJson(string, clazz);
        return t;
    }

    /**
     * 将对象转成string
     * @param object
     * @param <T>
     * @return
     */
    public static <T> String objectToString(T object) {
        // serializeNulls keeps null members in the tree so nullsToEmpty can find and replace them.
        Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
        JsonElement tree = gson.toJsonTree(object);
        // Every null member value becomes an empty string, so {"a":null} is returned as
        // {"a":""}.
        nullsToEmpty(tree);
        String str = gson.toJson(tree);// json模式的数据
        if (TextUtils.isEmpty(str)){
            str = "";
        }
        return str;
    }

    /**
     * Walks the tree depth first and replaces null member values in place; null elements directly
     * inside arrays are kept, so [null] stays [null], while objects inside arrays are still
     * rewritten.
     */
    private static void nullsToEmpty(JsonElement e) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
                if (en.getValue().isJsonNull()) {
                    en.setValue(new JsonPrimitive(""));
                } else {
                    nullsToEmpty(en.getValue());
                }
            }
        } else if (e.isJsonArray()) {
            for (JsonElement c : e.getAsJsonArray()) {
                nullsToEmpty(c);
            }
        }
    }

    /**
     * json转为map
     * @param jsonStr
     * @return
     */
    public static Map<String,String> jsonToMap(String jsonStr) {
        Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
        Type type = new TypeToken<HashMap<String,JsonElement>>(){}.getType();
        // Values are read as JsonElement so nested objects and arrays survive parsing intact.
        Map<String,JsonElement> raw = gson.fromJson(jsonStr , type);
        if (raw == null) {
            return null;
        }
        Map<String,String> list = new HashMap<String,String>();
        for (Map.Entry<String,JsonElement> e : raw.entrySet()) {
            JsonElement v = e.getValue();
            // Nulls stay null, primitives become their text, and objects or arrays become compact
            // JSON: {"a":1,"b":{"c":2},"d":null} gives a="1", b={"c":2} as text, d=null.
            list.put(e.getKey(), v.isJsonNull() ? null : v.isJsonPrimitive() ? v.getAsString() : v.toString());
        }
        return list;
    }

    /**
     * json字符串转为list
     * @param jsonList json字符串
     * @param <T> 可返回单个泛型的list
     * @return 返回list集合
     */
    public static <T> List<T> jsonToList(String jsonList){
        Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
        List<T> list=null;
        // Empty or null input yields a new empty list rather than null.
        if (TextUtils.isEmpty(jsonList)) {
            list = new ArrayList<>();
        }else{
            Type type = new TypeToken<List<T>>(){}.getType();
            list= gson.fromJson(jsonList , type);
        }
        return list;
    }

    /**
     * List转为json字符串
     * @param list 集合
     * @return
     */
    public static String listToJson(List list){
        Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
        String s = gson.toJson(list);
        return  s;
    }

    /**
     * 将map转为json字符串
     * @param map
     * @return  返回String json字符串
     */
    public static String mapToJson(Map<String,String> map) {
        Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
        String s = gson.toJson(map);
        return s;
    }
}
