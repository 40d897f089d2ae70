package net.torberex.saltmall

import org.junit.runners.model.FrameworkMethod
import org.robolectric.RobolectricTestRunner
import org.robolectric.internal.bytecode.InstrumentationConfiguration
import stubserver.BackendServer

/**
 * Runs the app under Robolectric against the backend replacement: one server for the JVM (its
 * package is loaded outside the sandbox), whose address the app reads from saltmall.baseUrl.
 */
class AppTestRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {
    init {
        server
    }

    override fun createClassLoaderConfig(method: FrameworkMethod): InstrumentationConfiguration =
        InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
            .doNotAcquirePackage("stubserver")
            .build()

    companion object {
        @JvmStatic
        val server: BackendServer by lazy {
            BackendServer.shared().also { System.setProperty("saltmall.baseUrl", it.url()) }
        }
    }
}
