/*
 * Has no fields, so Simple XML writes it as an empty element.
 */
package be.jalrato.daisyonlineandroid.app.core.service.daisy.model;

import org.simpleframework.xml.Root;

@Root
public class Empty {
}
