/*
 * Holds one answer of an advanced-search question: the question id, choice id and label fixed at
 * construction, plus a selected flag. The flag is false until setSelected changes it, and it is
 * the only state that can change.
 */
package be.jalrato.daisyonlineandroid.app.core.model.advanced_search;

/**
 * One selectable answer of an advanced-search question. It starts unselected.
 */
public class Choice {

    private final String questionId;
    private final String id;
    private final String label;
    private boolean selected;

    public Choice(String questionId, String id, String label) {
        this.questionId = questionId;
        this.id = id;
        this.label = label;
    }

    public String getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
