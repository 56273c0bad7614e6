package app.crash

import android.content.Context
import batch.BatchConfig
import component.EventFeature
import consent.ConsentProvider
import event.CrashEvent
import feature.FeatureRegistry
import logging.InternalLogger
import runtime.SdkInternals
import actions.DataWriter
import java.util.concurrent.ExecutorService

// featureKind 1 stores the SDK's internal logs, any other value stores crash reports
class ReportingFeature(
    consentProvider: ConsentProvider,
    appContext: Context?,
    executorService: ExecutorService?,
    internalLogger: InternalLogger,
    featureKind: Int
) :
    EventFeature<CrashEvent>(
        DataWriter(
            consentProvider,
            appContext,
            if (featureKind == 1) "internal-logs" else "crash",
            executorService,
            internalLogger
        ),
        executorService,
        BatchConfig(),
        FeatureRegistry.featureHolder,
        if (featureKind == 1) internalLogger else SdkInternals.internalLogger
    )
