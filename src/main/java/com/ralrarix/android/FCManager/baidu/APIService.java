/*
 * Wraps the face cloud's REST calls. initAccessTokenWithAkSk fetches and keeps a token, and
 * faceCompare, reg and search send Base64 pictures as JSON with that token in the query. init must
 * run first, because it creates the OkHttp client and the main-thread Handler that every request
 * and answer uses. Each request goes from post to the OkHttp callback to deliver, which parses the
 * body on the main thread. call adds an error_code check on top, and each public method adapts the
 * Answer to its own listener. A picture that cannot be read fails through the same listener
 * instead of throwing.
 */
package com.ralrarix.android.FCManager.baidu;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ralrarix.android.FCManager.MyApplication;
import com.ralrarix.android.FCManager.baidu.exception.FaceError;
import com.ralrarix.android.FCManager.baidu.model.AccessToken;
import com.ralrarix.android.FCManager.baidu.model.RegResult;
import com.ralrarix.android.FCManager.baidu.model.ResponseResult;
import com.ralrarix.android.FCManager.baidu.utils.OnResultListener;
import com.ralrarix.android.FCManager.hanwang.util.FileUtils;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Client of the face cloud (token, compare, register, search) at the address of the system property
 * "fcmanager.aipurl". Requests run on OkHttp's threads; every answer reaches the listener on the main
 * thread: an answer with an error_code other than 0 (or no token) as onError.
 */
public class APIService {
    /**
     * Created eagerly; client and handler stay null until init has run.
     */
    private static final APIService instance = new APIService();
    private static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");

    private OkHttpClient client;
    private Handler handler;
    /**
     * Set only by a successful token answer and read by call, so every later compare, reg or
     * search uses the most recent token.
     */
    private String accessToken;

    public static APIService getInstance() {
        return instance;
    }

    public void init(Context context) {
        client = new OkHttpClient();
        // A Handler on the main looper, so deliver runs listeners on the UI thread whichever
        // thread OkHttp answers on.
        handler = new Handler(context.getMainLooper());
    }

    public void initAccessTokenWithAkSk(final OnResultListener<AccessToken> listener, Context context, String ak,
                                        String sk) {
        // The credentials travel in the query string; the POST body is empty.
        HttpUrl url = HttpUrl.parse(baseUrl() + "oauth/2.0/token").newBuilder()
                .addQueryParameter("grant_type", "client_credentials")
                .addQueryParameter("client_id", ak)
                .addQueryParameter("client_secret", sk).build();
        post(url.toString(), RequestBody.create(null, new byte[0]), new Answer() {
            @Override
            void onAnswer(String body, JSONObject json) {
                // The token answer does not pass through call, so its error_code is not checked;
                // only a missing or empty access_token counts as failure, reported as code 110
                // with error_description.
                String token = json.getString("access_token");
                if (TextUtils.isEmpty(token)) {
                    listener.onError(new FaceError(110, json.getString("error_description")));
                } else {
                    accessToken = token;
                    listener.onResult(new AccessToken(token));
                }
            }

            @Override
            void onFail(FaceError error) {
                listener.onError(error);
            }
        });
    }

    /** Compares the faces of two pictures; the answer holds result.score. */
    public void faceCompare(final OnResultListener<ResponseResult> listener, File source, File diff) {
        Answer answer = new Answer() {
            @Override
            void onAnswer(String body, JSONObject json) {
                listener.onResult(new ResponseResult(body));
            }

            @Override
            void onFail(FaceError error) {
                listener.onError(error);
            }
        };
        try {
            // The match request takes a JSON array of two image objects, with source first.
            JSONArray body = new JSONArray();
            body.add(image(source));
            body.add(image(diff));
            call("rest/2.0/face/v3/match", body.toJSONString(), answer);
        } catch (IOException e) {
            // A file that cannot be read is reported as NETWORK_ERROR through deliver, so the
            // listener is called later on the main thread, as for a failed request, and never on
            // the caller's stack.
            deliver(answer, null, new FaceError(FaceError.NETWORK_ERROR, e.toString()));
        }
    }

    /** Registers the face of the picture in the group as userId, with userInfo kept beside it. */
    public void reg(final OnResultListener<RegResult> listener, File file, String userId, String userInfo) {
        Answer answer = new Answer() {
            @Override
            void onAnswer(String body, JSONObject json) {
                listener.onResult(new RegResult(body));
            }

            @Override
            void onFail(FaceError error) {
                listener.onError(error);
            }
        };
        try {
            // One image object with the group and user fields added beside the picture.
            JSONObject body = image(file);
            body.put("group_id", groupId());
            body.put("user_id", userId);
            body.put("user_info", userInfo);
            call("rest/2.0/face/v3/faceset/user/add", body.toJSONString(), answer);
        } catch (IOException e) {
            deliver(answer, null, new FaceError(FaceError.NETWORK_ERROR, e.toString()));
        }
    }

