/*
 * Reads values and typed objects out of org.json objects, and copies public fields between plain
 * objects and JSON. The parse and list methods look up a key, create the target class through its
 * no-argument constructor and let its initWithJSONObj fill it. The scalar and primitive-list
 * readers run preCheck first and then read with the lenient opt getters. lazyFill and lazyPack use
 * reflection over public fields that are neither static nor final, matched to JSON keys by field
 * name, and lazyPack recurses into nested objects and list elements. A missing required key raises
 * NotExistException, and a failed initWithJSONObj raises ParseErrException.
 */
package com.lormetec.common.handwrite;

import android.text.TextUtils;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class STParser {

    /**
     * Thrown when a required key is absent from the JSON object.
     */
    public static class NotExistException extends Exception{

        public NotExistException(String info) {
            super(info);
        }
    }

    /**
     * Thrown when initWithJSONObj on a newly created instance returns false.
     */
    public static class ParseErrException extends Exception{

        public ParseErrException(String info) {
            super(info);
        }
    }

    /**
     * Both two-argument forms pass isMust as true, so a missing key throws NotExistException.
     */
    public static <T extends ParsableFromJSON> T parse(JSONObject jObj, String tag, Class<T> tClass) throws Exception{
        return parse(jObj,tag,tClass, true);
    }
    public static <T extends ParsableFromJSON> List<T> list(JSONObject jObj, String tag, Class<T> tClass) throws Exception{
        return list(jObj,tag,tClass, true);
    }
    /**
     * Returns null without throwing when the key is optional and missing. It also returns null
     * when the key exists but holds something other than an object, such as a string or JSON null,
     * because has() is true for those. The class needs an accessible no-argument constructor,
     * since newInstance is used and its exceptions pass out through throws Exception.
     */
    public static <T extends ParsableFromJSON> T parse(JSONObject jObj,String tag, Class<T> tClass, boolean isMust) throws Exception{
        T t = null;
        JSONObject jSub = jObj.optJSONObject(tag);
        if(jSub == null) {
            if (isMust && !jObj.has(tag)) {            //不存在(必须)
                throw new NotExistException(tag + " not exists.");
            }
        }else {
            t = tClass.newInstance();
            if(t.initWithJSONObj(jSub) == false) {
                throw new ParseErrException(tag + "parse error.");
            }
        }
        return t;
    }

    /**
     * An empty array gives an empty list, not null. Null comes back only for an optional missing
     * key or a key whose value is not an array. Array elements that are not objects reach
     * initWithJSONObj as null, because optJSONObject returns null for them.
     */
    public static <T extends ParsableFromJSON> List<T> list(JSONObject jObj, String tag, Class<T> tClass, boolean isMust) throws Exception{
        List<T> t = null;
        JSONArray jArray = jObj.optJSONArray(tag);

        if(jArray == null) {
            if(isMust && !jObj.has(tag)) {            //不存在(必须)
                throw new NotExistException(tag + " not exists.");
            }
        }else {
            t = new ArrayList<T>();
            for(int i = 0; i < jArray.length(); i++) {
                JSONObject jsonObject = jArray.optJSONObject(i);
                T tt = tClass.newInstance();
                // A single failing element throws, so the caller never receives a partly filled
                // list.
                if(tt.initWithJSONObj(jsonObject)) {
                    t.add(tt);
                } else {
                    throw new ParseErrException(tag + "parse error.");
                }
            }
        }

        return t;
    }

    /**
     * Guards the scalar and primitive-list readers. A null object or an empty or null tag always
     * throws NullPointerException, even when isMust is false. Only a required key that is absent
     * throws NotExistException, so a present key holding JSON null passes.
     */
    private static void preCheck(JSONObject jObj,String tag, boolean isMust) throws Exception{
        if (jObj == null || TextUtils.isEmpty(tag)){
            throw new NullPointerException();
        }else {
            if (isMust) {
                if (!jObj.has(tag)) {
                    throw new NotExistException("field " + tag + "is null");
                }
            }
        }
    }

    /**
     * Elements that are not numeric become 0 through optInt, so [1, "x", 3] yields [1, 0, 3]. A
     * present key whose value is not an array returns null.
     */
    public static List<Integer> listInteger(JSONObject jObj, String tag, boolean isMust) throws Exception{
        List<Integer> list = null;
        preCheck(jObj,tag,isMust);
        JSONArray jsonArray = jObj.optJSONArray(tag);
        if(jsonArray == null){
            return null;
        }else {
            list = new ArrayList<>(jsonArray.length());
            for(int i = 0;i < jsonArray.length();i++)
                list.add(jsonArray.optInt(i));
            return list;
        }
    }

    /**
     * Like the other list readers, this returns null when the value is present but is not an
     * array.
     */
    public static List<String> listString(JSONObject jObj, String tag, boolean isMust) throws Exception{
        List<String> list = null;
        preCheck(jObj,tag,isMust);
        JSONArray jsonArray = jObj.optJSONArray(tag);
        if(jsonArray == null){
            return null;
        }else {
            list = new ArrayList<>(jsonArray.length());
            for(int i = 0;i < jsonArray.length();i++)
                list.add(jsonArray.optString(i));
            return list;
        }
    }

    /**
     * Elements that cannot be read as numbers become NaN through optDouble.
     */
    public static List<Double> listDouble(JSONObject jObj, String tag, boolean isMust) throws Exception{
        List<Double> list = null;
        preCheck(jObj,tag,isMust);
        JSONArray jsonArray = jObj.optJSONArray(tag);
        if(jsonArray == null){
            return null;
        }else {
            list = new ArrayList<>(jsonArray.length());
            for(int i = 0;i < jsonArray.length();i++)
                list.add(jsonArray.optDouble(i));
            return list;
        }
    }

    /**
     * An optional missing key, or a value that cannot be read as a number, yields 0 instead of an
     * error, so callers cannot tell it apart from a real 0.
     */
    public static int parseInteger(JSONObject jObj, String tag, boolean isMust) throws Exception{
        int i ;
        preCheck(jObj,tag,isMust);
        i = jObj.optInt(tag);
        return i;
    }

    /**
     * An optional missing key yields an empty string.
     */
    public static String parseString(JSONObject jObj, String tag, boolean isMust) throws Exception{
        preCheck(jObj,tag,isMust);
        return jObj.optString(tag);
    }

    /**
     * An optional missing key yields NaN; test it with Double.isNaN, since NaN never equals
     * itself.
     */
    public static double parseDouble(JSONObject jObj, String tag, boolean isMust) throws Exception{
        preCheck(jObj,tag,isMust);
        return jObj.optDouble(tag);
    }

    // auto fill data into object while json and object have same filed.
    /**
     * fill the data(in json) according to filed in Object
     *
     * @param object
     *            object to save data into
     * @param aim
     *            data source
     * @throws Exception
     *             may throw JSONexception
     */
    public static void lazyFill(Object object, JSONObject aim)
            throws Exception
    {
        // getFields returns only public fields, inherited ones included, so private or protected
        // fields are never filled.
        Field[] filed = object.getClass().getFields();

        for (Field subField : filed)
        {
            try
            {
                // is not static and final
                if ((subField.getModifiers() & (Modifier.STATIC | Modifier.FINAL)) == 0)
                {
                    // Only int, String, double, float and long fields are filled, and fields of
                    // any other type keep their values. The strict get methods throw JSONException
                    // for a missing key or a value that cannot be converted. That stops the fill
                    // midway, with the earlier fields already set.
                    if (subField.getType().equals(int.class))
                    {
                        subField.set(object, aim.getInt(subField.getName()));
                    }
                    else if (subField.getType().equals(String.class))
                    {
                        subField.set(object, aim.getString(subField.getName()));
                    }
                    else if (subField.getType().equals(double.class))
                    {
                        subField.set(object, aim.getDouble(subField.getName()));
                    }
                    else if (subField.getType().equals(float.class))
                    {
                        // The JSON number is read as a double and narrowed to float, so any
                        // precision beyond float is lost.
                        subField.set(object, (float) aim.getDouble(subField.getName()));
                    }
                    else if (subField.getType().equals(long.class))
                    {
                        subField.set(object, aim.getLong(subField.getName()));
                    }

                }
            }
            catch (JSONException e)
            {
                // Wraps the JSONException with the field name so the caller can see which key
                // failed. Reflection errors such as IllegalAccessException are not caught here and
                // pass straight out.
                throw new Exception("fail on Field "+subField.getName(),e);
            }
        }
    }

    // auto pack the the data from object into json
    /**
     * pack the data according to filed in Object
     *
     * @param object
     *            data source
     * @param json
     *            json want to save data into
     * @throws Exception
     *             may throw JSONexception
     */
    public static void lazyPack(Object object, JSONObject json)
            throws Exception
    {
        // Uses the same public-field scan as lazyFill, and each value's key is its field name.
        Field[] filed = object.getClass().getFields();

        for (Field subField : filed)
        {
            try
            {
                // is not static and final
                if ((subField.getModifiers() & (Modifier.STATIC | Modifier.FINAL)) == 0)
                {
                    if (subField.getType().equals(int.class))
                    {
                        json.put(subField.getName(), subField.getInt(object));
                    }
                    else if (subField.getType().equals(String.class))
                    {
                        json.put(subField.getName(), subField.get(object));
                    }
                    else if (subField.getType().equals(double.class))
                    {
                        // Double and float values both go through put(String, double), which
                        // throws JSONException for NaN or infinity. That exception is rewrapped
                        // below with the field name.
                        json.put(subField.getName(), subField.getDouble(object));
                    }
                    else if (subField.getType().equals(float.class))
                    {
                        json.put(subField.getName(), subField.getFloat(object));
                    }
                    else if (subField.getType().equals(long.class))
                    {
                        json.put(subField.getName(), subField.getLong(object));
                    }
                    else if(List.class.isAssignableFrom(subField.getType())){
                        JSONArray array = new JSONArray();
                        @SuppressWarnings("unchecked")
                        List<Object> list = (List<Object>) subField.get(object);
                        // A null list is written as an empty array instead of being left out.
                        int size = list==null?0:list.size();
                        for(int i=0;i<size;i++){
                            Object o = list.get(i);
                            if(o instanceof Number||o instanceof String){
                                array.put(o);
                            }else{
                                // PointEx elements are stored as the value of their getNumber(),
                                // not as nested objects.
                                if(o instanceof PointEx){
                                    array.put(((PointEx)o).getNumber());
                                }else{
                                    // Any other element is packed recursively from its own public
                                    // fields.
                                    JSONObject j = new JSONObject();
                                    lazyPack(o,j);
                                    array.put(j);
                                }

                            }
                        }
                        json.put(subField.getName(), array);
                    }
                    else if(Serializable.class.isAssignableFrom(subField.getType())){
                        Object o = subField.get(object);
                        // A null is left out, and a boxed number or a String is put as it is.
                        if(o == null || o instanceof Number || o instanceof String){
                            json.put(subField.getName(), o);
                        }else{
                            JSONObject j = new JSONObject();
                            lazyPack(o,j);
                            json.put(subField.getName(), j);
                        }
                    }

                }
            }
            catch (JSONException e)
            {
                throw new Exception("fail on Field "+subField.getName(),e);
            }
        }
    }


}
