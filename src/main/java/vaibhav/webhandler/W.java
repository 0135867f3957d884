/*
 * Provides factory overloads that all funnel into init to build a WebServiceHandler. The four
 * forms without a separate calling object pass the context both as the Android context and as the
 * object whose named method receives the response; the other four take that object explicitly.
 * Parameters and the progress-dialog message default to null when omitted. A url without an http
 * prefix gains one before the handler is built.
 */
package vaibhav.webhandler;

import android.content.Context;

import java.net.URI;
import java.util.HashMap;

public class W {
    /**
     * Request-type codes matched by WebServiceHandler.doInBackground; any other value makes it
     * return null, which ends as a Server Error dialog.
     */
    public static final int HTTP_GET_REQUEST = 1;
    public static final int HTTP_POST_REQUEST = 2;
    public static final int HTTP_PATCH_REQUEST = 3;
    public static final int HTTP_PUT_REQUEST = 4;
    public static final int HTTP_DELETE_REQUEST = 5;

    public static WebServiceHandler w(Context activityContext, String webServiceUrl, HashMap<String, String> httpParameters, int httpRequestType, String methodToBeCalled, String progressDialogMessage) {
        return init(activityContext, activityContext, webServiceUrl, httpParameters, httpRequestType, methodToBeCalled, progressDialogMessage);
    }

    public static WebServiceHandler w(Context activityContext, String webServiceUrl, int httpRequestType, String methodToBeCalled, String progressDialogMessage) {
        return init(activityContext, activityContext, webServiceUrl, null, httpRequestType, methodToBeCalled, progressDialogMessage);
    }

    public static WebServiceHandler w(Context activityContext, String webServiceUrl, HashMap<String, String> httpParameters, int httpRequestType, String methodToBeCalled) {
        return init(activityContext, activityContext, webServiceUrl, httpParameters, httpRequestType, methodToBeCalled, null);
    }

    public static WebServiceHandler w(Context activityContext, String webServiceUrl, int httpRequestType, String methodToBeCalled) {
        return init(activityContext, activityContext, webServiceUrl, null, httpRequestType, methodToBeCalled, null);
    }

    public static WebServiceHandler w(Context context, Object mCallingClass, String url, HashMap<String, String> httpParameters, int httpRequestType, String methodToCall, String dialogString){
        return init(context,mCallingClass,url,httpParameters,httpRequestType,methodToCall,dialogString);
    }

    public static WebServiceHandler w(Context context, Object mCallingClass, String url, int httpRequestType, String methodToCall, String dialogString){
        return init(context,mCallingClass,url,null,httpRequestType,methodToCall,dialogString);
    }

    public static WebServiceHandler w(Context context, Object mCallingClass, String url, HashMap<String, String> httpParameters, int httpRequestType, String methodToCall){
        return init(context,mCallingClass,url,httpParameters,httpRequestType,methodToCall,null);
    }

    public static WebServiceHandler w(Context context, Object mCallingClass, String url, int httpRequestType, String methodToCall){
        return init(context,mCallingClass,url,null,httpRequestType,methodToCall,null);
    }

    private static WebServiceHandler init(Context context, Object mCallingClass, String url, HashMap<String, String> httpParameters, int httpRequestType, String methodToCall, String dialogString){
        if (!url.startsWith("http") && !url.startsWith("https")){
            try {
                // The three-argument URI constructor prepends "http:" to the text as a
                // scheme-specific part and quotes illegal characters, so "host/a b" becomes
                // "http:host/a%20b"; no "//" is inserted.
                URI uri = new URI(
                        "http",
                        url,
                        null);
                url = uri.toString();
            } catch (Exception e){
                e.printStackTrace();
            }
        }
        // The handler is returned unstarted, so callers can chain its setters before calling
        // execute.
        return new WebServiceHandler(context,mCallingClass,url,httpParameters,httpRequestType,methodToCall,dialogString);
    }
}
