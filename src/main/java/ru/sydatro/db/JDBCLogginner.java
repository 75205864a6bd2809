package ru.sydatro.db;

/**
 * Resolves the login for a connection. setKnown supplies the current values, ask may change them,
 * and the getters return the result, so the order is setKnown, ask, then the getters.
 */
public interface JDBCLogginner {
    /**
     * user entered
     */
    void setKnown(String userName, String userPassword, String connectString);

    /**
     * at parametrs, all data is correct? (append user name and password parametrs if need).
     */
    void ask();

    String getUserName();

    String getUserPassword();

    String getConnectString();

    /**
     *  uses the known data as is
     */
    class None implements JDBCLogginner {
        protected String userName;
        protected String userPassword;
        protected String connectString;

        public void setKnown(String userName, String userPassword, String connectString) {
            this.userName = userName;
            this.userPassword = userPassword;
            this.connectString = connectString;
        }

        public void ask() {}

        public String getUserName() {
            return userName;
        }

        public String getUserPassword() {
            return userPassword;
        }

        public String getConnectString() {
            return connectString;
        }
    }
}
