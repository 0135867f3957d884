/*
 * Runs one HTTP request as an AsyncTask and delivers the parsed JSON reply by reflection to a
 * named method on a calling object. The constructor fixes the url and appends GET parameters;
 * chained setters then adjust the token, body format, files, dialogs and a listener before
 * execute. doInBackground checks connectivity, compresses any files, builds the body and calls
 * OkHttp, recording the status code and the timeout or I/O flags in fields. afterPostExecute, on
 * the UI thread, turns those flags and the body into an error dialog, a forced logout on 401, an
 * update prompt, or a call to the target method with a map of the reply.
 */
package vaibhav.webhandler;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class WebServiceHandler extends AsyncTask<Void, Void, String> {
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Selects how convertParamsToJson builds the body: JSON sends the "data" parameter as raw
     * JSON, and FORM sends every parameter as a multipart field.
     */
    public static final int PARAM_TYPE_JSON = 0;
    public static final int PARAM_TYPE_FORM = 1;
    public static final String AUTH_TOKEN_KEY = "authToken";
    /**
     * Outcome flags read by afterPostExecute. responseCode keeps -111 until a network response
     * arrives, so that value reaches the listener when no reply came.
     */
    public boolean isTimeOut = false;
    public boolean isIoE = false;
    public boolean isConnected = true;
    public int responseCode = -111;
    SharedPreferences sharedPref;
    WebServiceInterface webServiceInterface = null;
    boolean show = true;
    /**
     * Connecting may take at most 10 seconds, and writing and reading 30 each; a socket timeout
     * sets isTimeOut.
     */
    OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS).build();
    /**
     * One builder per handler: the url, method and headers accumulate on it across the constructor
     * and callApi.
     */
    Request.Builder request = new Request.Builder();
    private Object mCallingClass = null;
    private ProgressDialog pDialog;
    private Context context = null;
    private String url;
    private HashMap<String, String> httpParameters;
    private HashMap<String, File> fileHashmap;
    private int httpRequestType;
    private String methodToCall;
    private String authToken;
    private String dialogString;
    private boolean autoLogout = true;
    private int paramType = PARAM_TYPE_FORM;
    /**
     * Filled by callApi and read again in afterPostExecute for the installed versionCode.
     */
    PackageInfo info = null;

    public WebServiceHandler(Context context, Object mCallingClass, String url, HashMap<String, String> httpParameters, int httpRequestType, String methodToCall, String dialogString) {
        this.mCallingClass = mCallingClass;
        this.context = context;
        this.url = url;
        this.httpParameters = httpParameters;
        this.httpRequestType = httpRequestType;
        this.dialogString = dialogString;
        this.methodToCall = methodToCall;
        // Read once at construction, so a token saved afterwards needs setToken.
        this.authToken = Config.getSetting(context, AUTH_TOKEN_KEY);
        // Must run before request.url, because it appends the query string to this.url.
        handleIfGETRequest();
        request.url(this.url);
    }

    public static void showResponse(String response) {
        try {
            // Logs in 4000-character pieces and recurses on the rest, so 9000 characters give
            // pieces of 4000, 4000 and 1000. A null response throws on length and is only printed.
            if (response.length() > 4000) {
                Log.i("response", response.substring(0, 4000));
                showResponse(response.substring(4000));
            } else {
                Log.i("response", response);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showRequest(String tag, String msg) {
        try {
            if (msg.length() > 4000) {
                Log.d(tag, msg.substring(0, 4000));
                showRequest(tag, msg.substring(4000));
            } else {
                Log.d(tag, msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showDialog(final Context context, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(msg);
        builder.setCancelable(true);
        builder.setPositiveButton(
                "Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        builder.create().show();
    }

    /**
     * Copies the top-level keys into a LinkedHashMap in the JSONObject's iteration order. Values
     * stay as org.json values (nested JSONObject, JSONArray, JSONObject.NULL), and the result is
     * null when the text is not an object.
     */
    public static HashMap<String, Object> getHashMapFromJsonObject(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            Iterator<String> iterator = jsonObject.keys();
            LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();
            while (iterator.hasNext()) {
                String key = iterator.next();
                map.put(key, jsonObject.get(key));
            }
            return map;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the elements unconverted, or null when the text is not a JSON array.
     */
    public static ArrayList<Object> getArrayListFromJsonArray(String response) {
        try {
            JSONArray jsonArray = new JSONArray(response);
            ArrayList<Object> arrayList = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                arrayList.add(jsonArray.get(i));
            }
            return arrayList;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The listener's pre hook runs before the dialog. The dialog object is always created, so
        // later dismissal checks find it, but it is shown only when a message was given.
        if (webServiceInterface != null) {
            webServiceInterface.pre();
        }
        pDialog = new ProgressDialog(context);
        if (dialogString != null) {
            try {
                pDialog.setMessage(dialogString);
                pDialog.setCancelable(false);
                pDialog.show();
            } catch (Exception e) {
                System.out.println(e.getMessage());
            }
        }
    }

    @Override
    protected String doInBackground(Void... params) {
        if (webServiceInterface != null) {
            webServiceInterface.background();
        }

        // The "internet" sentinel is turned into the not-connected dialog in afterPostExecute.
        if (!ConnectionDetector.getInstance(context).isConnectedToInternet()) {
            isConnected = false;
            return "internet";
        } else {
            // Files are swapped for compressed copies before any body is built from them.
            compressFiles();
            switch (httpRequestType) {
                case W.HTTP_GET_REQUEST:
                    return doGet();
                case W.HTTP_POST_REQUEST:
                    return doPost();
                case W.HTTP_PATCH_REQUEST:
                    return doPatch();
                case W.HTTP_PUT_REQUEST:
                    return doPut();
                case W.HTTP_DELETE_REQUEST:
                    return doDelete();
                default:
                    return null;
            }
        }
    }

    /**
     * These setters return this for chaining and must be called before execute, since their fields
     * are read in the background step or after it.
     */
    public WebServiceHandler setToken(String token) {
        authToken = token;
        return this;
    }

    public WebServiceHandler canShowDialog(boolean show) {
        this.show = show;
        return this;
    }

    public WebServiceHandler setParamType(int paramType) {
        this.paramType = paramType;
        return this;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        afterPostExecute(result);
    }

    /**
     * Order matters here. The listener sees the raw result first, and then the failure checks run
     * in turn: timeout, I/O error, null, no internet and invalid JSON. Each one shows its dialog
     * only when show is true and stops before the target method.
     */
    private void afterPostExecute(String response) {
        if (webServiceInterface != null) {
            webServiceInterface.post(this, response, responseCode);
        }
        // Any exception in the steps below, such as a missing apk_versions key, is only printed,
        // and the target method is not called.
        try {
            showResponse(response);
            if ((pDialog != null) && pDialog.isShowing()) {
                pDialog.dismiss();
            }
            if (isTimeOut) {
                if (show) showDialog(context, "Connection TimeOut");
                return;
            }
            if (isIoE) {
                if (show) showDialog(context, "Server Error");
                return;
            }

            if (response == null) {
                if (show) showDialog(context, "Server Error");
                return;
            }
            if (response.equals("internet")) {
                if (show) showDialog(context, "Not connected to internet");
                return;
            }
            if (!isJSONValid(response)) {
                if (show) showDialog(context, "Server Error");
                return;
            }

            HashMap<String, Object> responseData = null;
            // A reply that is an object becomes the map itself, while a reply that is an array is
            // wrapped under the "data" key.
            Object json = new JSONTokener(response).nextValue();
            if (json instanceof JSONObject) {
                responseData = getHashMapFromJsonObject(response);
            } else if (json instanceof JSONArray) {
                responseData = new HashMap<>();
                responseData.put("data", getArrayListFromJsonArray(response));
            }

            // The status code travels to the target method alongside the data, under
            // "http_status_code".
            responseData.put("http_status_code", responseCode);

            // A 401 wipes the WebHandler preferences, auth token included, and relaunches the
            // app's launch activity as a fresh task, skipping the target method.
            if (autoLogout && ((int) responseData.get("http_status_code")) == 401) {
                Config.clearSharedPreferences(context);
                Intent intent = context.getPackageManager()
                        .getLaunchIntentForPackage(context.getPackageName());
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return;
            }
            HashMap<String, Object> res = responseData;
            sharedPref = context.getSharedPreferences("sharedP_app_version", Context.MODE_PRIVATE);
            String APK_VERSION = sharedPref.getString("app_version", "");
            // When data is an array, its last element may carry the update fields, and it then
            // replaces res. Any failure here just leaves res as the top-level map.
            try {
                JSONArray jsonarray = new JSONArray(responseData.get("data").toString());
                JSONObject jsonObject = jsonarray.getJSONObject(jsonarray.length() - 1);
                if (jsonObject.has("is_force")) {
                    res = getHashMapFromJsonObject(jsonObject.toString());
                }
            } catch (Exception e) {
                // No array payload: the update info, if any, is in the top-level map.
            }

            // Example: installed versionCode 12, apk_versions "13", is_force false and nothing
            // skipped yet, so the prompt appears and the target method waits for onSkip. After a
            // skip, "13" is stored and later replies go straight through. An apk_versions of "12"
            // never prompts.
            if ((res.containsKey("is_force"))) {

                if (!res.get("apk_versions").toString().equalsIgnoreCase("" + info.versionCode)) {

                    if (((boolean) res.get("is_force")) || APK_VERSION.equals(res.get("apk_versions").toString()) == false) {

                        final HashMap<String, Object> data = responseData;
                        new HandleUpdate(context, res, new HandleUpdate.UserActionListner() {
                            @Override
                            public void onSkip() {
                                invokeMethod(data);
                            }
                        });
                        return;
                    }
                }
            }

            invokeMethod(responseData);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void invokeMethod(HashMap<String, Object> responseData) {

        try {
            // Looks up a method declared on the calling object's own class, not an inherited one,
            // that takes a single HashMap; setAccessible lets it be private. Lookup or call
            // failures are only printed, so the target then never runs.
            Method method = mCallingClass.getClass().getDeclaredMethod(methodToCall, new Class[]{HashMap.class});
            method.setAccessible(true);
            try {
                method.invoke(mCallingClass, responseData);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs only the background step on a plain thread, with no dialog and no error or update
     * handling, and the target method is never invoked. Results stay in the public fields and
     * reach the listener only through its background hook.
     */
    public void executeOnThread() {
        new Thread(new Runnable() {
            public void run() {
                doInBackground();
            }
        }).start();
    }

    private String doPost() {
        request.post(convertParamsToJson());
        return callApi();
    }

    private String doPatch() {
        request.patch(convertParamsToJson());
        return callApi();
    }

    private String doDelete() {
        request.delete(convertParamsToJson());
        return callApi();
    }

    private String doPut() {
        request.put(convertParamsToJson());
        return callApi();
    }

    private String doGet() {
        request.get();
        return callApi();
    }

    /**
     * PackageInfo is fetched here so the versionCode can be sent as the App-Version header.
     */
    private String callApi() {
        PackageManager manager = context.getPackageManager();
        try {
            info = manager.getPackageInfo(
                    context.getPackageName(), PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        request.addHeader("App-Version", "" + info.versionCode);
        try {
            Response response;
            // The Authorization header is "Token " plus the token, added only when a token is set.
            if (authToken != null && !authToken.isEmpty()) {
                response = client.newCall(request.header("Authorization", "Token " + authToken).build()).execute();
            } else {
                response = client.newCall(request.build()).execute();
            }
            // Non-2xx replies still return their body; the stored status decides the logout in
            // afterPostExecute.
            responseCode = response.networkResponse().code();
            return response.body().string();

        } catch (SocketTimeoutException e) {
            isTimeOut = true;
        } catch (IOException e) {
            isIoE = true;
        }
        // Failures return an empty string, but the flags set above choose the dialog before the
        // JSON check is reached.
        return "";
    }

    private RequestBody convertParamsToJson() {
        String jsonBody = "";
        // Example: in JSON mode with data {"a":1} and no files, the multipart is built but then
        // replaced by the plain JSON body below. In FORM mode the multipart carries an empty JSON
        // part followed by the fields.
        if (httpParameters != null && paramType == PARAM_TYPE_JSON && httpParameters.containsKey("data")) {
            jsonBody = httpParameters.get("data");
        }
        RequestBody body = RequestBody.create(JSON, jsonBody);
        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM).addPart(body);

        if (fileHashmap != null) {
            for (String key : fileHashmap.keySet()) {
                // Each upload's filename is prefixed with the current time in milliseconds.
                builder.addFormDataPart(key, System.currentTimeMillis() + fileHashmap.get(key).getName(),
                        RequestBody.create(MediaType.parse("*/*"), fileHashmap.get(key)));
            }
        }

        if (httpParameters != null && paramType == PARAM_TYPE_FORM) {
            for (String key : httpParameters.keySet()) {
                builder.addFormDataPart(key, httpParameters.get(key));
            }
        }

        RequestBody requestBody = builder.build();
        // The multipart body is kept whenever files exist or the JSON text is empty.
        if (fileHashmap == null && jsonBody.length() > 0) requestBody = body;

        return requestBody;
    }

    private void handleIfGETRequest() {
        if (httpRequestType == W.HTTP_GET_REQUEST) {
            // Builds "?k=v&..." with URL-encoded values and keys left as given, then cuts the
            // trailing "&", so {q: "a b"} appends "?q=a+b".
            if (httpParameters != null && httpParameters.size() > 0) {
                String paraString = "?";
                for (Map.Entry<String, String> entry : httpParameters.entrySet()) {
                    String temp = null;
                    try {
                        temp = entry.getKey() + "=" + URLEncoder.encode(entry.getValue(), "UTF-8") + "&";
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    paraString += temp;
                }
                paraString = paraString.substring(0, paraString.lastIndexOf("&"));
                url += paraString;
            }
        }

    }

    public WebServiceHandler setUploadableFile(HashMap<String, File> fileHashMap) {
        fileHashmap = fileHashMap;
        return this;
    }

    public WebServiceHandler setListner(WebServiceInterface webServiceInterface) {
        this.webServiceInterface = webServiceInterface;
        return this;
    }

    /**
     * Accepts text that parses as a JSON object or, failing that, as a JSON array.
     */
    public boolean isJSONValid(String test) {
        try {
            new JSONObject(test);
        } catch (JSONException ex) {
            try {
                new JSONArray(test);
            } catch (JSONException ex1) {
                return false;
            }
        }
        return true;
    }

    private void compressFiles() {
        if (fileHashmap != null) {
            HashMap<String, File> compresedMap = new HashMap<>();
            for (HashMap.Entry<String, File> entry : fileHashmap.entrySet()) {
                try {
                    // A file whose compression throws is left out of the new map and so is not
                    // uploaded. The sizes are logged in KB.
                    File compresedFile = new Compressor(context).compressToFile(entry.getValue());
                    compresedMap.put(entry.getKey(), compresedFile);
                    long originalFileSize = (entry.getValue().length()) / 1024;
                    long comprsFileSize = compresedFile.length() / 1024;
                    Log.d(originalFileSize + "", comprsFileSize + "");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            fileHashmap = compresedMap;
        }
    }

    /**
     * pre runs on the UI thread before the dialog, and background runs on the worker thread. post
     * runs on the UI thread before any dialog or error handling, with the raw result and the
     * status code.
     */
    public interface WebServiceInterface {
        void background();

        void pre();

        void post(WebServiceHandler webServiceHandler, String result, int responseCode);
    }


}
