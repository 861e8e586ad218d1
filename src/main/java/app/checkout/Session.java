/*
 * Keeps a user's login state and customer profile: username, password, and a token with a separate
 * validity flag, plus an id, names, email, language and an attribute. Profile fields are filled
 * from a form map using the keys c_id, c_att, c_fname, c_lname, c_email and c_lang, and clearAll
 * clears them together, while credentials and the token are set one at a time.
 */
package app.checkout;

import app.net.FormMap;

public class Session {
    /**
     * Profile strings start empty, but clearAll sets them to null, so readers must handle both
     * empty and null values.
     */
    protected String customerId = "";
    protected String attribute = "";
    protected String firstName = "";
    protected String lastName = "";
    protected String language = "";

    protected String email = "";
    /**
     * Validity is kept apart from the token, so a stored token can be marked invalid without being
     * discarded.
     */
    protected boolean tokenValid = false;
    /**
     * Stays -1 until setId is called.
     */
    protected long id = -1;
    protected String token;
    protected String username;
    protected String password;

    /**
     * Credentials and token start null, so a new session is never logged in.
     */
    public Session() {
        username = null;
        password = null;
        token = null;
    }

    /**
     * Copies all eleven fields from the given session, which must not be null.
     */
    public Session(Session session) {
        this.username = session.getUsername();
        this.password = session.getPassword();
        this.token = session.getToken();
        this.id = session.getId();
        this.tokenValid = session.isTokenValid();

        this.customerId = session.getCustomerId();
        this.attribute = session.getAttribute();
        this.email = session.getEmail();
        this.firstName = session.getFirstName();
        this.lastName = session.getLastName();
        this.language = session.getLanguage();
    }

    public String getAttribute() {
        return attribute;
    }

    public String getEmail() {
        return email;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getCustomerId() {
        return customerId;
    }

    public String getLanguage() {
        return language;
    }

    public String getLastName() {
        return lastName;
    }

    public long getId() {
        return id;
    }

    public String getPassword() {
        return password;
    }

    public String getToken() {
        return token;
    }

    public String getUsername() {
        return username;
    }

    /**
     * Needs both a non-null token and the validity flag; for example, a token that is set while
     * tokenValid is false gives false.
     */
    public boolean isLoggedIn() {
        return getToken() != null && isTokenValid();
    }

    public boolean isTokenValid() {
        return tokenValid;
    }

    /**
     * Each field changes only when its key yields a non-null value, so a map holding just c_email
     * updates the email and leaves the rest unchanged.
     */
    public void loadFrom(FormMap fields) {
        if (fields.getStringValue("c_id") != null)
            setCustomerId(fields.getStringValue("c_id"));

        if (fields.getStringValue("c_att") != null)
            setAttribute(fields.getStringValue("c_att"));

        if (fields.getStringValue("c_fname") != null)
            setFirstName(fields.getStringValue("c_fname"));

        if (fields.getStringValue("c_lname") != null)
            setLastName(fields.getStringValue("c_lname"));

        if (fields.getStringValue("c_email") != null)
            setEmail(fields.getStringValue("c_email"));

        if (fields.getStringValue("c_lang") != null)
            setLanguage(fields.getStringValue("c_lang"));
    }

    /**
     * Sets only the six profile fields to null; id, token, validity, username and password keep
     * their values.
     */
    public void clearAll() {
        setCustomerId(null);
        setAttribute(null);
        setEmail(null);
        setFirstName(null);
        setLastName(null);
        setLanguage(null);
    }

    public void setAttribute(String attribute) {
        this.attribute = attribute;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    @Override
    public String toString() {
        // Uses Object's identity hash, since Session does not override hashCode.
        String s = Session.class.getSimpleName() + "@" + hashCode();
        s += "[";
        s += "id=" + id + ", ";
        s += "token=" + token + ", ";
        s += "tokenValid=" + tokenValid + ", ";
        s += "username=" + username + ", ";
        s += "password=" + password + ", ";
        s += "c_id=" + getCustomerId() + ", ";
        s += "c_email=" + getEmail() + ", ";
        s += "c_att=" + getAttribute() + ", ";
        s += "c_fname=" + getFirstName() + ", ";
        s += "c_lname=" + getLastName() + ", ";
        s += "lang=" + getLanguage();
        s += "]";
        return s;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setTokenValid(boolean tokenValid) {
        this.tokenValid = tokenValid;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
