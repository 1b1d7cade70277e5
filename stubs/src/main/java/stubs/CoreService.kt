// Stand-in for "core_service", the back end that uploads go to: each upload is acknowledged with its record count.
package stubs

import android.content.Context
import tech.dorronix.beep_commons.MachineState
import tech.dorronix.beep_commons.serial.bean.SerialPort
import tech.dorronix.beep_commons.util.BeepConnector
import tech.dorronix.beep_commons.util.MessageBody
import tech.dorronix.beep_commons.util.Utils.Companion.printLog
import tech.dorronix.beep_loader.BeepLoaderManager
import tech.dorronix.beep_loader.BeepService

class CoreService : BeepService {

    companion object {
        const val TAG = "core_service"
    }

    override val name = TAG

    override fun load(
        context: Context,
        beepConnector: BeepConnector,
        token: String,
        distributor: String,
        uuid: String,
        isDebug: Boolean,
        serialPortLists: List<SerialPort>
    ) {
        printLog("$TAG: Loaded For uuid: $uuid, Distributor: $distributor")
    }

    override fun processMessage(messageBody: MessageBody) {
        printLog("$TAG: $messageBody")
        BeepLoaderManager.getInstance().sendClientMessage(
            MessageBody(messageBody.type, messageBody.businessCode, (messageBody.data as List<*>).size)
        )
    }

    override fun updateMachineState(machineState: MachineState, description: String, vararg stateCode: Pair<String, String>) {
        printLog("$TAG: Machine State ${machineState.name}, $description, ${stateCode.toList()}")
    }
}
