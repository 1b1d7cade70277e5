/*
 * Each loadAllService call stores the app's thread pool and client processor, then finds
 * BeepService implementations with java.util.ServiceLoader, loads each one and keys it by name.
 * After that, sendMessage routes one message to the named service, updateMachineState goes to
 * every service, and the services answer through notifyPaymentResult and sendClientMessage. Every
 * delivery passes through handOver, which reads the stored pool at that moment. Until
 * loadAllService has run, the map is empty and sendMessage only logs.
 */
package tech.dorronix.beep_loader

import android.content.Context
import java.util.ServiceLoader
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService
import tech.dorronix.beep_commons.MachineState
import tech.dorronix.beep_commons.payment.PaymentResultListener
import tech.dorronix.beep_commons.serial.bean.SerialPort
import tech.dorronix.beep_commons.util.BeepConnector
import tech.dorronix.beep_commons.util.MessageBody
import tech.dorronix.beep_commons.util.MessageProcessor
import tech.dorronix.beep_commons.util.Utils.Companion.printLog

/**
 * Loads every BeepService, routes the SDK's messages to them by name, and hands their results to the
 * payment listeners and the client processor: on the app's thread pool when it gave one, else at once.
 */
class BeepLoaderManager {

    companion object {

        val TAG: String = BeepLoaderManager::class.java.simpleName

        @Volatile
        private var instance: BeepLoaderManager? = null

        fun getInstance(): BeepLoaderManager {
            // The first check skips the lock once the instance is set, and @Volatile makes that
            // unlocked read see a fully built object. The second check stops two racing threads
            // from each creating one.
            return instance ?: synchronized(this) {
                instance ?: BeepLoaderManager().also { instance = it }
            }
        }
    }

    /**
     * Keyed by service name, so a later service with the same name replaces an earlier one, and
     * each loadAllService call puts in fresh instances.
     */
    private val services = ConcurrentHashMap<String, BeepService>()
    /**
     * Copy-on-write lets notifyPaymentResult iterate while another thread adds a listener;
     * listeners are only ever added.
     */
    private val paymentListeners = CopyOnWriteArrayList<PaymentResultListener>()

    @Volatile
    private var threadPool: ExecutorService? = null

    @Volatile
    private var clientMessageProcessor: MessageProcessor? = null

    fun loadAllService(
        context: Context,
        beepConnector: BeepConnector,
        token: String,
        distributor: String,
        uuid: String,
        isDebug: Boolean,
        serialPortLists: List<SerialPort>,
        threadPool: ExecutorService?,
        clientMessageProcessor: MessageProcessor?
    ) {
        // Replaced on every call, so a later call with no pool moves hand-overs back to the
        // calling thread.
        this.threadPool = threadPool
        this.clientMessageProcessor = clientMessageProcessor
        ServiceLoader.load(BeepService::class.java, BeepService::class.java.classLoader).forEach { service ->
            service.load(context, beepConnector, token, distributor, uuid, isDebug, serialPortLists)
            // A service goes into the map only after its load returns; an exception from load
            // stops the loop there.
            services[service.name] = service
            printLog("$TAG: ${service.name} Loaded")
        }
    }

    fun addPaymentListener(paymentResultListener: PaymentResultListener) {
        paymentListeners.add(paymentResultListener)
    }

    fun setClientMessageProcessor(messageProcessor: MessageProcessor) {
        clientMessageProcessor = messageProcessor
    }

    fun sendMessage(serviceName: String, messageBody: MessageBody) {
        val service = services[serviceName]
        if (service == null) {
            printLog("$TAG: $serviceName Not Loaded")
            return
        }
        handOver { service.processMessage(messageBody) }
    }

    fun updateMachineState(machineState: MachineState, description: String, vararg stateCode: Pair<String, String>) {
        services.values.forEach { handOver { it.updateMachineState(machineState, description, *stateCode) } }
    }

    fun notifyPaymentResult(messageBody: MessageBody) {
        paymentListeners.forEach { handOver { it.onPaymentResult(messageBody) } }
    }

    fun sendClientMessage(messageBody: MessageBody) {
        clientMessageProcessor?.let { handOver { it.processMessage(messageBody) } }
    }

    private fun handOver(task: () -> Unit) {
        // Read once into a local so that a concurrent change of threadPool cannot split the null
        // check from the call.
        val pool = threadPool
        if (pool != null) pool.execute(task) else task()
    }
}
