/*
 * Holds the parameters handed to a template and converts them to and from a JSON array of objects
 * with "name" and "value" keys. parseJSON builds an instance from such an array, and createJSON
 * writes the parameters back in the same order.
 */
package com.fr.web.platform;

import com.fr.report.parameter.Parameter;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 传给模板的参数: 名字和值. JSON形式为[{"name", "value"}].
 */
public class TransmitParameters {
    private Parameter[] parameters;

    public TransmitParameters(Parameter[] parameters) {
        // A null array is replaced by an empty one, so size() returns 0 and createJSON returns an
        // empty array instead of failing on null.
        this.parameters = parameters == null ? new Parameter[0] : parameters;
    }

    public static TransmitParameters parseJSON(JSONArray ja) throws JSONException {
        Parameter[] ps = new Parameter[ja.length()];
        for (int i = 0; i < ps.length; i++) {
            JSONObject jo = ja.getJSONObject(i);
            // "name" is required, because getString throws JSONException when it is missing. A
            // missing "value" is left as null by opt.
            ps[i] = new Parameter(jo.getString("name"), jo.opt("value"));
        }
        return new TransmitParameters(ps);
    }

    public JSONArray createJSON() throws JSONException {
        JSONArray ja = new JSONArray();
        for (int i = 0; i < parameters.length; i++) {
            JSONObject jo = new JSONObject();
            jo.put("name", parameters[i].getName());
            jo.put("value", parameters[i].getValue());
            ja.put(jo);
        }
        return ja;
    }

    public Parameter[] getParameters() {
        return parameters;
    }

    public int size() {
        return parameters.length;
    }
}
