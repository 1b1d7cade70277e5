/*
 * The contract each pluggable service fulfils: load once with the app's settings, then handle
 * routed messages through processMessage.
 */
package tech.dorronix.beep_loader

import android.content.Context
import tech.dorronix.beep_commons.MachineState
import tech.dorronix.beep_commons.serial.bean.SerialPort
import tech.dorronix.beep_commons.util.BeepConnector
import tech.dorronix.beep_commons.util.MessageProcessor

/**
 * A service that BeepLoaderManager finds with java.util.ServiceLoader and reaches by its name.
 */
interface BeepService : MessageProcessor {

    val name: String

    fun load(
        context: Context,
        beepConnector: BeepConnector,
        token: String,
        distributor: String,
        uuid: String,
        isDebug: Boolean,
        serialPortLists: List<SerialPort>
    )

    /**
     * Empty by default, so only services that care about machine state override it; the loader
     * calls it on every loaded service.
     */
    fun updateMachineState(machineState: MachineState, description: String, vararg stateCode: Pair<String, String>) {
    }
}
