/*
 * Binds the SOAP reply to returnContent, mapping the returnContentResult boolean into a private
 * field that isReturned exposes read-only.
 */
package be.jalrato.daisyonlineandroid.app.core.service.daisy.model.response;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

@Root(name = "Envelope", strict = false)
public class ReturnContentResponse
{
  @Element(name = "returnContentResult")
  @Path("Body/returnContentResponse")
  private boolean returned;

  public boolean isReturned()
  {
    return returned;
  }
}
