/*
 * Converts between stored JSON text and the app's collections with fastjson. The parsers return an
 * empty or default value for null, "" or text that fails to parse, so callers never get null. The
 * toJson methods build fastjson JSONArray or JSONObject values for the caller to serialize. Alarms
 * are stored as a list and keyed by their id on reading, and presets as an object whose keys are
 * slot numbers written as text.
 */
package unnamed;

import android.text.TextUtils;
import android.util.SparseArray;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

/**
 * JSON of the stored alarms, day/night rhythms and colour presets (fastjson).
 */
public class JsonUtils {

    /** Alarms keyed by id; empty for null, "" or text that is not an alarm list. */
    public static SparseArray<AlarmInfo> parseAlarms(String json) {
        SparseArray<AlarmInfo> alarms = new SparseArray<>();
        if (TextUtils.isEmpty(json)) {
            return alarms;
        }
        try {
            for (AlarmInfo alarm : JSON.parseArray(json, AlarmInfo.class)) {
                // A later alarm with the same id replaces the earlier one.
                alarms.put(alarm.id, alarm);
            }
        } catch (Exception e) {
            // Clearing drops the entries read before the failure, so bad text gives an empty
            // result rather than a partial one.
            alarms.clear();
        }
        return alarms;
    }

    public static JSONArray toJson(SparseArray<AlarmInfo> alarms) {
        JSONArray array = new JSONArray();
        for (int i = 0; i < alarms.size(); i++) {
            // Output follows SparseArray order, which is ascending id.
            array.add(JSON.toJSON(alarms.valueAt(i)));
        }
        return array;
    }

    /** A default (unset) rhythm for null, "" or bad text. */
    public static DayNightBean parseDayAndNight(String json) {
        if (!TextUtils.isEmpty(json)) {
            try {
                DayNightBean bean = JSON.parseObject(json, DayNightBean.class);
                // A parse that yields null also falls back to a new bean.
                if (bean != null) {
                    return bean;
                }
            } catch (Exception ignored) {
            }
        }
        return new DayNightBean();
    }

    public static JSONObject toJson(DayNightBean bean) {
        return (JSONObject) JSON.toJSON(bean);
    }

    public static JSONArray toJson(List<Integer> list) {
        JSONArray array = new JSONArray();
        array.addAll(list);
        return array;
    }

    /** Presets keyed by slot, stored as an object {"slot": {...}}; empty for null, "" or bad text. */
    public static SparseArray<ChannelState> parseChannelStates(String json) {
        SparseArray<ChannelState> states = new SparseArray<>();
        if (TextUtils.isEmpty(json)) {
            return states;
        }
        try {
            JSONObject object = JSON.parseObject(json);
            for (String key : object.keySet()) {
                // Keys must be decimal text, e.g. {"12": {...}} gives slot 12; a non-numeric key
                // throws, and the catch empties the whole result.
                states.put(Integer.parseInt(key), object.getObject(key, ChannelState.class));
            }
        } catch (Exception e) {
            states.clear();
        }
        return states;
    }

    public static String channelStatesToJson(SparseArray<ChannelState> states) {
        JSONObject object = new JSONObject();
        // A null set gives "{}".
        for (int i = 0; states != null && i < states.size(); i++) {
            object.put(String.valueOf(states.keyAt(i)), JSON.toJSON(states.valueAt(i)));
        }
        return object.toJSONString();
    }
}
