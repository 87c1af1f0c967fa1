/*
 * Gives two value types that each identify a resource by an integer, DataSourceId and
 * ResourceProviderId, under one abstract base. Each compares equal only to an instance of its own
 * class holding the same value, so DataSourceId(3) and ResourceProviderId(3) are different keys in
 * a map or set. hashCode uses the int value alone, which keeps it consistent with equals.
 */
package app.reader;

import app.navigation2.TextUtil2;

public abstract class ResourceIdentifier {

    public ResourceIdentifier() {
    }

    /**
     * The int argument is ignored; both subclasses call this form with 0.
     */
    public ResourceIdentifier(int ignored) {
        this();
    }

    public static final class DataSourceId extends ResourceIdentifier {
        public final int value;

        @Override
        public final boolean equals(Object otherObject) {
            if (this == otherObject) {
                return true;
            } else if (!(otherObject instanceof DataSourceId)) {
                return false;
            } else {
                DataSourceId typedOther = (DataSourceId) otherObject;
                int otherValue = typedOther.value;
                return value == otherValue;
            }
        }

        @Override
        public final int hashCode() {
            // Integer.hashCode returns the value itself, so DataSourceId(7) hashes to 7.
            return Integer.hashCode(value);
        }

        @Override
        public final String toString() {
            StringBuilder object = new StringBuilder("DataSourceId(value=");
            int propertyValue = this.value;
            return TextUtil2.appendIntAndChar(object, propertyValue, ')');
        }

        public DataSourceId(int value) {
            super(0);
            this.value = value;
        }
    }

    public static final class ResourceProviderId extends ResourceIdentifier {
        public final int value;

        @Override
        public final boolean equals(Object otherObject) {
            if (this == otherObject) {
                return true;
            } else if (!(otherObject instanceof ResourceProviderId)) {
                return false;
            } else {
                ResourceProviderId typedOther = (ResourceProviderId) otherObject;
                int otherValue = typedOther.value;
                return this.value == otherValue;
            }
        }

        @Override
        public final int hashCode() {
            return Integer.hashCode(value);
        }

        @Override
        public final String toString() {
            StringBuilder object = new StringBuilder("ResourceProviderId(value=");
            int propertyValue = this.value;
            return TextUtil2.appendIntAndChar(object, propertyValue, ')');
        }

        public ResourceProviderId(int value) {
            super(0);
            this.value = value;
        }
    }
}
