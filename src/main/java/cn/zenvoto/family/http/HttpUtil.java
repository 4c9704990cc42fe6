/*
 * Wraps one shared xUtils HttpUtils client, with a 30-second timeout, to send GET, form POST and
 * single-file upload requests. Each forwards the library's start, failure and success callbacks to
 * the caller's OnRequest, passing the response body as a string and logging the URL and result.
 * POST is the only path that adds the current user ID when the caller gave none. It also appends a
 * key, timestamp and signature over the query parameters, sets platform and version headers, and
 * catches exceptions from the caller's success handler and reports them to analytics.
 */
package cn.zenvoto.family.http;

import cn.zenvoto.family.application.KanKanApplication;
import cn.zenvoto.family.model.User;
import cn.zenvoto.family.utils.AppSignUtil;
import cn.zenvoto.family.utils.AppUtils;
import cn.zenvoto.family.utils.LogUtils;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class HttpUtil {
    public final static int CONN_TIMEOUT = 30000;
    /**
     * Static, so every HttpUtil instance sends through this same client and timeout.
     */
    private static HttpUtils httpUtils = new HttpUtils(CONN_TIMEOUT);
    /**
     * Read once when the class is first loaded, which needs the application instance to exist by
     * then; every POST sends it as the appVersion header.
     */
    private static String versionName = AppUtils.getVersionName(KanKanApplication.getInstance());


    /**
     * 发送GET请求
     */
    public void get(final String url, final OnRequest onRequest) {

        httpUtils.send(HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
                onRequest.onStart();
            }

            @Override
            public void onFailure(HttpException e, String msg) {
                LogUtils.d("网络数据获取网址:" + url + "\n 失败：" + msg);
                onRequest.onFailure(msg);
            }

            @Override
            public void onSuccess(ResponseInfo<String> data) {
                LogUtils.d("网络数据获取网址:" + url + "\n " + data.result);
                onRequest.onSuccess(data.result);
            }
        });
    }

    /**
     * 发送POST请求
     */
    public void post(final String url, HashMap<String, Object> paramsMap, final OnRequest onRequest) {
        RequestParams requestParams = new RequestParams();
        if (paramsMap != null) {

            //设值添加所有数据到params中
            Iterator<Map.Entry<String, Object>> iterator = paramsMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, Object> mapEntry = iterator.next();
                // Values are converted with String.valueOf, so numbers are sent in decimal form
                // and a null value is sent as the text null.
                requestParams.addQueryStringParameter(mapEntry.getKey(), String.valueOf(mapEntry.getValue()));
            }

        }
        // 如果请求参数中没有传递用户ID参数，则在请求参数里添加当前用户Id
        if (null == paramsMap || !paramsMap.containsKey("userId")) {
            // When no user is logged in, the request goes out with no userId at all.
            User currentUser = KanKanApplication.getInstance().getCurrentUser();
            if (null != currentUser) {
                requestParams.addQueryStringParameter("userId", String.valueOf(currentUser.getUserId()));
            }
        }
        if (null != requestParams && null != requestParams.getQueryStringParams()) {
            // Logs the parameters before the key, time and signature are added, so those three
            // never appear in this line.
            LogUtils.d("网络数据请求参数：" + requestParams.getQueryStringParams().toString());
        }

        requestParams.addQueryStringParameter("appKey", "YOUR_APP_KEY");
        requestParams.addQueryStringParameter("signTime", String.valueOf(System.currentTimeMillis()));
        // The signature is computed over the parameters gathered so far, including appKey and
        // signTime but not itself, so sign must stay the last query parameter added.
        requestParams.addQueryStringParameter("sign", AppSignUtil.sign(requestParams.getQueryStringParams(), "YOUR_APP_KEY"));
        requestParams.addHeader("appPlatform", "android");
        requestParams.addHeader("appVersion", versionName);


        httpUtils.send(HttpMethod.POST, url, requestParams, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
                onRequest.onStart();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                LogUtils.d("网络数据获取网址:" + url + "\n 失败：" + msg);
                onRequest.onFailure(msg);
            }

            @Override
            public void onSuccess(ResponseInfo<String> data) {
                LogUtils.d("网络数据获取网址:" + url + "\n " + data.result);
                // Exceptions thrown by the caller's onSuccess, such as a JSON parse failure, are
                // caught here, logged and reported twice to analytics: once as the exception and
                // once with the URL and raw body. The get and upload methods do not catch them.
                try {
                    onRequest.onSuccess(data.result);
                } catch (Exception e) {
                    LogUtils.d("网络请求出错：" + e.getLocalizedMessage());
                    MobclickAgent.reportError(KanKanApplication.getInstance(), e);
                    MobclickAgent.reportError(KanKanApplication.getInstance(), "http result transformation to JSON error,\nURL:" + url + ",\n result:" + data.result);
                }
            }
        });
    }

    /**
     * 发送文件(文件字段名：file)
     */
    public void upload(final String url, File file, final OnRequest onRequest) {
        RequestParams requestParams = new RequestParams();
        // The file is sent as a multipart body part named file; unlike post, no user ID, signature
        // or headers are added.
        requestParams.addBodyParameter("file", file);
        httpUtils.send(HttpMethod.POST, url, requestParams, new RequestCallBack<String>() {

                    @Override
                    public void onStart() {
                        super.onStart();
                        onRequest.onStart();
                    }

                    @Override
                    public void onFailure(HttpException e, String msg) {
                        LogUtils.d("网络数据获取网址:" + url + "\n 失败：" + msg);
                        onRequest.onFailure(msg);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> data) {
                        LogUtils.d("网络数据获取网址:" + url + "\n " + data.result);
                        onRequest.onSuccess(data.result);
                    }
                }
        );
    }
}
