/*
 * Book formats; SmilParser branches on DTBOOK, DAISY_2 and MULTI_VOLUME_DAISY_2.
 */
package be.jalrato.daisyonlineandroid.daisyparser;

public enum Type {

	DAISY_2,
	DAISY_3,
	E_PUB,
	MULTI_VOLUME_DAISY_2,
	DTBOOK,
	COMIC,
	UNSUPPORTED
}
