/*
 * ORMLite persister storing an ID token column as text. Null tokens are written as null and others
 * as their toString. Stored text is read back through IDToken.from.
 */
package be.jalrato.daisyonlineandroid.app.core.persister;

import be.jalrato.daisyonlineandroid.app.core.model.token.IDToken;

import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.field.types.StringType;

public class IDTokenPersister extends StringType {

    private static final IDTokenPersister instance = new IDTokenPersister();

    private IDTokenPersister() {
        super(SqlType.STRING, new Class[] { IDToken.class });
    }

    public static IDTokenPersister getSingleton() {
        return instance;
    }

    @Override
    public Object javaToSqlArg(FieldType fieldType, Object javaObject) {
        IDToken idToken = (IDToken) javaObject;
        if(idToken == null) {
            return null;
        }
        return idToken.toString();
    }

    @Override
    public Object sqlArgToJava(FieldType fieldType, Object sqlArg, int columnPos) {
        // A null column value is passed to IDToken.from unchanged.
        return IDToken.from((String) sqlArg);
    }
}
