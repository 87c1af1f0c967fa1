/*
 * Book formats a parsed book can be tagged with, including UNSUPPORTED.
 */
package be.jalrato.daisyonlineandroid.parser;

public enum Type {

	DAISY_2, DAISY_3, E_PUB, MULTI_VOLUME_DAISY_2, DTBOOK, UNSUPPORTED;

}
