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
            // A device's media store answers a delete that matches nothing with 0 (the photo
            // screens' cache cleanup at destroy makes one); Robolectric's fake one throws.
            System.setProperty("robolectric.installFakeMediaProvider", "false")
            BackendServer.shared().also { System.setProperty("saltmall.baseUrl", it.url()) }
        }
    }
}
