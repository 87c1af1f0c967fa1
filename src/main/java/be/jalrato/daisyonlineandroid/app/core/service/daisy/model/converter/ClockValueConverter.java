/*
 * Lets Simple XML read a ClockValue by parsing an element's text with ClockValue's string
 * constructor, and write it back as total seconds.
 */
package be.jalrato.daisyonlineandroid.app.core.service.daisy.model.converter;

import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.ClockValue;

import org.simpleframework.xml.convert.Converter;
import org.simpleframework.xml.stream.InputNode;
import org.simpleframework.xml.stream.OutputNode;

public class ClockValueConverter implements Converter<ClockValue> {

    @Override
    public ClockValue read(InputNode node) throws Exception {
        String raw = node.getValue();
        // Text that does not parse throws ClockValueFormatException, which aborts reading.
        return new ClockValue(raw);
    }

    @Override
    public void write(OutputNode node, ClockValue value) throws Exception {
        // Output is plain seconds, not clock notation: "2:05.5" reads as 125.5 and is written as
        // "125.5".
        String raw = String.valueOf(value.getTotalInSeconds());
        node.setValue(raw);

    }

}
