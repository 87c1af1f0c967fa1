package be.jalrato.daisyonlineandroid.app.core.factory;

import com.telnetro.readingsystem.base.Renderer;
import com.telnetro.readingsystem.renderer.StackRendererOptions;

/**
 * Renderers for the reading system view.
 */
public class TelnetroRendererFactory {

    /**
     * The stack renderer with its default options. A reflowable publication has no page aspect
     * ratio of its own, so the pages fill the view; fixed-layout pages keep their aspect ratio.
     */
    public static Renderer stackRenderer(boolean flowable) {
        StackRendererOptions options = new StackRendererOptions(
                false,
                false,
                "#ffffff",
                0.5,
                2.0,
                0.2,
                0.65,
                true,
                true,
                null,
                false,
                null,
                flowable
        );
        return new Renderer.Stack(options);
    }
}
