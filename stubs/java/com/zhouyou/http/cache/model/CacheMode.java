// Working replacement of RxEasyHttp's CacheMode (stubs/): DEFAULT means no cache of the library's own, a plain network request.
package com.zhouyou.http.cache.model;

public enum CacheMode {
    DEFAULT
}
