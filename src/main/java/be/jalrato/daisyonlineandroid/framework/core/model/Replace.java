/*
 * Applies a fixed sequence of text substitutions, where each op swaps every occurrence of each of
 * its targets for one replacement.
 */
package be.jalrato.daisyonlineandroid.framework.core.model;

public class Replace
{
    private Op[] ops;

    public Replace(Op... ops)
    {
        this.ops = ops;
    }

    public String exec(final String input)
    {
        String output = input;
        for (final Op op : ops)
        {
            // Ops run in order on the previous output: Op("b", "a") then Op("c", "b") turns "a"
            // into "c".
            output = op.exec(output);
        }
        return output;
    }

    public static class Op
    {
        private final String[] targets;
        private final String replacement;

        public Op(String replacement, String... targets)
        {
            this.replacement = replacement;
            this.targets = targets;
        }

        private String exec(final String input)
        {
            String output = input;
            for (final String target : targets)
            {
                // Later targets see earlier replacements within the same op too.
                output = output.replace(target, replacement);
            }
            return output;
        }
    }
}
