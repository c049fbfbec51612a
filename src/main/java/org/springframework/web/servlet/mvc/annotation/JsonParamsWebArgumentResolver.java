/*
 * Binds Spring MVC controller arguments from JSON. The JSON comes from the
 * "al-parameter-json-data" request parameter or, for requests that are not URL-encoded form POSTs,
 * from the request body. Before parsing, quoted "$key$" strings are replaced with the JSON of the
 * session attribute named key. The parsed tree is cached as a request attribute, so all arguments
 * of one call share a single parse. Each argument is taken from the tree by parameter name for an
 * object, or by position for an array. It is converted by one shared Jackson mapper, using a type
 * built from the parameter's generic signature.
 */
package org.springframework.web.servlet.mvc.annotation;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.SerializationConfig;
import org.codehaus.jackson.map.type.ArrayType;
import org.codehaus.jackson.map.type.CollectionType;
import org.codehaus.jackson.map.type.MapType;
import org.codehaus.jackson.map.type.SimpleType;
import org.codehaus.jackson.type.JavaType;
import org.springframework.core.MethodParameter;
import org.springframework.core.util.ExtClassUtils;
import org.springframework.core.util.GenericClass;
import org.springframework.util.ClassUtils;
import org.springframework.web.bind.support.WebArgumentResolver;
import org.springframework.web.context.request.NativeWebRequest;

/**
 * Resolves controller method arguments from JSON request data.
 */
public class JsonParamsWebArgumentResolver implements WebArgumentResolver {
	protected static final String FORM_CONTENT_TYPE = "application/x-www-form-urlencoded";
	protected static final String FORM_CHARSET = "UTF-8";
    private static final String METHOD_POST = "POST";
	/**
	 * The same name serves as the request parameter that carries the JSON and as the request
	 * attribute key that holds the parsed tree.
	 */
	private static final String AL_PARAMETER_JSON_DATA = "al-parameter-json-data";
	private ObjectMapper objectMapper = new ObjectMapper();

	/**
	 * Unknown JSON properties are ignored and field names may be unquoted. Dates are written as
	 * strings in the pattern below rather than as timestamps.
	 */
	public JsonParamsWebArgumentResolver() {
		objectMapper.disable(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES);
		objectMapper.configure(JsonParser.Feature.ALLOW_UNQUOTED_FIELD_NAMES, true);
		objectMapper.configure(SerializationConfig.Feature.WRITE_DATES_AS_TIMESTAMPS, false);
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		objectMapper.setDateFormat(formatter);
		objectMapper.getSerializationConfig().withDateFormat(formatter);
	}

	/**
	 * Returns false only for a URL-encoded form POST without the JSON parameter; any other request
	 * is assumed to carry JSON in the parameter or the body.
	 */
	public boolean havJsonParams(HttpServletRequest request) {
		if(request.getParameter(AL_PARAMETER_JSON_DATA) == null && isFormPost(request)) {
			return false;
		}
		return true;
	}

	public boolean havJsonParams(NativeWebRequest webRequest) {
		// Applies the same test as the servlet-request overload to the underlying
		// HttpServletRequest.
		if(webRequest.getParameter(AL_PARAMETER_JSON_DATA) == null && isFormPost(webRequest.getNativeRequest(HttpServletRequest.class))) {
			return false;
		}
		return true;
	}
	public JsonNode getParameterMap(NativeWebRequest webRequest) throws Exception{
		return getParameterMap(webRequest.getNativeRequest(HttpServletRequest.class));
	}

