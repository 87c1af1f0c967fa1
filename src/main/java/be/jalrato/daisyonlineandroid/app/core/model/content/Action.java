/*
 * Represents a selectable action, either built from a get-questions choice or created from a plain
 * id and label. The first constructor sets isServerAction to true and the second sets it to false.
 */
package be.jalrato.daisyonlineandroid.app.core.model.content;

import be.jalrato.daisyonlineandroid.app.core.service.daisy.model.response.GetQuestionsResponse;

import java.util.Objects;

public class Action {

    private final String id;
    private final String label;
    private final boolean isServerAction;

    public Action(GetQuestionsResponse.Choice choice) {
        id = choice.id;
        label = choice.label.text;
        isServerAction = true;
    }

    public Action(String id, String label) {
        this.id = id;
        this.label = label;
        this.isServerAction = false;
    }

    public String getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public Boolean isServerAction() {
        return isServerAction;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Action action = (Action) o;
        // Equality checks all three fields, so a server action and a local action with the same id
        // and label are not equal; hashCode uses the same fields.
        return isServerAction == action.isServerAction &&
                Objects.equals(id, action.id) &&
                Objects.equals(label, action.label);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, label, isServerAction);
    }
}
