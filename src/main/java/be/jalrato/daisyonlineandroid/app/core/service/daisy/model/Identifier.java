/*
 * Maps an element whose required id attribute is read into id.
 */
package be.jalrato.daisyonlineandroid.app.core.service.daisy.model;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root
public class Identifier {

    @Attribute(name = "id")
    public String id;

}
