// Stand-in type for RxEasyHttp's upload progress callback (stubs/): the type of the file params' last argument; the app always passes null, so no progress is reported.
package com.zhouyou.http.body;

public interface ProgressResponseCallBack {
}
