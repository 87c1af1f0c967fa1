/*
 * Builds a new map from each LicenseStatus key to its constant on every call, and a duplicate key
 * keeps the last constant.
 */
package app.license2

public class ResponseTypeMap : () -> Map<String, LicenseStatus> {
    override public fun invoke(): Map<String, LicenseStatus> =
        hashMapOf<String, LicenseStatus>().also { hashMap ->
            LicenseStatus.values().forEach { responseType ->
                hashMap.put(responseType.key, responseType)
            }
        }
}
