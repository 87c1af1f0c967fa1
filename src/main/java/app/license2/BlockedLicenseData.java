/*
 * Immutable value pairing a soft-block deadline with an offline-expiry flag; equality, hashing and
 * text output all use both fields.
 */
package app.license2;

public final class BlockedLicenseData {
   public final long softBlockUntil;

   public final boolean offlineLicenseExpired;

   public BlockedLicenseData(long softBlockUntil, boolean offlineLicenseExpired) {
      this.softBlockUntil = softBlockUntil;
      this.offlineLicenseExpired = offlineLicenseExpired;
   }

   @Override
   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      }
      // A null argument fails this check, so equals returns false instead of throwing.
      if (!(other instanceof BlockedLicenseData)) {
         return false;
      }
      BlockedLicenseData blockedLicenseData = (BlockedLicenseData) other;
      return this.softBlockUntil == blockedLicenseData.softBlockUntil && this.offlineLicenseExpired == blockedLicenseData.offlineLicenseExpired;
   }

   @Override
   public final int hashCode() {
      // The hash combines both fields. For example, softBlockUntil 2 and true give 2*31 + 1231 =
      // 1293, which stays consistent with equals.
      return Boolean.hashCode(this.offlineLicenseExpired) + (Long.hashCode(this.softBlockUntil) * 31);
   }

   @Override
   public final String toString() {
      return "BlockedLicenseData(softBlockUntil=" + this.softBlockUntil + ", offlineLicenseExpired=" + this.offlineLicenseExpired + ")";
   }
}
