// Working replacement of RxEasyHttp's PostRequest (stubs/): a form-urlencoded POST, multipart when files are added; only the members the app calls.
package com.zhouyou.http.request;

import com.zhouyou.http.body.ProgressResponseCallBack;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class PostRequest extends BaseRequest<PostRequest> {
    private final List<MultipartBody.Part> files = new ArrayList<>();

    public PostRequest(String url) {
        super(url);
    }

    /** Adds a file part; the file is read when the request is sent. The app passes no progress callback. */
    public PostRequest params(String key, File file, String fileName, ProgressResponseCallBack callBack) {
        String type = URLConnection.guessContentTypeFromName(fileName);
        MediaType mediaType = MediaType.parse(type != null ? type : "application/octet-stream");
        files.add(MultipartBody.Part.createFormData(key, fileName, RequestBody.create(mediaType, file)));
        return this;
    }

    @Override
    Request buildRequest(HttpUrl url, Map<String, String> params) {
        RequestBody body;
        if (files.isEmpty()) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> e : params.entrySet()) form.add(e.getKey(), e.getValue());
            body = form.build();
        } else {
            MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, String> e : params.entrySet()) multipart.addFormDataPart(e.getKey(), e.getValue());
            for (MultipartBody.Part part : files) multipart.addPart(part);
            body = multipart.build();
        }
        return new Request.Builder().url(url).post(body).build();
    }
}
