/*
 * A yes-or-no answer that tests send through updateOptionalResponse.
 */
package tech.dorronix.beep_commons

enum class ClientResponse {
    YES,
    NO
}
