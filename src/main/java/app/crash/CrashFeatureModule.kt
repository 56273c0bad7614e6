/*
 * Installs crash reporting by putting a CrashHandler in place as the process-wide default uncaught
 * exception handler, and restores the previous default on uninstall. createComponent builds the
 * ReportingFeature whose writer install passes to the CrashHandler. install reads
 * component.writer, so the component has to exist before install runs. The handler that was the
 * default before install is kept in defaultExceptionHandler so that uninstall can put it back.
 */
package app.crash

import android.content.Context
import config.FeatureSet
import crashreport.CrashReportConfig
import datastore.FeatureDataStore
import feature.FeatureComponent
import persistence.DataStoreDescriptor
import runtime.SdkInternals
import sdk.BaseFeature
import sdk.CoreSdk

object CrashFeatureModule : BaseFeature<FeatureComponent, FeatureSet.FeatureSetConfig.CrashReport>(0) {

    /**
     * Set once when the object is created, then read again on each install, so uninstall restores
     * the default that was active just before the last install.
     */
    @JvmField
    var defaultExceptionHandler: Thread.UncaughtExceptionHandler? = Thread.getDefaultUncaughtExceptionHandler()

    /**
     * Passing featureKind 0 makes ReportingFeature write to the "crash" store instead of
     * "internal-logs".
     */
    override fun createComponent(
        context: Context,
        configuration: FeatureSet.FeatureSetConfig.CrashReport
    ): FeatureComponent =
        ReportingFeature(
            CoreSdk.consentProvider,
            context,
            CoreSdk.createExecutor(),
            SdkInternals.internalLogger,
            0
        )

    override fun createDataStoreDescriptor(
        configuration: FeatureSet.FeatureSetConfig.CrashReport
    ): DataStoreDescriptor =
        FeatureDataStore(
            configuration.appName,
            CoreSdk.appVersion,
            CoreSdk.deviceId,
            CoreSdk.userId,
            CoreSdk.scope,
            SdkInternals.internalLogger
        )

    override fun install(context: Context, configuration: FeatureSet.FeatureSetConfig.CrashReport) {
        defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler()
        val crashConfig = CrashReportConfig(
            CoreSdk.apiKey,
            "crash",
            CoreSdk.appInfo,
            CoreSdk.sessionStore,
            CoreSdk.threadMonitor,
            CoreSdk.userId,
            CoreSdk.sdkVersion,
            CoreSdk.cacheDir
        )

        val crashHandler = CrashHandler(crashConfig, component.writer, context)
        crashHandler.defaultHandler = Thread.getDefaultUncaughtExceptionHandler()
        // Swapping the handler last means both reads of the current default above still return the
        // previous handler, not crashHandler itself.
        Thread.setDefaultUncaughtExceptionHandler(crashHandler)
    }

    override fun uninstall() {
        Thread.setDefaultUncaughtExceptionHandler(defaultExceptionHandler)
    }
}
