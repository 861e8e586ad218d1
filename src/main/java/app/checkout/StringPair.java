/*
 * A pair of strings in which only the second value can change after construction;
 * DialogCancelListener.logout sets it to null on the pair held by AppState.
 */
package app.checkout;

public class StringPair {

    private String first;

    private String second;

    public StringPair(String first, String second) {
        this.first = first;
        this.second = second;
    }

    public String getSecond() {
        return this.second;
    }

    public String getFirst() {
        return this.first;
    }

    public void setSecond(String second) {
        this.second = second;
    }

}
