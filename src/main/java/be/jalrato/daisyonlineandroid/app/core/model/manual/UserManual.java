package be.jalrato.daisyonlineandroid.app.core.model.manual;

import java.io.File;

/**
 * The bundled user manual asset, named "manual_&lt;version&gt;.zip". A name without a readable
 * version gives version 0.
 */
public class UserManual {

    private final File file;

    public UserManual(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }

    public int getVersion() {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        if (dot > 0) {
            name = name.substring(0, dot);
        }
        try {
            return Integer.parseInt(name.substring(name.lastIndexOf('_') + 1));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
