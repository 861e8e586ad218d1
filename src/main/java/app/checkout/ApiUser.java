/*
 * Mutable holder for stored API login credentials and their row id. LocalStore.readUser fills it
 * from the user table.
 */
package app.checkout;

public class ApiUser {
    protected String user;
    protected String password;
    protected long id;

    public ApiUser() {
        // An id of -1 marks a user that has not been saved to the database yet.
        this(null, null, -1);
    }

    public ApiUser(String user, String password) {
        this(user, password, -1);
    }

    /**
     * The int id is widened into the long field.
     */
    public ApiUser(String user, String password, int id) {
        this.user = user;
        this.password = password;
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public String getPassword() {
        return password;
    }

    public String getUser() {
        return user;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setUser(String user) {
        this.user = user;
    }
}
