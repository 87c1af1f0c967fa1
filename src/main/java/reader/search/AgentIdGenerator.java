package reader.search;

public final class AgentIdGenerator {

    /**
     * One process-wide value starting at 0; callers take it and store the next one.
     */
    private static int nextId = 0;

    public static int getNextId() {
        return nextId;
    }

    public static void setNextId(int nextId) {
        AgentIdGenerator.nextId = nextId;
    }
}
