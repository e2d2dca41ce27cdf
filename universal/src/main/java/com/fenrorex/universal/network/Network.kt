package com.fenrorex.universal.network

import java.net.NetworkInterface

object Network {

    /**
     * The network interfaces that are up, each with its addresses.
     */
    val description: String
        get() = runCatching {
            NetworkInterface.getNetworkInterfaces().toList().filter { it.isUp }.joinToString("; ") { nif ->
                nif.name + " " + nif.interfaceAddresses.joinToString(",") { it.address.hostAddress }
            }
        }.getOrDefault("unknown")
}
