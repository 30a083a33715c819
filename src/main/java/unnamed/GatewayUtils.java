package unnamed;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.util.HashMap;
import java.util.Map;

public final class GatewayUtils {

    /**
     * Reads the gatewayId column (a JSON object keyed by gateway id); null or "" gives an empty map.
     */
    public static Map<String, GatewayInfo> parseGatewayData(String json) {
        if (TextUtils.isEmpty(json)) {
            return new HashMap<>();
        }
        // The anonymous subclass keeps the generic type, so values come back as GatewayInfo.
        return JSON.parseObject(json, new TypeReference<HashMap<String, GatewayInfo>>() {
        });
    }
}
