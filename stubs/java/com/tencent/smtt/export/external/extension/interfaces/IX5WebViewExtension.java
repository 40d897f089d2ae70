// Plain stand-in for Tencent X5's web view extension type (stubs/, not rebuilt for real): never handed out, as the X5 core is not present.
package com.tencent.smtt.export.external.extension.interfaces;

import android.os.Bundle;

public interface IX5WebViewExtension {
    Object invokeMiscMethod(String method, Bundle params);
}
