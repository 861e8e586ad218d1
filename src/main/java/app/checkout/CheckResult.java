/*
 * Holds one check outcome as either a text or a URL source, plus a CheckState that may be null
 * when the caller passes none.
 */
package app.checkout;

public class CheckResult {
    private UrlHolder source;
    private String text;
    private CheckState state;

    /**
     * Each constructor sets the other payload to null, so at most one of getText and getSource
     * returns a non-null value.
     */
    public CheckResult(String text, CheckState state) {
        this.source = null;
        this.text = text;
        this.state = state;
    }

    public CheckResult(UrlHolder source, CheckState state) {
        this.text = null;
        this.source = source;
        this.state = state;
    }

    public UrlHolder getSource() {
        return source;
    }

    public CheckState getState() {
        return state;
    }

    public String getText() {
        return text;
    }

    /**
     * toString gives a lowercase form that differs from name(); for example, IN_PROCESS prints
     * in_process.
     */
    public enum CheckState {
        TRUE {
            @Override
            public String toString() {
                return "true";
            }
        },
        FALSE {
            @Override
            public String toString() {
                return "false";
            }
        },
        IN_PROCESS {
            @Override
            public String toString() {
                return "in_process";
            }
        },
        PENDING {
            @Override
            public String toString() {
                return "pending";
            }
        },
        UNKNOWN {
            @Override
            public String toString() {
                return "unknown";
            }
        }
    }
}
