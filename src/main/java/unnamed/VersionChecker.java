/*
 * Asks a remote update server whether a newer app version exists and reports the answer to a
 * listener held in a static field. getInstance stores that listener and an app id. checkVersion
 * builds a GET URL from the current version, the app id, the app name and a China flag, sends it
 * asynchronously, and parses the JSON reply into either versionCheck or checkError.
 * getCurrentVersion needs the Context constructor, and together with the static isChinaSim it
 * supplies the version string and the 0/1 flag that checkVersion takes.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.braralor.meshlamp.deal.IVersionCheck;

import java.io.IOException;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class VersionChecker {

    public static VersionChecker instance;

    public Context context;

    /**
     * Shared by every instance. The callbacks read it through getCheckListener only when a reply
     * arrives, so a later getInstance with another listener also receives replies to calls already
     * in flight.
     */
    public static IVersionCheck checkListener;

    public String appId;

    public static IVersionCheck getCheckListener() {
        return checkListener;
    }

    public VersionChecker(Context context) {
        this.context = context;
    }

    public static VersionChecker create(Context context) {
        return new VersionChecker(context);
    }

    public VersionChecker(String appId, IVersionCheck listener) {
        this.appId = appId;
        checkListener = listener;
    }

    public static VersionChecker getInstance(String appId, IVersionCheck listener) {
        // A different listener always replaces the instance, which stores the new app id. With the
        // same listener, the existing instance is kept even if appId differs.
        if (listener != checkListener) {
            instance = new VersionChecker(appId, listener);
        } else if (null == instance) {
            synchronized (VersionChecker.class) {
                if (null == instance) {
                    instance = new VersionChecker(appId, listener);
                }
            }
        }
        return instance;
    }

    /**
     * 检查版本
     */
    public void checkVersion(String currVersion, String appName, int isChina) {
        // Spaces are removed because the name goes into the query string by plain concatenation,
        // without encoding; "My App" becomes "MyApp".
        appName = appName.replace(" ", "");
        Log.i("VersionCheck", "appid: " + appId);

        String url = "http://update-server.example:8000/app/version?op=0&st=1&ver=" + currVersion + "&apid=" + appId + "&apn=" + appName + "&ic=" + isChina;
        Log.i("VersionCheck", "url: " + url);

        Request.Builder builder = new Request.Builder();
        builder.url(url);
        Request request = builder.build();

        OkHttpClient okHttpClient = new OkHttpClient();
        Call call = okHttpClient.newCall(request);

        // enqueue returns at once, and both callbacks below run on an OkHttp worker thread, not
        // the caller's thread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                Log.i("VersionCheck", "version check failed");
                // Network failures report -1, which keeps them apart from the 500 used for bad
                // replies and from the server's own ErrCode.
                getCheckListener().checkError(-1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                try {
                    ResponseBody body = response.body();
                    // The body is read in full before the status check, so it is consumed for
                    // every response.
                    String json = body.string();

                    if (response.code() == 200) {
                        Log.i("VersionCheck", "version check success " + json);

                        JSONObject jsonObject = JSON.parseObject(json);
                        // A code of 0 means success; any other value takes the error path with the
                        // ErrCode field. If code is missing, getInteger yields null, and unboxing
                        // it throws the NullPointerException caught below.
                        int code = jsonObject.getInteger("code");
                        if (0 == code) {
                            boolean needUpdate = jsonObject.getBoolean("needUpdate");
                            String remark = jsonObject.getString("desc");
                            String newestVersion = jsonObject.getString("newestVersion");
                            String updatePath = jsonObject.getString("updatePath");

                            getCheckListener().versionCheck(needUpdate, remark, newestVersion, updatePath);
                        } else {
                            int errorCode = jsonObject.getInteger("ErrCode");
                            getCheckListener().checkError(errorCode);
                            Log.i("VersionCheck", "errorCode " + errorCode);
                        }
                    } else {
                        // Any status other than 200 reaches the listener as 500, whatever the real
                        // code; a 404, for example, is reported as 500.
                        getCheckListener().checkError(500);
                    }

                } catch (NullPointerException | JSONException e) {
                    // Malformed JSON, or a missing code, needUpdate or ErrCode field, lands here
                    // and is reported as 500, the same as a non-200 status.
                    e.printStackTrace();
                    getCheckListener().checkError(500);
                }
            }
        });
    }

    /**
     * 获取当前版本
     */
    public String getCurrentVersion() {
        // 获取packagemanager的实例
        try {
            PackageManager packageManager = context.getPackageManager();
            // getPackageName()是当前应用的包名
            PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            // Keeps only the text before the first "(", so a versionName of "2.1.0(35)" gives
            // "2.1.0"; a name without "(" is returned whole.
            String version = packInfo.versionName.split("\\(")[0];

            Log.i("VersionCheck", "currVersion: " + version);
            return version;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Fallback version used when the package lookup throws NameNotFoundException.
        return "1.0.0";
    }

    public static int isChinaSim(Context context) {

        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String simCountryIso = tm.getSimCountryIso();
        // Returns 1 when the SIM country code contains CN in any letter case, such as "cn". A null
        // or empty code yields 0. This is the isChina value that checkVersion sends.
        if ((!TextUtils.isEmpty(simCountryIso)) && simCountryIso.toUpperCase(Locale.US).contains("CN")) {
            return 1;
        }
        return 0;

    }
}
