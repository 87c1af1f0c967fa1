/*
 * Formats a byte as two lowercase hex digits, e.g. 10 as "0a".
 */
package vellazo

object HexFormatter : (Byte) -> String {
  override fun invoke(value: Byte): String {
    return String.format("%02x", value)
  }
}
