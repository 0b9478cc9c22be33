/*
 * Holds the device hashes that BannerAdManager registers as consent test devices.
 */
package app.ads

object AdTestDevices {
    val testDeviceHashes: List<String> = listOf(
        "908B804ECD256FCBB57DA77B330718FC",
        "C86704DB690E3C42CC26825485984D2E",
        "02DD2F49868ADC66BAC1D333CE0668D8",
        "F217DE6D3C5168B7C4A385F227D11EE4"
    )
}