	/**
	 * 对json进行$$处理
	 * @param jsonStr request数据
	 */
	public String paserSessionValue(String jsonStr, HttpServletRequest request) throws Exception {
		// Example: for {"a":"$u$"} with session attribute u = 42, start is 6 and end is 8. The
		// quoted token at 5..9 is deleted and 42 is inserted at 5, giving {"a":42}; offset becomes
		// 2 - 5 = -3 for later matches.
		StringBuffer buffer = new StringBuffer(jsonStr);
		// shift between positions in jsonStr and in buffer caused by earlier replacements
		int offset = 0;
		// Positions are searched in the unchanged jsonStr, so offset must be added to each one
		// before it is used on the buffer.
		for(int start = jsonStr.indexOf("$"),end=0;start != -1;start = jsonStr.indexOf("$",end + 1)) {
			end = jsonStr.indexOf("$",start+1);
			if(end == -1) break;
			String key = jsonStr.substring(start+1, end);
			// only a whole JSON string "$key$" names a session value; other dollar signs are data
			if(start == 0 || jsonStr.charAt(start-1) != '"' || end+1 == jsonStr.length() || jsonStr.charAt(end+1) != '"' || key.indexOf('"') != -1) {
				// Setting end to start makes the next search begin just after this dollar sign, so
				// that dollar sign can open a new pair.
				end = start;
				continue;
			}
			Object obj = request.getSession().getAttribute(key);
			if (obj == null) {
				// A missing attribute is spliced in as the empty JSON string "".
				obj = "";
			}
			// Removes the opening quote through the closing quote.
			buffer.delete(start-1+offset, end+2+offset);
			String val = objectMapper.writeValueAsString(obj);
			// Strings and primitives keep their full serialized form, including a String's quotes.
			// Other values longer than two characters lose their first and last characters, so a
			// list [1,2] is spliced in as 1,2.
			if(!ClassUtils.isPrimitiveOrWrapper(obj.getClass()) && !(obj instanceof String) && val.length()>2) {
				val = val.substring(1,val.length()-1);
			}
			buffer.insert(start -1+offset, val);
			// The removed token is the key plus two dollar signs and two quotes, that is end -
			// start + 3 characters.
			offset += val.length() - (end - start + 3);
		}
		return buffer.toString();
	}

	public JsonNode getParameterMap(HttpServletRequest request) throws Exception {
		// A tree parsed earlier in this request is reused, so the body stream is not read a second
		// time.
		JsonNode jsonNode = (JsonNode)request.getAttribute(AL_PARAMETER_JSON_DATA);
		if(jsonNode == null) {
			String jsonData = null;
			if (request.getParameter(AL_PARAMETER_JSON_DATA) == null && !isFormPost(request)) {

				// The body is decoded with the request's encoding; readLine drops line breaks, so
				// the lines are joined without separators.
				BufferedReader buffer = new BufferedReader(new InputStreamReader(request.getInputStream(), getCharacterEncoding(request)));
				StringBuffer sb = new StringBuffer();
				String line = null;
				while ((line = buffer.readLine()) != null) {
					sb.append(line);
				}
				jsonData = sb.toString();

				if(jsonData == null || jsonData.trim().length() == 0) {
					// An empty or blank body is treated as an empty object.
					jsonData = "{}";
				}
			} else {
				// Reached when the parameter is present, or for a form POST.
				jsonData = request.getParameter(AL_PARAMETER_JSON_DATA);
			}
			return buildParameterMap(jsonData, request);
		}
		return jsonNode;
	}

	public JsonNode buildParameterMap(String jsonStr, HttpServletRequest request) throws Exception {
		// The cache is checked again because this public method can be called without
		// getParameterMap.
		JsonNode jsonNode = (JsonNode)request.getAttribute(AL_PARAMETER_JSON_DATA);
		if(jsonNode == null) {
			jsonStr = paserSessionValue(jsonStr, request);
			jsonNode = objectMapper.readTree(jsonStr);
			request.setAttribute(AL_PARAMETER_JSON_DATA, jsonNode);
		}
		return jsonNode;
	}


	/**
	 * Builds a Jackson type recursively; for example, List<Map<String,Long>> becomes a collection
	 * of LinkedHashMap from String to Long.
	 */
	private JavaType getJavaType(GenericClass genericClass) {
		Class<?> clazz = genericClass.getRawClass();
		GenericClass[] genericClasses = genericClass.getGenericClasses();
		JavaType[] jts = null;
		if(genericClasses != null) {
			jts = new JavaType[genericClasses.length];
			for (int i = 0; i < genericClasses.length; i++) {
				jts[i] = getJavaType(genericClasses[i]);
			}
		} else {
			// Without type arguments, the element, key and value types default to Object.
			jts = new JavaType[]{SimpleType.construct(Object.class),SimpleType.construct(Object.class)};
		}

		JavaType javaType;
		if(clazz.isArray()){
			javaType = ArrayType.construct(jts[0], null, null);
		} else if(Collection.class.isAssignableFrom(clazz)) {
			javaType = CollectionType.construct(clazz, jts[0]);
		} else if(Map.class.isAssignableFrom(clazz)) {
			// Maps always bind to LinkedHashMap, whatever map class is declared.
			javaType = MapType.construct(LinkedHashMap.class, jts[0], jts[1]);
		} else {
			javaType = SimpleType.construct(clazz);
		}
		return javaType;
	}

