/*
 * Serializes with a plain Gson and parses with a Gson that skips fields by modifier; parse errors
 * are printed and give null. mapToJson builds a flat object of string values by hand.
 */
package com.calrovel.live.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.util.Map;

/**
 * @Description Json数据解释
 * 
 */
public class JsonUtil {

	private Gson exposedGson;
	private Gson modifierGson;

	private Gson plainGson;
	public JsonUtil(){
		exposedGson=new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
		modifierGson=createGson();
		plainGson=new Gson();
	}

	/**
	 * Returns a new instance on each call, so each call builds three Gson objects again.
	 */
	public static JsonUtil getInstance(){
		return new JsonUtil();
	}


	public String toJson(Object o){
		return plainGson.toJson(o);
	}

	public <T> T fromJson(String string, Class<T> type) {
		T t = null;
		try{
			t = modifierGson.fromJson(string, type);
		}catch (Exception e){
			e.printStackTrace();
		}
		return t;
	}

	public <T> T fromJson(String string, Type type) {
		T t = null;
		try{
			t = modifierGson.fromJson(string, type);
		}catch (Exception e){
			e.printStackTrace();
		}
		return t;
	}


	public static Gson createGson(){
		GsonBuilder builder=new GsonBuilder();
		//过滤掉不需要的属性
		int modifiers= Modifier.STATIC| Modifier.TRANSIENT| Modifier.FINAL;
		// Static, transient and final fields are neither read from nor written to JSON.
		builder.excludeFieldsWithModifiers(modifiers);
		return builder.create();
	}

	/**
	 * 手动转成json字符串
	 */
	public String mapToJson(Map<String, String> strMap){
		// A null or empty map gives the four-letter text null. Otherwise keys and values go
		// verbatim between quotes: {a=1} gives {"a":"1"}, and a null value becomes "null" in
		// quotes.
		String json = "null";
		if(strMap!=null && !strMap.isEmpty()){
			json = "{";
			for (Object objKey: strMap.keySet()){
				String strVal = strMap.get(objKey);
				json += "\""+objKey+"\":\""+ strVal +"\""+",";
			}
			json = json.substring(0,json.length()-1);
			json += "}";
		}
		return json;
	}
}
