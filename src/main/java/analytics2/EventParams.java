package analytics2;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import analytics3.LogHelper;

public class EventParams {
	
	public String[] customNames = new String[5];

	public String[] customValues = new String[5];
	
	/** 保存额外自定义参数。 */
	public Map<String, String> extraParams = new LinkedHashMap<String, String>();
	
	public EventParams() {
		for (int i = 0; i < 5; i++) {
			customNames[i] = "";
			customValues[i] = "";
		}
	}
	
	/**
     * 基于JSON创建一个新的映射。
     *
     * @param paramsJsonStr   json字符串。
     * @return EventParams
     */
    public static EventParams fromJson(String paramsJsonStr) {
    	EventParams paramsMap = new EventParams();
        try {
            JSONObject jsonObject = new JSONObject(paramsJsonStr);
            JSONArray paramNames = jsonObject.getJSONArray("name");
            JSONArray paramValues = jsonObject.getJSONArray("value");
            if (paramNames != null && paramValues != null) {
                int paramLength = 5 < paramNames.length() ? 5 : paramNames.length();
                int index = 0;
                for (int i = 1; i <= paramLength; i++) {
                    index = i - 1;
                    paramsMap.putCustom(i, paramNames.getString(index), paramValues.getString(index));
                }
            }
            JSONArray extraArray = jsonObject.getJSONArray("extra");
            if (extraArray != null) {
                JSONObject obj;
                for (int i = 0, size = extraArray.length(); i < size; i++) {
                    obj = (JSONObject) extraArray.get(i);
                    paramsMap.putExtra(obj.getString("key"), obj.getString("name"));
                }
            }

        } catch (JSONException e) {
            LogHelper.exception("ParamMap", e.getMessage(), e);
        }
        return paramsMap;
    }
    

    /**
     * to json
     *
     * @param params The parameters.
     * @return json
     */
    public final String toJson(EventParams params) {
        JSONObject jsonObject = new JSONObject();
        JSONArray nameArray = new JSONArray();
        JSONArray valueArray = new JSONArray();
        JSONArray extraArray = new JSONArray();
        for (int i = 1; i <= 5; i++) {
            addIfNotNull(nameArray, params.getCustomName(i));
            addIfNotNull(valueArray, params.getCustomValue(i));
        }

        try {
            jsonObject.put("name", nameArray);
            jsonObject.put("value", valueArray);
            jsonObject.put("extra", extraArray);
            // Extra data
            for (Map.Entry<String, String> param : params.getExtraParams().entrySet()) {
                appendExtraJson(extraArray, param);
            }
            return jsonObject.toString();
        } catch (JSONException e) {
            LogHelper.exception("ParamMap", e.getMessage(), e);
        }
        return null;
    }

    /**
     * append extra param to json
     *
     * @param jsonArray The json Array.
     * @param entry     The entry
     * @throws JSONException
     */
    public final void appendExtraJson(JSONArray jsonArray, Map.Entry<String, String> entry) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("key", entry.getKey());
        json.put("name", entry.getValue());
        jsonArray.put(json);
    }

    /**
     * Checks the param if valid.
     *
     * @param index The index.
     * @param name  The name.
     * @param value The value.
     * @return True if valid, otherwise false.
     */
    public final boolean isValidParam(int index, String name, String value) {
        // index should greater than MIN and less than MAX
        if (index < 1 || index > 5) {
            LogHelper.warn("ParamMap", String.format("index of custom parameter should greater than %s and less than %s.", 0, 6));
            return false;
        }

        if (name == null) {
            LogHelper.warn("ParamMap", "name of custom parameter should not be null or empty.");
            return false;
        }

        if (value == null) {
            LogHelper.warn("ParamMap", "value of custom parameter should not be null or empty.");
            return false;
        }

        return true;
    }

    /**
     * Clear parameter name and value
     */
    public void clear() {
        customNames = new String[5];
        customValues = new String[5];
        extraParams.clear();
    }

    /**
     * Save a copy of parameters
     *
     * @return {@link EventParams}
     */
    public EventParams copy() {
    	EventParams copy = new EventParams();
        for (int i = 0; i < 5; i++) {
            if (customNames[i] == null || customNames[i].length() == 0) {
                continue;
            }

            copy.putCustom(i + 1, customNames[i], customValues[i]);
        }

        for (Map.Entry<String, String> entry : extraParams.entrySet()) {
            copy.putExtra(entry.getKey(), entry.getValue());
        }

        return copy;
    }

    /**
     * Get the extra params
     *
     * @return {@link Map}
     */
    public Map<String, String> getExtraParams() {
        return extraParams;
    }

    /**
     * Get the param name of the event by index
     *
     * @return {@link String}
     */
    public String getCustomName(int index) {
        if (index < 1 || index > 5) {
            return "";
        }
        String name = customNames[index - 1];
        return name == null ? "" : name;
    }

    /**
     * Get the param value of the event by index
     *
     * @return {@link String}
     */
    public String getCustomValue(int index) {
        if (index < 1 || index > 5) {
            return "";
        }
        String value = customValues[index - 1];
        return value == null ? "" : value;
    }

    /**
     * Checks this param map is empty.
     *
     * @return true if empty, else false.
     */
    public boolean isEmpty() {
        for (int i = 0; i < 5; i++) {
            if (customNames[i] != null && customNames[i].length() != 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * 将自定义参数添加到该映射中。
     *
     * @param index index, [1, 5]
     * @param name name
     * @param value value
     * @return success, true; failure, false
     */
    public boolean putCustom(int index, String name, String value) {
        try {
            if (isValidParam(index, name, value)) {
                customNames[index - 1] = truncate(name, 128);
                customValues[index - 1] = truncate(value, 8192);
                return true;
            }
        } catch (Exception e) {
            LogHelper.exception("ParamMap", "ParamMap.put Exception: " + e.getMessage(), e);
        }
        return false;
    }

    /**
     * 向此映射中添加额外的自定义参数
     *
     * @param key key
     * @param name name
     * @return 返回先前的字符串值与指定的名称相关联，或{@code null}，如果有没有前面的联想。
     */
    public String putExtra(String key, String name) {
        // Handle key
        key = truncate(key, 128);
        // Handle name
        name = truncate(name, 8192);
        return extraParams.put(key, name);
    }

    public void putAllExtras(Map<String, String> extraParams) {
        if (extraParams != null) {
            for (Map.Entry<String, String> entry : extraParams.entrySet()) {
                putExtra(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * Add custom parameter to json array if the parameter is not null
     *
     * @param jsonArray The json Array.
     * @param str       The str.
     */
    public final void addIfNotNull(JSONArray jsonArray, String str) {
        if (str != null) {
            jsonArray.put(str);
        }
    }

    /**
     * Truncate the specified string by length if exceeding the limit
     *
     * @param str    The str.
     * @param length The length.
     * @return The string.
     */
    public final String truncate(String str, int length) {
        try {
            if (str.length() > length) {
                LogHelper.error("ParamMap", "Each length of parameters value should less than 128 character, or will be CUT");
                str = str.substring(0, length);
            }
        } catch (Exception e) {
            // Ignore
        }
        return str;
    }

    /**
     * toString
     */
    @Override
    public String toString() {
        return toJson(this);
    }
}