	/**
	 * Uses the generic type when it resolves to a raw class; otherwise binds with the plain class.
	 */
	public Object bindObject(JsonNode jsonNode, Class<?> clazz, Type type) throws Exception {
		if(type == null) {
			return bindObject(jsonNode, clazz);
		}
		GenericClass genericClass = new GenericClass();
		ExtClassUtils.getGenericClass(type,genericClass);
		JavaType javaType = null;
		if(genericClass.getRawClass() != null) {
			javaType = getJavaType(genericClass);
		}
		if(javaType != null) {
			return objectMapper.readValue(jsonNode, javaType);
		}
		return bindObject(jsonNode, clazz);
	}

	public Object bindObject(JsonNode jsonNode, Class<?> clazz) throws Exception {
		return objectMapper.readValue(jsonNode, clazz);
	}

	@Override
	public Object resolveArgument(MethodParameter methodParameter, NativeWebRequest webRequest) throws Exception {
		// Form POSTs without the JSON parameter return UNRESOLVED, leaving them to other
		// resolvers.
		if(havJsonParams(webRequest)) {
			JsonNode params = getParameterMap(webRequest);
			return resolveArgument(params, methodParameter.getParameterName(), methodParameter.getParameterIndex(), methodParameter);
		}
		return UNRESOLVED;
	}
	public Object resolveArgument(JsonNode params,String name,int index,MethodParameter methodParameter) throws Exception{
		if (params == null) {
			return null;
		}
		Class<?> clazz = methodParameter.getParameterType();
		// A first-position array or List may take the whole JSON when it is an array or empty. If
		// that binding throws, lookup continues as for any other parameter.
		if(clazz.isArray() || List.class.isAssignableFrom(clazz)) {
			try {
				if (index == 0 && params.isArray()) {
					return bindObject(params, clazz, methodParameter.getGenericParameterType());
				} else if (index == 0 && params.size() == 0) {
					return bindObject(params, clazz, methodParameter.getGenericParameterType());
				}
			} catch (Exception ex) {
				// fall back to per-parameter binding below
			}
		}

		// Servlet request and response arguments are left unresolved.
		if(clazz == null || clazz == HttpServletRequest.class || clazz == HttpServletResponse.class) {
			return UNRESOLVED;
		}
		Type type = methodParameter.getGenericParameterType();
		JsonNode value = null;
		if(params.isArray()) {
			// With a top-level JSON array, arguments match by position; a missing element after
			// the first yields null.
			value = params.get(index);
			if (value == null && index > 0) {
				return value;
			}
		} else {
			value = params.get(name);
		}


		Object val = null;
		boolean isPrimitive = ClassUtils.isPrimitiveOrWrapper(clazz) || clazz == String.class;
		// A non-simple parameter with no field of its own name is bound from the whole object. For
		// example, {"id":1,"name":"x"} fills a bean argument from its top-level fields.
		if (value == null && !isPrimitive) {
			val = bindObject(params, clazz, type);
		} else if (value != null) {
			val = bindObject(value, clazz, type);
		} else if(value == null) {
			// A missing simple value is tried against the whole tree and becomes null when that
			// fails.
			try {
				val = objectMapper.readValue(params, clazz);
			} catch (Exception ex) {
				val = null;
			}
		}
		return val;
	}

	private boolean isFormPost(HttpServletRequest request) {
		// contains lets a content type with a charset suffix match, and the method name is
		// compared case-insensitively.
		if (request.getContentType() != null && request.getContentType().contains(FORM_CONTENT_TYPE) && METHOD_POST.equalsIgnoreCase(request.getMethod())) {
			return true;
		}
		return false;
	}

	private String getCharacterEncoding(HttpServletRequest request) {
		String characterEncoding = request.getCharacterEncoding();
		// An absent or blank encoding falls back to UTF-8.
		if (characterEncoding == null || characterEncoding.trim().length() == 0) {
			characterEncoding = FORM_CHARSET;
		}
		return characterEncoding;
	}
}
