package net.torberex.saltmall

import org.junit.runners.model.FrameworkMethod
import org.robolectric.RobolectricTestRunner
import org.robolectric.internal.bytecode.InstrumentationConfiguration
import stubserver.BackendServer

/**
 * Runs the app under Robolectric against the backend replacement: one server for the JVM, loaded
 * outside the sandbox, whose address the app reads from the saltmall.baseUrl property.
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
            BackendServer.start().also { System.setProperty("saltmall.baseUrl", it.url()) }
        }
    }
}