    /** Searches the group for the face of the picture; the answer holds result.user_list. */
    public void search(final OnResultListener<ResponseResult> listener, File file) {
        Answer answer = new Answer() {
            @Override
            void onAnswer(String body, JSONObject json) {
                listener.onResult(new ResponseResult(body));
            }

            @Override
            void onFail(FaceError error) {
                listener.onError(error);
            }
        };
        try {
            JSONObject body = image(file);
            // search sends the single group under group_id_list.
            body.put("group_id_list", groupId());
            call("rest/2.0/face/v3/search", body.toJSONString(), answer);
        } catch (IOException e) {
            deliver(answer, null, new FaceError(FaceError.NETWORK_ERROR, e.toString()));
        }
    }

    private static String baseUrl() {
        // Read on every call, so a change to the property applies to the next request. The base
        // must end with "/" because paths such as "oauth/2.0/token" are appended with no
        // separator.
        return System.getProperty("fcmanager.aipurl", "https://aip.example.com/");
    }

    /** The stored group, else "default" (MyApplication's own initial value). */
    private static String groupId() {
        return TextUtils.isEmpty(MyApplication.groupID) ? "default" : MyApplication.groupID;
    }

    private static JSONObject image(File file) throws IOException {
        // A null from readBytes becomes an IOException, so each caller's catch turns it into a
        // NETWORK_ERROR answer.
        byte[] bytes = FileUtils.readBytes(file.getAbsolutePath());
        if (bytes == null) {
            throw new IOException("cannot read " + file);
        }
        JSONObject image = new JSONObject();
        // NO_WRAP keeps the Base64 text on one line, with no line breaks inside the JSON string.
        image.put("image", Base64.encodeToString(bytes, Base64.NO_WRAP));
        image.put("image_type", "BASE64");
        return image;
    }

    private void call(String path, String json, final Answer answer) {
        // Adds the token to the query and checks the cloud's error_code. fastjson's getIntValue
        // gives 0 for a missing key, so an answer without error_code counts as success. For
        // example, {"error_code":17,"error_msg":"x"} reaches answer.onFail as FaceError(17, "x").
        post(baseUrl() + path + "?access_token=" + accessToken, RequestBody.create(JSON_TYPE, json), new Answer() {
            @Override
            void onAnswer(String body, JSONObject json) {
                int code = json.getIntValue("error_code");
                if (code == 0) {
                    answer.onAnswer(body, json);
                } else {
                    answer.onFail(new FaceError(code, json.getString("error_msg")));
                }
            }

            @Override
            void onFail(FaceError error) {
                answer.onFail(error);
            }
        });
    }

    private void post(String url, RequestBody body, final Answer answer) {
        // enqueue runs the request on OkHttp's own threads; both outcomes go through deliver to
        // reach the main thread.
        client.newCall(new Request.Builder().url(url).post(body).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(answer, null, new FaceError(FaceError.NETWORK_ERROR, e.toString()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read whatever the HTTP status, so an error status is judged only by
                // its JSON content.
                deliver(answer, response.body().string(), null);
            }
        });
    }

    /** Hands the answer (or the error) to the main thread; a body that is no JSON object is an error. */
    private void deliver(final Answer answer, final String body, final FaceError error) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                JSONObject json = null;
                // A network error skips parsing; a body that fails to parse, or parses to null,
                // falls through to the error branch.
                if (error == null) {
                    try {
                        json = JSON.parseObject(body);
                    } catch (RuntimeException ignored) {
                    }
                }
                if (json != null) {
                    answer.onAnswer(body, json);
                } else {
                    // A parse failure becomes NETWORK_ERROR carrying the raw body, such as an HTML
                    // error page.
                    answer.onFail(error != null ? error : new FaceError(FaceError.NETWORK_ERROR, "bad answer: " + body));
                }
            }
        });
    }

    /**
     * Internal two-way callback. onAnswer gets both the raw body, which ResponseResult and
     * RegResult are built from, and the parsed object.
     */
    private abstract static class Answer {
        abstract void onAnswer(String body, JSONObject json);

        abstract void onFail(FaceError error);
    }
}
