// Stand-in for the download-utils library's record table (not served): the columns a query
// can test.
package com.wenld.downloadutils.bean;

import java.util.Objects;

public class FileInfoDao {

    public static class Properties {
        public static final Property Id = new Property("id");
        public static final Property Over = new Property("over");
    }

    public static class Property {
        private final String name;

        Property(String name) {
            this.name = name;
        }

        public Condition eq(Object value) {
            return new Condition(this, value);
        }
    }

    /** A column compared with a value. */
    public static class Condition {
        private final Property property;
        private final Object value;

        Condition(Property property, Object value) {
            this.property = property;
            this.value = value;
        }

        public boolean matches(FileInfo info) {
            Object column = property == Properties.Id ? info.getId() : info.getOver();
            return Objects.equals(column, value);
        }
    }
}
