/*
 * Stand-in for the maker's JSON library (com.al.common.json), which can't be had here: only the
 * members this project calls, backed by Jackson 1's ObjectMapper.
 */
package com.al.common.json;

import java.io.IOException;
import java.lang.reflect.Type;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.type.TypeFactory;

public class JsonConverter
{
	private final ObjectMapper objectMapper = new ObjectMapper();

	private JsonConverter()
	{
		objectMapper.disable(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES);
	}

	public static JsonConverter buildNormalConverter()
	{
		return new JsonConverter();
	}

	public String toJson(Object object) throws IOException
	{
		return objectMapper.writeValueAsString(object);
	}

	public Object toBean(String json, Class<?> clazz) throws IOException
	{
		return objectMapper.readValue(json, clazz);
	}

	/**
	 * The generic type wins over the raw class, so a List<User> gives User elements.
	 */
	public Object toBean(String json, Class<?> clazz, Type type) throws IOException
	{
		return objectMapper.readValue(json, TypeFactory.defaultInstance().constructType(type));
	}
}
