package net.cynefen.ares.account;

import com.google.gson.Gson;
import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.field.types.LongStringType;

/**
 * Keeps an object field of Account as JSON text and reads it back as the field's declared type.
 */
public class JsonPersister extends LongStringType {
    private static final JsonPersister singleton = new JsonPersister();
    private static final Gson gson = new Gson();

    /**
     * ORMLite looks the persister up through this method.
     */
    public static JsonPersister getSingleton() {
        return singleton;
    }

    private JsonPersister() {
        super(SqlType.LONG_STRING, new Class<?>[0]);
    }

    @Override
    public Object javaToSqlArg(FieldType fieldType, Object javaObject) {
        return gson.toJson(javaObject);
    }

    @Override
    public Object sqlArgToJava(FieldType fieldType, Object sqlArg, int columnPos) {
        return gson.fromJson((String) sqlArg, fieldType.getField().getGenericType());
    }
}
