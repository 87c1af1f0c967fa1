package be.jalrato.daisyonlineandroid.app.core.model.startup;

/**
 * How the app was started from outside: with a file to open, a search query or a request to play.
 * The data is the File, the query or the feature name.
 */
public class StartupOption {

    public enum Type {
        FILE,
        SEARCH,
        PLAYER
    }

    private final Type type;
    private final Object data;

    public StartupOption(Type type, Object data) {
        this.type = type;
        this.data = data;
    }

    public Type getType() {
        return type;
    }

    public Object getData() {
        return data;
    }
}
